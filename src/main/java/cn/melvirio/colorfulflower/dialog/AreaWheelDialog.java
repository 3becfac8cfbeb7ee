/*
 * Shows a bottom sheet with three number wheels for province, city and district, filled from the
 * A31_GetPlace reply. On a code 200 reply the data array is parsed into provinces, the first wheel
 * is filled, and the wheels below are refilled in a cascade. Turning a wheel likewise refills
 * every wheel below it: showCities refills the cities and then calls showDistricts. Confirm passes
 * the chosen ids and names to the listener, if one is set, and closes the sheet.
 */
package cn.melvirio.colorfulflower.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;

import an.melvirio.appoaframework.utils.MyUtils;

import cn.melvirio.colorfulflower.R;
import cn.melvirio.colorfulflower.bean.CityList;
import cn.melvirio.colorfulflower.bean.DistrictList;
import cn.melvirio.colorfulflower.bean.ProviceList;
import cn.melvirio.colorfulflower.constant.NetConstant;
import cn.melvirio.colorfulflower.utils.MyHttpUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 省、市、区三级滚轮选择，数据来自 A31_GetPlace
 */
public class AreaWheelDialog extends BaseDialog implements View.OnClickListener {
	private NumberPicker mWheelView1;
	private NumberPicker mWheelView2;
	private NumberPicker mWheelView3;
	/**
	 * Replaced whole by the parsed list; until then it is empty, which confirm checks for.
	 */
	private List<ProviceList> provinces = new ArrayList<ProviceList>();
	private OnGetAddressAreaListener listener;

	public AreaWheelDialog(Context context) {
		super(context);
		// Runs after super, because the reply fills the wheels that initDialog, called from the
		// BaseDialog constructor, has just created.
		loadPlaces();
	}

	@Override
	public Dialog initDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog_area_wheel, null);
		view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
		mWheelView1 = (NumberPicker) view.findViewById(R.id.mWheelView1);
		mWheelView2 = (NumberPicker) view.findViewById(R.id.mWheelView2);
		mWheelView3 = (NumberPicker) view.findViewById(R.id.mWheelView3);
		mWheelView1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities();
			}
		});
		mWheelView2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showDistricts();
			}
		});
		return initMatchDialog(view, context, Gravity.BOTTOM, android.R.style.Animation_InputMethod);
	}

	private void loadPlaces() {
		Map<String, String> params = NetConstant.getMap("A31_GetPlace");
		MyHttpUtils.request(NetConstant.A31_GetPlace, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("code") == 200) {
						// Each province keeps its cities in Children and each city its districts,
						// which showCities and showDistricts walk by wheel index.
						provinces = JSON.parseArray(json.getJSONArray("data").toString(), ProviceList.class);
						String[] names = new String[provinces.size()];
						for (int i = 0; i < names.length; i++) {
							names[i] = provinces.get(i).Name;
						}
						setNames(mWheelView1, names);
						showCities();
					} else {
						MyUtils.showToast(context, json.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyUtils.showToast(context, "获取省市信息失败，请检查网络");
			}
		});
	}

	private void setNames(NumberPicker picker, String[] names) {
		// Cleared before the range changes, because the picker needs its names array to cover the
		// whole range; the new array is set once the range matches.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// Three names give the range 0 to 2; an empty list still leaves a single slot, 0 to 0,
		// shown as a blank name.
		picker.setMaxValue(Math.max(names.length - 1, 0));
		picker.setDisplayedValues(names.length == 0 ? new String[] { "" } : names);
		// Back to the first entry, so the wheels below are read from index 0.
		picker.setValue(0);
	}

	private void showCities() {
		// The wheel value is the index into provinces, because setNames numbers entries from 0.
		List<CityList> cities = provinces.get(mWheelView1.getValue()).Children;
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).Name;
		}
		setNames(mWheelView2, names);
		// New cities mean new districts, so the third wheel is refilled from the city now at index
		// 0.
		showDistricts();
	}

	private void showDistricts() {
		List<DistrictList> districts = provinces.get(mWheelView1.getValue()).Children.get(mWheelView2.getValue()).Children;
		String[] names = new String[districts.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = districts.get(i).Name;
		}
		setNames(mWheelView3, names);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_cancel:
			dismissDialog();
			break;
		case R.id.tv_dialog_confirm:
			// With no listener, or before the places arrive, confirm only closes the sheet.
			if (listener != null && !provinces.isEmpty()) {
				ProviceList province = provinces.get(mWheelView1.getValue());
				CityList city = province.Children.get(mWheelView2.getValue());
				DistrictList district = city.Children.get(mWheelView3.getValue());
				listener.onGetAddressArea(province.Id, city.Id, district.Id, province.Name, city.Name, district.Name);
			}
			dismissDialog();
			break;
		}
	}

	public void setOnAddressAreaListener(OnGetAddressAreaListener listener) {
		this.listener = listener;
	}

	public interface OnGetAddressAreaListener {
		public void onGetAddressArea(String provinceId, String cityId, String areaId,
				String provinceName, String cityName, String areaName);
	}
}
