package com.ixvira.fftm.library;

public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040007;
        public static final int push_left_out=0x7f040008;
        public static final int push_right_in=0x7f040009;
        public static final int push_right_out=0x7f04000a;
        public static final int slide_in_from_bottom=0x7f04000c;
        public static final int slide_in_from_top=0x7f04000d;
        public static final int slide_out_to_bottom=0x7f04000e;
        public static final int slide_out_to_top=0x7f04000f;
    }
    public static final class attr {
        public static final int click_remove_id=0x7f01002a;
        public static final int collapsed_height=0x7f01001a;
        public static final int drag_scroll_start=0x7f01001b;
        public static final int drag_start_mode=0x7f010027;
        public static final int drop_animation_duration=0x7f010023;
        public static final int drag_enabled=0x7f010024;
        public static final int drag_handle_id=0x7f010028;
        public static final int debugDraw=0x7f010016;
        public static final int ptrDrawable=0x7f010006;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrOverScroll=0x7f010009;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int remove_enabled=0x7f010026;
        public static final int use_default_controller=0x7f01002b;
        public static final int ptrDrawableBottom=0x7f010012;
        public static final int ptrAdapterViewBackground=0x7f010010;
        public static final int ptrRefreshableViewBackground=0x7f010000;
        public static final int fling_handle_id=0x7f010029;
        public static final int ptrMode=0x7f010004;
        public static final int float_alpha=0x7f010020;
        public static final int slide_shuffle_speed=0x7f010021;
        public static final int orientation=0x7f010015;
        public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
        public static final int verticalSpacing=0x7f010014;
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
        public static final int ptrAnimationStyle=0x7f01000c;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        public static final int ptrShowIndicator=0x7f010005;
        public static final int remove_animation_duration=0x7f010022;
        public static final int float_background_color=0x7f01001d;
        public static final int ptrListViewExtrasEnabled=0x7f01000e;
        public static final int ptrDrawableEnd=0x7f010008;
        public static final int layout_verticalSpacing=0x7f010019;
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        public static final int horizontalSpacing=0x7f010013;
        public static final int ptrDrawableStart=0x7f010007;
        public static final int max_drag_scroll_speed=0x7f01001c;
        public static final int layout_newLine=0x7f010017;
        public static final int track_drag_sort=0x7f01001f;
        public static final int remove_mode=0x7f01001e;
        public static final int layout_horizontalSpacing=0x7f010018;
        public static final int ptrDrawableTop=0x7f010011;
        public static final int sort_enabled=0x7f010025;
        public static final int ptrHeaderSubTextColor=0x7f010003;
    }
    public static final class color {
        public static final int color_bg_refresh=0x7f060000;
        public static final int color_txt_header=0x7f060001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070005;
        public static final int activity_vertical_margin=0x7f070006;
        public static final int header_footer_left_right_padding = 0x7f070003;
        public static final int header_footer_top_bottom_padding = 0x7f070004;

        public static final int historyscore_tb = 0x7f070007;

        public static final int indicator_corner_radius = 0x7f070001;
        public static final int indicator_internal_padding = 0x7f070002;
        public static final int indicator_right_padding = 0x7f070000;
    }

    public static final class drawable{
        public static final int calendar_bg_tag = 0x7f0200a0;
        public static final int ic_pulldown = 0x7f020111;
        public static final int ic_refresh_load = 0x7f020121;
        public static final int ic_refreshing = 0x7f020122;
        public static final int ic_release = 0x7f020123;
        public static final int image_progress = 0x7f02016c;
        public static final int indicator_bg_bottom = 0x7f02016e;
        public static final int indicator_bg_top = 0x7f02016f;

        public static final int wheel_bg = 0x7f020205;
        public static final int wheel_val = 0x7f020206;
    }

    public static final class id{
        public static final int both=0x7f050003;
        public static final int disabled=0x7f050000;
        public static final int pullFromEnd=0x7f050002;
        public static final int pullFromStart=0x7f050001;
        public static final int vertical=0x7f05000a;
        public static final int horizontal=0x7f050009;
        public static final int manualOnly=0x7f050004;

        public static final int pull_to_header_image = 0x7f05026d;
        public static final int pull_to_refresh_progress = 0x7f05026e;
        public static final int pull_to_refresh_sub_text = 0x7f050270;
        public static final int pull_to_refresh_text = 0x7f05026f;
        public static final int scrollview = 0x7f050012;
        public static final int rotate=0x7f050007;
        public static final int flip=0x7f050008;
        public static final int pullUpFromBottom=0x7f050006;
        public static final int onDown=0x7f05000d;
        public static final int flingRemove=0x7f05000c;
        public static final int clickRemove=0x7f05000b;
        public static final int onMove=0x7f05000e;
        public static final int onLongPress=0x7f05000f;
        public static final int pullDownFromTop=0x7f050005;

        public static final int gridview = 0x7f050010;
        public static final int fl_inner = 0x7f05026c;
        public static final int webview = 0x7f050011;
    }

    public static final class layout {
        public static final int pull_to_refresh_header_horizontal = 0x7f030065;
        public static final int pull_to_refresh_header_vertical=0x7f030066;
    }

    public static final class string {
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f080003;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f080005;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f080004;
        public static final int pull_to_refresh_pull_label = 0x7f080000;
        public static final int pull_to_refresh_refreshing_label = 0x7f080002;
        public static final int pull_to_refresh_release_label = 0x7f080001;
    }

    public static final class styleable {
        public static final int[] DragSortListView={
                0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
                0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
                0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
                0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
                0x7f01002a, 0x7f01002b
        };
        public static final int[] FlowLayout={
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016
        };
        public static final int[] FlowLayout_LayoutParams={
                0x7f010017, 0x7f010018, 0x7f010019
        };
        public static final int[] PullToRefresh={
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
                0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

        public static final int DragSortListView_use_default_controller = 17;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int FlowLayout_verticalSpacing = 1;
        public static final int FlowLayout_debugDraw = 3;
        public static final int FlowLayout_horizontalSpacing = 0;
        public static final int FlowLayout_orientation = 2;
        public static final int FlowLayout_LayoutParams_layout_newLine = 0;
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
    }
}
