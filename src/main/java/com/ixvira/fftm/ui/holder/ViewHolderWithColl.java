/*
 * Extends the item holder with a collect icon and sales-volume text.
 */
package com.ixvira.fftm.ui.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderWithColl extends ViewHolder {

	public ImageView collect;

	public TextView volume;
}
