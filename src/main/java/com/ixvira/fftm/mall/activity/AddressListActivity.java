/*
 * Shows the user's saved addresses and lets them pick one, add one, edit one or delete one.
 * onCreate reads the caller's current choice from "key_act_addr_checked", shows a loading dialog
 * and fetches the list into AddressAdapter. Tapping a row returns RES_CODE_SEL with that address
 * and its position. Add and edit start AddAdressActivity, and onActivityResult merges its result
 * into the adapter. Back returns RES_CODE_NONE with the current choice, which may have been edited
 * or cleared.
 */
package com.ixvira.fftm.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.model.Address;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.AddressService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class AddressListActivity extends Activity {
	@ViewInject(R.id.lv_mall_address)
	private ListView listView;
	
	private static final int REQ_CODE_ADD = 1;
	
	/**
	 * Same value as Activity.RESULT_CANCELED (0); RES_CODE_SEL matches Activity.RESULT_FIRST_USER
	 * (1).
	 */
	public static final int RES_CODE_NONE = 0;
	
	public static final int RES_CODE_SEL = 1;
	
	private FFApplication mContext;
	
	/**
	 * The caller's current address. It is updated in place when edited, set to null when deleted,
	 * and returned on back.
	 */
	private Address addressChecked;
	
	private AddressAdapter adapter;
	
	private AddressService service;
	
	private PreloadDialog dialog;
	
	private static final String PAGE_NAME = "address_list";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		mContext = (FFApplication) getApplicationContext();
		ViewUtils.inject(this);
		dialog = new PreloadDialog(this,true);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			addressChecked = (Address) bundle.get("key_act_addr_checked");
		}
		dialog.show();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_ADD: {
			// Any code other than cancelled is treated as a saved address. AddAdressActivity sends
			// RESULT_OK with data only after a successful save.
			if (resultCode != Activity.RESULT_CANCELED) {
				Bundle bundle = data.getExtras();
				Address address = (Address) bundle.get("key_act_address");
				int pos = bundle.getInt("key_act_add_pos", -1);
				// Matched by id, because the caller's object is a separate copy; copying into it
				// lets the caller see the edit.
				if (address != null && addressChecked!=null && addressChecked.id == address.id) {
					copyAddress(address,addressChecked);
				}
				// A position of -1 appends a new address; 0 or more overwrites that row.
				adapter.addData(address,pos);
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void init() {
		service = ServiceFactory.createInstance(AddressService.class);
		adapter = new AddressAdapter();
		listView.setAdapter(adapter);
		// 拉取用户地址列表
		service.get(mContext.userId,mContext.sid, new BaseVollyListener(mContext) {

			@Override
			public void onResponse(String result) {
				
				if (TextUtils.isEmpty(result)) {
					ToastUtils.showShortToast(mContext, "获取收货地址失败，请稍后重试");
				} else {
					FFResponse<List<Address>> response = 
							AddressService.toObject(result, new TypeReference<FFResponse<List<Address>>>() {});
					if (response == null) {
						ToastUtils.showShortToast(mContext, "获取收货地址失败，请稍后重试");
					} else if ("success".equals(response.status)) {
						try {
							adapter.addData(response.data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtils.showShortToast(mContext, "获取收货地址失败，" + response.error);
					}
				}
				// Dismissed in every onResponse branch, including an empty or failed reply.
				dialog.dismiss();
			}
			
		});
	}
	
	
	@OnClick({R.id.btn_back,R.id.btn_add})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setNoneResult();
			finish();
			break;
		case R.id.btn_add:
			goAddAddress(null,-1);
			break;
		default:
			break;
		}
	}

	private void setNoneResult() {
		Intent intent = new Intent();
		intent.putExtra("key_act_addr_checked", addressChecked);
		setResult(RES_CODE_NONE,intent);
	}
	
	private void goAddAddress(Address address,int position) {
		Intent intent = new Intent(mContext, AddAdressActivity.class);
		if (address != null) {
			intent.putExtra("key_act_address", address);
			intent.putExtra("key_act_add_pos", position);
		}
		startActivityForResult(intent, REQ_CODE_ADD);
	}
	
	@OnItemClick(R.id.lv_mall_address)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		
		// The position is sent back as well, mirroring what the edit flow sends.
		Address address = (Address) parent.getAdapter().getItem(position);
		intent.putExtra("key_act_address", address);
		intent.putExtra("key_act_add_pos", position);
		setResult(RES_CODE_SEL,intent);
		LogUtils.writeButtonLog(PAGE_NAME, "activity", "goaddressedit_" + address.id, "item", null);
		finish();
	}
	
	
	
	/**
	 * Holds the list in memory. Rows change only through the addData and remove methods below.
	 */
	class AddressAdapter extends BaseAdapter {
		private List<Address> addresses = new ArrayList<Address>();

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Address getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Always 0, so the id passed to item clicks carries no meaning.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_mall_address, null);
				holder = new ViewHolder();
				holder.address = (TextView) convertView.findViewById(R.id.tv_addr_street);
				holder.cityArea = (TextView) convertView.findViewById(R.id.tv_addr_area);
				holder.phone = (TextView) convertView.findViewById(R.id.tv_addr_tel);
				holder.name = (TextView) convertView.findViewById(R.id.tv_addr_name);
				holder.defImg = (ImageView) convertView.findViewById(R.id.iv_default);
				holder.del = convertView.findViewById(R.id.btn_addr_delete);
				holder.modify = convertView.findViewById(R.id.btn_addr_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind because recycled row views move between rows. The edit click reads
			// this field when it runs, not the value at bind time.
			holder.position = position;
			holder.resetAddress(getItem(position));
			return convertView;
		} 
		
		
		/**
		 * Editing copies fields into the existing row object instead of replacing it. Example:
		 * saving row 2 with isDefault 1 writes into addresses.get(2), then sets isDefault to 0 on
		 * every entry with a different id, so only one row shows the default mark.
		 */
		public void addData(Address address, int pos) {
			if (pos >= 0) {
				Address old = addresses.get(pos);
				copyAddress(address,old);
			} else {
				addresses.add(address);
			}
			
			if (address.isDefault == 1) {
				for (Address add : addresses) {
					if (add.id != address.id) {
						add.isDefault = 0;
					}
				}
			}
			
			this.notifyDataSetInvalidated();
		}
		
		/**
		 * Appends the fetched list to whatever is already held.
		 */
		public void addData(List<Address> adds) {
			addresses.addAll(adds);
			this.notifyDataSetInvalidated();
		}
		
		public void remove(Address address) {
			// Relies on equals, which here matches the same object that the row was bound with.
			addresses.remove(address);
			this.notifyDataSetChanged();
		}
		
		
	}
	
	class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView cityArea;
		public TextView address;
		public View del;
		public View modify;
		public View defImg;
		
		
		/**
		 * Row index used by the edit button; getView sets it on every bind.
		 */
		private int position;
		
		
		public void resetAddress(final Address address) {
			name.setText(address.consignee);
			cityArea.setText(address.province+address.city+address.district);
			this.address.setText(address.address);
			phone.setText(address.mobile);
			if (address.isDefault == 1) {
				defImg.setVisibility(View.VISIBLE);
			} else {
				defImg.setVisibility(View.GONE);
			}
			
			// Listeners are replaced on each bind, so they capture the address currently shown in
			// this row.
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.writeButtonLog(PAGE_NAME, "activity", "deladdress_" + address.id, "button", null);
					new AlertDialog.Builder(AddressListActivity.this).setTitle("地址删除").setMessage("确定删除该地址？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							service.remove(address.id, mContext.userId,
									mContext.sid, new BaseVollyListener(mContext) {

										@Override
										public void onResponse(String result) {
											FFResponse<Object> response = AddressService.toObject(result, new TypeReference<FFResponse<Object>>() {});
											if (response == null || !"success".equals(response.status)) {
												ToastUtils.showShortToast(mContext, "操作失败，" + (response == null ? "" : response.error));
												return;
											}
											ToastUtils.showShortToast(mContext, "操作成功");
											// Clears the caller's choice if it was deleted, so
											// back does not return an address that no longer
											// exists.
											if (addressChecked != null && address.id == addressChecked.id) {
												addressChecked = null;
											}
											adapter.remove(address);
										}
									});
						}
					}).show();
					
				}
			});
			modify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goAddAddress(address,position);
					LogUtils.writeButtonLog(PAGE_NAME, "activity", "gomodifyaddress_" + address.id, "button", null);
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		setNoneResult();
		super.onBackPressed();
	}
	
	/**
	 * Copies every field except id and userId, so the target keeps its identity while taking the
	 * new content.
	 */
	private void copyAddress(Address from,Address to) {
		to.consignee = from.consignee;
		to.address = from.address;
		to.city = from.city;
		to.isDefault = from.isDefault;
		to.province = from.province;
		to.district = from.district;
		to.mobile = from.mobile;
		to.zipcode = from.zipcode;
	}
	
	
	
}
