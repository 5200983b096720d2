/*
 * Shows the points-mall goods list together with the signed-in user's point balance. Each onStart
 * shows the preload dialog and runs init, which requests the balance only when userId is positive
 * and then always calls getItems to fetch the goods list. A successful list response builds an
 * Adapter over the returned items. Tapping a row or its buy button opens
 * PointsMallGoodsDetailActivity with the item id under KEY_ITEM_ID. The shared preload dialog is
 * dismissed by the list response and by either request's error handler.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.FreeItemListModel;
import com.ixvira.fftm.service.CheckService;
import com.ixvira.fftm.service.PointsGoodsService;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.holder.ViewHolderBase;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class PointsMallGoodsActivity extends Activity {

	@ViewInject(R.id.list)
	private PullToRefreshListView refListView;
	@ViewInject(R.id.tv_total_points)
	private TextView totalPointsView;

	private PreloadDialog dialog;
	/**
	 * The ListView inside refListView; it receives the click listener and the Adapter, so it must
	 * be set before onStart calls getItems.
	 */
	private ListView listView;
	private FFApplication mContext;
	
	private Adapter adapter;

	/**
	 * Page name and type passed to every page-view and button log written from this screen.
	 */
	private static final String pageName = "points_goods_list";
	private static final String pageType = "activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_goods);

		dialog = new PreloadDialog(this, true);
		ViewUtils.inject(this);
		mContext = (FFApplication) getApplicationContext();

		// Relies on the injection above, since refListView is still null before ViewUtils.inject
		// runs.
		listView = refListView.getRefreshableView();
		LogUtils.writePvLog(pageName, pageType);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from the detail screen reloads the balance and
		// rebuilds the list.
		dialog.show();
		init();
	}

	private void init() {
		// A non-positive userId means no one is logged in, so the balance request is skipped and
		// only the goods list is loaded.
		if (mContext.userId > 0) {
			CheckService.totalPoints(mContext.userId, mContext.sid, new BaseVollyListener(mContext) {
				@Override
				public void onErrorResponse(VolleyError err) {
					super.onErrorResponse(err);
					dialog.dismiss();
				}

				@Override
				public void onResponse(String result) {
					// A null result means the body could not be parsed; a status of error carries
					// a message that is appended to the toast.
					FFResponse<Integer> data = JSONUtils.toObject(result, new TypeReference<FFResponse<Integer>>() {
					});
					if (data == null) {
						ToastUtils.showShortToast(mContext, "获取积分失败");
					} else if ("error".equals(data.status)) {
						ToastUtils.showShortToast(mContext, "获取积分失败," + data.error);
					} else {
						// Only a non-error status replaces the balance text in the header.
						totalPointsView.setText(String.valueOf(data.data));
					}
				}
			});
		}
		getItems();
	}
	
	@OnClick({R.id.btn_back, R.id.tv_get_points}) 
	public void onClick(View v) {
		finish();
	}

	/**
	 * Installs the row click handler, then requests the goods list; the handler can be set before
	 * any adapter exists because it only reads the row id.
	 */
	private void getItems() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PointsMallGoodsActivity.this, PointsMallGoodsDetailActivity.class);
				// id is the row id the list takes from Adapter.getItemId, so it is the item's own
				// id rather than its position.
				intent.putExtra(PointsMallGoodsDetailActivity.KEY_ITEM_ID, id);
				LogUtils.writeButtonLog(pageName, pageType, String.valueOf(id), "point_item", null);
				startActivity(intent);
			}
		});
		PointsGoodsService.list(new BaseVollyListener(mContext) {
			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				dialog.dismiss();
			}

			@Override
			public void onResponse(String result) {
				FFResponse<List<FreeItemListModel>> data = JSONUtils.toObject(result, new TypeReference<FFResponse<List<FreeItemListModel>>>() {
				});
				if (data==null) {
					ToastUtils.showShortToast(mContext, "获取商品失败");
				} else if ("error".equals(data.status)) {
					ToastUtils.showShortToast(mContext, "获取商品失败，"+data.error);
				} else {
					// A new Adapter is created on each successful load, replacing any list shown
					// from an earlier start.
					adapter = new Adapter(data.data);
					listView.setAdapter(adapter);
				}
				// Reached for every response, parsed or not, so the dialog closes whether or not
				// the list loaded.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Holds the list object from the response without copying it; count, items and ids all read
	 * that list directly.
	 */
	class Adapter extends BaseAdapter {
		List<FreeItemListModel> datas;

		public Adapter(List<FreeItemListModel> data) {
			datas = data;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}
		
		@Override
		public FreeItemListModel getItem(int position) {
			return datas.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The model id, which the row click passes on as the detail screen's item id.
			return datas.get(position).id;
		}
		
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    	ViewHolderPoints holder = null;  
	        // Only a new row inflates its layout and caches its child views in a ViewHolderPoints
	        // tag; a recycled row reuses the tagged holder.
	        if (convertView == null) {  
	        	convertView = View.inflate(mContext, R.layout.item_point_goods, null);  
	        	holder = new ViewHolderPoints();  
	            holder.image = (ImageView) convertView.findViewById(R.id.iv_goods_img);  
	            holder.title = (TextView) convertView.findViewById(R.id.tv_goods_title);
	            holder.price = (TextView) convertView.findViewById(R.id.tv_goods_price);
	            holder.button = convertView.findViewById(R.id.btn_buy);
	            convertView.setTag(holder);  
	        } else {  
	        	holder = (ViewHolderPoints)convertView.getTag();  
	        }
	        final FreeItemListModel item = getItem(position);
	        holder.title.setText(item.title);
	        holder.price.setText(String.valueOf(item.points));
	        // Rebound on every call so a recycled button always opens the item currently shown in
	        // its row.
	        holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PointsMallGoodsActivity.this, PointsMallGoodsDetailActivity.class);
					intent.putExtra(PointsMallGoodsDetailActivity.KEY_ITEM_ID, item.id);
					LogUtils.writeButtonLog(pageName, pageType, "go_points_goods_detail", "button", null);
					startActivity(intent);
				}
	        });
	        ImageLoaderUtil.displayImage(item.thumbPic, holder.image, R.drawable.im_load_134_89);
	        return convertView;  
	    }  
	}
	
	
	/**
	 * Adds the buy button to the image, title and price fields that ViewHolderBase supplies.
	 */
	class ViewHolderPoints extends ViewHolderBase {
		public View button;
	}

}
