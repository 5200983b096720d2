/*
 * Toggles a commodity's collected state when its collect icon is tapped, swapping the icon,
 * showing a toast and writing a button log. The PhoneCacheUtil cache decides which way the toggle
 * goes. Logged-in users (userId > 0) collect through the server and fall back to the local
 * database on failure, while everyone else collects only locally. collectLocally moves a failed id
 * from collMap to dbColl, and uncollect goes to the server only for ids still in collMap.
 */
package com.ixvira.fftm.ui.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.CollectionService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneCacheUtil;

import org.codehaus.jackson.type.TypeReference;

public class CollectionClickListener implements View.OnClickListener{
	
	private FFApplication context;
	private Commodity commodity;
	public CollectionService service;
	
	/**
	 * Not set by the constructor; the caller assigns both after construction, and they reach the
	 * button log unchanged, null if never assigned.
	 */
	public String pageName;
	public String pageType;
	
	public CollectionClickListener(Commodity commodity,FFApplication context){
		this.context = context;
		this.commodity = commodity;
		this.service = ServiceFactory.createInstance(CollectionService.class);
	}

	@Override
	public void onClick(View v) {
		
		// The clicked view must be the collect ImageView itself; any other view type throws
		// ClassCastException here.
		ImageView ivCollect = (ImageView)v;
		
		String txt ;
		long itemId = commodity.getId();
		String buttonName;
		if(!PhoneCacheUtil.containColl(itemId)){
			txt = "收藏成功";
			buttonName = "collect_" + commodity.id; 
			ivCollect.setImageResource(R.drawable.ic_collected);
			if(context.userId > 0){
				// The anonymous listener uses the no-argument base constructor, so a failed
				// request shows no toast and touches no loading indicator; only the local fallback
				// runs.
				service.collect(context.userId,context.sid, commodity.id, new BaseVollyListener(){

					@Override
					public void onErrorResponse(VolleyError err) {
						super.onErrorResponse(err);
						// A failed request falls back to a local collect as well.
						collectLocally();
					}

					@Override
					public void onResponse(String result) {
						
						if(!TextUtils.isEmpty(result)){
							// A non-empty body whose status is "error" also falls back to the
							// local collect; any other status is taken as saved on the server.
							FFResponse<String> resp = CollectionService.toObject(result, new TypeReference<FFResponse<String>>() {
							});
							if("error".equals(resp.status)){
								collectLocally();
							}
						}else{//异常，本地收藏
							collectLocally();
						}
					}
					
				});
				
				// Points are requested as soon as the collect request is issued, not after its
				// result arrives.
				CheckService.questPoints("ADDFAVORITE", context);
			}else{
				service.collect(commodity);
			}
			// The cache entry is added whatever the server result, so the direction of the next
			// tap follows the cache; collectLocally only changes which set holds the id.
			PhoneCacheUtil.add(commodity.id,context.userId);
		}else{
			txt = "取消成功";
			ivCollect.setImageResource(R.drawable.ic_uncollect);
			buttonName = "uncollect_" + commodity.id;
			// Example: a logged-in user whose earlier server collect failed has the id in dbColl
			// rather than collMap, so this takes the local uncollect path.
			if(context.userId > 0 && PhoneCacheUtil.collMap.contains(commodity.id)){
				service.uncollect(context.userId,context.sid , commodity.id);
			}else{
				service.uncollect(Long.valueOf(commodity.id));
			}
			
			PhoneCacheUtil.remove(itemId);
		}
		
		Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
		
		LogUtils.writeButtonLog(pageName, pageType, buttonName ,"button", commodity.numId);
	}

	/** The server did not take it: kept in the local database, so the local cache holds it. */
	private void collectLocally() {
		service.collect(commodity);
		PhoneCacheUtil.collMap.remove(commodity.id);
		PhoneCacheUtil.dbColl.add(commodity.id);
	}

}
