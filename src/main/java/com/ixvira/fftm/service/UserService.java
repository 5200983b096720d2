/*
 * Sends account requests over HTTPS under user/v2/: register, login, quickLogin and findPwd POST a
 * String map, while getVCode and logout use GET. Each call passes null as its first map and puts
 * phone, password, device number or verification code in the second under fixed keys.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

import java.util.HashMap;

public class UserService extends BaseService {

  String service = "user/v2/";

  public void register(String phone, String passwd, String device, String vCode,
      BaseVollyListener listener) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("phone", phone);
    params.put("passwd", passwd);
    params.put("deviceNum", device);
    params.put("vCode", vCode);
    doHTTPSPost(service + "register", null, params, listener);
  }

  /**
   * Passes type through unchanged beside the phone; this map holds Object values, unlike the
   * String maps of the POST calls.
   */
  public void getVCode(String phone, String type, BaseVollyListener listener) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("phone", phone);
    params.put("type", type);
    doHTTPSGet(service + "registVCode", null, params, listener);
  }

  /**
   * Calls toString on phoneNum, so a null phone number throws before any request is made.
   */
  public void login(CharSequence phoneNum, String pwd, String deviceNum, BaseVollyListener listener) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("phone", phoneNum.toString());
    params.put("passwd", pwd);
    params.put("deviceNum", deviceNum);
    doHTTPSPost(service + "login", null, params, listener);
  }

  /**
   * Logs in with the phone and a verification code only, with no password or device number.
   */
  public void quickLogin(CharSequence phoneNum, String vCode, BaseVollyListener listener) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("phone", phoneNum.toString());
    params.put("vCode", vCode);
    doHTTPSPost(service + "quick_login", null, params, listener);
  }

  public void findPwd(String phone, String password, String vCode, BaseVollyListener listener) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("phone", phone);
    params.put("passwd", password);
    params.put("vCode", vCode);
    doHTTPSPost(service + "findPasswd", null, params, listener);
  }

  /**
   * Sends the session id as a parameter through the overload without a listener, so no response
   * reaches the caller.
   */
  public void logout(String sid) {
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("sid", sid);
    doHTTPSGet(service + "logout", null, params);
  }

}
