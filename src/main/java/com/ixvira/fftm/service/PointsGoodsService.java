/*
 * Fetches points goods with static GET calls under free_item/: list reads free_item/list and
 * detail appends the id to the path, so id 42 reads free_item/42.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

public class PointsGoodsService extends BaseService {

  private static final String SERVICE = "free_item/";

  public static void list(BaseVollyListener listener) {
    doGet(SERVICE + "list", listener);
  }

  public static void detail(long id, BaseVollyListener listener) {
    doGet(SERVICE + id, listener);
  }
}
