/*
 * Requests topics by GET: getTopicItems appends the given topic path to v1/topic/, and getTopics
 * reads v1/shuffling.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

public class SpeSubService extends BaseService {

  String method = "v1/topic/";

  public void getTopicItems(String topicPath, BaseVollyListener listener) {
    doGet(method + topicPath, listener);
  }

  public void getTopics(BaseVollyListener listener) {
    doGet("v1/shuffling", listener);
  }

}
