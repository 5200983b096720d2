/*
 * Caches a row's image, title and price views for reuse without repeated lookups.
 */
package com.ixvira.fftm.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderBase {

	public ImageView image;
	public TextView title;
	public TextView price;

}
