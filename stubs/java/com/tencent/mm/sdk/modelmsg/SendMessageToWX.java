// Stand-in for the WeChat SDK: the answer to a message share (never produced here; shares go through Umeng).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {
	public static class Resp extends BaseResp {
	}
}
