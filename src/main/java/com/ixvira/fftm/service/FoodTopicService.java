/*
 * Requests the food page with a single GET to food_page/v1, passing no parameter map.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

public class FoodTopicService extends BaseService {

  public void getFoodPage(BaseVollyListener listener) {
    doGet("food_page/v1", null, listener);
  }
}
