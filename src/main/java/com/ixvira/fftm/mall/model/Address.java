/*
 * Jackson-mapped delivery address that is embedded in OrderModel; unknown JSON fields are skipped.
 */
package com.ixvira.fftm.mall.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 收货地址; isDefault 1为默认地址
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Serializable {

	public long id;
	public long userId;
	public String consignee;
	public String mobile;
	public String zipcode;
	public String province;
	public String city;
	public String district;
	public String address;
	public int isDefault;

	/**
	 * 收货人、电话、省市和详细地址都已填写
	 */
	@JsonIgnore
	public boolean isValid() {
		// Zipcode and district are not checked, so an address without them still counts as valid.
		// JsonIgnore keeps this result out of serialized JSON.
		return !TextUtils.isEmpty(consignee) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(province)
				&& !TextUtils.isEmpty(city) && !TextUtils.isEmpty(address);
	}
}
