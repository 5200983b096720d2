/*
 * Shows a loading dialog with an optional tips text, tied to either an Activity or a
 * FragmentActivity. Each full constructor stores its arguments first and then calls init(), which
 * inflates the layout and sets the text. When canFinish is true, pressing Back closes the dialog
 * and also finishes the host activity. Touches are not consumed.
 */
package com.ixvira.fftm.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.ixvira.fftm.R;

public class PreloadDialog extends Dialog {

    private TextView titleView;
    private boolean canFinish;
    private Activity mActivity;
    private FragmentActivity mFragmentActivity;

    private String title;

    public PreloadDialog(Activity activity) {
        // Defaults to finishing the host on Back.
        this(activity, true);
    }

    public PreloadDialog(Activity activity, boolean canFinish) {
        // The static type Activity picks the Activity overload, and the null title keeps the
        // layout's text.
        this(activity, canFinish, null);
    }

    /**
     * Only one of mFragmentActivity and mActivity is set, depending on which overload the caller's
     * static type picks.
     */
    public PreloadDialog(FragmentActivity activity, boolean canFinish, String title) {
        super(activity, R.style.light_dialog);
        mFragmentActivity = activity;
        this.title = title;
        this.canFinish = canFinish;
        init();
    }

    private void init() {
        // Both constructors set title before calling this, because init reads it.
        setContentView(R.layout.dialog_preload_tips);
        titleView = (TextView) findViewById(R.id.tv_preload_tips);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.bg_pink_with_trans);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public PreloadDialog(Activity activity, boolean canFinish, String title) {
        super(activity, R.style.light_dialog);
        mActivity = activity;
        this.canFinish = canFinish;
        this.title = title;
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips Dialog's touch handling, so outside touches do not cancel it.
        return false;
    }


    @Override
    public void onBackPressed() {
        // super cancels the dialog when it is cancelable. The host is finished afterwards, and
        // only when canFinish allows it.
        super.onBackPressed();
        if (canFinish) {
            // A non-null mFragmentActivity means the FragmentActivity constructor was used.
            if (mFragmentActivity != null) {
                mFragmentActivity.finish();
            } else {
                mActivity.finish();
            }
        }
    }

    public void setMessage(String msg) {
        // Writes to the same text view that the title fills, replacing it.
        titleView.setText(msg);
    }

}
