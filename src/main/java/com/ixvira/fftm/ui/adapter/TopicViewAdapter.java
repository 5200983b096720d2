/*
 * Shows topic items as rows of a picture and a title, in the order addData supplies them. A
 * refresh replaces the list; otherwise batches are appended as they are, repeats included.
 */
package com.ixvira.fftm.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvira.fftm.R;
import com.ixvira.fftm.model.TopicItem;
import com.ixvira.fftm.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单品活动item列表
 */
public class TopicViewAdapter extends BaseAdapter {

	private ArrayList<TopicItem> datas = new ArrayList<TopicItem>();
	private Activity parent;

	public TopicViewAdapter(Activity parent) {
		super();
		this.parent = parent;
	}

	/**
	 * addData:添加数据. <br/>
	 * 
	 * @param topicItemInfos
	 * @param isRefresh
	 */
	public void addData(List<TopicItem> topicItemInfos, boolean isRefresh) {
		if (isRefresh) {
			datas.clear();
		}
		int size = topicItemInfos.size();
		for (int i = 0; i < size; i++) {
			TopicItem topicItem = topicItemInfos.get(i);
			datas.add(topicItem);
		}
		// The list redraws once per batch, after all items are appended; an empty batch still
		// triggers a redraw.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public TopicItem getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row returns id 0, so no stable ids are offered.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The ViewHolder is stored as the row's tag so recycled rows skip the two view lookups.
		if (convertView == null) {
			convertView = View.inflate(this.parent, R.layout.view_topic_set_item, null);
			holder = new ViewHolder();
			holder.topicItemImg = (ImageView) convertView.findViewById(R.id.iv_item_topic_goods_img);
			holder.topicItemTitle = (TextView) convertView.findViewById(R.id.tv_item_topic_goods_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicItem itemInfo = getItem(position);
		ImageLoaderUtil.displayImage(itemInfo.getListPicUrl(), holder.topicItemImg, R.drawable.im_load_670_300);
		holder.topicItemTitle.setText(itemInfo.listTitle);
		return convertView;
	}

	/**
	 * Holds the two child views found when a row is first inflated.
	 */
	public final class ViewHolder {
		public ImageView topicItemImg;
		public TextView topicItemTitle;
	}

}
