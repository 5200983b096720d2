/*
 * Hands out one shared instance per service class, cached by class name in a static map, and owns
 * the local database that CollectionService uses. The dao is given to a CollectionService only
 * when it is first created, so initDB must run before that. An instance made earlier keeps a null
 * dao until clearService empties the cache and a new one is built.
 */
package com.ixvira.fftm.service;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ixvira.fftm.constant.BaseConstant;
import com.ixvira.fftm.model.CollModel;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.StackTraceUtil;

import java.util.HashMap;

public class ServiceFactory {

  private static HashMap<String, Object> serviceMap = new HashMap<String, Object>();

  private static DbUtils dao;

  /**
   * Creates the instance with the no-argument constructor on first request and caches it; if
   * construction fails, null is returned and nothing is cached, so the next call tries again.
   */
  @SuppressWarnings("unchecked")
  public static <T> T createInstance(Class<T> clazz) {
    String name = clazz.getName();
    Object o = null;
    if (serviceMap.containsKey(name)) {
      o = serviceMap.get(name);
    } else {
      try {
        o = clazz.newInstance();
        if (clazz == CollectionService.class) {
          CollectionService service = (CollectionService) o;
          service.setDao(dao);
        }
        serviceMap.put(name, o);
      } catch (Exception e) {
        o = null;
      }
    }
    return (T) o;
  }

  /**
   * Opens the database with the version from BaseConstant; upgrading from any version below 16
   * drops both favourite tables, which the createTableIfNotExist calls below recreate. Commodity
   * is created before CollModel, and a failure is logged and also posted as an error log.
   */
  public static void initDB(Context context) {
    dao = DbUtils.create(context, "ixvira_fftm.db", BaseConstant.DB_VERSION, new DbUtils.DbUpgradeListener() {

      @Override
      public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
        if (oldVersion < 16) {
          try {
            dbUtils.dropTable(CollModel.class);
            dbUtils.dropTable(Commodity.class);
          } catch (Exception e) {
            Log.e("ERROR", "DROP TABLE ERROR");
          }
        }
      }
    });

    dao.configDebug(true);
    dao.configAllowTransaction(true);

    try {
      dao.createTableIfNotExist(Commodity.class);
      dao.createTableIfNotExist(CollModel.class);
    } catch (DbException e) {
      String errMsg = StackTraceUtil.getCompactStackTrace(e);
      Log.e("DB ERROR", errMsg);
      LogUtils.postErrorLog(errMsg);
    }
  }

  public static void clearService() {
    serviceMap.clear();
  }
}
