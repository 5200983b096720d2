/*
 * Calls the address endpoints under address/ over HTTPS, sends sid as a header, and reports
 * results only to the given listener. get, getDefault and remove pass userId, and addressId for
 * remove, as query or form fields. create and update instead send the Address as a JSON body, with
 * userId appended to the URL.
 */
package com.ixvira.fftm.service;

import com.ixvira.fftm.mall.model.Address;
import com.ixvira.fftm.ui.listener.BaseVollyListener;

public class AddressService extends BaseService{
	private static final String service="address/";
	public void get(long userId,String sid,BaseVollyListener listener){

		doHTTPSGet(service, buildMap(
			new String[]{"sid"}, sid
		), buildMap(
			new String[]{"userId"}, userId
		),listener);
	}

	public void create(Address address,String sid,BaseVollyListener listener){
		doJSONHTTPSPost(service+"?userId="+address.userId, address, buildMap(
				new String[]{"sid"}, sid
		),listener);
	}
	public void update(Address address,String sid,BaseVollyListener listener){

		doJSONHTTPSPost(service+"update?userId="+address.userId, address, buildMap(
				new String[]{"sid"}, sid
		),listener);
	}
	/**
	 * remove is a form-encoded POST. If sid is null, buildMap returns an empty map, so only
	 * BaseService's default headers are sent.
	 */
	public void remove(long addressId,long userId,String sid,BaseVollyListener listener){

		doHTTPSPost( service + "remove", buildMap(
				new String[]{"sid"}, sid
		), buildMap(
				new String[]{"userId","addressId"}, userId,addressId
		), listener);
	}
	public void getDefault(long userId,String sid,BaseVollyListener listener){
		doHTTPSGet(service + "default", buildMap(
				new String[]{"sid"}, sid
		), buildMap(
				new String[]{"userId"}, userId
		), listener);
	}
}
