/*
 * Extends the item holder with a checkbox and its surrounding layout view.
 */
package com.ixvira.fftm.ui.holder;

import android.view.View;
import android.widget.CheckBox;

public class ViewHolderWithCheck extends ViewHolder {
	public CheckBox checkBox;
	public View checkLayout;
}
