/*
 * Shared string keys and integer codes. They cover push payload fields (action type, target
 * activity type, value, title), intent extras for an activity title and URL, search history and
 * error log keys, two response message codes, and the database file name and version.
 */
package com.ixvira.fftm.constant;

public interface BaseConstant {
	String BASE_PACKAGE_NAME = "com.ixvira.fftm";
	String PUSH_PARAMS = "push_params";
	
	String ACTION_KEY_TYPE_TODO = "action";
	String ACTION_TYPE_SOURCE = "source";
	String ACTION_SHARE_USER = "shareUser";

	//推送页面类型
	String PUSH_KEY_ACTION_TYPE = "action_type";
	String PUSH_KEY_ACTION_TYPE_TAB = "tab";
	String PUSH_KEY_ACTION_TYPE_NEW = "activity";
	String PUSH_KEY_ACTION_TYPE_TMP = "tmp";
	String PUSH_KEY_ACTION_TYPE_TAB_INDEX = "index";
	
	/**
	 * The three constants after this key are the activity types it is paired with in the push
	 * payload.
	 */
	String PUSH_KEY_ACTIVITY_TYPE = "activity_type";
	String PUSH_KEY_ACTIVITY_TYPE_SPE_TOPIC = "spe_topic";
	String PUSH_KEY_ACTIVITY_TYPE_CATEGORY = "category";
	String PUSH_KEY_ACTIVITY_TYPE_TOPIC = "topic";
	
	String PUSH_KEY_ACTIVITY_VAL = "value";
	String PUSH_KEY_ACTIVITY_TITLE = "title";

	String SEARCH_HISTORY = "search_history";

	String KEY_ACTIVITY_TITLE = "key_activity_title";
	String KEY_ACTIVITY_URL = "key_activity_url";
	
	/**
	 * Failure and success codes differ only in the last hex digit, 0x1000 against 0x1001.
	 */
	int MESSAGE_RESPONSE_FAILE = 0x1000;
	int MESSAGE_RESPONSE_SUCCESS = 0x1001;

	String DB_NAME = "ixvira_fftm.db";
	int DB_VERSION = 16;
	
	String IS_APP_RUNNING = "is_app_running";
	
	String RESULT_ACT_CODE = "search_history";
	String KEY_ERROR_LOG = "error_log";
}
