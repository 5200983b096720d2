/*
 * Fetches one page of topic sets, putting the page number in the query string of v1/topics with no
 * parameter map.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

public class TopicSetService extends BaseService {

  public void getTopicSetPage(int page, BaseVollyListener listener) {
    doGet("v1/topics?page=" + page, null, listener);
  }

}
