/*
 * Lets a user reset a forgotten password. It collects a phone number, a verification code and a
 * new password entered twice. It first asks the user service for a code, then for the reset, and
 * on success finishes with the returned user and the response's sid header as result extras. One
 * Volley listener answers both requests and tells them apart by reqType, so reqType must be set
 * before each service call. The submit button is disabled while a reset is pending, and the
 * outcome of the code request also enables or disables it.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.R;
import com.ixvira.fftm.constant.UserConstant;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.User;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.service.UserService;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.handler.ILoadingStatus;
import com.ixvira.fftm.ui.handler.VCodeHandler;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.StringUtils;
import com.ixvira.fftm.utils.ToastUtils;

import org.codehaus.jackson.type.TypeReference;

public class FindPwdActivity extends Activity implements ILoadingStatus {

    @ViewInject(R.id.et_reg_telphone)
    private EditText phoneText;
    @ViewInject(R.id.btn_get_vcode)
    private Button getCodeBtn;
    @ViewInject(R.id.btn_regist_confirm)
    private Button submitBtn;
    @ViewInject(R.id.et_check_code)
    private EditText vcodeText;
    @ViewInject(R.id.et_reg_passwd)
    private EditText pwdText;
    @ViewInject(R.id.et_reg_pwd_rep)
    private EditText repPwdText;

    private Context mContext;
    private UserService service;
    private PreloadDialog preload;
    /**
     * Tells the shared listener which request it is answering. It is set just before each service
     * call, and a later request overwrites it, so a response is handled as the most recently sent
     * type.
     */
    private int reqType;
    private VCodeHandler vCodeHandler;
    private boolean isLoading;

    private String pageName = "findpwd";


    /**
     * The base listener gets this activity as both its context and its ILoadingStatus. On error
     * the submit button is re-enabled only if a reset was pending, and the dialog is dismissed on
     * every error and response.
     */
    public BaseVollyListener volListener = new BaseVollyListener(this,this) {
        @Override
        public void onErrorResponse(VolleyError err) {
            super.onErrorResponse(err);
            if (reqType == UserConstant.FINDPWD_REQ_TYPE_FIND){
                FFViewUtils.enableButton(submitBtn);
            }
            preload.dismiss();
        }
        @Override
        public void onResponse(String result) {
            switch (reqType) {
                case UserConstant.FINDPWD_REQ_TYPE_VCODE:
                    handleVCodeMessage(result);
                    break;
                case UserConstant.FINDPWD_REQ_TYPE_FIND:
                    // The sid comes from the response headers held by the base listener and is
                    // returned to the caller together with the user.
                    String sid = responseHeaders.get("sid");
                    handleFindResponse(result, sid);
                    FFViewUtils.enableButton(submitBtn);
                    break;
            }
            preload.dismiss();
            isLoading = false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foget_password);
        ViewUtils.inject(this);
        mContext = getApplicationContext();
        // 构造UserService服务接口实例
        service = ServiceFactory.createInstance(UserService.class);
        preload = new PreloadDialog(this, true, "正在找回密码...");
        // Wraps the get-code button. It is messaged when a code is requested, and cancelled when
        // the number is not registered or the activity finishes.
        vCodeHandler = new VCodeHandler(getCodeBtn);
        LogUtils.writePvLog(pageName, "activity");
    }

    /**
     * 执行找回密码操作
     */
    private void doFindPwd(String phone, String password, String vCode) {
        // The type is set first so the answer reaches handleFindResponse. The submit button stays
        // disabled until that answer or an error re-enables it.
        reqType = UserConstant.FINDPWD_REQ_TYPE_FIND;
        FFViewUtils.disableButton(submitBtn);
        preload.show();
        service.findPwd(phone, password, vCode, volListener);
    }

    @OnClick({R.id.ib_reg_back, R.id.btn_get_vcode,R.id.btn_regist_confirm})
    public void onClick(View v) {
        int id = v.getId();
        // An id outside the three cases leaves the name empty, and the click is still logged.
        String buttonName = "";
        String buttonType = "button";
        switch (id) {
            case R.id.ib_reg_back:
                // The nothing result code lets the caller tell a plain back press from
                // ACTIVITY_RES_CODE_FIND_SUCC.
                this.setResult(UserConstant.ACTIVITY_RES_CODE_NOTHING);
                finish();
                buttonName = "findpwd_back_to_login";
                break;
            case R.id.btn_get_vcode:
                checkAndSendVCode();
                buttonName = "findpwd_get_phone_verification_code";
                break;
            case R.id.btn_regist_confirm:
                checkAndFindPwd();
                buttonName = "findpwd_commit";
                break;

            default:
                break;
        }

        LogUtils.writeButtonLog(pageName, "activity", buttonName, buttonType, null);
    }

    private void checkAndSendVCode() {
        // The request goes out only if checkPhone passes; otherwise checkPhone has already shown
        // its own toast. The get-code button is disabled and the handler messaged before the call,
        // and "findPass" is passed to the service as the code's purpose.
        String phone = phoneText.getText().toString();
        if(checkPhone()){
            reqType = UserConstant.FINDPWD_REQ_TYPE_VCODE;
            FFViewUtils.disableButton(getCodeBtn);
            vCodeHandler.sendEmptyMessage(0);
            service.getVCode(phone, "findPass", volListener);
        }
    }

    /**
     * 检查手机号码格式
     */
    private boolean checkPhone() {
        String phone = phoneText.getText().toString();
        if (!StringUtils.isPhone(phone)) {
            ToastUtils.showShortToast(mContext, "请输入正确的手机号");
            return false;
        }
        return true;
    }


    /**
     * The checks run in order, and the first failure shows a toast and stops. The order is phone
     * format, non-empty code, password rule, then match. For example, "abc123" and "abc124" pass
     * the first three checks but fail the last, so nothing is sent.
     */
    private void checkAndFindPwd() {
        if(!checkPhone()){
            return ;
        }
        String phone = phoneText.getText().toString();

        String vCode = vcodeText.getText().toString();
        if (TextUtils.isEmpty(vCode)) {
            ToastUtils.showShortToast(mContext, "验证码不可为空");
            return ;
        }


        String password = pwdText.getText().toString();
        if (!StringUtils.checkPasswd(password)) {
            ToastUtils.showShortToast(mContext, "请输入正确的密码(6-24位数字或英文)");
            return ;
        }

        String passRep = repPwdText.getText().toString();
        if (!password.equals(passRep)) {
            ToastUtils.showShortToast(mContext, "两次输入密码不一致，请重新输入");
            return ;
        }

        doFindPwd(phone, password, vCode);
    }

    /**
     * 验证码返回消息处理
     */
    private void handleVCodeMessage(String result) {

        FFResponse<String> response = UserService.toObject(result,
                new TypeReference<FFResponse<String>>() {
                });
        String show = "";
        if ("success".equals(response.status)) {
            show = "验证码发送成功";
            // Submit becomes usable only once a code is reported sent, and every failure disables
            // it again. An unregistered number also cancels the code handler.
            FFViewUtils.enableButton(submitBtn);
        } else {
            if ("invalid phone".equals(response.error)) {
                show = "请输入正确的手机号";
            } else if ("no exist".equals(response.error)) {
                show = "该手机尚未注册，无法进行找回操作 ";
                vCodeHandler.cancle();
            } else {
                show = "验证码发送失败";
            }
            FFViewUtils.disableButton(submitBtn);
        }
        ToastUtils.showShortToast(mContext, show);
    }

    /**
     * 处理找回密码的消息
     */
    private void handleFindResponse(String result, String sid) {

        FFResponse<User> response = UserService.toObject(result,
                new TypeReference<FFResponse<User>>() {
                });
        if ("success".equals(response.status)) {
            ToastUtils.showShortToast(this, "密码成功找回");
            // The launching intent is reused to carry the user and sid back with the find-success
            // result.
            Intent intent = getIntent();
            intent.putExtra("loginUser", response.getData());
            intent.putExtra("loginSid", sid);
            this.setResult(UserConstant.ACTIVITY_RES_CODE_FIND_SUCC, intent);
            finish();
        } else {
            String show = "";
            if ("no exist".equals(response.error)) {
                show = "不存在的账号";
            } else if ("invalid vcode".equals(response.error)) {
                show = "验证码错误";
            } else if ("server exception".equals(response.error)) {
                show = "服务器异常";
            } else {
                // An error outside the three known ones is shown to the user exactly as the server
                // sent it.
                show = response.error;

            }
            ToastUtils.showShortToast(mContext, show);
        }


    }

    @Override
    public void finish() {
        super.finish();
        // Back, a successful reset and the default back key all end here, so the code handler is
        // cancelled whenever the activity finishes.
        vCodeHandler.cancle();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The base listener reads and sets this flag through ILoadingStatus, and the response path
        // also clears it.
        this.isLoading = isLoading;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }
}
