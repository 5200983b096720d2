package com.ixvira.fftm.push;

import com.umeng.message.UmengService;

/**
 * 友盟推送相关类
 */
public class MyUMengService extends UmengService {
}
