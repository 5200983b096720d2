/*
 * Pairs each picture size in pixels with a drawable resource shown as a local placeholder. FULL
 * holds -1 for width, height and drawable, so it has neither a fixed size nor a placeholder.
 */
package com.ixvira.fftm.model.enums;

import com.ixvira.fftm.R;

/**
 * 图片尺寸及对应的本地占位图
 */
public enum PictureEnum {
	
	FULL(-1,-1,-1) ,
	LHIGHT_DEF(720,200,R.drawable.im_load_360_100), // 超清 720 * 200
	HIGHT_DEF(700,470,R.drawable.im_load_350_235),  // 高清 700 * 470
	MIDDLE_EDF(344, 371,R.drawable.im_load_172_186),// 中清 344 * 371
	LOW_DEF(268,178,R.drawable.im_load_134_89);     // 低清 268 * 178
	
	int width;
	int height;
	int localPre;
	
	private PictureEnum(int width,int height,int localPre){
		this.width = width;
		this.height = height;
		this.localPre = localPre;
	}

	public int getLocalPre() {
		return localPre;
	}

	/**
	 * This changes a field on a shared enum constant, so the new placeholder applies to every user
	 * of that constant for the rest of the process.
	 */
	public void setLocalPre(int localPre) {
		this.localPre = localPre;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
