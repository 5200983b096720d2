/*
 * Handles a user's favourite items in two places. Remote calls post or fetch favourites over HTTPS
 * under the favorite/ path, carrying the session id in one map and the user and item ids in
 * another. A local SQLite store is reached through the injected DbUtils, where each favourite is
 * kept as a CollModel row pointing at a Commodity row, so saving, deleting and clearing touch both
 * tables. The local methods need setDao to have been called first; ServiceFactory does this when
 * it creates the instance.
 */
package com.ixvira.fftm.service;

import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.ixvira.fftm.model.CollModel;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.SpeItem;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.StackTraceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionService extends BaseService {

  private static final String SERVICE = "favorite/";
  private DbUtils dao;

  public DbUtils getDao() {
    return dao;
  }

  public void setDao(DbUtils dao) {
    this.dao = dao;
  }

  /**
   * Joins the ids into one comma-separated string by appending a comma after each and cutting the
   * last one, so {3, 7} becomes "3,7" (the set's iteration order decides the order). The set must
   * be non-empty: with no ids the cut end is -1 and substring throws.
   */
  public void batchUpload(long userId, String sid, Set<Long> items, BaseVollyListener listener) {
    StringBuilder sb = new StringBuilder();
    for (Long itemId : items) {
      sb.append(itemId).append(",");
    }
    String str = sb.substring(0, sb.length() - 1);
    doHTTPSPost(
        SERVICE + "batch_add",
        buildMap(new String[]{"sid"}, sid),
        buildMap(new String[]{"userId", "itemIds"}, userId, str),
        listener);
  }

  /**
   * Uses the doHTTPSPost overload without a listener and passes the set object as itemIds, so the
   * caller gets no response.
   */
  public void batchDelete(long userId, String sid, Set<Long> itemId) {
    doHTTPSPost(
        SERVICE + "batch_delete",
        buildMap(new String[]{"sid"}, sid),
        buildMap(new String[]{"userId", "itemIds"}, userId, itemId));
  }

  public void collect(long userId, String sid, long itemId, BaseVollyListener listener) {
    doHTTPSPost(
        SERVICE + "add",
        buildMap(new String[]{"sid"}, sid),
        buildMap(new String[]{"userId", "itemId"}, userId, itemId),
        listener);
  }

  public void uncollect(long userId, String sid, long itemId, BaseVollyListener listener) {
    doHTTPSPost(SERVICE + "delete",
        buildMap(new String[]{"sid"}, sid),
        buildMap(new String[]{"userId", "itemId"}, userId, itemId),
        listener);
  }

  /**
   * Same delete request as the overload above, sent without a listener.
   */
  public void uncollect(long userId, String sid, long itemId) {
    doHTTPSPost(SERVICE + "delete",
        buildMap(new String[]{"sid"}, sid),
        buildMap(new String[]{"userId", "itemId"}, userId, itemId));
  }

  public void getAllColl(long userId, String sid, BaseVollyListener listener) {
    doHTTPSGet(SERVICE + "get",
        buildMap(new String[]{"sid"}, sid),
        buildMap(new String[]{"userId"}, userId),
        listener);
  }

  /**
   * Reads item_ids rather than get; like getAllColl it sends only userId besides the session id.
   */
  public void getAllIds(long userId, String sid, BaseVollyListener listener) {
    doHTTPSGet(SERVICE + "item_ids",
        buildMap(new String[]{"sid"}, sid),
        buildMap(new String[]{"userId"}, userId),
        listener);
  }

  /**
   * Saves the commodity (converted from SpeItem if needed) before the CollModel that refers to it.
   * A DbException is only printed, so a failure on the second save leaves the commodity stored
   * without its CollModel.
   */
  public void collect(Commodity com) {
    CollModel c = new CollModel();
    c.item = getCommodity(com);
    try {
      dao.save(c.item);
      dao.save(c);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the argument unchanged unless it is a SpeItem, in which case a new plain Commodity is
   * filled from its fields, taking id from itemId, so the stored row has the Commodity type and
   * the item's id.
   */
  private Commodity getCommodity(Commodity com) {
    Commodity res = com;
    if (res instanceof SpeItem) {
      res = new Commodity();
      SpeItem c = (SpeItem) com;
      res.id = c.itemId;
      res.desc = c.desc;
      res.ffMallId = c.ffMallId;
      res.ldpiPicUrl = c.ldpiPicUrl;
      res.title = c.title;
      res.openId = c.openId;
      res.sourceType = c.sourceType;
      res.ratio = c.ratio;
      res.originPrice = c.originPrice;
      res.price = c.price;
      res.volume = c.volume;
      res.retainPrice = c.retainPrice;
    }
    return res;
  }

  /**
   * Removes the CollModel rows whose itemId column matches, then the Commodity row with that id;
   * any exception is printed and the remaining step is skipped.
   */
  public void uncollect(Long itemId) {
    try {
      WhereBuilder where = WhereBuilder.b("itemId", "=", itemId);
      dao.delete(CollModel.class, where);
      dao.deleteById(Commodity.class, itemId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Collects the id of each stored CollModel's item; the set drops duplicates, and a null result
   * or a DbException leaves it empty rather than failing.
   */
  public Set<Long> getAllCollId() {
    Set<Long> result = new HashSet<Long>();
    try {
      List<CollModel> colls = dao.findAll(Selector.from(CollModel.class));
      if (colls != null) {
        for (CollModel coll : colls) {
          result.add(coll.item.id);
        }
      }
    } catch (DbException e) {
      Log.e("DB ERROR", StackTraceUtil.getCompactStackTrace(e));
    }
    return result;
  }

  /**
   * Returns the stored commodities ordered by _id with the descending flag set, so the highest _id
   * comes first; a DbException gives an empty list.
   */
  public List<Commodity> getAllColl() {
    List<Commodity> result = new ArrayList<Commodity>();
    try {
      Selector selector = Selector.from(CollModel.class).orderBy("_id", true);
      List<CollModel> colls = dao.findAll(selector);
      if (colls != null) {
        for (CollModel coll : colls) {
          result.add(coll.item);
        }
      }
    } catch (DbException e) {
      Log.e("DB ERROR", StackTraceUtil.getCompactStackTrace(e));
    }

    return result;
  }

  /**
   * Empties the CollModel table and then the Commodity table; a DbException is logged and leaves
   * the rest undone.
   */
  public void delete() {
    try {
      dao.deleteAll(CollModel.class);
      dao.deleteAll(Commodity.class);
    } catch (DbException e) {
      Log.e("DB ERROR", StackTraceUtil.getCompactStackTrace(e));
    }
  }
}
