/*
 * Item record used both as a Jackson target, which skips unknown JSON fields, and as a row of the
 * xUtils item table through its column annotations. It carries four picture URLs chosen by
 * getPicUrl, several prices, and a sourceType that decides whether the item counts as a Tmall item
 * (1) or a mall item (2).
 */
package com.ixvira.fftm.model;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.ixvira.fftm.model.enums.PictureEnum;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Table(name = "item")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Commodity implements Serializable {

	private static final long serialVersionUID = -4509761683676597713L;

	/**
	 * The key comes from the item data rather than being generated by the database.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	public long id;

	@Column(column = "numId")
	public long numId;

	@Column(column = "title")
	public String title;

	/**
	 * The low-resolution URL is the one stored in the picUrl column, and getPicUrl falls back to
	 * it.
	 */
	@Column(column = "picUrl")
	public String ldpiPicUrl;

	public String[] tags;

	public String fullPicUrl, hdpiPicUrl, mdpiPicUrl;

	@Column(column = "detailUrl")
	public String detailUrl;

	public double price, transPrice;

	@Column(column = "desc")
	public String desc;

	@Column(column = "openId")
	public String openId;

	/**
	 * 商城商品Id
	 */
	@Column(column = "ffId")
	public Long ffMallId;

	/**
	 * 返现
	 */
	@Column(column = "retainPrice")
	public double retainPrice;

	/**
	 * 原价
	 */
	@Column(column = "originPrice")
	public double originPrice;

	/**
	 * 返现率
	 */
	@Column(column = "ratio")
	public String ratio;

	/**
	 * 成交量
	 */
	@Column(column = "volume")
	public int volume;

	@Column(column = "sourceType")
	public int sourceType;


	public long getId() {
		return id;
	}

	public String getFullPicUrl() {
		return fullPicUrl;
	}

	public void setFullPicUrl(String fullPicUrl) {
		this.fullPicUrl = fullPicUrl;
	}

	public String getHdpiPicUrl() {
		return hdpiPicUrl;
	}

	public void setHdpiPicUrl(String hdpiPicUrl) {
		this.hdpiPicUrl = hdpiPicUrl;
	}

	public String getMdpiPicUrl() {
		return mdpiPicUrl;
	}

	public void setMdpiPicUrl(String mdpiPicUrl) {
		this.mdpiPicUrl = mdpiPicUrl;
	}

	public String getLdpiPicUrl() {
		return ldpiPicUrl;
	}

	public void setLdpiPicUrl(String ldpiPicUrl) {
		this.ldpiPicUrl = ldpiPicUrl;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNumId() {
		return numId;
	}

	public void setNumId(long numId) {
		this.numId = numId;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public double getRetainPrice() {
		return retainPrice;
	}

	public void setRetainPrice(double retainPrice) {
		this.retainPrice = retainPrice;
	}

	public double getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(double originPrice) {
		this.originPrice = originPrice;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public Long getFfMallId() {
		return ffMallId;
	}

	public void setFfMallId(Long ffMallId) {
		this.ffMallId = ffMallId;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Picks the URL field matching the requested resolution; any other constant gets ldpiPicUrl,
	 * and a null argument throws NullPointerException at the switch.
	 */
	public String getPicUrl(PictureEnum picEnum) {

		String url;

		switch (picEnum) {
		case HIGHT_DEF:
			url = hdpiPicUrl;
			break;

		case MIDDLE_EDF:
			url = mdpiPicUrl;
			break;

		case FULL:

			url = fullPicUrl;
			break;

		default:
			url = ldpiPicUrl;
		}

		return url;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * 判断openId是否可用
	 * 
	 * @return
	 */
	public boolean isOpenIdValid() {
		// Needs more than two characters, so "ab" is rejected and "abc" passes; TextUtils.isEmpty
		// also covers null, so length is never called on null.
		return !TextUtils.isEmpty(openId) && openId.length() > 2;
	}

	/**
	 * 是否为天猫商品（来源类型 1）
	 * 
	 * @return
	 */
	public boolean isTmall() {

		// Only the code matters here; unlike isFFMall, no mall id is required.
		return this.sourceType == 1;
	}

	/**
	 * 是否为商城商品（来源类型 2）
	 * 
	 * @return
	 */
	public boolean isFFMall() {
		// Evaluated left to right: the null test runs before ffMallId is unboxed, so an item with
		// sourceType 2 and no mall id gives false instead of throwing.
		return this.sourceType == 2 && ffMallId != null && ffMallId > 0L;
	}
	
	/**
     * 是否为专享商品
     * @return
     */
    public boolean isSpeSell() {
        return false;
    }

	/**
	 * 返现后的吃货价格
	 * 
	 * @return
	 */
	public double getTransPrice() {
		// Returned as stored; nothing here derives it from price and retainPrice.
		return this.transPrice;
	}

	public void setTransPrice(double transPrice) {
		this.transPrice = transPrice;
	}


    public String[] getTags() {
        return tags;
    }
    
    public void setTags(String[] tags) {
        this.tags = tags;
    }

}
