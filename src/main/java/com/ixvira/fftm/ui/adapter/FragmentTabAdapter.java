/*
 * Drives tab switching from a RadioGroup. Each checked button's index selects the fragment at the
 * same index, which is added to the container the first time and afterwards only hidden or shown,
 * so each fragment keeps its state. Call init once after construction. The order of fragments must
 * match the order of the group's children.
 */
package com.ixvira.fftm.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.ixvira.fftm.ui.fragment.BaseFragment;

public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private FragmentActivity activity;
	private BaseFragment[] fragments;
	/**
	 * Tracks, per index, whether the fragment was already added, so it is never added twice.
	 */
	private boolean[] added;
	private int containerId;
	private RadioGroup group;
	/**
	 * A value of -1 means no tab is shown yet, so the first switch hides nothing.
	 */
	private int currentTab = -1;

	public FragmentTabAdapter(FragmentActivity activity, BaseFragment[] fragments, int containerId, RadioGroup group) {
		this.activity = activity;
		this.fragments = fragments;
		this.added = new boolean[fragments.length];
		this.containerId = containerId;
		this.group = group;
	}

	public void init() {
		group.setOnCheckedChangeListener(this);
		// The first tab is shown before checking its button, so the check callback finds
		// currentTab equal to 0 and returns early.
		showTab(0);
		group.check(group.getChildAt(0).getId());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The index comes from the button's position in the group. An id not found among the
		// children gives -1, which showTab ignores.
		showTab(group.indexOfChild(group.findViewById(checkedId)));
	}

	private void showTab(int index) {
		if (index < 0 || index == currentTab) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
		}
		if (added[index]) {
			ft.show(fragments[index]);
		} else {
			ft.add(containerId, fragments[index]);
			added[index] = true;
		}
		ft.commit();
		// currentTab is updated only after commit, so the next switch hides this fragment.
		currentTab = index;
	}

	public int getCurrentTab() {
		return currentTab;
	}
}
