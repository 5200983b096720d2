/*
 * Opens topic detail screens by tapping a topic in the topic tab, then checks three kinds of
 * behaviour. The normal kind shows a header, numbered rows, and collect and share buttons. The
 * full-picture kind shows image-only rows. A topic path the server does not know closes the
 * loading dialog and shows a network-failure toast. open waits until the topic list has the
 * requested position and the detail title shows the expected text, so each test starts from a
 * loaded screen.
 */
package com.ixvira.fftm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.SpeItem;
import com.ixvira.fftm.ui.fragment.TopicFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The topic detail, normal kind (header, ranked rows, collect, share) and full-picture kind. */
public class SpecialSubjectActivityTest extends AppTestBase {

	private ListView open(int topicPos, String title) throws Exception {
		MainActivity main = TopicFragmentTest.openTab(R.id.main_bootom_topic);
		ListView topics = (ListView) main.findViewById(R.id.lv_topic_set);
		// Footer rows are left out so the wait needs a real topic at topicPos.
		waitFor(() -> topics.getCount() - topics.getFooterViewsCount() > topicPos);
		Intent i = TopicFragmentTest.tapTopic(main, topicPos);
		SpecialSubjectActivity a = Robolectric.buildActivity(SpecialSubjectActivity.class, i).setup().get();
		// The title is filled only after the topic loads, so waiting on its text also waits for
		// the list.
		waitFor(() -> ((TextView) a.findViewById(R.id.spe_sub_title)).getText().toString().equals(title));
		return (ListView) a.findViewById(android.R.id.list);
	}

	@Test
	public void normalTopicShowsHeaderRankedRowsCollectAndShare() throws Exception {
		ListView list = open(1, "居家好物");
		TextView desc = (TextView) list.findViewById(R.id.tv_topic_detail_head_desc);
		assertEquals(View.VISIBLE, desc.getVisibility());
		// The description is expected to start with six spaces before its text.
		assertEquals("      小物件让家更温馨", desc.getText().toString());
		int h = list.getHeaderViewsCount();
		// Five item rows, counted without the header and footer rows.
		assertEquals(5, list.getCount() - h - list.getFooterViewsCount());
		for (int rank : new int[] { 1, 2 }) {
			// getView is called directly at h + rank - 1, so rank 1 is the first row after the
			// headers, and its number label must read the rank.
			View row = list.getAdapter().getView(h + rank - 1, null, list);
			SpeItem item = (SpeItem) list.getItemAtPosition(h + rank - 1);
			assertEquals(String.valueOf(rank), ((TextView) row.findViewById(R.id.tv_topic_item_num)).getText().toString());
			assertEquals(item.title, ((TextView) row.findViewById(R.id.tv_goods_item_title)).getText().toString());
			row.findViewById(R.id.iv_goods_item_collect).performClick();
			assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
			row.findViewById(R.id.iv_goods_item_share).performClick();
			// The row's context is the detail activity, so its started intents are read from that
			// activity's shadow.
			Intent share = shadowOf((SpecialSubjectActivity) list.getContext()).getNextStartedActivity();
			assertEquals(UmengShareActivity.class.getName(), share.getComponent().getClassName());
			assertEquals(item.itemId, ((SpeItem) share.getSerializableExtra("share_com")).itemId);
		}
	}

	@Test
	public void fullPictureTopicShowsPicturesOnly() throws Exception {
		ListView list = open(4, "数码控必备");
		int h = list.getHeaderViewsCount();
		// The last header row, at position h - 1, must be a plain ImageView.
		assertTrue(list.getAdapter().getView(h - 1, null, list) instanceof ImageView);
		assertEquals(3, list.getCount() - h - list.getFooterViewsCount());
		for (int pos = h; pos < h + 3; pos++) {
			View row = list.getAdapter().getView(pos, null, list);
			assertTrue(row.findViewById(R.id.image) instanceof ImageView);
			// Picture rows carry no title view at all.
			assertEquals(null, row.findViewById(R.id.tv_goods_item_title));
		}
	}

	@Test
	public void aTopicTheServerNoLongerHasClosesTheDialog() throws Exception {
		// Built directly from an intent that carries only a topic path, which bypasses the topic
		// tab.
		Intent i = new Intent(app, SpecialSubjectActivity.class).putExtra(SpecialSubjectActivity.ACTIVITY_KEY_TOPIC_PATH, "autumn_sale");
		Robolectric.buildActivity(SpecialSubjectActivity.class, i).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
