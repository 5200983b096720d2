/*
 * String keys for the new guide cache entry, for address extras and for an address position.
 */
package com.ixvira.fftm.constant;

public interface MallConstant {
	String CACHE_NEW_GUIDE = "new_guide";
	
	String KEY_ACT_ADDRESS = "key_act_address";
	String KEY_ACT_ADDRESS_CHECKED = "key_act_addr_checked";
	String KEY_ACT_ADD_POS = "key_act_add_pos";
}
