/*
 * Shows the signed-in seller's shop profile and saves each change to the server. On start it
 * copies the cached User from GlobleCache into text views. Text fields are edited through
 * showEditDialog, the category through LeiMuActivity, and the area through two wheels fed by
 * initProvinceDatas. Each accepted change ends in confirm(), which posts every field at once and,
 * when the result is 1, copies the view values back into the cache. For avatar and banner images,
 * the action field records which image is being set. The picker or camera result goes to
 * startPhotoZoom, the crop result to getImageToView, and that leads to upload and a full user
 * refresh through getUserData.
 */
package com.ixmenia.kuaibu.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.AreaModel;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.models.UploadDo;
import com.ixmenia.kuaibu.models.UserDo;
import com.ixmenia.kuaibu.network.AreaListRequest;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.service.PostUserService;
import com.ixmenia.kuaibu.network.service.UploadImageService;
import com.ixmenia.kuaibu.network.service.UserService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.PersonalScrollView;
import com.ixmenia.kuaibu.views.wheelView2.OnWheelChangedListener;
import com.ixmenia.kuaibu.views.wheelView2.WheelView;
import com.ixmenia.kuaibu.views.wheelView2.adapters.ArrayWheelAdapter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Serves as the click listener for the category row, avatar, banner and the two region-panel
 * buttons registered in initData; other views use anonymous listeners.
 */
public class SellerShopInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes matched in onActivityResult; each one writes the returned "modify_string"
	 * extra into one field and then posts the profile.
	 */
	private static final int MODIFY_USERNAME = 10001;
	private static final int MODIFY_COMPANY = 10002;
	private static final int MODIFY_PHONE = 10003;
	private static final int MODIFY_ADDRESS = 10004;
	private static final int MODIFY_INTRODUCE = 10005;
	private static final int MODIFY_BUSINESS = 10006;
	// 拍照上传
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Codes for the gallery picker, the camera and the crop step; only the crop result
	 * (RESULT_REQUEST_CODE) carries the bitmap that is shown and uploaded.
	 */
	private static final int IMAGE_REQUEST_CODE = 10;
	private static final int CAMERA_REQUEST_CODE = 11;
	private static final int RESULT_REQUEST_CODE = 12;
	@ViewInject(R.id.iv_banner) private ImageView img_add;
	@ViewInject(R.id.username)
	private TextView username;
	@ViewInject(R.id.company)
	private TextView company;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.region)
	private TextView regionTextView;
	@ViewInject(R.id.address)
	private TextView address;
	@ViewInject(R.id.tv_introduce)
	private TextView jianjie;
	@ViewInject(R.id.tv_attention)
	private TextView guanzhu;
	@ViewInject(R.id.chanpin)
	private TextView chanpin;
	private ImageView mine_icon;
	/**
	 * Categories returned by LeiMuActivity; onActivityResult rebuilds both the label and leiMuId
	 * from this list.
	 */
	private ArrayList<SubcateDo> selectLeimu;
	private ImageView mTitleBack;
	private TextView mtitletxt;
	@ViewInject(R.id.thumb) private ImageView thumb;
	/**
	 * Read once in initData; its values seed the views, and its vcompany flag decides whether the
	 * company field can be edited.
	 */
	private User mUser;
	@ViewInject(R.id.personalScrollView)private PersonalScrollView personalScrollView;
	private Dialog mDialogEdit;
	/**
	 * Order matters: index 0 opens the in-app picker and index 1 the camera, as matched by the
	 * switch in showDialog.
	 */
	private String[] fitems = { "从手机相册选取", "拍照" };
	/**
	 * Captured once when the activity is constructed, so later mounts or unmounts of storage are
	 * not seen by showDialog or onActivityResult.
	 */
	private String state = Environment.getExternalStorageState();
	/**
	 * Stays null until the area list arrives; the complete button checks for this before reading
	 * the wheels.
	 */
	protected String[] mProvinceDatas;
	protected String mCurrentProviceName = "";
	private String mCurrentCityName = "";
	/**
	 * Province name to its city names, filled by initProvinceDatas; updateCities may add a
	 * one-item placeholder for a province with no cities.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * City name to area id. It is keyed by name alone, so two cities with the same name in
	 * different provinces share one entry, and the later one wins.
	 */
	protected Map<String, Integer> mareaidMap = new HashMap<>();
	/**
	 * Area id sent by confirm; it starts from the cached user and changes only when the complete
	 * button finds the chosen city in mareaidMap.
	 */
	private int areaid;
	@ViewInject(R.id.id_province)private WheelView mViewProvince;
	@ViewInject(R.id.id_city)private WheelView mViewCity;
	@ViewInject(R.id.layout_select_region) private LinearLayout selcetReginLayout;
   /**
    * Either "avatar" or "banner"; it is set before an image is picked and later sent with the
    * upload. It is kept in the instance state so it survives recreation while the external picker,
    * camera or crop screen is open.
    */
   private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			action = savedInstanceState.getString("action");
		}
		setContentView(R.layout.activity_user_info);

		// Fills the @ViewInject fields; it must run after setContentView and before initData,
		// which uses them.
		ViewUtils.inject(this);

		initData();
		
		controlView();

		// The area request is asynchronous, so the wheels stay empty until its callback fills
		// them.
		initProvinceDatas();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("action", action);
	}

	private void initData() {
		mTitleBack = (ImageView) findViewById(R.id.head_title_left);
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mtitletxt = (TextView) findViewById(R.id.main_head_title);
		mtitletxt.setText("店铺信息");

		personalScrollView = (PersonalScrollView) findViewById(R.id.personalScrollView);
		// Gives the scroll view the banner image view, which is loaded from the user's thumb URL
		// just below.
		personalScrollView.setImageView(thumb);

		mine_icon = (ImageView) findViewById(R.id.iv_avatar);

		// Assumes a user is cached; its fields are read without a null check.
		mUser = GlobleCache.getInst().getUser();
		if (!TextUtils.isEmpty(mUser.avatar)) {
			ImageLoader.getInstance().displayImage(mUser.avatar, mine_icon);
		}
		if (!TextUtils.isEmpty(mUser.getThumb())) {
			ImageLoader.getInstance().displayImage(mUser.getThumb(), thumb);
		}

		username.setText(mUser.truename);
		company.setText(mUser.getCompany());
		phone.setText(mUser.getTelephone());
		guanzhu.setText(mUser.getCatname());
		address.setText(mUser.getAddress());
		chanpin.setText(mUser.getBusiness());
		jianjie.setText(mUser.getIntroduce());
		regionTextView.setText(mUser.area);
		// Seeding these from the user means a confirm for any single field still sends the
		// existing category and area.
		leiMuId = mUser.catid;
		areaid = mUser.areaid;

		findViewById(R.id.sort_rl).setOnClickListener(this);
		findViewById(R.id.modify_head).setOnClickListener(this);
		findViewById(R.id.iv_banner).setOnClickListener(this);

		// INVISIBLE hides the region panel but keeps its layout space; the region text shows it
		// and the cancel/complete buttons hide it again.
		selcetReginLayout.setVisibility(View.INVISIBLE);

		findViewById(R.id.text_select_region_cancel).setOnClickListener(this);
		findViewById(R.id.text_select_region_complete).setOnClickListener(this);
		// 添加change事件
		mViewProvince.addChangingListener(changedListener);
		// 添加change事件
		mViewCity.addChangingListener(changedListener);
	}

	private void controlView() {
		// 昵称
		username.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showEditDialog("truename", username.getText().toString());
			}
		});

		// 公司
		company.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Editing is blocked only when vcompany is exactly "1"; comparing from the literal
				// side treats a null value as editable.
				if(!"1".equals(mUser.getVcompany())) {
					showEditDialog("company", company.getText().toString());
				}
			}
		});
		// 手机号
		phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showEditDialog("telephone", phone.getText().toString());
			}
		});
		// 地址
		address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showEditDialog("address", address.getText().toString());
			}
		});
		// 简介
		jianjie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showEditDialog("introduce", jianjie.getText().toString());
			}
		});
		// 主营产品
		chanpin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showEditDialog("business", chanpin.getText().toString());
			}
		});

		regionTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only shows the panel; nothing changes until the complete button applies the
				// wheel selection.
				selcetReginLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showDialog() {
		// 创建选择图片对话框
		AlertDialog.Builder isExit = new AlertDialog.Builder(SellerShopInfoActivity.this);
		// 设置对话框标题
		isExit.setTitle("设置");
		// 添加选择按钮并注册监听
		isExit.setItems(fitems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both routes end in startPhotoZoom, reached through onActivityResult once the
				// picker or camera returns.
				switch (which) {
				case 0:
					Intent intent = new Intent(SellerShopInfoActivity.this,
							AddPicture.class);
					// AddPicture's result is read as a "photos" string list, and only its first
					// path is used.
					intent.putExtra("canselect", 1);
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromCapture =
                            new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The output file is requested only when storage is mounted; onActivityResult
					// reads that same file under the same check.
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
					}
					startActivityForResult(intentFromCapture,
							CAMERA_REQUEST_CODE);
					break;
				}
			}
		});
		isExit.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		// 显示对话框
		isExit.show();
	}

	private void confirm() {
		// Sends every field from the current view text, not just the one that changed, so each
		// edit rewrites the whole profile. Views are not rolled back when the server refuses or
		// the network fails.
		Map<String, String> options = new HashMap<String, String>();
		options.put("token", GlobleCache.getInst().getToken());
		options.put("truename", username.getText().toString());
		options.put("areaid", String.valueOf(areaid));
		options.put("telephone",phone.getText().toString());
		options.put("company",company.getText().toString().toString().trim());
		// leiMuId is the comma-joined category id list built in onActivityResult, or the user's
		// catid if no category was picked.
		options.put("catid",leiMuId);
		options.put("business",chanpin.getText().toString().trim());
		options.put("address",address.getText().toString().trim());
		options.put("introduce",jianjie.getText().toString().trim());

		// A new adapter with the GsonUtils converter is built on each call; upload and getUserData
		// do the same.
		final RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("https://www.fabric-shop.example/app/")
				.setConverter(GsonUtils.createConverGson())
				.build();
		PostUserService service = restAdapter.create(PostUserService.class);
		service.postUser(options, new Callback<BaseDo>() {
			@Override
			public void success(BaseDo userDo, Response response) {
				// A result of 1 means accepted; any other value shows the server's error text and
				// leaves the cache untouched.
				if(userDo.result == 1){
					showShortToast("修改成功");
					// 更新用户信息
					User user = GlobleCache.getInst().getUser();
					user.setTruename(username.getText().toString().trim());
					user.setTelephone(phone.getText().toString().trim());
					user.setCompany(company.getText().toString().trim());
					// The category name is copied from the label text, which holds the names
					// joined by "、".
					user.setCatname(guanzhu.getText().toString().trim());
					user.setCatid(leiMuId);
					user.setBusiness(chanpin.getText().toString().trim());
					user.setIntroduce(jianjie.getText().toString().trim());
					user.setAddress(address.getText().toString().trim());
					user.setAreaid(areaid);
					user.setArea(regionTextView.getText().toString().trim());
					// Calling login with the updated user is how the changed profile is stored
					// back into GlobleCache.
					GlobleCache.getInst().login(user);
				} else{
					showShortToast(userDo.error);
				}
			}
			@Override
			public void failure(RetrofitError error) {
				showShortToast(getString(R.string.network_unavailable));
			}
		});
	}

	/**
	 * Comma-separated category ids. For example, picking ids 3 and 7 gives "3,7", while the label
	 * shows the two names joined by "、".
	 */
	private String leiMuId = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 类目选择返回
		if (requestCode == 0 && resultCode == 100) {
			guanzhu.setText("");
			selectLeimu = (ArrayList<SubcateDo>) intent.getSerializableExtra("leimu");
			String oldCatId = leiMuId;
			leiMuId = "";
			for (int i = 0; i < selectLeimu.size(); i++) {
				if (i != 0){
					guanzhu.append("、");
					leiMuId += ",";
				}
				guanzhu.append(selectLeimu.get(i).catname);
				leiMuId += selectLeimu.get(i).catid;
			}

			if(!leiMuId.equals(oldCatId)){
				confirm();
			}
		}
		// RESULT_CANCELED is 0, so the category result code 100 also enters this block; request
		// code 0 then matches none of the branches below.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == IMAGE_REQUEST_CODE) {

				ArrayList<String> photos = intent.getStringArrayListExtra("photos");
				// Uses only the first returned path; the crop step then works on that file.
				File tempFile = new File(photos.get(0));
				startPhotoZoom(Uri.fromFile(tempFile));
			}
			if (requestCode == CAMERA_REQUEST_CODE) {
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}

			}
			// The crop result carries the bitmap in its extras because startPhotoZoom asked for
			// return-data.
			if (requestCode == RESULT_REQUEST_CODE) {
				if (intent != null)
					getImageToView(intent);
			}
			// 用户名
			if (requestCode == MODIFY_USERNAME) {
				String modify_string = intent.getStringExtra("modify_string");
				username.setText(modify_string);
				confirm();
			}
			// 公司
			if (requestCode == MODIFY_COMPANY) {
				String modify_string = intent.getStringExtra("modify_string");
				company.setText(modify_string);
				confirm();
			}
			// 手机号
			if (requestCode == MODIFY_PHONE) {
				String modify_string = intent.getStringExtra("modify_string");
				phone.setText(modify_string);
				confirm();
			}
			// 地址
			if (requestCode == MODIFY_ADDRESS) {
				String modify_string = intent.getStringExtra("modify_string");
				address.setText(modify_string);
				confirm();
			}
			// 简介
			if (requestCode == MODIFY_INTRODUCE) {
				String modify_string = intent.getStringExtra("modify_string");
				jianjie.setText(modify_string);
				confirm();
			}
			// 主营产品
			if (requestCode == MODIFY_BUSINESS) {
				String modify_string = intent.getStringExtra("modify_string");
				chanpin.setText(modify_string);
				confirm();
			}
		}
	}

	// 裁剪
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a square 1:1 crop scaled to 320 by 320. return-data
		// makes it put the bitmap in the result extras instead of writing a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		// Missing extras or a missing "data" bitmap ends the method silently, with no preview and
		// no upload.
		Bundle extras = data.getExtras();
		if (extras != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			// PNG is lossless, so the quality argument 100 is ignored; the bytes are written to
			// the file below.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			// 用户头像发送进BITMAP的流
			byte[] img = out.toByteArray();
			Drawable drawable = new BitmapDrawable(photo);
			// action is set in onClick just before the chooser opens, and it is restored from
			// saved state after recreation.
			if (action.equals("avatar")) {
				mine_icon.setImageDrawable(drawable);
			}
			else  {
				thumb.setImageDrawable(drawable);
			}
			// Reuses the camera's file name, so each cropped image overwrites the last captured or
			// cropped one.
			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + IMAGE_FILE_NAME);
			try {
				// IMG为二进制流
				FileOutputStream fstream = new FileOutputStream(f);
				BufferedOutputStream stream = new BufferedOutputStream(fstream);
				// The finally block closes the buffered stream, which flushes it and closes the
				// file stream, before upload reads the file.
				try {
					stream.write(img);
				} finally {
					stream.close();
				}
				
				upload(f);
			} catch (IOException e) {
				e.printStackTrace();
				// A write failure shows this toast, and the upload is skipped.
				Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 上传头像或店铺横幅图片
	 * 
	 * @param file
	 */
	private void upload(File file) {
		// action tells the server whether the file is the avatar or the banner. On success the
		// whole user is fetched again rather than patched locally, since the new image URL comes
		// from the server.
		Map<String,String> data = new HashMap<>();
		data.put("action", action);
		data.put("token", GlobleCache.getInst().getToken());
		TypedFile typedFile = new TypedFile("image/*", file);
		final RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("https://www.fabric-shop.example/app/")
				.setConverter(GsonUtils.createConverGson())
				.build();
		UploadImageService service = restAdapter.create(UploadImageService.class);
		service.uploadByTypeFile(typedFile,data,new Callback<UploadDo>() {
			@Override
			public void success(UploadDo uploadDo, Response response) {
				if(uploadDo.result == 1){
				    showShortToast("上传成功");
				    // 刷新用户数据
				    getUserData(GlobleCache.getInst().getToken(), "all");
				} else{
					showShortToast(uploadDo.error);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showShortToast(getString(R.string.network_unavailable));
			}
		});
	}

	// 获取用户信息并更新缓存
	private void getUserData(String token, String action) {
		// The method's action parameter shadows the field; upload passes "all" here, not the image
		// action.
		Map<String,String> data = new HashMap<>();
		data.put("token", token);
		data.put("action", action);
		final RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("https://www.fabric-shop.example/app/")
				.setConverter(GsonUtils.createConverGson())
				.build();
		UserService service = restAdapter.create(UserService.class);
		service.getUser(data, new Callback<UserDo>() {
			@Override
			public void success(UserDo userDo, Response response) {
				// Replaces the cached user with the fetched data.
				GlobleCache.getInst().login(userDo.data);
			}
			@Override
			public void failure(RetrofitError error) {
				showShortToast(getString(R.string.network_unavailable));
			}
		});
	}
	
	/**
	 * Opens the screen with no extras; everything it shows comes from GlobleCache.
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, SellerShopInfoActivity.class);
		context.startActivity(starter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.sort_rl:
				Intent it = new Intent(this, LeiMuActivity.class);
				it.putExtra("job", 1);
				// Request code 0 and the job extra 1 pair with the category branch in
				// onActivityResult.
				startActivityForResult(it, 0);
				break;
			case R.id.iv_banner:
				// action must be set before the chooser opens so the later crop result updates the
				// right view and is uploaded under the right type.
				action = "banner";
				showDialog();
				break;
			case R.id.modify_head:
				action = "avatar";
				showDialog();
				break;
			case R.id.text_select_region_cancel:
				selcetReginLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.text_select_region_complete:
				// Before the area list arrives there are no names to read, so the panel just
				// closes.
				if (mProvinceDatas == null) {
					selcetReginLayout.setVisibility(View.INVISIBLE);
					break;
				}
				int pCurrent = mViewProvince.getCurrentItem();
				mCurrentProviceName = mProvinceDatas[pCurrent];
				// The city is looked up by name. A province with no cities yields the ""
				// placeholder, which is not in the map, so the text changes to just the province
				// name while areaid keeps its old value.
				Integer cityAreaid = mareaidMap.get(mCurrentCityName);
				if (cityAreaid != null) {
					areaid = cityAreaid;
				}
				// Province and city names are joined with no separator, and the profile is posted
				// right away.
				regionTextView.setText(mCurrentProviceName + mCurrentCityName);
				confirm();
				selcetReginLayout.setVisibility(View.INVISIBLE);
				break;

		}
	}

	// 当省切换时,市区域也切换
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Turning the province wheel rebuilds the city wheel; turning the city wheel only
			// records the chosen name.
			if (wheel == mViewProvince) {
				updateCities();
			} else if (wheel == mViewCity) {
				// Indexes the city array of mCurrentProviceName, which updateCities keeps in step
				// with the province wheel.
				int pCurrent = mViewCity.getCurrentItem();
				mCurrentCityName = (String) mCitisDatasMap
						.get(mCurrentProviceName)[pCurrent];
			}
		}
	};

	/**
	 * 根据当前的省,更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province with no cities gets a one-item array holding "", so cities[0] and the
		// listener's indexing stay valid. Storing it in the map keeps the listener's lookup
		// non-null.
		if (cities == null || cities.length == 0) {
			cities = new String[] { "" };
			mCitisDatasMap.put(mCurrentProviceName, cities);
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Resets the city to the first entry for every province change, so the previously chosen
		// city is dropped.
		mViewCity.setCurrentItem(0);
		mCurrentCityName = cities[0];
	}


	/**
	 * 初始化地址
	 */
	private void initProvinceDatas() {
		HttpHelper.request(new AreaListRequest(), List.class, new HttpHelper.Callback<ArrayList<AreaModel>>() {
			@Override
			public void onSuccess(ArrayList<AreaModel> areaDos) {

				Gson gson = new Gson();
				// The list is serialized and parsed again with a TypeToken, so the elements are
				// read as AreaModel whatever the raw List.class request produced.
				String data = gson.toJson(areaDos);
				ArrayList<AreaModel> areaDos1 = gson.fromJson(data, new TypeToken<List<AreaModel>>(){}.getType());

				// Builds the province array and both maps. For example, a province "A" with cities
				// "B"(5) and "C"(6) gives mProvinceDatas ["A"], A→["B","C"], B→5 and C→6.
				mProvinceDatas = new String[areaDos1.size()];

				for(int i=0;i<areaDos1.size();i++){
					mProvinceDatas[i] = areaDos1.get(i).areaname;
					String[] cityNames = new String[areaDos1.get(i).city.size()];
					for(int j=0;j<areaDos1.get(i).city.size();j++){
						cityNames[j] = areaDos1.get(i).city.get(j).areaname;
						mareaidMap.put(areaDos1.get(i).city.get(j).areaname,areaDos1.get(i).city.get(j).areaid);
					}
					mCitisDatasMap.put(areaDos1.get(i).areaname, cityNames);
				}
				mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(SellerShopInfoActivity.this, mProvinceDatas));
				mViewProvince.setVisibleItems(7);
				mViewCity.setVisibleItems(7);
				// Fills the city wheel for the province that is currently selected, so both wheels
				// start in step.
				updateCities();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				Toast.makeText(SellerShopInfoActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});

	}
	
	//输入框
		private void showEditDialog(final String editType, final String editValue) {
			// 创建编辑对话框
			mDialogEdit = new AlertDialog.Builder(SellerShopInfoActivity.this).create();
			// 设置显示对话框
			View view = LayoutInflater.from(SellerShopInfoActivity.this).inflate(R.layout.dialog_user_info_edit, null);
			view.findFocus();
			// The dialog is shown before its content is set; the window's content view is replaced
			// right after, with the inflated layout.
			mDialogEdit.show();
			Window window = mDialogEdit.getWindow();
			window.setContentView(view);
			// 解决无法弹出输入框的问题
			mDialogEdit.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			// setFlags changes only the bits in its mask argument, so this call touches only
			// FLAG_ALT_FOCUSABLE_IM and leaves it cleared.
			mDialogEdit.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_header_title);
			TextView cancleBtn = (TextView) window.findViewById(R.id.btn_cancel);
			TextView submitBtn = (TextView) window.findViewById(R.id.btn_submit);
			final EditText editText = (EditText) window.findViewById(R.id.info_edit);
			editText.setText(editValue);

			if (editType.equals("truename")) {
				dialogTitle.setText("修改昵称");
				// 设置字符数量
				InputFilter[] filters = { new InputFilter.LengthFilter(12) };
				editText.setFilters(filters);
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(final CharSequence s, final int start,
							final int before, final int count) {
						String linkmanText;
						linkmanText = s.toString().trim();// 昵称
						if (!linkmanText.equals("")) {
							String perString = "\\d";
							// 创建一个p,类型为正则表达式
							Pattern p = Pattern.compile(perString);
							Matcher m = p.matcher(linkmanText);
							if (m.find()) {
								Toast.makeText(SellerShopInfoActivity.this, "昵称不允许包括数字", Toast.LENGTH_SHORT).show();
								editText.setText("");
							}
						}
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start,
							final int count, final int after) {
					}

					@Override
					public void afterTextChanged(final Editable s) {
					}
				});

			} else if(editType.equals("company")){
				dialogTitle.setText("修改名称");
			}else if (editType.equals("telephone")) {
				dialogTitle.setText("修改联系电话");
				// A number input type brings up the numeric keypad but does not limit the length.
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else if (editType.equals("address")) {
				dialogTitle.setText("修改地址");
			}else if (editType.equals("introduce")) {
					dialogTitle.setText("修改店铺介绍");
					// Introduction and main products get a three-line box; the other fields keep
					// the layout's default.
					editText.setLines(3);
			}else if (editType.equals("business")) {
				dialogTitle.setText("修改主营产品");
				editText.setLines(3);
			}

			// 取消
			cancleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					mDialogEdit.dismiss();
				}
			});
			// 提交
			submitBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Submit copies the edited text into the matching view and always posts
					// through confirm, even when the text did not change; cancel leaves the views
					// as they were.
					mDialogEdit.dismiss();

					if (editType.equals("truename")) {
						username.setText(editText.getText());
					} else if(editType.equals("company")){
						company.setText(editText.getText());
					}else if (editType.equals("telephone")) {
						phone.setText(editText.getText());
					}else if (editType.equals("address")) {
						address.setText(editText.getText());
					}else if (editType.equals("introduce")) {
						jianjie.setText(editText.getText());
					}else if (editType.equals("business")) {
						chanpin.setText(editText.getText());
					}

					confirm();
				}
			});
		}
}
