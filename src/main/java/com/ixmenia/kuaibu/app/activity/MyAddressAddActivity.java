/*
 * Lets the user enter or edit a delivery address (recipient name, phone, detailed address and a
 * province/city pair picked on two linked wheels) and posts it to the server. On creation it reads
 * optional prefill values from the intent extras, shows them, and requests the area list. The
 * response fills the province array, the province-to-cities map and the
 * province-plus-city-to-area-id map, and moves the wheels to the passed-in area id when it is
 * found. Wheel changes and the panel's commit button keep mCurrentProviceName, mCurrentCityName
 * and intentareaid in step. Text values come from input dialogs, and the confirm button checks the
 * labels, requires a logged-in user and submits the form.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.Yhlogin;
import com.ixmenia.kuaibu.app.addr.OnWheelChangedListener;
import com.ixmenia.kuaibu.app.addr.WheelView;
import com.ixmenia.kuaibu.app.addr.adapters.ArrayWheelAdapter;
import com.ixmenia.kuaibu.net.HttpClientUtil;
import com.ixmenia.kuaibu.unit.MLog;
import com.ixmenia.kuaibu.utils.GlobleCache;
import com.ixmenia.kuaibu.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable row and panel button, and as the change listener
 * for both wheels, so each callback first works out which view fired.
 */
public class MyAddressAddActivity extends Activity implements View.OnClickListener, OnWheelChangedListener
{
	
	/**
	 * Raw detailed address without the display label prefix; this value, not the label text, is
	 * sent as "address".
	 */
	private String dizhistring = "";
	
	/**
	 * Raw recipient name sent as "truename"; the TextView shows it with a "姓名:" prefix.
	 */
	private String inputnamestring = "";
	
	/**
	 * Raw phone number sent as "mobile"; the TextView shows it with a "联系电话:" prefix.
	 */
	private String inputtelstring = "";
	
	private ImageView mTitleBack;
	
	private TextView mrenzhengtexttitle;
	
	private RelativeLayout choosediqu;
	
	private TextView shengshiaddcancel;
	
	private TextView shengshiaddcommit;
	
	private LinearLayout shengshiadd;
	
	private Button log_conform;
	
	private RelativeLayout choosedizhi;
	
	private TextView diqu;
	
	private TextView dizhi;
	
	private RelativeLayout choosename;
	
	private TextView inputname;
	
	private RelativeLayout choosetel;
	
	private TextView inputtel;
	
	private WheelView mViewProvince;
	
	private WheelView mViewCity;
	
	/**
	 * Stays null until the area list has been parsed. Index i is province wheel position i, and
	 * shengshiaddcommit checks it for null before indexing.
	 */
	protected String[] mProvinceDatas;
	
	// 当前省的名称
	protected String mCurrentProviceName = "";
	
	// 当前市的名称
	private String mCurrentCityName = "";
	
	// key - 省 value - 市
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	
	// key - 省+市 value - 区域代码
	protected Map<String, String> mareaidMap = new HashMap<String, String>();
	
	/**
	 * Record id sent as "itemid" on submit; it stays empty when the screen is opened without
	 * extras.
	 */
	private String intentitemid = "";
	
	private String intentitemname = "";
	
	private String intentitemtel = "";
	
	private String intentwhethermain = "";
	
	private String intentitemadd = "";
	
	/**
	 * Starts as the passed-in area id and is then overwritten with the id of the currently chosen
	 * province and city; it is the "areaid" finally submitted.
	 */
	private String intentareaid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressadd);
		try
		{
			// If getExtras() returns null, this line throws and the catch below swallows it, so
			// every intent field keeps its empty-string default.
			intentitemid = "" + getIntent().getExtras().get("itemid");
			intentitemname = "" + getIntent().getExtras().get("itemname");
			intentitemtel = "" + getIntent().getExtras().get("itemtel");
			intentwhethermain = "" + getIntent().getExtras().get("whethermain");
			intentitemadd = "" + getIntent().getExtras().get("itemadd");
			intentareaid = "" + getIntent().getExtras().get("areaid");
		}
		catch (Exception e)
		{
		
		}
		// 返回 左键
		mTitleBack = (ImageView) findViewById(R.id.head_title_left);
		mTitleBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// 标题
		mrenzhengtexttitle = (TextView) findViewById(R.id.main_head_title);
		mrenzhengtexttitle.setText("收货地址管理");
		
		diqu = (TextView) findViewById(R.id.diqu);
		choosediqu = (RelativeLayout) findViewById(R.id.choosediqu);
		choosediqu.setOnClickListener(this);
		
		shengshiaddcancel = (TextView) findViewById(R.id.shengshiaddcancel);
		shengshiaddcancel.setOnClickListener(this);
		shengshiaddcommit = (TextView) findViewById(R.id.shengshiaddcommit);
		shengshiaddcommit.setOnClickListener(this);
		shengshiadd = (LinearLayout) findViewById(R.id.shengshiadd);
		// The province/city picker panel stays hidden until the area row is tapped, and both panel
		// buttons hide it again.
		shengshiadd.setVisibility(View.INVISIBLE);
		
		log_conform = (Button) findViewById(R.id.log_conform);
		log_conform.setOnClickListener(this);
		
		choosedizhi = (RelativeLayout) findViewById(R.id.choosedizhi);
		dizhi = (TextView) findViewById(R.id.dizhi);
		choosedizhi.setOnClickListener(this);
		
		// The label is only replaced when a prefill exists. Otherwise the layout's prompt text
		// stays, and docomform uses that prompt to tell the field is unfilled.
		if (!intentitemadd.equalsIgnoreCase(""))
		{
			dizhistring = intentitemadd;
			dizhi.setText("详细地址:" + intentitemadd);
		}
		
		choosename = (RelativeLayout) findViewById(R.id.choosename);
		inputname = (TextView) findViewById(R.id.inputname);
		choosename.setOnClickListener(this);
		
		if (!intentitemname.equalsIgnoreCase(""))
		{
			inputnamestring = intentitemname;
			inputname.setText("姓名:" + intentitemname);
		}
		
		choosetel = (RelativeLayout) findViewById(R.id.choosetel);
		inputtel = (TextView) findViewById(R.id.inputtel);
		choosetel.setOnClickListener(this);
		
		if (!intentitemtel.equalsIgnoreCase(""))
		{
			inputtelstring = intentitemtel;
			inputtel.setText("联系电话:" + intentitemtel);
		}
		
		// 省们的选择列表
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		// 省份的城市选择列表
		mViewCity = (WheelView) findViewById(R.id.id_city);
		
		mViewProvince.addChangingListener(this);
		// 省份的城市选择列表 添加 change listener
		mViewCity.addChangingListener(this);
		setUpWheelData();
	}
	
	private void setUpWheelData()
	{
		initProvinceDatas();
		
	}
	
	protected void initProvinceDatas()
	{
		// Without a network no request is made, so no wheel gets an adapter and mProvinceDatas
		// stays null.
		if (NetWorkUtil.isNetWork(this))
		{
			final HttpClientUtil httpClientUtil = new HttpClientUtil();
			httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData()
			{
				
				@Override
				public void OnGetData(String result)
				{
					if (result == null)
					{
						Toast.makeText(getApplicationContext(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
					}
					else
					{
						JSONObject obj1;
						try
						{
							obj1 = new JSONObject(result);
							// The "result" field is read as text and parsed as an integer; only 1
							// is treated as success.
							if (Integer.parseInt(obj1.get("result").toString()) == 1)
							{
								JSONArray obj4 = new JSONArray(obj1.getString("data"));
								mProvinceDatas = new String[obj4.length()];
								int defaultProvince = 0;
								int defaultCity = 0;
								for (int i = 0; i < obj4.length(); i++)
								{
									JSONObject itemobj = new JSONObject(obj4.get(i).toString());
									mProvinceDatas[i] = itemobj.getString("areaname");
									
									// Each province object carries its own "city" array. Every
									// city contributes its name to the wheel list and its "areaid"
									// to mareaidMap.
									JSONArray obj5 = new JSONArray(itemobj.getString("city"));
									String[] cityNames = new String[obj5.length()];
									for (int j = 0; j < cityNames.length; j++)
									{
										JSONObject obj6 = new JSONObject("" + obj5.get(j));
										cityNames[j] = obj6.getString("areaname");
										// Keyed by province and city name, so a city name shared
										// by two provinces keeps both ids.
										mareaidMap.put(areaKey(mProvinceDatas[i], obj6.getString("areaname")), obj6.getString("areaid"));
										// Runs when editing an existing address. The city whose id
										// equals the passed-in area id selects the default
										// province index i and city index j, and the area row is
										// labelled with both names.
										if (!intentareaid.equalsIgnoreCase("") && intentareaid.equalsIgnoreCase(obj6.getString("areaid")))
										{
											mCurrentProviceName = mProvinceDatas[i];
											mCurrentCityName = obj6.getString("areaname");
											MLog.i("----------default", "--------------------" + mCurrentProviceName);
											MLog.i("----------default", "----------" + mCurrentCityName);
											diqu.setText(mCurrentProviceName + mCurrentCityName);
											// The wheel positions are kept here and applied once
											// the adapters are attached below.
											defaultProvince = i;
											defaultCity = j;
											MLog.i("----------default", "mViewProvince----------" + defaultProvince);
											MLog.i("----------default", "mViewCity----------" + defaultCity);
										}
									}
									// Stored under the province name, so a repeated province name
									// replaces the earlier city array.
									mCitisDatasMap.put(itemobj.getString("areaname"), cityNames);
									
								}
								mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(MyAddressAddActivity.this, mProvinceDatas));
								// 设置可见条目数量
								mViewProvince.setVisibleItems(7);
								mViewCity.setVisibleItems(7);
								// updateCities reads the province wheel's current item, so the
								// province position must be set first.
								mViewProvince.setCurrentItem(defaultProvince);
								// updateCities attaches the city adapter and resets the city wheel
								// to 0, which is why the default city position is applied only
								// after it.
								updateCities();
								mViewCity.setCurrentItem(defaultCity);
							
							}
							else
							{
								Toast.makeText(getApplicationContext(), "读取失败", Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
				}
				
			});
			try
			{
				// The reply is handled in the OnGetData callback registered above. A thrown
				// exception only shows the connection-error toast.
				httpClientUtil.postRequest("https://www.fabric-shop.example/app//getAreaList.php", null);
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		
		// Wheels are told apart by identity, since this activity listens to both.
		if (wheel == mViewProvince)
		{
			updateCities();
			MLog.i("onChanged == mViewProvince", "change,newValue:" + newValue);
			// After updateCities the city is the first one of the new province. For example,
			// moving to province "P" with cities [X, Y] looks up the id stored under "P\nX".
			intentareaid = mareaidMap.get(areaKey(mCurrentProviceName, mCurrentCityName));
			MLog.i("onChanged == mViewProvince", "areaid new:" + intentareaid);
		}
		else if (wheel == mViewCity)
		{
			MLog.i("onChanged == mViewCity", "change");
			int pCurrent = mViewCity.getCurrentItem();
			// Indexes the current province's city array by wheel position. This relies on
			// updateCities having attached that same array to the city wheel.
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
			MLog.i("onChanged == mViewCity", "change:" + mCurrentCityName);
			MLog.i("onChanged == mViewCity", "change,areaid:" + mareaidMap.get(mCurrentCityName));
			MLog.i("onChanged == mViewCity", "change,newValue:" + newValue);
			intentareaid = mareaidMap.get(areaKey(mCurrentProviceName, mCurrentCityName));
		}
	}
	
	/**
	 * 获得当前 省 的 id 然后找到市 ，读取市数据
	 */
	private void updateCities()
	{
		MLog.e("updateCities", "updateCities");
		// The province wheel position indexes mProvinceDatas directly.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		MLog.i("test", " " + pCurrent);
		MLog.i("test", " " + mCurrentProviceName);
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// When a province has no city entry, one empty item is used so the wheel is not empty and
		// cities[0] exists.
		if (cities == null)
		{
			MLog.i("test", "null ");
			cities = new String[] {""};
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		MLog.i("test", " " + cities[0]);
		// The city name is reset to the first entry because the wheel was just moved to position
		// 0.
		mCurrentCityName = cities[0];
	}
	
	/**
	 * The newline separator keeps pairs distinct even when plain concatenation would collide:
	 * ("ab","c") gives "ab\nc" while ("a","bc") gives "a\nbc".
	 */
	private String areaKey(String province, String city)
	{
		return province + "\n" + city;
	}
	
	private void docomform()
	{
		MLog.e("Myaddressaddactivity", "docomform");
		// A field counts as unfilled while its label still equals the prompt text. Checks run in
		// order (address, name, phone), and only the first failure is reported.
		if (dizhi.getText().toString().equalsIgnoreCase("请输入详细地址"))
		{
			Toast.makeText(getApplicationContext(), "请输入详细地址", Toast.LENGTH_SHORT).show();
		}
		else if (inputname.getText().toString().equalsIgnoreCase("请输入收货人姓名"))
		{
			Toast.makeText(getApplicationContext(), "请输入收货人姓名", Toast.LENGTH_SHORT).show();
		}
		else if (inputtel.getText().toString().equalsIgnoreCase("请输入收货人联系电话"))
		{
			Toast.makeText(getApplicationContext(), "请输入收货人联系电话", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (NetWorkUtil.isNetWork(this))
			{
				final HttpClientUtil httpClientUtil = new HttpClientUtil();
				httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData()
				{
					
					@Override
					public void OnGetData(String result)
					{
						if (result == null)
						{
							Toast.makeText(getApplicationContext(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
						}
						else
						{
							MLog.i("docomform", result);
							try
							{
								JSONObject obj1 = new JSONObject(result);
								
								if (Integer.parseInt(obj1.get("result").toString()) == 1)
								{
									Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(getApplicationContext(), "读取失败", Toast.LENGTH_SHORT).show();
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							catch (Exception e)
							{
								Log.i("MyAddressAddActivity", e.getMessage());
							}
						}
					}
					
				});
				Map<String, String> datas = new HashMap<String, String>();
				// Without a logged-in user the login screen opens and the request is never sent,
				// even though its callback was already registered.
				if (GlobleCache.getInst().getUser() == null)
				{

					Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MyAddressAddActivity.this, Yhlogin.class);
					startActivity(intent);
				}
				else
				{
					datas.put("token", GlobleCache.getInst().getToken());
					datas.put("itemid", intentitemid);
					// These three strings start from the passed-in address and change through the input dialogs.
					datas.put("truename", "" + inputnamestring);
					// HashMap.put replaces the value for an existing key, so the "areaid" put
					// further down overrides this one and the request carries intentareaid.
					datas.put("areaid", "2");
					datas.put("address", "" + dizhistring);
					datas.put("mobile", "" + inputtelstring);
					// Always submitted as "0", whatever value arrived in the extras.
					datas.put("ismain", "0");
					datas.put("areaid", "" + intentareaid);
					try
					{
						httpClientUtil.postRequest("https://www.fabric-shop.example/app//postAddress.php", datas);
					}
					catch (Exception e)
					{
						Toast.makeText(getApplicationContext(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.log_conform:
				docomform();
				break;
			case R.id.choosediqu:
				// Tapping the area row while the picker is already visible only logs a message.
				if (shengshiadd.getVisibility() == View.VISIBLE)
					MLog.i("MyAddressAddActivity", "choosediqu already showing");
				else
					shengshiadd.setVisibility(View.VISIBLE);
				break;
			case R.id.choosedizhi:
				// Each tap builds a fresh EditText and dialog, so the input starts empty rather
				// than showing the current value.
				final EditText inputServer = new EditText(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// A null listener on the Cancel button just dismisses the dialog and leaves the
				// stored value unchanged.
				builder.setTitle("请输入地址").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("Cancel", null);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					
					public void onClick(DialogInterface dialog, int which)
					{
						// Empty input is ignored, so the previous value and label are kept.
						if (!inputServer.getText().toString().equalsIgnoreCase(""))
						{
							dizhistring = inputServer.getText().toString();
							dizhi.setText("详细地址:" + inputServer.getText().toString());
						}
					}
				});
				builder.show();
				break;
			case R.id.choosename:
				final EditText inputServer1 = new EditText(this);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle("请输入收货人姓名").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer1).setNegativeButton("Cancel", null);
				builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					
					public void onClick(DialogInterface dialog, int which)
					{
						// The same rule as the address dialog applies: an empty name leaves the
						// stored name untouched.
						if (!inputServer1.getText().toString().equalsIgnoreCase(""))
						{
							inputnamestring = inputServer1.getText().toString();
							inputname.setText("姓名:" + inputServer1.getText().toString());
						}
					}
				});
				builder1.show();
				break;
			case R.id.choosetel:
				final EditText inputServer2 = new EditText(this);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setTitle("请输入收货人联系电话").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer2).setNegativeButton("Cancel", null);
				builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					
					public void onClick(DialogInterface dialog, int which)
					{
						// An empty phone entry keeps the previous phone number and label.
						if (!inputServer2.getText().toString().equalsIgnoreCase(""))
						{
							inputtelstring = inputServer2.getText().toString();
							inputtel.setText("联系电话:" + inputServer2.getText().toString());
						}
					}
				});
				builder2.show();
				break;
			case R.id.shengshiaddcancel:
				shengshiadd.setVisibility(View.INVISIBLE);
				break;
			case R.id.shengshiaddcommit:
				MLog.i("MyAddressAddActivity", "shengshiaddcommit");
				MLog.i("MyAddressAddActivity", "province:");
				// With no area list loaded, committing just closes the panel and changes no
				// selection.
				if (mProvinceDatas == null)
				{
					shengshiadd.setVisibility(View.INVISIBLE);
					break;
				}
				int pCurrent = mViewProvince.getCurrentItem();
				mCurrentProviceName = mProvinceDatas[pCurrent];
				MLog.i("shengshiaddcommit", " " + pCurrent);
				MLog.i("shengshiaddcommit", " " + mCurrentProviceName);
				MLog.i("MyAddressAddActivity", "city:");
				// The city position is only logged. The name used comes from mCurrentCityName, as
				// kept by onChanged and updateCities.
				int cCurrent = mViewCity.getCurrentItem();
				MLog.i("city", " " + cCurrent);
				MLog.i("city", " " + mCurrentCityName);
				diqu.setText(mCurrentProviceName + mCurrentCityName);
				// HashMap.get returns null when the pair has no entry, and that null becomes the
				// stored area id.
				intentareaid = mareaidMap.get(areaKey(mCurrentProviceName, mCurrentCityName));
				shengshiadd.setVisibility(View.INVISIBLE);
				
				break;
		}
		
	}
	
}
