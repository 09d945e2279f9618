/*
 * Lets the user create or edit a shipping address: recipient name, phone, detailed address and a
 * province/city area picked on two wheels. onCreate copies intent extras into the intent* fields
 * and shows them, then initProvinceDatas fetches the area list and handleAreas fills the wheels
 * and preselects the passed area id. The text dialogs, onChanged and the wheel OK/cancel buttons
 * keep the intent* fields current. submit validates the visible texts and posts those fields with
 * the cached token, finishing with RESULT_OK when the server reports success.
 */
package com.ixmenia.kuaibu.activities.address;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BaseActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.AreaDo;
import com.ixmenia.kuaibu.models.AreaModel;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.network.service.GetAreaListService;
import com.ixmenia.kuaibu.network.service.PostAddressService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.wheelView2.OnWheelChangedListener;
import com.ixmenia.kuaibu.views.wheelView2.WheelView;
import com.ixmenia.kuaibu.views.wheelView2.adapters.ArrayWheelAdapter;

import in.srain.cube.util.CLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The intent* fields are the shared state that submit sends; the views only display them.
 */
public class AddressAddAndEditActivity extends BaseActivity implements
		View.OnClickListener, OnWheelChangedListener {
	/**
	 * Tag used when logging a failed address post.
	 */
	private static final String TAG = AddressManagerActivity.class
			.getSimpleName();// 请求时的日志标记
	/**
	 * 所在地区的选择区域
	 */
	@ViewInject(R.id.rl_choose_area)
	private RelativeLayout choosediqu;
	// 所在地区中的文本
	@ViewInject(R.id.tv_area)
	private TextView diqu;
	/**
	 * 详细地址的选择区域
	 */
	@ViewInject(R.id.rl_choose_address)
	private RelativeLayout choosedizhi;
	// 详细地址中的文本
	@ViewInject(R.id.tv_address)
	private TextView dizhi;
	/**
	 * 收货人姓名的选择区域
	 */
	@ViewInject(R.id.rl_choose_name)
	private RelativeLayout choosename;
	// 收货人姓名的选择区域中的文本
	@ViewInject(R.id.tv_inputname)
	private TextView inputname;
	/**
	 * 手机的选择区域
	 */
	@ViewInject(R.id.rl_choose_mobile)
	private RelativeLayout choosetel;
	// 手机的选择区域中的文本
	@ViewInject(R.id.tv_mobile)
	private TextView inputtel;

	@ViewInject(R.id.btn_submit)
	private Button log_conform;

	@ViewInject(R.id.tv_wheel_cancel)
	private TextView shengshiaddcancel;
	@ViewInject(R.id.tv_wheel_submit)
	private TextView shengshiaddcommit;
	/**
	 * 地区选择父类控件
	 * */
	@ViewInject(R.id.ll_shengshi_add)
	private LinearLayout shengshiadd;

	/**
	 * 省份选择控件
	 * */
	@ViewInject(R.id.id_province)
	private WheelView mViewProvince;
	/**
	 * 城市选择控件
	 * */
	@ViewInject(R.id.id_city)
	private WheelView mViewCity;
	/**
	 * 所有省份的名字的字符串数组
	 * */
	protected String[] mProvinceDatas;
	/**
	 * 当前省份名字
	 */
	protected String mCurrentProviceName = "";
	/**
	 * 当前城市名字
	 */
	private String mCurrentCityName = "";
	/**
	 * 以省份名字为key，以城市数组为value的hash集合
	 * */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * 以城市名字为key，以地区编号为value的hash集合
	 * */
	protected Map<String, String> mareaidMap = new HashMap<String, String>();
	// 编辑界面需要的intent值
	private String intentitemid = "";
	private String intentitemname = "";
	private String intentitemtel = "";
	private String intentwhethermain = "";
	private String intentitemadd = "";
	/**
	 * City area id that submit sends; it starts from the intent extra, is rewritten by onChanged
	 * while the wheels move and by the wheel OK button, and is put back from mAreaidBeforeWheel on
	 * cancel.
	 */
	private String intentareaid = "";
	// 打开地区选择面板时的地区编号，取消时恢复
	private String mAreaidBeforeWheel = "";

	/**
	 * Each extra replaces its empty default only when present, so opening without extras (adding)
	 * leaves every intent* field as "".
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add_edit);
		ViewUtils.inject(this);
		// 获取intent传入的值
		if (getIntent().getStringExtra("itemid") != null) {
			intentitemid = "" + getIntent().getStringExtra("itemid");
		}
		if (getIntent().getStringExtra("itemname") != null) {
			intentitemname = "" + getIntent().getStringExtra("itemname");
		}
		if (getIntent().getStringExtra("itemtel") != null) {
			intentitemtel = "" + getIntent().getStringExtra("itemtel");
		}
		if (getIntent().getStringExtra("whethermain") != null) {
			intentwhethermain = "" + getIntent().getStringExtra("whethermain");
		}
		if (getIntent().getStringExtra("itemadd") != null) {
			intentitemadd = "" + getIntent().getStringExtra("itemadd");
		}
		if (getIntent().getStringExtra("areaid") != null) {
			intentareaid = "" + getIntent().getStringExtra("areaid");
		}
		// 头:返回按钮
		finish(R.id.head_title_left);

		// 头:标题
		TextView headtitle = (TextView) findViewById(R.id.main_head_title);
		headtitle.setText("收货地址管理");
		diqu = (TextView) findViewById(R.id.tv_area);
		// 控件初始化,为view做初始化工作
		choosediqu.setOnClickListener(this);
		shengshiaddcancel.setOnClickListener(this);
		shengshiaddcommit.setOnClickListener(this);
		// 4 is View.INVISIBLE, so the area panel stays hidden until the area row is tapped.
		shengshiadd.setVisibility(4);
		// 点击提交
		log_conform.setOnClickListener(this);
		// 点击详细地址，弹出输入框
		choosedizhi.setOnClickListener(this);
		dizhi.setText(intentitemadd);
		// 点击收货人姓名
		choosename.setOnClickListener(this);
		inputname.setText(intentitemname);
		// 点击手机号码
		choosetel.setOnClickListener(this);
		inputtel.setText(intentitemtel);
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// Runs after the wheel listeners are attached; the wheels stay empty until the area
		// request returns.
		initProvinceDatas();
	}

	/**
	 * 获取所有地区（省与城市）
	 * 
	 * */
	protected void initProvinceDatas() {
		// A new RestAdapter with the Gson converter is built for each request, and the call runs
		// asynchronously through the callback.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("https://api.example/app/")
				.setConverter(GsonUtils.createConverGson()).build();
		GetAreaListService service = restAdapter
				.create(GetAreaListService.class);
		service.getAreas(new Callback<AreaDo>() {

			@Override
			public void success(AreaDo result, Response response) {
				// A result of 1 means success; any other value shows the server's error text.
				if (result.result == 1) {
					handleAreas(result.data);
				} else {
					showShortToast(result.error);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showShortToast(error.getMessage());
			}
		});
	}

	/**
	 * 处理网络获取的所有地区（省与城市）
	 * 
	 * */
	private void handleAreas(List<AreaModel> areas) {
		// Rebuilds both lookup maps from scratch, so a second response replaces rather than merges
		// the old data.
		mProvinceDatas = new String[areas.size()];
		int presetProvince = -1;
		int presetCity = -1;
		mCitisDatasMap = new HashMap<String, String[]>();
		mareaidMap = new HashMap<String, String>();
		for (int i = 0; i < areas.size(); i++) {
			mProvinceDatas[i] = areas.get(i).areaname;
			String[] cityNames = new String[areas.get(i).city.size()];
			for (int j = 0; j < areas.get(i).city.size(); j++) {
				cityNames[j] = areas.get(i).city.get(j).areaname;
				// Ids are keyed by city name only, so a city name repeated in another province
				// keeps the id seen last.
				String areaid = "" + areas.get(i).city.get(j).areaid;
				// 将城市的名字和城市的id放入key与value中
				mareaidMap.put(cityNames[j], areaid);
				// When several cities carry the passed id, the last match decides the preset
				// indexes and the area text.
				if (!intentareaid.equalsIgnoreCase("")) {
					if (intentareaid.equalsIgnoreCase(areaid)) {
						mCurrentProviceName = mProvinceDatas[i];
						mCurrentCityName = cityNames[j];
						// 首次进入时展示传入的地区
						diqu.setText(mCurrentProviceName
								+ mCurrentCityName);

						presetProvince = i;
						presetCity = j;
					}
				}
			}

			mCitisDatasMap.put(mProvinceDatas[i], cityNames);
		}
		mViewProvince
				.setViewAdapter(new ArrayWheelAdapter<String>(this,
						mProvinceDatas));
		// Both wheels show seven rows at a time.
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		// Fills the city wheel for province 0, which is shown when no preset id matched.
		updateCities();
		if (presetProvince >= 0) {
			// The passed id is saved before the wheels are moved and written back afterwards, so
			// any onChanged call those moves cause cannot replace it with the id of another city.
			String presetAreaid = intentareaid;
			mViewProvince.setCurrentItem(presetProvince);
			updateCities();
			mViewCity.setCurrentItem(presetCity);
			// updateCities has just reset the city name to the province's first city, so it is
			// read again for the preset index.
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[presetCity];
			intentareaid = presetAreaid;
		}
	}

	/**
	 * 滚轮变化时更新当前省市及地区编号
	 * */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Called while a wheel scrolls; it keeps the current province, city and intentareaid in
		// step with the wheels.
		if (wheel == mViewProvince) {
			updateCities();
			// A province change resets the city wheel to its first entry, so the id becomes that
			// first city's id, e.g. moving to a province whose cities are A, B selects A's id.
			intentareaid = mareaidMap.get(mCurrentCityName);
		} else if (wheel == mViewCity) {
			int pCurrent = mViewCity.getCurrentItem();
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
			intentareaid = mareaidMap.get(mCurrentCityName);
		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		// Reads the province name from the wheel, then rebuilds the city wheel from mCitisDatasMap
		// for it.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null || cities.length == 0) {
			// A missing or empty city array is replaced by a one-item empty array, which keeps
			// cities[0] below valid and gives the wheel one row.
			cities = new String[] { "" };
			mCitisDatasMap.put(mCurrentProviceName, cities);
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// The city wheel always restarts at index 0, and mCurrentCityName follows it.
		mViewCity.setCurrentItem(0);
		mCurrentCityName = cities[0];
	}

	/**
	 * Checks run in order and only the first failing one shows its toast; a value of only spaces
	 * counts as empty because of trim.
	 */
	private void submit() {
		// The area prompt text blocks submit whenever it is still shown.
		if (diqu.getText().toString().equalsIgnoreCase("请选择所在地区")) {
			showShortToast("请选择所在地区");
		} else if (TextUtils.isEmpty(dizhi.getText().toString().trim())) {
			showShortToast("请输入详细地址");
		} else if (TextUtils.isEmpty(inputname.getText().toString().trim())) {
			showShortToast("请输入收货人姓名");
		} else if (TextUtils.isEmpty(inputtel.getText().toString().trim())) {
			showShortToast("请输入联系电话");
		} else {
			// The request uses the intent* fields rather than the views; the dialogs set both
			// together, and itemid stays "" when no extra was passed.
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("token", GlobleCache.getInst().getToken());
			datas.put("itemid", intentitemid);
			datas.put("truename", "" + intentitemname);
			datas.put("address", "" + intentitemadd);
			datas.put("mobile", "" + intentitemtel);
			datas.put("ismain", "" + intentwhethermain);
			datas.put("areaid", "" + intentareaid);
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint("https://api.example/app/")
					.setConverter(GsonUtils.createConverGson()).build();
			PostAddressService service = restAdapter
					.create(PostAddressService.class);
			service.postAddress(datas, new Callback<BaseDo>() {

				@Override
				public void success(BaseDo result, Response response) {
					// RESULT_OK is returned to the starting activity before this screen closes; on
					// any other result the screen stays open with the error.
					if (result.result == 1) {
						showShortToast("设置成功");
						setResult(RESULT_OK);
						finish();
					} else {
						showShortToast(result.error);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					showShortToast(error.getMessage());
					CLog.e(TAG, error.getMessage());
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_choose_area:
			// The id is saved only when the panel opens, so tapping the row again while it is
			// shown keeps the value that cancel restores.
			if (shengshiadd.getVisibility() != View.VISIBLE) {
				mAreaidBeforeWheel = intentareaid;
				shengshiadd.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rl_choose_address:
			final EditText inputServer = new EditText(this);
			inputServer.setText(dizhi.getText().toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入详细地址")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer).setNegativeButton("Cancel", null);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Empty input is ignored, so a field cannot be cleared through the
							// dialog; input of only spaces is accepted here but later rejected by
							// submit.
							if (!inputServer.getText().toString()
									.equalsIgnoreCase("")) {
								intentitemadd = inputServer.getText()
										.toString();
								dizhi.setText(inputServer.getText().toString());
							}
						}
					});
			builder.show();
			break;
		case R.id.rl_choose_name:
			final EditText inputServer1 = new EditText(this);
			inputServer1.setText(inputname.getText().toString());
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("请输入收货人姓名")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer1).setNegativeButton("Cancel", null);
			builder1.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Same rule as the address dialog: an empty name keeps the previous
							// value.
							if (!inputServer1.getText().toString()
									.equalsIgnoreCase("")) {
								intentitemname = inputServer1.getText()
										.toString();
								inputname.setText(inputServer1.getText()
										.toString());
							}
						}
					});
			builder1.show();
			break;
		case R.id.rl_choose_mobile:
			final EditText inputServer2 = new EditText(this);
			inputServer2.setText(inputtel.getText().toString());
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("请输入收货人联系电话")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputServer2).setNegativeButton("Cancel", null);
			builder2.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Same rule again: an empty phone number keeps the previous value.
							if (!inputServer2.getText().toString()
									.equalsIgnoreCase("")) {
								intentitemtel = inputServer2.getText()
										.toString();
								inputtel.setText(inputServer2.getText()
										.toString());
							}
						}
					});
			builder2.show();
			break;
		case R.id.btn_submit:
			submit();
			break;
		case R.id.tv_wheel_cancel:
			// Wheel scrolling has already updated intentareaid through onChanged, so cancelling
			// hides the panel, leaves the area text as it was and restores the id saved on opening.
			intentareaid = mAreaidBeforeWheel;
			shengshiadd.setVisibility(4);
			break;
		case R.id.tv_wheel_submit:

			// Confirms the wheel choice: the province is read again from the wheel, while the city
			// name is the one onChanged or updateCities last stored.
			int pCurrent2 = mViewProvince.getCurrentItem();
			mCurrentProviceName = mProvinceDatas[pCurrent2];
			mViewCity.getCurrentItem();
			// Names are joined with no separator, e.g. province "广东省" and city "广州市" show as
			// "广东省广州市", which also clears the prompt text that blocks submit.
			diqu.setText(mCurrentProviceName
					+ mCurrentCityName);
			// The id comes from the name map, so for a repeated city name it is the id stored last
			// in handleAreas.
			intentareaid = mareaidMap.get(mCurrentCityName);
			shengshiadd.setVisibility(4);
			break;

		default:
			break;
		}

	}

}
