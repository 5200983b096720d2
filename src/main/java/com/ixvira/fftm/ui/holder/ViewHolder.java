/*
 * Holds a list row's logo, discount, price, description, item-number and tag views beyond the base
 * fields.
 */
package com.ixvira.fftm.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends ViewHolderBase {

	public ImageView logo;

	public TextView discont;

	public TextView changePrice;

	public TextView originalPrice;

	public TextView desc;

	public TextView itemNum;

	public TextView tagsView;

}
