/*
 * Lets the user create or edit one delivery address and hands the saved address back to the
 * calling screen as an activity result. onCreate injects the views and calls init. init fills the
 * form from a "key_act_address" extra in edit mode, or starts a new Address that carries the
 * application's userId. The area is picked in the inner CitiesDialog, whose three linked wheels
 * are built from a bundled JSON asset and which writes province, city and district into the shared
 * adress object. Confirm validates the form into that same object and then sends an update when
 * its id is above 0, or a create otherwise. One listener routes the reply by the same id test and,
 * on success, finishes with RESULT_OK.
 */
package com.ixvira.fftm.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.model.Address;
import com.ixvira.fftm.model.FFResponse;
import com.ixvira.fftm.service.AddressService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.dialog.PreloadDialog;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.StreamUtils;
import com.ixvira.fftm.utils.StringUtils;
import com.ixvira.fftm.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAdressActivity extends Activity {

	/** 页面输入信息View */
	@ViewInject(R.id.et_add_adress_name)
	private EditText consigneeView;
	@ViewInject(R.id.et_add_adress_phone)
	private EditText phoneView;
	@ViewInject(R.id.et_add_adress_stre)
	private EditText strView;
	@ViewInject(R.id.et_add_adress_postcode)
	private EditText psCodeView;
	@ViewInject(R.id.tv_add_adress_area)
	private TextView areaView;
	@ViewInject(R.id.cb_default)
	private CheckBox defaultCheck;
	
	/** 顶部导航标题 */
	@ViewInject(R.id.tv_title)
	private TextView titleText;
	
	/**
	 * Created on the first tap on the area row and reused afterwards, so the wheels keep their
	 * last position between openings.
	 */
	private CitiesDialog cityDialog;
	/** 应用上下文 */
	private FFApplication mContext;
	private AddressService service;
	
	/**
	 * The address being built. Validation, the area dialog and the create reply all write into it,
	 * and its id decides whether confirm sends an update or a create.
	 */
	private Address adress;
	/**
	 * Row index of the edited address in the caller's list, or -1 for a new one. It is sent back
	 * only when it is 0 or more, so the list can tell an edit from an addition.
	 */
	private int position = -1;
	/**
	 * Built once in init and shared by the create and update requests.
	 */
	private BaseVollyListener listener;
	private PreloadDialog preload;
	
	private static final String pageName = "address_edit";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		mContext = (FFApplication) getApplicationContext();
		service = ServiceFactory.createInstance(AddressService.class);
		preload = new PreloadDialog(this, false);
		// Injection must happen before init, because init writes into the injected views.
		ViewUtils.inject(this);
		init();
		LogUtils.writePvLog(pageName, "activity");
	}



	private void init() {
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			// An address extra means edit mode; without one, a blank address for the current user
			// is prepared.
			adress = (Address) bundle.get("key_act_address");
			if (adress != null) {
				position = bundle.getInt("key_act_add_pos", -1);
				consigneeView.setText(adress.consignee);
				phoneView.setText(adress.mobile);
				psCodeView.setText(adress.zipcode);
				areaView.setText(adress.province + adress.city + adress.district);
				// Any value other than 1 leaves the checkbox in its layout state.
				if (adress.isDefault == 1) {
					defaultCheck.setChecked(true);
				}
				
				strView.setText(adress.address);
				titleText.setText("编辑地址");
				
			} else {
				adress = new Address();
				adress.userId = mContext.userId;
				titleText.setText("添加地址");
			}
		} else {
			adress = new Address();
			adress.userId = mContext.userId;
		}
		
		listener = new BaseVollyListener(mContext) {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				preload.cancel();
			}

			@Override
			public void onResponse(String result) {
				if (TextUtils.isEmpty(result)) {
					ToastUtils.showShortToast(mContext, "保存地址失败");
				} else {
					// Repeats the id test that onClick used to choose the request, so each reply
					// is parsed with the shape of the request that produced it.
					if (adress.id > 0) {
						handleUpdateResponse(result);
					} else {
						handleCreateResponse(result);
					}
				}
				// Runs after an empty reply as well as after a parsed one, so the loading dialog
				// never stays up after a response.
				preload.cancel();
				
			};
			
		};
	}
	
	/**
	 * Only the status of an update reply is checked. On success the locally edited adress is what
	 * goes back to the caller.
	 */
	protected void handleUpdateResponse(String result) {
		FFResponse<Object> response = AddressService.toObject(result, new TypeReference<FFResponse<Object>>() {
			
		});
		if (response == null) {
			ToastUtils.showShortToast(mContext, "保存地址失败");
		} else if ("success".equals(response.status)) {
			ToastUtils.showShortToast(mContext, "保存成功");
			goBackToList();
		} else {
			ToastUtils.showShortToast(mContext, "保存地址失败, " + response.error);
		}
	}



	private void handleCreateResponse(String result) {
		FFResponse<Address> response = AddressService.toObject(result, new TypeReference<FFResponse<Address>>() {
			
		});
		if (response == null) {
			ToastUtils.showShortToast(mContext, "保存地址失败");
		} else if ("success".equals(response.status)) {
			// The caller receives the address object returned by the server rather than the local
			// one.
			adress = response.data;
			ToastUtils.showShortToast(mContext, "保存成功");
			goBackToList();
		} else {
			ToastUtils.showShortToast(mContext, "保存地址失败, " + response.error);
		}
	}


	@OnClick({R.id.bt_confirm_address,R.id.ll_add_address_sel_area,R.id.btn_back})
	private void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.btn_back: {
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
		
		case R.id.ll_add_address_sel_area:
			if (cityDialog == null) {
				cityDialog = new CitiesDialog(this);
			}
			// The dialog still holds the province, city and district from its last use, because it
			// is not rebuilt.
			cityDialog.show();
			
			break;
			
		case R.id.bt_confirm_address:
			
			// The button log below is written whether or not validation passed.
			if (checkAndSetAdress()) {
				preload.show();
				if (adress.id > 0) {
					service.update(adress, mContext.sid, listener);
				} else {
					service.create(adress, mContext.sid, listener);
				}
			}
			LogUtils.writeButtonLog(pageName, "activity", "save_address", "button", null);
			break;
		}
	}

	private void goBackToList() {
		Intent data = new Intent();
		data.putExtra("key_act_address", adress);
		// New addresses send no position, so the caller's default of -1 makes it append the
		// address.
		if (position >= 0) {
			data.putExtra("key_act_add_pos", position);
		}
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Checks the fields in order and stops at the first failure with a toast, leaving adress
	 * untouched. Only after every check passes does it copy name, phone, street, zipcode and the
	 * default flag. Province, city and district are not set here, because the area dialog already
	 * wrote them.
	 */
	private boolean checkAndSetAdress() {
		boolean result = false;
		
		String consignee = consigneeView.getText().toString();
		if (TextUtils.isEmpty(consignee)) {
			ToastUtils.show(mContext, "请填写收货人姓名", Toast.LENGTH_SHORT);
			return result;
		}
		
		String phone = phoneView.getText().toString();
		if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(mContext, "请填写正确的电话号码", Toast.LENGTH_SHORT);
			return result;
		}
		
		String address = strView.getText().toString();
		if (TextUtils.isEmpty(address)) {
			ToastUtils.show(mContext, "请填写详细的收货地址", Toast.LENGTH_SHORT);
			return result;
		}
		
		String area = areaView.getText().toString();
		// The label keeps this placeholder text until a dialog confirm with a province replaces
		// it.
		if ("请选择".equals(area)) {
			ToastUtils.show(mContext, "请填写区域信息", Toast.LENGTH_SHORT);
			return result;
		}
		
		String zipcode = psCodeView.getText().toString();
		if (!StringUtils.isZipcode(zipcode)) {
			ToastUtils.show(mContext, "请填写正确的邮政编码", Toast.LENGTH_SHORT);
			return result;
		}
		
		
		adress.consignee = consignee;
		adress.mobile = phone;
		adress.address = address;
		adress.zipcode = zipcode;
		if (defaultCheck.isChecked()) {
			adress.isDefault = 1;
		} else {
			adress.isDefault = 0;
		}
		
		result = true;
		return result;
	}

	class CitiesDialog extends Dialog implements OnWheelChangedListener {
		@ViewInject(R.id.id_province)
		private WheelView mProvince;

		@ViewInject(R.id.id_city)
		private WheelView mCity;

		@ViewInject(R.id.id_area)
		private WheelView mArea;

		/**
		 * Province names in JSON order. The two maps below hold the city list for each province
		 * name and the district list for each city name.
		 */
		private String[] mProvinceDatas;
		private HashMap<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
		private HashMap<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
		private String mCurrentCityName;
		private String mCurrentProviceName;
		private String mCurrentAreaName = "";

		/**
		 * Raw asset array; it lives only from initJsonData until initDatas has parsed it.
		 */
		private JSONArray mJsonObj;

		public CitiesDialog(Activity context) {
			super(context, R.style.ShareDialog);
			setContentView(R.layout.dialog_citys);
			Window window = getWindow();
			window.setGravity(Gravity.CENTER);

			// The JSON must be loaded before initDatas, and initDatas must run before the province
			// adapter is set, since the adapter reads mProvinceDatas.
			initJsonData();

			ViewUtils.inject(this, window.getDecorView());
			initDatas();
			mProvince.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceDatas));
			// 添加change事件
			mProvince.addChangingListener(this);
			// 添加change事件
			mCity.addChangingListener(this);
			// 添加change事件
			mArea.addChangingListener(this);
			// 设置可见条目数量
			mProvince.setVisibleItems(5);
			mCity.setVisibleItems(5);
			mArea.setVisibleItems(5);
			updateCities();
			updateAreas();
		}

		@OnClick(value = { R.id.tv_ok_btn })
		public void onConfirmClick(View view) {
			// Copies whatever the wheels currently show, including empty strings when a province
			// has no cities.
			adress.province = mCurrentProviceName;
			adress.city = mCurrentCityName;
			adress.district = mCurrentAreaName;
			changeCityShow();
			AddAdressActivity.this.cityDialog.dismiss();
		}

		private void updateAreas() {
			int pCur = mCity.getCurrentItem();
			// A province with no city list has the single empty city that updateCities shows.
			mCurrentCityName = mCitisDatasMap.containsKey(mCurrentProviceName) ? mCitisDatasMap.get(mCurrentProviceName)[pCur] : "";
			String[] areas = mAreaDatasMap.get(mCurrentCityName);

			if (areas == null) {
				areas = new String[] { "" };
			}
			mArea.setViewAdapter(new ArrayWheelAdapter<String>(mContext, areas));
			mArea.setCurrentItem(0);
			mCurrentAreaName = areas[0];
		}

		/**
		 * Reads the province at the wheel index, resets the city wheel to its first entry, then
		 * refreshes districts, so a province change cascades down two levels. A province without a
		 * city list gets one empty city.
		 */
		private void updateCities() {
			int pCur = mProvince.getCurrentItem();
			mCurrentProviceName = mProvinceDatas[pCur];
			String[] cities = mCitisDatasMap.get(mCurrentProviceName);
			if (cities == null) {
				cities = new String[] { "" };
			}
			mCity.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cities));
			mCity.setCurrentItem(0);
			updateAreas();
		}

		/**
		 * 解析整个Json对象，完成省市区的初始化
		 */
		private void initDatas() {

			try {
				// Each entry is expected to have a "p" name and an optional "c" array of cities.
				// Each city has an "n" name and an optional "a" array of objects whose "s" field
				// is a district name.
				mProvinceDatas = new String[mJsonObj.length()];
				for (int i = 0; i < mProvinceDatas.length; i++) {
					JSONObject jsonP = mJsonObj.getJSONObject(i);// 每个省的json对象
					String province = jsonP.getString("p");// 省名字
					mProvinceDatas[i] = province;

					JSONArray jsonCs = null;
					try {
						jsonCs = jsonP.getJSONArray("c");
					} catch (Exception e1) {
						// A province without a "c" array keeps its name but gets no city map
						// entry.
						continue;
					}

					String[] mCitiesDatas = new String[jsonCs.length()];
					for (int j = 0; j < mCitiesDatas.length; j++) {
						JSONObject jsonCity = jsonCs.getJSONObject(j);
						String city = jsonCity.getString("n");// 市名字
						mCitiesDatas[j] = city;
						JSONArray jsonAreas = null;
						try {
							jsonAreas = jsonCity.getJSONArray("a");
						} catch (Exception e) {
							// A city without an "a" array keeps its slot in the city list but gets
							// no district entry.
							continue;
						}

						String[] mAreasDatas = new String[jsonAreas.length()];// 当前市的所有区
						for (int k = 0; k < mAreasDatas.length; k++) {
							String area = jsonAreas.getJSONObject(k).getString("s");// 区域的名称
							mAreasDatas[k] = area;
						}
						mAreaDatasMap.put(city, mAreasDatas);
					}
					mCitisDatasMap.put(province, mCitiesDatas);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Frees the parsed tree, which is no longer needed once the arrays and maps hold the
			// names.
			mJsonObj = null;
		}

		/**
		 * 从assets文件夹中读取省市区的json文件，然后转化为json对象
		 */
		private void initJsonData() {
			InputStream is = null;
			try {
				// Collects all bytes before decoding as UTF-8, so a multi-byte character split
				// between two 1024-byte reads is still decoded correctly.
				ByteArrayOutputStream sb = new ByteArrayOutputStream();

				is = getAssets().open("city.json");

				int len = -1;
				byte[] buf = new byte[1024];
				while ((len = is.read(buf)) != -1) {
					sb.write(buf, 0, len);
				}
				is.close();
				mJsonObj = new JSONArray(sb.toString("utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also closes the stream on the exception path, where the close inside the try was
				// skipped.
				StreamUtils.close(is);
			}
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Each wheel refreshes only the levels below it. Moving the province wheel resets both
			// city and district.
			if (wheel == mProvince) {
				updateCities();
			} else if (wheel == mCity) {
				updateAreas();
			} else if (wheel == mArea) {
				// The district wheel's index is looked up in the current city's list to get the
				// name. A city with no district list has the single empty district.
				mCurrentAreaName = mAreaDatasMap.containsKey(mCurrentCityName) ? mAreaDatasMap.get(mCurrentCityName)[newValue] : "";
			}
		}

		@Override
		public void show() {
			super.show();
		}

	}
	
	
	
	/**
	 * With a province, shows the joined names in black. Without one, restores the grey placeholder
	 * that checkAndSetAdress treats as "no area chosen".
	 */
	private void changeCityShow() {
		if (!TextUtils.isEmpty(adress.province)) {
			areaView.setText(adress.province+adress.city + "市"+adress.district);
			areaView.setTextColor(Color.BLACK);
		} else {
			areaView.setText("请选择");
			areaView.setTextColor(this.getResources().getColor(R.color.nav_txt_normal_color));
		}
	}



	/**
	 * Backing out reports RESULT_CANCELED, so the list screen ignores this activity's result.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	
	
	
}
