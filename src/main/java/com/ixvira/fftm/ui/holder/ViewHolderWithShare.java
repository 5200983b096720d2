/*
 * Extends the item holder with a collect icon, sales-volume text and a share view.
 */
package com.ixvira.fftm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderWithShare extends ViewHolder {

	public ImageView collect;

	public TextView volume;

	public View shareView;
}
