// Stand-in for the WeChat SDK: the sign-in request and its answer carrying the code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static class Req extends BaseReq {
		public String openId, scope, state;
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
