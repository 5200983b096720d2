/*
 * Binds a list of special-subject items in one of two row styles, chosen by the public isSpeSub
 * flag. One style is a single picture; the other is a numbered goods row with price, sales,
 * collect toggle and share button. Items arrive through addData, which copies each itemId into id
 * before appending. The flag and layoutId are read on each bind, so set them before the list is
 * drawn.
 */
package com.ixvira.fftm.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.SpeItem;
import com.ixvira.fftm.model.enums.PictureEnum;
import com.ixvira.fftm.ui.activity.UmengShareActivity;
import com.ixvira.fftm.ui.holder.ViewHolderWithShare;
import com.ixvira.fftm.ui.listener.CollectionClickListener;
import com.ixvira.fftm.ui.listener.WrapHeightDisplayListener;
import com.ixvira.fftm.utils.FFViewUtils;
import com.ixvira.fftm.utils.ImageLoaderUtil;
import com.ixvira.fftm.utils.PhoneCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class SpeSubViewAdapter extends BaseAdapter {
	private List<SpeItem> infos = new ArrayList<SpeItem>();
	private int layoutId;
	private Activity parent;
	public boolean isSpeSub;
	public String pageName;
	public String pageType;
	private FFApplication mContext;

	public SpeSubViewAdapter(Activity parent, int layoutId) {
		super();
		this.layoutId = layoutId;
		this.parent = parent;
		this.mContext = (FFApplication) parent.getApplicationContext();
	}

	/**
	 * Only rows inflated after this call use the new layout; rows already created keep theirs when
	 * recycled.
	 */
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public SpeItem getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderWithShare holder = null;
		final SpeItem goodsInfo = getItem(position);
		// Picture rows keep no holder and look up the image on each bind; a
		// WrapHeightDisplayListener is passed along with the image load.
		if (isSpeSub) {
			if (convertView == null) {
				convertView = View.inflate(this.parent, R.layout.item_mall_item_pic, null);
			}
			ImageView view = (ImageView) convertView.findViewById(R.id.image);
			ImageLoaderUtil.displayImage(goodsInfo.bigPicUrl, view, R.drawable.im_load_670_300,
					new WrapHeightDisplayListener(mContext));
		} else {
			if (convertView == null) {
				convertView = View.inflate(this.parent, layoutId, null);
				holder = new ViewHolderWithShare();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_goods_item_icon);
				holder.desc = (TextView) convertView.findViewById(R.id.tv_goods_item_detail);
				holder.price = (TextView) convertView.findViewById(R.id.tv_goods_item_price);
				holder.volume = (TextView) convertView.findViewById(R.id.tv_goods_item_sell);
				holder.title = (TextView) convertView.findViewById(R.id.tv_goods_item_title);
				holder.itemNum = (TextView) convertView.findViewById(R.id.tv_topic_item_num);
				holder.collect=(ImageView) convertView.findViewById(R.id.iv_goods_item_collect);
				holder.shareView = convertView.findViewById(R.id.iv_goods_item_share);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderWithShare) convertView.getTag();
			}
			// Goods rows load the high-definition picture, while picture rows use bigPicUrl.
			ImageLoaderUtil.displayImage(goodsInfo.getPicUrl(PictureEnum.HIGHT_DEF), holder.image, PictureEnum.HIGHT_DEF);
			holder.title.setText(goodsInfo.title);
			holder.desc.setText(goodsInfo.desc);
			 FFViewUtils.setPrice(holder.price,
			 goodsInfo.retainPrice);
			 FFViewUtils.setVolume(holder.volume, goodsInfo.volume);
			 // Shows the 1-based rank: position 0 displays "1".
			 holder.itemNum.setText(position+1+"");
			// Collection state is looked up by itemId.
			if(PhoneCacheUtil.containColl(goodsInfo.itemId)){
				holder.collect.setImageResource(R.drawable.ic_collected);
			}else{
				holder.collect.setImageResource(R.drawable.ic_uncollect);
			 }
			holder.collect.setOnClickListener(new CollectionClickListener(goodsInfo,mContext));
			// The share click passes the whole item as the "share_com" extra to
			// UmengShareActivity, started from the owning activity.
			holder.shareView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SpeSubViewAdapter.this.parent, UmengShareActivity.class);
					intent.putExtra("share_com", goodsInfo);
					SpeSubViewAdapter.this.parent.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * addData:添加数据. <br/>
	 * 
	 * @param commInfos
	 * @param isRefresh
	 */
	public void addData(List<SpeItem> commInfos, boolean isRefresh) {
		// A refresh empties the list first; otherwise the batch is appended with no check for
		// repeated items.
		if (isRefresh) {
			infos.clear();
		}
		int len = commInfos.size();
		for (int i = 0; i < len; i++) {
			SpeItem item = commInfos.get(i);
			// id is overwritten with itemId on every incoming item, so later code reading id sees
			// the same value.
			item.id=item.itemId;
			infos.add(item);
		}
		notifyDataSetChanged();
	}

}
