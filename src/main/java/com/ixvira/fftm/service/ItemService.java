/*
 * Builds query maps for item listings and sends every one as a GET to v2/item; the variants differ
 * only in which keys their maps carry.
 */
package com.ixvira.fftm.service;

import android.text.TextUtils;
import android.util.Log;

import com.ixvira.fftm.ui.listener.BaseVollyListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ItemService extends BaseService {

  static final int DEFAULT_PAGE_SIZE = 20;

  /**
   * Always sends page and pageSize; sortBy and desc only when order is non-empty, cid only when it
   * is neither null nor 0, and max_price only when price is non-null. Example: page 1, size 20,
   * order "", cid 0 sends just page=1 and pageSize=20.
   */
  public void getCategoryItems(int page, int size, String order, Boolean desc, Double price,
      Integer cid, BaseVollyListener listener) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("page", page);
    params.put("pageSize", size);
    if (!TextUtils.isEmpty(order)) {
      params.put("sortBy", order);
      params.put("desc", desc);
    }
    if (cid != null && !cid.equals(0)) {
      params.put("cid", cid);
    }
    if (price != null) {
      params.put("max_price", price);
    }
    doGet("v2/item", params, listener);
  }

  /**
   * Defaults desc to true and sends no price limit; the overload below also passes cid 0, which
   * drops the cid key.
   */
  public void getCategoryItems(int page, int size, String order, Integer cid,
      BaseVollyListener listener) {
    getCategoryItems(page, size, order, true, null, cid, listener);
  }

  public void getCategoryItems(int page, int size, String order, BaseVollyListener listener) {
    getCategoryItems(page, size, order, true, null, 0, listener);
  }

  public void getCategoryItemsByKeyword(int page, int size, String keyWord,
      BaseVollyListener listener) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("page", page);
    params.put("pageSize", size);

    // The keyword is URL-encoded as UTF-8 before going into the map; if encoding fails only an
    // error is logged and the request goes out without a keyword.
    try {
      params.put("keyword", URLEncoder.encode(keyWord, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      Log.e("ERROR", "encode error");
    }

    doGet("v2/item", params, listener);
  }

  public void getCategoryItemsByKeyword(int page, int size, int cid, int tagId,
      BaseVollyListener listener) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("page", page);
    params.put("pageSize", size);
    params.put("cid", cid);
    // A tagId of -1 leaves tagId out; cid is always sent here, even when it is 0.
    if (tagId != -1) {
      params.put("tagId", tagId);
    }
    doGet("v2/item", params, listener);
  }


}
