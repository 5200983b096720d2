/*
 * Feeds a list of commodity rows, kept in arrival order with no repeated id, and binds each row's
 * picture, prices, badges and collect toggle. Callers push pages through addData, which checks the
 * ids set and redraws; getView then reads the list through getItem. The isOne flag is fixed at
 * construction. It picks the smaller picture size and turns on the tag label, so the layout passed
 * in must contain tv_tag when it is set. pageName and pageType are copied into each new collect
 * listener at bind time.
 */
package com.ixvira.fftm.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.model.enums.PictureEnum;
import com.ixvira.fftm.ui.holder.ViewHolderWithColl;
import com.ixvira.fftm.ui.listener.CollectionClickListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.PhoneCacheUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 分类列表
 */
public class CategoryViewAdapter extends BaseAdapter {
	private ArrayList<Commodity> datas = new ArrayList<Commodity>();
	/**
	 * Ids of every commodity in datas, kept in step with it so addData can skip repeats without
	 * scanning the list.
	 */
	private HashSet<Long> ids = new HashSet<Long>();
	private Activity parent;
	private int layoutId;
	public String pageName;
	public String pageType;
	public boolean isOne;

	public CategoryViewAdapter(Activity parent, int layoutId, boolean isOne) {
		super();
		this.parent = parent;
		this.layoutId = layoutId;
		this.isOne = isOne;
	}

	/**
	 * getCount:多少个商品对象. <br/>
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * getItem:第几个商品对象. <br/>
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Commodity getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so this adapter offers no stable ids.
		return 0;
	}

	/**
	 * 获取布局View. <br/>
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderWithColl holder = null;
		// Only a freshly inflated row looks up its child views; the holder is stored as the tag so
		// recycled rows skip the lookups.
		if (convertView == null) {
			convertView = View.inflate(this.parent, layoutId, null);
			holder = new ViewHolderWithColl();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_goods_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_goods_item_title);
			holder.price = (TextView) convertView.findViewById(R.id.tv_goods_item_price);
			holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_goods_item_noprice);
			holder.discont = (TextView) convertView.findViewById(R.id.tv_goods_item_discount);
			holder.volume = (TextView) convertView.findViewById(R.id.tv_goods_item_sell);
			holder.collect = (ImageView) convertView.findViewById(R.id.iv_goods_item_collect);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_item_logo);
			holder.changePrice = (TextView) convertView.findViewById(R.id.tv_goods_item_changeprice);
			// tagsView is only looked up, and later touched, when isOne is set; otherwise it stays
			// null.
			if (isOne) {
				holder.tagsView = (TextView) convertView.findViewById(R.id.tv_tag);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderWithColl) convertView.getTag();
		}
		final Commodity goodsInfo = getItem(position);
		if (isOne) {
			ImageLoaderUtil.displayImage(goodsInfo.getPicUrl(PictureEnum.LOW_DEF), holder.image, PictureEnum.LOW_DEF);
		} else {
			ImageLoaderUtil.displayImage(goodsInfo.getPicUrl(PictureEnum.MIDDLE_EDF), holder.image,
					PictureEnum.MIDDLE_EDF);
		}
		holder.title.setText(goodsInfo.title);
		FFViewUtils.setPrice(holder.price, goodsInfo.retainPrice);
		FFViewUtils.setPriceWithStrick(holder.originalPrice, goodsInfo.originPrice);
		// 价格有变动时显示变价标记,否则有标签时显示第一个标签
		if (FFViewUtils.isTrans(goodsInfo.price, goodsInfo.retainPrice)) {
			// Each branch sets every badge view explicitly, because a recycled row may still show
			// the state of its previous item.
			holder.originalPrice.setVisibility(View.GONE);
			holder.changePrice.setVisibility(View.VISIBLE);
			if (isOne) {
				holder.tagsView.setVisibility(View.GONE);
			}
		} else if (goodsInfo.tags != null && goodsInfo.tags.length > 0) {
			holder.originalPrice.setVisibility(View.GONE);
			holder.changePrice.setVisibility(View.GONE);
			if (isOne) {
				holder.tagsView.setVisibility(View.VISIBLE);
				holder.tagsView.setText(goodsInfo.tags[0]);
			}
		} else {
			holder.originalPrice.setVisibility(View.VISIBLE);
			holder.changePrice.setVisibility(View.GONE);
			if (isOne) {
				holder.tagsView.setVisibility(View.GONE);
			}
		}
		FFViewUtils.setDiscont(holder.discont, goodsInfo.ratio);
		FFViewUtils.setVolume(holder.volume, goodsInfo.volume);
		FFViewUtils.setItemLogo(holder.logo, goodsInfo);
		// The collect icon shows whether the id is in the local collection cache at the moment of
		// binding.
		if (PhoneCacheUtil.containColl(goodsInfo.getId())) {
			holder.collect.setImageResource(R.drawable.ic_collected);
		} else {
			holder.collect.setImageResource(R.drawable.ic_uncollect);
		}
		// A new listener is made on each bind so a recycled row acts on its current item. pageName
		// and pageType are read here, so set them before rows are drawn.
		CollectionClickListener lis = new CollectionClickListener(goodsInfo,
				(FFApplication) this.parent.getApplicationContext());
		lis.pageName = pageName;
		lis.pageType = pageType;
		holder.collect.setOnClickListener(lis);
		return convertView;
	}

	/**
	 * addData:add Datas. <br/>
	 * 
	 * @param commodityInfos
	 * @param isRefresh
	 */
	public void addData(List<Commodity> commodityInfos, boolean isRefresh) {
		// A refresh empties the list and the id set together, so an id held before the refresh can
		// be added again.
		if (isRefresh) {
			datas.clear();
			ids.clear();
		}
		int size = commodityInfos.size();
		for (int i = 0; i < size; i++) {
			Commodity commodity = commodityInfos.get(i);
			// Repeats are dropped both against rows already held and within the same batch: with
			// ids {1, 2} held and a batch of ids [2, 3, 3], only the first 3 is appended.
			if (!ids.contains(commodity.id)) {
				datas.add(commodity);
				ids.add(commodity.id);
			}
		}
		// The list redraws once per batch, after all rows are added.
		notifyDataSetChanged();
	}

}
