/*
 * Shows a full-screen three-page introduction in a ViewPager. The first two pages show Next, and
 * the last shows Confirm, which finishes the activity. The root layout is sized to the screen
 * width and height held by the application object. The back key is ignored, so back does not leave
 * the guide. currentTab is updated by the page-change listener and drives both the button swap and
 * where Next moves to.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;

public class GuideActivity extends Activity {

    @ViewInject(R.id.btn_confirm)
    private Button btnCon;
    @ViewInject(R.id.btn_next)
    private Button btnNext;
    @ViewInject(R.id.vp_guide)
    private ViewPager pager;

    /**
     * Pages are shown in array order, so the third page is view_guide1.
     */
    View[] views;
    private int currentTab = 0;

    private FFApplication mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // 获取全局对象
        mContext = (FFApplication) getApplicationContext();
        // 设定窗口背景色
        getWindow().setBackgroundDrawableResource(R.color.white_10);

        // The cast requires the root's layout params to be FrameLayout params, otherwise it throws
        // ClassCastException. Sizing happens before injection because it uses findViewById
        // directly.
        RelativeLayout view = (RelativeLayout) findViewById(R.id.rl_main);
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        layout.width = mContext.width;
        layout.height = mContext.height;
        view.setLayoutParams(layout);
        // 使用ViewUtils进行view注入
        ViewUtils.inject(this);

        initViews();
    }

    /**
     * 初始化page及按钮
     */
    private void initViews() {
        LayoutInflater inflater = getLayoutInflater();
        // The pages are inflated with attachToRoot false, so only the adapter adds them to the
        // pager.
        views = new View[] {
                inflater.inflate(R.layout.view_guide2, pager, false),
                inflater.inflate(R.layout.view_guide3, pager, false),
                inflater.inflate(R.layout.view_guide1, pager, false) };
        MyPagerAdapter adapter = new MyPagerAdapter();

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                currentTab = index;
                // Index 2 is the last of the three pages, so this test assumes exactly three
                // views.
                if (currentTab < 2) {
                    btnNext.setVisibility(View.VISIBLE);
                    btnCon.setVisibility(View.GONE);
                } else {
                    btnNext.setVisibility(View.GONE);
                    btnCon.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @OnClick({ R.id.btn_next, R.id.btn_confirm })
    public void nextStep(View v) {
        if (v.getId() == R.id.btn_next) {
            // Next is visible only before the last page, so currentTab + 1 is at most 2.
            pager.setCurrentItem(currentTab + 1);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // 引导页屏蔽返回键
    }

    /**
     * Reuses the three prebuilt views instead of inflating per position. Each view is returned as
     * its own key, so isViewFromObject compares the view with that key, and destroyItem removes
     * the same view again.
     */
    class MyPagerAdapter extends PagerAdapter {
        public MyPagerAdapter() {
        }

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views[position];
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views[position]);
        }
    }

}
