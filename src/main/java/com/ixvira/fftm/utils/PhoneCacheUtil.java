/*
 * Tracks collected item ids in memory in two static sets: collMap for ids tied to a logged-in user
 * and dbColl for locally held ids. containColl checks both sets. remove deletes from collMap when
 * the id is there, otherwise from dbColl. dbToService moves all local ids into collMap. removeAll
 * clears only collMap and leaves local ids in place.
 */
package com.ixvira.fftm.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class PhoneCacheUtil {

	public static HashSet<Long> collMap = new HashSet<Long>();
	public static HashSet<Long> dbColl = new HashSet<Long>(); // 本地数据库

	public static void fillCache(Collection<Long> collIds, boolean isLocal) {
		if (!CollectionsUtils.isEmpty(collIds)) {
			if (isLocal) {
				dbColl.addAll(collIds);
			} else {
				collMap.addAll(collIds);
			}
		}
	}

	public static void add(long id, long userId) {
		// A userId above zero selects the account set; zero or the logged-out -1 selects the local
		// set.
		if (userId > 0) {
			collMap.add(id);
		} else {
			dbColl.add(id);
		}
	}

	public static void remove(long id) {
		if (collMap.contains(id)) {
			collMap.remove(id);
		} else {
			dbColl.remove(id);
		}
	}

	public static boolean containColl(long id) {
		return collMap.contains(id) || dbColl.contains(id);
	}

	public static void fillCache(boolean isLocal, Long... ids) {
		if (isLocal) {
			Collections.addAll(dbColl, ids);
		} else {
			Collections.addAll(collMap, ids);
		}
	}

	public static void removeAll() {
		collMap.clear();
	}

	public static void dbToService() {
		if (dbColl.size() > 0) {
			collMap.addAll(dbColl);
			dbColl.clear();
		}
	}
}
