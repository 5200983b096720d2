/*
 * Shows the user's saved commodities in a swipeable list where each row can be opened, swiped to
 * delete, or checked and removed in bulk. It starts from the locally stored collection. For a
 * logged-in user it merges in the server's copy and offers to upload the local entries. Every
 * deletion picks one of two `uncollect` calls: the local one when the id is in
 * `PhoneCacheUtil.dbColl`, otherwise the server one with the user id and session. Edit mode, the
 * checked ids in `delIds` and the check-all flag are shared by the button handlers and the
 * adapter's `getView`, and they are redrawn through `invalidateViews`.
 */
package com.ixvira.fftm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.model.enums.PictureEnum;
import com.ixvira.fftm.service.CollectionService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.holder.ViewHolderWithCheck;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.CollectionsUtils;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.JSONUtils;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneCacheUtil;
import com.ixvira.fftm.utils.TaeUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

public class MyCollectionActivity extends Activity 
{
	//去购物的结果的code
	public final static int RES_GO_SHOPPING = 0x1001;

	@ViewInject(R.id.ll_edit_check)
	private View checkLayout;
	@ViewInject(R.id.list)
	private SwipeMenuListView dragList;
	@ViewInject(R.id.btn_edit)
	private Button editBtn;
	@ViewInject(R.id.ll_footer)
	private View footer;
	private MyAdapter adapter;
	/**
	 * True while the check column is shown; getView reads it on every redraw to decide whether
	 * rows show a checkbox.
	 */
	private boolean isEdit =false;
	/**
	 * Ids checked for bulk deletion; row checkboxes, check-all and swipe-delete all update it, and
	 * leaving edit mode clears it.
	 */
	private Set<Long>delIds = new HashSet<Long>();
	/**
	 * Only remembers the last check-all toggle; tapping check-all again flips it and clears or
	 * refills delIds.
	 */
	private boolean isCheckAll = false;
	private FFApplication mContext;
	private CollectionService service;
	private PreloadDialog dialog;

	private String pageName = "mycollection";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coll);
		LogUtils.writePvLog(pageName,"activity");
		mContext = (FFApplication) getApplicationContext();
		dialog = new PreloadDialog(this, true);
		// The dialog stays up until the server request answers, or is dismissed at once for a user
		// who is not logged in.
		dialog.show();
		ViewUtils.inject(this);

		//初始化数据
		service = ServiceFactory.createInstance(CollectionService.class);
		// The local table is read first so the list has content before any network reply.
		dbColl = service.getAllColl();
		adapter = new MyAdapter(mContext, dbColl);		
		// Seeding the adapter's id set with the locally cached ids makes the later server merge
		// skip any commodity already shown from the local table.
		adapter.ids.addAll(PhoneCacheUtil.dbColl);
		dragList.setAdapter(adapter);
		// A positive userId is treated as logged in; only then are the server fetch and the sync
		// prompt used.
		if (mContext.userId > 0)
		{
			//从服务器获取收藏
			service.getAllColl(mContext.userId, mContext.sid, new BaseVollyListener() 
			{
				@Override
				public void onErrorResponse(VolleyError err) 
				{
					super.onErrorResponse(err);
					dialog.dismiss();
				}

				@Override
				public void onResponse(String result) 
				{
					// Only a non-empty result merges data; the preload dialog closes either way.
					if (!TextUtils.isEmpty(result)) 
					{
						// The server's list is merged through add, which drops ids already
						// present, so a commodity in both stores appears once.
						FFResponse<List<Commodity>> response = JSONUtils.toObject(result, new TypeReference<FFResponse<List<Commodity>>>() {});
						adapter.add(response.data);
						showNoColl();
					}
					dialog.dismiss();
				}
			});

			//本地数据同步到服务端
			if (!CollectionsUtils.isEmpty(dbColl))
			{
				// The prompt appears only when the local table has rows; cancelling leaves them
				// local and shown.
				new AlertDialog.Builder(this)
				.setTitle("我的收藏")
				.setMessage("检测到本地有收藏，是否同步？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{}})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							//上传到服务器
							service.batchUpload(mContext.userId, mContext.sid, service.getAllCollId(), new BaseVollyListener() { 
								@Override
								public void onErrorResponse(VolleyError err) 
								{
									super.onErrorResponse(err);
									ToastUtils.showShortToast(mContext, "同步失败！");
								}

								@Override
								public void onResponse(String result) 
								{
									//同步到服务端，清空本地数据库的收藏
									service.delete();
									PhoneCacheUtil.dbToService();
								}
							});
						}
					})
					.show();
			}
		}
		else
		{
			// Without a login only the local collection is shown, so the empty footer may be
			// needed straight away.
			if (dialog.isShowing()) dialog.dismiss();
			showNoColl();
		}


		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());				
				// set item background
				deleteItem.setBackground(R.color.title_bg_color);
				// set item width
				deleteItem.setWidth(FFViewUtils.dp2px(getResources(), 100));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		dragList.setMenuCreator(creator);
		// Handles taps on the swiped row's menu; index 0 is the single delete item added by the
		// creator above.
		dragList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() 
		{
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index)
			{
				switch (index) 
				{
				case 0:
				{
					// Removing from the adapter first yields the commodity whose id decides which
					// store it is deleted from.
					Commodity commodity = adapter.remove(position);
					if (PhoneCacheUtil.dbColl.contains(commodity.id))
						service.uncollect(commodity.id);
					else
						service.uncollect(mContext.userId,mContext.sid,commodity.id);
					PhoneCacheUtil.remove(commodity.id);
					// Dropping the id here keeps a swiped-away item from staying checked for a
					// later bulk delete.
					delIds.remove(commodity.id);
					adapter.notifyDataSetChanged();
					showNoColl();
				}
				break;


				}
				return false;
			}
		});

	}

	/**
	 * Swaps the list for the empty-state footer once nothing is left; it never switches back,
	 * since items are only added before the user can delete.
	 */
	private void showNoColl()
	{
		if (adapter.getCount() == 0)
		{
			footer.setVisibility(View.VISIBLE);
			dragList.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows read from the local table in onCreate; it also decides whether the sync prompt is
	 * offered.
	 */
	List<Commodity> dbColl = null;

	@OnItemClick(R.id.list)
	public void onDragListItemClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		Commodity commodity = adapter.getItem(position);
		TaeUtils.showItemDetail(commodity,this);
		LogUtils.writeItemLog(pageName,"activity",1,null,null,commodity.id,commodity.numId);
	}

	/**
	 * A button log entry is written after the switch, even for buttons that have already called
	 * finish.
	 */
	@OnClick({R.id.btn_back,R.id.btn_edit,R.id.btn_del_check,R.id.btn_check_all,R.id.btn_go_shopping})
	public void onClick(View v) 
	{
		String buttonName = "";
		String buttonType = "button";
		switch (v.getId()) 
		{
		case R.id.btn_go_shopping:
			buttonName = "my_collection_go_shopping";
			setResult(RES_GO_SHOPPING);
			finish();
			break;
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			buttonName = "my_collection_back_to_mine";
			break;
		case R.id.btn_edit:
			// Edit mode cannot be entered on an empty list, because there would be nothing to
			// check.
			if (adapter.getCount() > 0)
				changeEditModel();
			buttonName = "my_collection_edit";
			break;
		case R.id.btn_check_all:
			// Turning check-all on adds the id of every current row; turning it off clears every
			// selection, including rows checked by hand.
			isCheckAll = !isCheckAll;
			if (isCheckAll)
			{
				int len = adapter.getCount();
				for (int i = 0; i < len; i++) 
				{
					delIds.add(adapter.getItem(i).id);
				}
			}
			else
				delIds.clear();
			dragList.invalidateViews();
			buttonName = "my_collection_check_all";
			break;
		case R.id.btn_del_check:
		{
			// With nothing checked it returns early, so no log entry is written for this tap.
			if (delIds.size() == 0)	return;
			//删除
			for (int i = adapter.getCount() - 1; i >= 0; i--) 
			{
				Commodity commodity = adapter.getItem(i);
				if (delIds.contains(commodity.id)) 
				{
					if (PhoneCacheUtil.dbColl.contains(commodity.id))
						service.uncollect(commodity.id);
					else
						service.uncollect(mContext.userId,mContext.sid,commodity.id);
					adapter.remove(i);
					PhoneCacheUtil.remove(commodity.id);
				}
			}
			delIds.clear();
			adapter.notifyDataSetChanged();
			showNoColl();
			// An emptied list leaves edit mode, since the edit button would no longer allow
			// toggling it.
			if(adapter.getCount() == 0)	//提生没有数据时，切换回正常模式
				changeEditModel();	
			isCheckAll = false;
			buttonName = "my_collection_delete_checked";
		}
		break;

		default:
			break;
		}
		LogUtils.writeButtonLog(pageName,"activity",buttonName,buttonType,null);
	}

	/**
	 * In edit mode, back only leaves edit mode; a second press closes the screen.
	 */
	@Override
	public void onBackPressed() 
	{
		if (isEdit)
			changeEditModel();
		else
			finish();
	}

	@Override
	public void finish() 
	{
		super.finish();
	}

	/**
	 * 切换编辑模式
	 */
	private void changeEditModel()
	{

		// invalidateViews makes getView run again, so each row shows or hides its checkbox to
		// match the new flag.
		isEdit = !isEdit;

		dragList.invalidateViews();
		if (isEdit) 
		{
			checkLayout.setVisibility(View.VISIBLE);
		} 
		else 
		{
			checkLayout.setVisibility(View.GONE);
			// Leaving edit mode drops all selections, so re-entering starts with nothing checked.
			delIds.clear();
			isCheckAll = false;
		}
	}

	/**
	 * Rows are held in datas in display order. ids tracks which commodity ids are present so add
	 * can skip duplicates, and remove keeps the two in step.
	 */
	class MyAdapter extends BaseAdapter {

		private int mResource;
		private ArrayList<Commodity> datas = new ArrayList<Commodity>();

		public MyAdapter(Context context, List<Commodity> colls) 
		{
			if (!CollectionsUtils.isEmpty(colls))
				datas.addAll(colls);
			mResource = R.layout.item_my_coll;
		}

		private HashSet<Long>ids = new HashSet<Long>();

		/**
		 * Adding [5, 7] when id 5 is already shown appends only 7; an empty or null list does
		 * nothing and skips the refresh.
		 */
		public void add(List<Commodity> colls)
		{
			if (!CollectionsUtils.isEmpty(colls))
			{
				for(Commodity collection : colls)
				{
					if (!ids.contains(collection.id))
					{
						datas.add(collection);
						ids.add(collection.id);
					}
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * Callers must call notifyDataSetChanged themselves; this only updates the list and the id
		 * set.
		 */
		public Commodity remove(int position)
		{
			Commodity commodity = datas.remove(position);
			this.ids.remove(commodity.id);
			return commodity;
		}

		@Override
		public int getCount() 
		{
			return datas.size();
		}

		@Override
		public Commodity getItem(int position) 
		{
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view;
			ViewHolderWithCheck holder;
			// Views are inflated once and their children looked up once, then reused through the
			// holder stored as the view's tag.
			if (convertView == null) 
			{
				view = View.inflate(mContext, mResource, null);

				holder = new ViewHolderWithCheck();

				holder.image = (ImageView) view.findViewById(R.id.iv_goods_item_icon);
				holder.title = (TextView) view.findViewById(R.id.tv_goods_item_title);
				holder.price = (TextView) view.findViewById(R.id.tv_goods_item_price);
				holder.originalPrice = (TextView) view.findViewById(R.id.tv_goods_item_noprice);
				holder.discont = (TextView) view.findViewById(R.id.tv_goods_item_discount);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_to_del);
				holder.logo = (ImageView) view.findViewById(R.id.iv_item_logo);
				holder.checkLayout = view.findViewById(R.id.rl_to_del);
				holder.changePrice = (TextView) view.findViewById(R.id.tv_goods_item_changeprice);
				view.setTag(holder);

			} 
			else 
			{
				view = convertView;
				holder = (ViewHolderWithCheck) view.getTag();
			}
			final Commodity commodity = getItem(position);
			FFViewUtils.setItemLogo(holder.logo, commodity);

			if (isEdit) 
			{
				holder.checkLayout.setVisibility(View.VISIBLE);
				// The listener is replaced before setChecked, so the state change on a recycled
				// checkbox updates this row's id rather than the previous row's.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
							delIds.add(commodity.id);
						else
							delIds.remove(commodity.id);
					}
				});
				holder.checkBox.setChecked(delIds.contains(commodity.id));
			} 
			else 
			{
				holder.checkLayout.setVisibility(View.GONE);
			}

			ImageLoaderUtil.displayImage(commodity.getLdpiPicUrl(), holder.image,PictureEnum.LOW_DEF);
			holder.title.setText(commodity.title);
			FFViewUtils.setPrice(holder.price, commodity.retainPrice);
			FFViewUtils.setPriceWithStrick(holder.originalPrice, commodity.originPrice);
			// When isTrans holds for price and retainPrice, the struck-through original price is
			// swapped for the changePrice view; otherwise the original price shows.
			if (FFViewUtils.isTrans(commodity.price,commodity.retainPrice))
			{
				holder.originalPrice.setVisibility(View.GONE);
				holder.changePrice.setVisibility(View.VISIBLE);
			}else
			{
				holder.originalPrice.setVisibility(View.VISIBLE);
				holder.changePrice.setVisibility(View.GONE);
			}
			FFViewUtils.setDiscont(holder.discont, commodity.getRatio());
			return view;
		}
	}

}
