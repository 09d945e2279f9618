/*
 * A form screen for publishing a supply listing. The user fills text fields, picks a name,
 * categories and a publishing period on other screens, toggles options, and attaches one to five
 * photos from an album picker or from the camera followed by a crop. Results from those screens
 * all arrive in onActivityResult. Photos are held in two parallel places, selectphotos and the
 * child views of picLayout, and addPosition and coverPos index into them, so each add and delete
 * updates all four together. On publish the input is validated, photos are uploaded one after
 * another with the cover first, and the listing is sent with the joined photo ids only after the
 * last upload succeeds.
 */
package com.ixmenia.kuaibu.activities.supply;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.AddPicture;
import com.ixmenia.kuaibu.activities.InputTitleName;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.activities.MyGongYingActivity;
import com.ixmenia.kuaibu.activities.SelectPublishCycle;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.models.enums.IsHideInfoState;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.publish.GongYingPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.PublishDo;
import com.ixmenia.kuaibu.network.model.tupian.ImageUrlDo;
import com.ixmenia.kuaibu.network.model.tupian.UploadPhotoRequest;
import com.ixmenia.kuaibu.utils.ImageCompress;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.widgets.photoalbum.PhotoUtils;

import in.srain.cube.util.CLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupplyPublish extends Activity implements OnClickListener {
	private Mdialog loadingDialog;
	private TextView publish;
	private RelativeLayout namerl;
	private TextView nameet;
	private TextView typeet;
	private EditText detailet;
	private TextView timeet;
	private EditText priceet;
	private EditText linkman;
	private EditText linkphone;
	private EditText mMenfu;
	private ImageView state1;
	private ImageView state2;
	private ImageView state3;
	private RelativeLayout sort_rl;

	/**
	 * Request code for the camera capture; its result starts the crop, which comes back with
	 * request code 12.
	 */
	private static final int CAMERA_REQUEST_CODE = 11;
	/**
	 * Result code a launched screen returns to choose a new cover; its position extra is
	 * zero-based and is shifted by one to a child index.
	 */
	public static final int CODE_COVER = 10001;
	/**
	 * Next free photo slot, starting at 1. The number of photos held is addPosition - 1, and at
	 * most five are allowed. The camera file is named by the lowest number not held, for example
	 * "3publishImage.jpg".
	 */
	private int addPosition = 1;

	private ArrayList<SubcateDo> selectLeimu;
	/**
	 * Absolute paths of held photos in display order; list index i belongs to child i + 1 of
	 * picLayout.
	 */
	private List<String> selectphotos;

	private LinearLayout picLayout;

	private View addPic;
	private ImageView mIsHideInfo;
	private ImageView mProvideSample;
	/**
	 * Index 0 opens the album picker and index 1 the camera, matching the switch in showDialog.
	 */
	private String[] fitems = { "选取", "拍照" };
	/**
	 * Suffix of the camera and crop files; getCameraFile prefixes it with a free number.
	 */
	private static final String IMAGE_FILE_NAME = "publishImage.jpg";
	private static final String TAG = SupplyPublish.class.getSimpleName();
	private Dialog mImageDialog = null;

	/**
	 * Read once when the activity is constructed, so a card mounted or removed later is not seen
	 * by the camera checks.
	 */
	String state = Environment.getExternalStorageState();
	/**
	 * 1 when the sample option is ticked and 0 otherwise, sent as is in the publish request.
	 */
	private int mProvideSampleState = 0;
	private IsHideInfoState mIsHideInfoState = IsHideInfoState.HIDE;
	/**
	 * Three options with at most one set to 1, the first starting ticked; changeState keeps this
	 * and publish() sends the ticked index.
	 */
	private int[] statechose = new int[] { 1, 0, 0 };
	private String leiMuId = "";
	private Spinner unit;
	/**
	 * Child index of the cover tile in picLayout, or -1 when there is none; its selectphotos index
	 * is coverPos - 1.
	 */
	private int coverPos = -1;

	private int gap;
	private int picWidth;
	/**
	 * Photo paths in upload order, cover first, rebuilt on each publish tap.
	 */
	private List<String> uploadList;

	/**
	 * Comma-separated ids returned by the photo uploads, in upload order.
	 */
	private String uploadIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_publish);
		initHeader();
		initView();
		// Must exist before any photo result or getCameraFile call, since both read it.
		selectphotos = new ArrayList<>();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		picLayout = (LinearLayout) findViewById(R.id.pic_lay);
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) picLayout.getLayoutParams();
		// Tiles are square, a third of the screen wide minus two gaps, and the strip is a third of
		// the screen high. A 1080 px screen at density 3 gives gap 30, tiles of 300 and a strip of
		// 360, which is exactly a tile plus its top and bottom margins.
		linearParams.height = width / 3;
		gap = (int) (10 * dm.density + 0.5f);
		picWidth = width / 3 - gap * 2;
		picLayout.setLayoutParams(linearParams);

		addPic = findViewById(R.id.add_pic);
		addPic.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
		params.setMargins(0, gap, gap, gap);
		addPic.setLayoutParams(params);

	}

	/**
	 * 初始化标题栏
	 */
	private void initHeader() {
		TextView textView = (TextView) findViewById(R.id.main_head_title);
		textView.setText("发布供应");
		ImageView goback = (ImageView) findViewById(R.id.head_title_left);
		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The album screen gets canselect = 6 - addPosition, the number of free slots: with two photos
	 * held addPosition is 3, so three more may be picked.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("设置").setItems(fitems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
				case 1: {
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						// The crop result recomputes this name with getCameraFile; both calls give
						// the same file because selectphotos does not change in between.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
					}
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				}
					break;
				case 0: {
					Intent intent = new Intent(SupplyPublish.this, AddPicture.class);
					intent.putExtra("canselect", 6 - addPosition);
					startActivityForResult(intent, 0);
				}
					break;
				default:
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private void initView() {
		typeet = (TextView) findViewById(R.id.typeet);
		priceet = (EditText) findViewById(R.id.priceet);
		detailet = (EditText) findViewById(R.id.detailet);
		linkman = (EditText) findViewById(R.id.linkman);
		linkphone = (EditText) findViewById(R.id.linkphone);
		unit = (Spinner) findViewById(R.id.unit);
		// The telephone is used here, while onResume and result 120 fill the phone from the mobile
		// field.
		if (GlobleCache.getInst().getUser() != null) {
			linkman.setText(GlobleCache.getInst().getUser().truename);
			linkphone.setText(GlobleCache.getInst().getUser().getTelephone());
		}

		namerl = (RelativeLayout) findViewById(R.id.namerl);
		namerl.setOnClickListener(this);
		nameet = (TextView) findViewById(R.id.nameet);
		publish = (TextView) findViewById(R.id.publish);
		publish.setOnClickListener(this);
		sort_rl = (RelativeLayout) findViewById(R.id.sort_rl);
		sort_rl.setOnClickListener(this);
		state1 = (ImageView) findViewById(R.id.state1);
		state1.setOnClickListener(this);
		state2 = (ImageView) findViewById(R.id.state2);
		state2.setOnClickListener(this);
		state3 = (ImageView) findViewById(R.id.state3);
		state3.setOnClickListener(this);
		mProvideSample = (ImageView) findViewById(R.id.provide_sample);
		mProvideSample.setOnClickListener(this);
		mIsHideInfo = (ImageView) findViewById(R.id.is_hide_info);
		mIsHideInfo.setOnClickListener(this);
		timeet = (TextView) findViewById(R.id.timeet);
		timeet.setOnClickListener(this);
		mMenfu = (EditText) findViewById(R.id.menfu_edit);

		linkman.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any digit anywhere clears the whole name. Clearing calls this watcher again with
				// empty text, which the empty check passes without another toast.
				String s1 = s.toString().trim();
				if (!s1.equals("")) {
					String telExp = "\\d"; // 判断数字
					Pattern p = Pattern.compile(telExp);
					Matcher m = p.matcher(s1);
					if (m.find()) {
						Toast.makeText(SupplyPublish.this, "联系人不允许包括数字", Toast.LENGTH_SHORT).show();
						linkman.setText("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_pic:
			// addPosition above 5 means five photos are already held.
			if (addPosition > 5) {
				Toast.makeText(this, "最多选择5张图片", Toast.LENGTH_SHORT).show();
			} else {
				showDialog();
			}

			break;
		// The name, category and period screens all use request code 0; their replies are told
		// apart by result code in onActivityResult.
		case R.id.namerl: {
			Intent intent = new Intent(this, InputTitleName.class);
			intent.putExtra("inputType", "supply");
			startActivityForResult(intent, 0);
		}
			break;
		case R.id.sort_rl:
			Intent intent = new Intent(this, LeiMuActivity.class);
			intent.putExtra("job", 1);
			startActivityForResult(intent, 0);
			break;
		case R.id.timeet:
			intent = new Intent(this, SelectPublishCycle.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.is_hide_info:
			if (mIsHideInfoState == IsHideInfoState.SHOW) {
				mIsHideInfoState = IsHideInfoState.HIDE;
				mIsHideInfo.setBackgroundResource(R.drawable.checkbox2);
			} else {
				mIsHideInfoState = IsHideInfoState.SHOW;
				mIsHideInfo.setBackgroundResource(R.drawable.checkbox1);
			}
			break;
		case R.id.publish:
			// The button stays disabled from here until a request fails or the screen finishes.
			if (checkisNull()) {
				uploadFile();
			}
			break;
		case R.id.provide_sample:
			if (mProvideSampleState == 0) {
				mProvideSample.setBackgroundResource(R.drawable.checkbox1);
				mProvideSampleState = 1;
			} else {
				mProvideSample.setBackgroundResource(R.drawable.checkbox2);
				mProvideSampleState = 0;
			}
			break;
		case R.id.state1:
			int stateid = 0;
			changeState(stateid);
			break;
		case R.id.state2:
			stateid = 1;
			changeState(stateid);
			break;
		case R.id.state3:
			stateid = 2;
			changeState(stateid);
			break;
		}

	}

	/**
	 * position is the child index read at tap time, so it is correct even after earlier tiles were
	 * removed.
	 */
	private void showSetImageDialog(final int position) {
		mImageDialog = new AlertDialog.Builder(this).create();
		mImageDialog.show();
		Window window = mImageDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// The layout is set after show(), replacing the content the AlertDialog installs when
		// shown, and the width is stretched to the full display.
		window.setGravity(Gravity.BOTTOM);
		/* 设置窗口的内容显示页面 */
		window.setContentView(R.layout.dialog_choice_cover);
		Display d = getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		window.setAttributes(wlp);
		LinearLayout coverBtn = (LinearLayout) window.findViewById(R.id.cover_btn);
		LinearLayout delBtn = (LinearLayout) window.findViewById(R.id.del_image_btn);
		LinearLayout cancleBtn = (LinearLayout) window.findViewById(R.id.cancle_btn);

		coverBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setImageCover(position);
				mImageDialog.dismiss();
			}
		});
		delBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setImageDelete(position);
				mImageDialog.dismiss();
			}
		});
		cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mImageDialog.dismiss();
			}
		});
	}

	/**
	 * Runs only after every upload has succeeded, so uploadIds holds all ids. typeid is the index
	 * of the ticked option; with none ticked it stays 0.
	 */
	private void publish() {
		int typeid = 0;
		for (int i = 0; i < 3; i++) {
			if (statechose[i] == 1) {
				typeid = i;
				break;
			}
		}
		// Text fields are trimmed; the unit is the spinner's selected item and the photo ids come
		// from uploadIds.
		XHttpRequest xHttpRequest = new GongYingPublishRequest(1, nameet.getText().toString().trim(), priceet.getText().toString().trim(), leiMuId, typeid, timeet.getText().toString().trim(), detailet.getText().toString().trim(), linkman
				.getText().toString().trim(), linkphone.getText().toString().trim(), "", unit.getSelectedItem().toString(), "refresh", mProvideSampleState, 0, mIsHideInfoState.toString(), mMenfu.getText().toString().trim(), uploadIds);
		HttpHelper.request(xHttpRequest, PublishDo.class, new HttpHelper.Callback<PublishDo>() {
			@Override
			public void onSuccess(PublishDo obj) {
				Log.i("debug", obj.toString());
				Toast.makeText(SupplyPublish.this, "发布成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(SupplyPublish.this, MyGongYingActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(int errorCode, String message) {
				loadingDialog.dismiss();
				publish.setClickable(true);
				Toast.makeText(SupplyPublish.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Puts the cover first and keeps the rest in display order: with [a, b, c] and coverPos 3
	 * (list index 2), uploadList becomes [c, a, b].
	 */
	private void uploadFile() {
		uploadList = new ArrayList<String>();
		// With no cover, coverPos - 1 is -2, which matches no index, so every photo keeps its
		// order.
		if (coverPos != -1) {
			uploadList.add(selectphotos.get(coverPos - 1));
		}
		for (int i = 0; i < selectphotos.size(); i++) {
			if (i != coverPos - 1) {
				uploadList.add(selectphotos.get(i));
			}
		}
		loadingDialog = new Mdialog(SupplyPublish.this, R.style.mFullHeightDialog);
		loadingDialog.getMtv().setText("提交中...");
		loadingDialog.show();

		// Disabling the button stops a second tap from starting a parallel upload chain.
		publish.setClickable(false);
		upload(0);
	}

	/**
	 * Uploads uploadList[order], compressed to bytes in memory, then calls itself for the next one
	 * from the success callback. Uploads are strictly sequential and a failure stops the chain.
	 */
	private void upload(final int order) {
		byte[] fileByte = ImageCompress.getInstance().compressImageToByte(uploadList.get(order), 400, 800, ImageCompress.Quality.high.getValue());
		ByteArrayInputStream inputStream = new ByteArrayInputStream(fileByte);
		XHttpRequest xHttpRequest = new UploadPhotoRequest("album", 0, 5, order, inputStream, fileByte.length, uploadList.get(order));
		HttpHelper.request(xHttpRequest, ImageUrlDo.class, new HttpHelper.Callback<ImageUrlDo>() {

			@Override
			public void onSuccess(ImageUrlDo obj) {
				// The first upload assigns rather than appends, which drops ids left from a failed
				// earlier round; three uploads returning 7, 8 and 9 give "7,8,9".
				if (order == 0) {
					uploadIds = obj.pid + "";
				} else {
					uploadIds = uploadIds + ("," + obj.pid);
				}
				// When order reaches size - 1 the last photo is done and the listing is sent.
				if (order < uploadList.size() - 1) {
					upload(order + 1);
				} else {
					// 上传完整个商品的资料之后上传商品
					publish();
				}

			}

			@Override
			public void onFailure(int errorCode, String message) {
				loadingDialog.dismiss();
				publish.setClickable(true);
				Toast.makeText(SupplyPublish.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Returns false at the first missing field with a toast naming it. At least one photo is
	 * required, which upload(0) relies on.
	 */
	public boolean checkisNull() {
		if (nameet.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写名称", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (typeet.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写分类", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (linkman.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (linkphone.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (selectphotos == null || selectphotos.size() == 0) {
			Toast.makeText(this, "图片不允许为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		// An empty price is allowed; a set price must be above 0 and at most 9999999, so "0" is
		// refused and "12.5" passes. Text Float.valueOf cannot parse throws, lands in the catch
		// and returns false with no toast.
		try {
			String amount = priceet.getText().toString();
			if (amount != null && amount.isEmpty() == false) {
				float price = Float.valueOf(amount);
				if (price <= 0 || price > 9999999) {
					Toast.makeText(this, "价格不能小于1或大于7位", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CLog.d(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Tapping a ticked option unticks it and leaves none ticked; tapping an unticked one ticks it
	 * and unticks the other two.
	 */
	private void changeState(int stateid) {
		switch (stateid) {
		case 0:
			if (statechose[stateid] == 1) {
				state1.setBackgroundResource(R.drawable.checkbox2);
				statechose[stateid] = 0;
			} else {
				state1.setBackgroundResource(R.drawable.checkbox1);
				statechose[stateid] = 1;
				statechose[1] = 0;
				statechose[2] = 0;
				state2.setBackgroundResource(R.drawable.checkbox2);
				state3.setBackgroundResource(R.drawable.checkbox2);
			}
			break;
		case 1:
			if (statechose[stateid] == 1) {
				state2.setBackgroundResource(R.drawable.checkbox2);
				statechose[stateid] = 0;
			} else {
				state2.setBackgroundResource(R.drawable.checkbox1);
				statechose[stateid] = 1;
				statechose[2] = 0;
				statechose[0] = 0;
				state1.setBackgroundResource(R.drawable.checkbox2);
				state3.setBackgroundResource(R.drawable.checkbox2);
			}
			break;
		case 2:
			if (statechose[stateid] == 1) {
				state3.setBackgroundResource(R.drawable.checkbox2);
				statechose[stateid] = 0;
			} else {
				state3.setBackgroundResource(R.drawable.checkbox1);
				statechose[stateid] = 1;
				statechose[1] = 0;
				statechose[0] = 0;
				state1.setBackgroundResource(R.drawable.checkbox2);
				state2.setBackgroundResource(R.drawable.checkbox2);
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies to request code 0 are told apart by result code: 20 brings photo paths, 40 a
		// deletion, 60 a name tag, 80 a period, 100 categories, 120 a contact refresh and
		// CODE_COVER a cover choice.
		if (requestCode == 0 && resultCode == 20) {
			ArrayList<String> photos = data.getStringArrayListExtra("photos");
			for (int i = 0; i < photos.size(); i++) {
				try {
					// Photos beyond the free slots are dropped: with addPosition 4 and three
					// paths, two are added and the third is skipped. A path whose bitmap fails to
					// load throws before it is recorded, so it takes no slot.
					if (addPosition <= 5) {
						Bitmap bitmap = PhotoUtils.getPathBitmap(this, Uri.fromFile(new File(photos.get(i))), 200, 200);
						selectphotos.add(photos.get(i));
						addPicture(bitmap, addPosition);
						addPosition++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 0 && resultCode == 40) {
			// The extra is zero-based over photos; adding one turns it into a child index.
			int position = data.getIntExtra("position", 0);
			setImageDelete(position + 1);

		} else if (requestCode == 0 && resultCode == 60) {
			String tag = data.getStringExtra("tag");
			nameet.setText(tag);
			// The tag also chooses the unit spinner index; tags not listed fall back to index 0.
			switch (tag) {
			case "窗帘布":
				unit.setSelection(0);
				break;
			case "窗纱":
				unit.setSelection(0);
				break;
			case "沙发布":
				unit.setSelection(0);
				break;
			case "绣花":
				unit.setSelection(0);
				break;
			case "工程布":
				unit.setSelection(0);
				break;
			case "绒布":
				unit.setSelection(0);
				break;
			case "辅料":
				unit.setSelection(0);
				break;
			case "样板":
				unit.setSelection(1);
				break;
			case "壁纸墙布":
				unit.setSelection(3);
				break;
			case "人造革":
				unit.setSelection(3);
				break;
			case "真皮":
				unit.setSelection(3);
				break;
			case "遮阳":
				unit.setSelection(3);
				break;
			default:
				unit.setSelection(0);
				break;
			}

		} else if (requestCode == 0 && resultCode == 80) {
			String sum = data.getStringExtra("sum");
			// A sum of "0" leaves the previous period text unchanged.
			if (!sum.equals("0")) {
				timeet.setText(sum);
			}
		} else if (requestCode == 0 && resultCode == 100) {
			// Names are shown joined by "、" and ids joined by commas in the same order; category
			// ids 3 and 8 give leiMuId "3,8".
			typeet.setText("");
			leiMuId = "";
			selectLeimu = (ArrayList<SubcateDo>) data.getSerializableExtra("leimu");
			for (int i = 0; i < selectLeimu.size(); i++) {
				if (i != 0) {
					typeet.append("、");
					leiMuId = leiMuId + ",";
				}
				typeet.append(selectLeimu.get(i).catname);
				leiMuId = leiMuId + selectLeimu.get(i).catid;
			}
		} else if (requestCode == 0 && resultCode == 120) {
			if (GlobleCache.getInst().getUser() != null) {
				linkman.setText(GlobleCache.getInst().getUser().truename);
				linkphone.setText(GlobleCache.getInst().getUser().mobile);
			}
		} else if (requestCode == 0 && resultCode == CODE_COVER) {
			int position = data.getIntExtra("position", 0);
			setImageCover(position + 1);
		} else if (requestCode == CAMERA_REQUEST_CODE && resultCode == -1) {
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File tempFile = getCameraFile();
				// 裁剪照片
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 12 && data != null && data.getParcelableExtra("data") != null) {
			getImageToView(data);
			if (addPosition == 1) {
				setImageCover(1);
			}
			// Raised only after getImageToView, which adds the tile at the current addPosition.
			addPosition++;
		}
	}

	/**
	 * Hides the cover badge on the old cover tile if there is one, shows it on the given child and
	 * records that index.
	 */
	public void setImageCover(int position) {
		if (coverPos != -1) {
			picLayout.getChildAt(coverPos).findViewById(R.id.imager_cover).setVisibility(View.GONE);
		}
		picLayout.getChildAt(position).findViewById(R.id.imager_cover).setVisibility(View.VISIBLE);
		coverPos = position;
	}

	/**
	 * position is a child index, not a selectphotos index. The cover is moved to the first
	 * remaining photo when the cover itself is deleted. It is shifted down by one when an earlier
	 * photo is removed. addPosition shrinks so the next slot reuses the freed number.
	 */
	public void setImageDelete(int position) {
		picLayout.removeViewAt(position);
		// addPosition above 5 means five were held and the add tile was hidden; one is being
		// removed, so it is shown again.
		if (addPosition > 5) {
			addPic.setVisibility(View.VISIBLE);
		}
		selectphotos.remove(position - 1);
		if (position == coverPos) {
			coverPos = -1;
			// More than one child means a photo remains after the removal, and child 1 is the
			// first photo.
			if (picLayout.getChildCount() > 1) {
				setImageCover(1);
			}
		} else {
			if (position < coverPos) {
				coverPos--;
			}
		}
		addPosition--;
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 320 by 320, returned as a bitmap in the data
	 * extra rather than as a file; the reply arrives with request code 12.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 12);
	}

	/**
	 * Shows the cropped bitmap as a new tile, saves it as PNG and records its path. The path is
	 * added only after getCameraFile is called, otherwise the name search would skip past the
	 * capture file.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
			Drawable drawable = new BitmapDrawable(photo);
			addPicture(drawable, addPosition);
			// The crop is written over the camera file, so the file uploaded is the picture shown.
			File cropped = getCameraFile();
			try {
				FileOutputStream fstream = new FileOutputStream(cropped);
				os.writeTo(fstream);
				fstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			selectphotos.add(cropped.getAbsolutePath());
		}
	}

	/**
	 * Returns the external-storage file with the lowest number whose path is not in selectphotos.
	 * With 1publishImage.jpg and 3publishImage.jpg held it returns 2publishImage.jpg, so a deleted
	 * number is reused.
	 */
	private File getCameraFile() {
		int n = 1;
		while (selectphotos.contains(new File(Environment.getExternalStorageDirectory(), n + IMAGE_FILE_NAME).getAbsolutePath())) {
			n++;
		}
		return new File(Environment.getExternalStorageDirectory(), n + IMAGE_FILE_NAME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (GlobleCache.getInst().getUser() != null) {
			if (linkman != null && linkman.getText().toString().trim().equals("")) {
				linkman.setText(GlobleCache.getInst().getUser().truename);
			}
			if (linkphone != null && linkphone.getText().toString().trim().equals("")) {
				linkphone.setText(GlobleCache.getInst().getUser().mobile);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Appends a tile for photo number position. The first photo becomes the cover and the fifth
	 * hides the add tile. The tap handler looks up the tile's index when tapped, so it stays
	 * correct after earlier tiles are removed.
	 */
	private void addPicture(Bitmap bitmap, int position) {
		View child = getLayoutInflater().inflate(R.layout.item_publish_pic_lay, null);
		ImageView image = (ImageView) child.findViewById(R.id.image);
		image.setImageBitmap(bitmap);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
		params.setMargins(0, gap, gap, gap);
		picLayout.addView(child, params);
		if (position == 1) {
			setImageCover(1);
		}
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetImageDialog(picLayout.indexOfChild(v));
			}
		});
		if (position == 5) {
			addPic.setVisibility(View.GONE);
		}

	}

	/**
	 * Works the same as the bitmap version but takes a drawable; the cropped camera photo comes
	 * through here.
	 */
	private void addPicture(Drawable drawable, int position) {
		View child = getLayoutInflater().inflate(R.layout.item_publish_pic_lay, null);
		ImageView image = (ImageView) child.findViewById(R.id.image);
		image.setImageDrawable(drawable);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
		params.setMargins(0, gap, gap, gap);
		picLayout.addView(child, params);
		if (position == 1) {
			setImageCover(1);
		}

		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSetImageDialog(picLayout.indexOfChild(v));
			}
		});
		if (position == 5) {
			addPic.setVisibility(View.GONE);
		}
	}

}
