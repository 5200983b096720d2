/*
 * Abstract handler for a payment result. Subclasses must supply onPaySuccess, while error and
 * cancel default to short toasts on the stored activity. The error toast prefixes the given tip
 * with a fixed label.
 */
package com.ixvira.fftm.ali;

import android.app.Activity;

import com.ixvira.fftm.utils.ToastUtils;

import java.io.Serializable;

public abstract class PayCallBack implements Serializable
{
    private static final long serialVersionUID = -1301589783639053878L;
    public Activity activity;

    public PayCallBack(Activity activity)
    {
        this.activity = activity;
    }

    public void onPayError(String tip)
    {
        ToastUtils.showShortToast(activity,"检查结果为：" + tip);
    }

    public abstract void onPaySuccess();

    public void onPayCancle()
    {
        ToastUtils.showShortToast(activity,"支付取消");
    }
}
