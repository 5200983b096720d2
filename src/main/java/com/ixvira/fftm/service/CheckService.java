/*
 * Client for the points/ endpoints: daily sign-in, point history by date range and type, point
 * totals, and quests, all over HTTPS with sid passed as a header. The questPoints overload that
 * takes FFApplication claims a quest only once per device. It checks a boolean preference named
 * after the quest, requests the reward when that preference is unset, and sets it after a reply
 * containing "success".
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.PhoneUtils;
import com.ixvira.fftm.utils.ToastUtils;

public class CheckService extends BaseService{

	/**
	 * These values are sent as the type field of list; getMonthSignHistory fixes the type at
	 * LIST_TYPE_SIGN, which is 0.
	 */
	public static final int LIST_TYPE_SIGN = 0;
	public static final int LIST_TYPE_IN = 1;
	public static final int LIST_TYPE_OUT = 2;
	public static final int LIST_TYPE_ALL = -1;

	public final static int POINTS_TYPE_REG = 101;
	public final static int POINTS_TYPE_QUERY = 102;
	public final static int POINTS_TYPE_ADDFAVORITE = 103;
	public final static int POINTS_TYPE_VIEWTOPIC= 104;
	public final static int POINTS_TYPE_VIEWCATEGORY = 105;

	public final static String POINTS_GUIDE_REG = "REGIST";
	public final static String POINTS_GUIDE_ADDFAVORITE = "ADDFAVORITE";
	public final static String POINTS_GUIDE_VIEWTOPIC = "VIEWTOPIC";
	public final static String POINTS_GUIDE_VIEWCATEGORY = "VIEWCATEGORY";
	public final static String POINTS_GUIDE_QUERY = "QUERY";

	private static final String SERVICE = "points/";

	public static void check(long userId,int type,String sid,BaseVollyListener listener){
		// getHeadrWithSid always includes the sid key, so a null sid here replaces the
		// application's default sid header with null.
		doHTTPSGet(SERVICE + "daily_sign", getHeadrWithSid(sid), buildMap(
				new String[] { "userId", "type" }, userId,type
		), listener);
	}
	/**
	 * start and end are sent as the sDate and eDate strings exactly as given. A null date is
	 * dropped by buildMap, so the server receives no value for it.
	 */
	public static void list(long userId,String sid,String start,String end,int pointType,BaseVollyListener listener){

		doHTTPSGet(SERVICE +"list", getHeadrWithSid(sid), buildMap(
				new String[]{"userId","sDate","eDate","type"}, userId,start,end,pointType
		), listener);
	}
	public static void getMonthSignHistory(long userId,String sid,String sDate,String eDate,BaseVollyListener listener){
		list(userId,sid,sDate,eDate,LIST_TYPE_SIGN,listener);
	}

	public static void getPoints(long userId,String sid,BaseVollyListener listener){
		doHTTPSGet(SERVICE + "dialy_sign", getHeadrWithSid(sid), buildMap(
				new String[] { "userId" }, userId
		), listener);
	}

	public static void totalPoints(long userId,String sid,BaseVollyListener listener){
		doHTTPSGet(SERVICE + "points", getHeadrWithSid(sid), buildMap(
				new String[] { "userId" }, userId
		), listener);
	}
	public static void totalPointsWithNext(long userId,String sid,BaseVollyListener listener){
		doHTTPSGet(SERVICE + "points_next_sign", getHeadrWithSid(sid), buildMap(
				new String[] { "userId" }, userId
		), listener);
	}
	/**
	 * A form POST that names the quest in the quest field.
	 */
	public static void questPoints(long userId,String sid,String type, BaseVollyListener listener){
		doHTTPSPost(SERVICE + "quest", getHeadrWithSid(sid), buildMap(
				new String[] { "userId", "quest" }, userId, type
		), listener);
	}
	public static void getQuest(long userId,String sid, BaseVollyListener listener){
		// userId is put in the path itself, because passing a null params map means getReqUrl adds
		// no "?" of its own.
		doHTTPSGet(SERVICE + "quest?userId=" + userId , getHeadrWithSid(sid), null, listener);
	}
	// 每个任务只领取一次，完成后记入本地偏好
	public static void questPoints(String type,FFApplication mContext){
		// The quest name doubles as the preference key, and a missing key reads as false, so a
		// quest is claimable until a success is recorded.
		boolean flag = PhoneUtils.getPreferences(mContext).getBoolean(type,false);
		if(!flag)
			questPoints(mContext.userId,mContext.sid,type,new BaseVollyListener(mContext){
				@Override
				public void onResponse(String result) {
					// Success is a substring match on "success" anywhere in the reply. Any other
					// reply leaves the flag unset and the quest claimable. The flag is written
					// only when the reply arrives, so calls made while a request is pending each
					// send their own request.
					if(result!=null && result.indexOf("success")>-1){
						ToastUtils.showLongToast(mContext, "完成任务，积分+20");
						// commit writes the flag synchronously before the method returns.
						PhoneUtils.getEditor(mContext).putBoolean(type,true).commit();
					}
				}
			});
	}
}
