/*
 * Shows the user's points history as a list that can be filtered by the type chosen in a radio
 * group, with the total shown above. onCreate loads the list, and onStart asks for the total when
 * a user is logged in. Both requests share one preload dialog and the `isAllComplete` flag:
 * whichever callback runs second dismisses the dialog. Changing the radio selection reloads the
 * list with a new `pointsType`. Each reply replaces the adapter wholesale.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.PointsRecordModel;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.DateUtil;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class PointsListActivity extends Activity 
{	
	@ViewInject(R.id.list)
	private PullToRefreshListView refListView;
	@ViewInject(R.id.tv_no_records)
	private View noRecordsView;
	@ViewInject(R.id.tv2)
	private TextView totalPointsView;

	private ListView listView;
	private FFApplication mContext;
	private MyAdapter adapter;
	private Resources mResource;
	private PreloadDialog dialog;
	/**
	 * Set by the first request to finish, so the second one dismisses the dialog; later reloads
	 * find it already set and dismiss on their own reply.
	 */
	private boolean isAllComplete;
	
	/**
	 * Filter passed to CheckService.list; -1 is the default radio case and also the value before
	 * any selection.
	 */
	private int pointsType = -1;
	
	private static final String pageName = "points_history";
	private static final String pageType = "activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_list);
		mContext = (FFApplication) getApplicationContext();
		dialog = new PreloadDialog(this, true);
		ViewUtils.inject(this);
		mResource = getResources();
		// The pull-to-refresh widget wraps a plain ListView, which is what receives the adapter.
		listView = refListView.getRefreshableView();
		getList();
		LogUtils.writePvLog(pageName,pageType);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// The total is requested only for a positive userId; onStart runs on every return to the
		// screen, so the total is fetched again each time.
		if (mContext.userId > 0)
		{
			CheckService.totalPoints(mContext.userId, mContext.sid, new BaseVollyListener(mContext) 
			{
				public void onErrorResponse(VolleyError err) 
				{
					super.onErrorResponse(err);
					if (isAllComplete) dialog.dismiss();
					isAllComplete = true;
				}
				
				@Override
				public void onResponse(String result) 
				{
					// A null parse result or a non-"success" status leaves the previous total in
					// place and shows a toast.
					FFResponse<Integer> response = JSONUtils.toObject(result, new TypeReference<FFResponse<Integer>>() {});
					if (response == null)
						ToastUtils.showShortToast(mContext, "获取用户积分失败");
					else if("success".equals(response.status))
					{	
						totalPointsView.setText(String.valueOf(response.data));
					}
					else
						ToastUtils.showShortToast(mContext, "获取用户积分失败，" + response.error);
						
					if (isAllComplete) dialog.dismiss();
					isAllComplete = true;
				}
			});
		}
	}
	
	private void getList()
	{
		dialog.show();
		CheckService.list(mContext.userId, mContext.sid, null, null, pointsType, new BaseVollyListener(mContext) 
		{
			public void onErrorResponse(VolleyError err) 
			{
				super.onErrorResponse(err);
				if (isAllComplete) dialog.dismiss();
				isAllComplete = true;
			}
			
			@Override
			public void onResponse(String result) 
			{
				if(TextUtils.isEmpty(result))
				{
					ToastUtils.showShortToast(mContext, "获取积分历史失败");
				}
				else 
				{
					// Any status other than "success" keeps the old list on screen and shows the
					// server's error text.
					FFResponse<List<PointsRecordModel>> response = CheckService.toObject(result, new TypeReference<FFResponse<List<PointsRecordModel>>>() {});
					if (response == null)
						ToastUtils.showShortToast(mContext, "获取积分历史失败");
					else if("success".equals(response.status))
					{	
						// A fresh adapter is built for each reply, so switching filters replaces
						// the rows instead of appending to them.
						adapter = new MyAdapter(response.data.toArray(new PointsRecordModel[0]));
						listView.setAdapter(adapter);
						// An empty result hides the list and shows the no-records text; a later
						// non-empty result reverses this.
						if (adapter.getCount() == 0)
						{
							refListView.setVisibility(View.GONE);
							noRecordsView.setVisibility(View.VISIBLE);
						}
						else
						{
							refListView.setVisibility(View.VISIBLE);
							noRecordsView.setVisibility(View.GONE);
						}
					}
					else
						ToastUtils.showShortToast(mContext, "获取积分历史失败," + response.error);
				}
				if (isAllComplete) dialog.dismiss();
				isAllComplete = true;
			}
		});
	}

	@OnClick({R.id.btn_back,R.id.tv_sign_tips})
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_sign_tips:
			FFViewUtils.startCommonWebView("积分说明", "http://topic.example/score.htm",this);
		default:
			break;
		}
	}
	
	/**
	 * Each radio change reloads at once with the new filter and shows the preload dialog again.
	 */
	@OnRadioGroupCheckedChange(R.id.rg_type)
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId) 
		{
		case R.id.type_in:
			pointsType = 1;
			break;
		case R.id.type_out:
			pointsType = 2;
			break;
		default:
			pointsType = -1;
			break;
		}
		getList();
	}

	/**
	 * Fixed array from one server reply; getView reuses recycled rows through the ViewHolder
	 * stored in the tag.
	 */
	class MyAdapter extends BaseAdapter 
	{
		PointsRecordModel[] datas;
		
		public MyAdapter(PointsRecordModel[] datas)
		{
			this.datas = datas;
		}
		
		@Override
		public int getCount()
		{
			return datas.length;
		}

		@Override
		public PointsRecordModel getItem(int position)
		{
			return datas[position];
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = View.inflate(mContext,R.layout.item_sign_points,null);
				holder = new ViewHolder();
				holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.pointsView = (TextView) convertView.findViewById(R.id.tv_points);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.resetView(datas[position]);
			return convertView;
		}
	}
	
	class ViewHolder
	{
		TextView detailView;
		TextView pointsView;
		TextView timeView;
		
		/**
		 * Positive points are red with a plus sign, so 5 shows "+5"; zero and negative values are
		 * black as-is, so -3 shows "-3" and 0 shows "0".
		 */
		public void resetView(PointsRecordModel data)
		{
			detailView.setText(data.typeText);
			timeView.setText(DateUtil.getDateTime(data.createTime));
			if (data.points > 0)
			{
				pointsView.setTextColor(mResource.getColor(R.color.red));
				pointsView.setText("+" + data.points);
			}
			else
			{
				pointsView.setTextColor(mResource.getColor(R.color.black));
				pointsView.setText(String.valueOf(data.points));
			}
		}
	}
}
