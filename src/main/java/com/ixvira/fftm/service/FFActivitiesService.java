/*
 * Sends three GET requests under the activity/ path, each with its inputs in a fresh map.
 * showActivity and genCode send the device string, and updateMobile sends the code, the phone as
 * mobile and the verification code as vCode. Every call passes its listener straight to doGet.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

import java.util.HashMap;
import java.util.Map;

/***
 * Deprecated
 */
@Deprecated
public class FFActivitiesService extends BaseService {

  private static final String SERVICE = "activity/";

  public void showActivity(String device, BaseVollyListener listener) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("device", device);

    doGet(SERVICE + "show_activitysss", params, listener);
  }

  public void genCode(String device, BaseVollyListener listener) {

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("device", device);

    doGet(SERVICE + "gen_code", params, listener);
  }

  public void updateMobile(String code, String phone, String vCode, BaseVollyListener listener) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("code", code);
    params.put("mobile", phone);
    params.put("vCode", vCode);
    doGet(SERVICE + "update_mobile", params, listener);
  }
}
