/*
 * Edits an existing purchase posting: it loads the posting named by the "itemid" extra, fills the
 * form with it, and publishes the edited fields back to the server. Photos are kept in two
 * parallel places, the selectphotos path list and the picLayout thumbnail row, with child index p
 * matching selectphotos.get(p - 1); addPosition, coverPos and the delete queue must change in step
 * with both. Publishing is a chain of callbacks: queued server-side photo deletions are sent, then
 * each photo is uploaded or its known pid reused in order, then the voice clip is uploaded if one
 * exists, and finally the publish request is sent. Voice detail is recorded with a press-and-hold
 * touch listener, or downloaded on a background thread when the loaded posting already has one.
 */
package com.ixmenia.kuaibu.activities.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.AddPicture;
import com.ixmenia.kuaibu.activities.InputTitleName;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.activities.SelectPublishCycle;
import com.ixmenia.kuaibu.hx.chatui.utils.CommonUtils;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.models.enums.IsHideInfoState;
import com.ixmenia.kuaibu.models.gson.SupplyDetailGson;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.HttpHelper.Callback;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.buy.UploadVoiceRequest;
import com.ixmenia.kuaibu.network.model.buy.VoiceDo;
import com.ixmenia.kuaibu.network.model.caigou.CaigouRequest;
import com.ixmenia.kuaibu.network.model.publish.CaiGouPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.PublishDo;
import com.ixmenia.kuaibu.network.model.tupian.DelUploadRequest;
import com.ixmenia.kuaibu.network.model.tupian.ImageUrlDo;
import com.ixmenia.kuaibu.network.model.tupian.UploadPhotoRequest;
import com.ixmenia.kuaibu.utils.ImageCompress;
import com.ixmenia.kuaibu.utils.PathUtil;
import com.ixmenia.kuaibu.utils.VoiceRecorderUtil;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.adapters.CaigouEditVoicePlayClickListener;
import com.ixmenia.kuaibu.views.widgets.photoalbum.PhotoUtils;

import in.srain.cube.util.CLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaigouEdit extends Activity implements OnClickListener {

	private static final String TAG = CaigouEdit.class.getSimpleName();
	private RelativeLayout namerl;
	private RelativeLayout sort_rl;
	private TextView timeet;
	private TextView typeet;
	private TextView nameet;// 商品名称
	private Spinner unit;
	private TextView priceet;// 价格
	private EditText detailet;// 详情
	private EditText linkman;
	private EditText linkphone;
	private TextView publish;
	private Mdialog loadingDialog;
	private LinearLayout picLayout;
	private View addPic;
	private int gap;
	private int picWidth;
	private Dialog mImageDialog;
	/**
	 * Next thumbnail child index, which is one more than the number of photos held; it starts at 1
	 * with no photos, and photo adding stops once it passes 5.
	 */
	private int addPosition = 1;
	private ArrayList<SubcateDo> selectLeimu;
	private List<String> selectphotos = new ArrayList<String>();
	private ImageView mIsHideInfo;
	private IsHideInfoState mIsHideInfoState = IsHideInfoState.HIDE;
	private String leiMuId = "";

	private final static int CAMERA_REQUEST_CODE = 11;
	private String[] fitems = { "选取", "拍照" };

	private static final String IMAGE_FILE_NAME = "publishImage.jpg";

	/**
	 * The storage state is read once, when the activity object is constructed, and is not
	 * refreshed before each camera use.
	 */
	String state = Environment.getExternalStorageState();
	/**
	 * Child index in picLayout of the cover photo, or -1 when no cover is marked; the matching
	 * path is selectphotos.get(coverPos - 1).
	 */
	private int coverPos = -1;
	/**
	 * Comma-joined photo ids built by upload, in upload order with the cover first, and sent with
	 * the publish request.
	 */
	private String uploadIds = "";
	private int voiceDetailLength = 0;
	/**
	 * Local path of the voice clip uploaded before publishing; it comes from a recording or from a
	 * downloaded server clip.
	 */
	public String voiceFilePath = "";
	/**
	 * Server path of the voice clip, taken from the loaded posting and replaced by the response
	 * path when uploadVoice succeeds.
	 */
	public String voiceServerPath = "";

	// 录音相关
	private ImageView micImage;
	private Drawable[] micImages;
	private View recordingContainer;
	private TextView recordingHint;

	private PowerManager.WakeLock wakeLock;
	private VoiceRecorderUtil voiceRecorder;

	/**
	 * msg.what is used directly as an index into micImages, so any sender must keep it between 0
	 * and 13.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	int itemId;

	/**
	 * DOWNLOAD_SUCC is used both as the what code for the loaded posting and as the arg1 success
	 * flag for the voice download.
	 */
	private final int DOWNLOAD_SUCC = 1;
	private final int DOWNLOAD_FAIL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caigou_publish);

		// A missing extra gives item id 0, which is still sent as-is to the detail and publish
		// requests.
		itemId = getIntent().getIntExtra("itemid", 0);

		initHeader();
		initView();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		picLayout = (LinearLayout) findViewById(R.id.pic_lay);
		// The thumbnail strip is one third of the screen width tall; each square thumbnail is that
		// third minus two gaps. For a 1080-pixel screen at density 3: gap = 30, picWidth = 360 -
		// 60 = 300, strip height 360.
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) picLayout.getLayoutParams(); // 取控件picLayout当前的布局参数
		linearParams.height = (int) width / 3;
		gap = (int) (10 * dm.density + 0.5f);
		picWidth = (width / 3) - gap * 2;
		picLayout.setLayoutParams(linearParams);
		addPic = findViewById(R.id.add_pic);
		addPic.setOnClickListener(CaigouEdit.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
		params.setMargins(0, gap, gap, gap);
		addPic.setLayoutParams(params);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "kuaibu");

		// Runs last because setSupply writes into the views that initView and the sizing code
		// above prepare.
		requestCaigou();
	}

	/**
	 * Fetches the posting by itemId; on success the result is passed through handler so that
	 * setSupply runs on the thread that owns the views.
	 */
	public void requestCaigou() {
		CaigouRequest xHttpRequest = new CaigouRequest();
		xHttpRequest.setParams(itemId);
		HttpHelper.request(xHttpRequest, SupplyDetailGson.DataContent.class,
				new Callback<SupplyDetailGson.DataContent>() {
					@Override
					public void onSuccess(SupplyDetailGson.DataContent caigou) {
						Message msg = handler.obtainMessage();
						msg.what = DOWNLOAD_SUCC;
						msg.obj = caigou;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						Toast.makeText(CaigouEdit.this, msg, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * 主线程(UI线程)
	 * 对于显示控件的界面更新只是由UI线程负责，如果是在非UI线程更新控件的属性值，更新后的显示界面不会反映到屏幕上
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	
	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity,
	 * which is the main thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 事件类型
			case DOWNLOAD_SUCC:
				SupplyDetailGson.DataContent caigou = (SupplyDetailGson.DataContent) msg.obj;
				setSupply(caigou);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fills the form from the loaded posting. Each album picture's large URL goes into
	 * selectphotos and is mapped to its pid in remoteImage, so upload can reuse that pid instead
	 * of re-uploading and setImageDelete can queue a server deletion; addPosition advances once
	 * per picture.
	 */
	private void setSupply(SupplyDetailGson.DataContent caigou) {
		remoteImage = new HashMap<String, String>();
		for (int i = 0; i < caigou.album.size(); i++) {
			SupplyDetailGson.Pics pics = caigou.album.get(i);
			selectphotos.add(pics.large);
			remoteImage.put(pics.large, pics.pid);
			addPosition++;
		}
		showImage(caigou.album);
		nameet.setText(caigou.title);
		leiMuId = caigou.catid;
		// append adds to whatever text the layout already gives typeet rather than replacing it.
		typeet.append(caigou.catname);
		priceet.setText(caigou.amount);
		timeet.setText(caigou.today);
		detailet.setText(caigou.introduce);
		voiceServerPath = caigou.voice_path;
		voiceDetailLength = caigou.voice_seconds;

		// A clip with a positive length opens listen mode and starts the download; without one,
		// keyboard mode is chosen if there is written detail, otherwise voice mode.
		if (caigou.voice_seconds > 0) {
			setModeListen();
			downLoadAndPlay(caigou.voice_path);
		} else {
			if(!TextUtils.isEmpty(caigou.introduce))
				setModeKeyboard();
			else
				setModeVoice();
		}
		// A hide flag of 0 maps to SHOW; any other value maps to HIDE.
		if (caigou.is_hide_info == 0) {
			mIsHideInfo.setBackgroundResource(R.drawable.checkbox1);
			mIsHideInfoState = IsHideInfoState.SHOW;
		} else {
			mIsHideInfo.setBackgroundResource(R.drawable.checkbox2);
			mIsHideInfoState = IsHideInfoState.HIDE;
		}

	}

	private void initHeader() {
		TextView title = (TextView) findViewById(R.id.main_head_title);
		title.setText("发布采购");
		ImageView left_btn = (ImageView) findViewById(R.id.head_title_left);
		left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private LinearLayout pressSpeakLay;
	private RelativeLayout edittext_layout;
	private RelativeLayout listenSpakeLay;
	private ImageView listenImage;
	private ImageView listenDel;
	private TextView listenLength;
	private Button modeVoiceBtn;
	private Button modeKeyBoardBtn;

	private void initView() {
		namerl = (RelativeLayout) findViewById(R.id.namerl);
		sort_rl = (RelativeLayout) findViewById(R.id.sort_rl);
		nameet = (TextView) findViewById(R.id.nameet);
		timeet = (TextView) findViewById(R.id.timeet);
		typeet = (TextView) findViewById(R.id.typeet);
		priceet = (EditText) findViewById(R.id.priceet);
		publish = (TextView) findViewById(R.id.publish);
		unit = (Spinner) findViewById(R.id.unit);
		detailet = (EditText) findViewById(R.id.detailet);

		linkman = (EditText) findViewById(R.id.linkman);
		linkphone = (EditText) findViewById(R.id.linkphone);

		// 语音相关
		modeVoiceBtn = (Button) findViewById(R.id.btn_set_mode_voice);
		modeKeyBoardBtn = (Button) findViewById(R.id.btn_set_mode_keyboard);
		pressSpeakLay = (LinearLayout) findViewById(R.id.btn_press_to_speak);

		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);

		listenSpakeLay = (RelativeLayout) findViewById(R.id.rl_listen_spake);
		listenImage = (ImageView) findViewById(R.id.iv_listen_image);
		listenDel = (ImageView) findViewById(R.id.iv_listen_del);
		listenLength = (TextView) findViewById(R.id.tv_listen_length);

		// Setting the length to 0 makes upload skip uploadVoice and lets setModeVoice show the
		// press-to-speak area again.
		listenDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceDetailLength = 0;
				voiceFilePath = "";// 设置最后需要提交的语音路径
				setModeVoice();
			}
		});
		listenSpakeLay
				.setOnClickListener(new CaigouEditVoicePlayClickListener(
						listenImage, this));

		recordingContainer = findViewById(R.id.recording_container);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		micImage = (ImageView) findViewById(R.id.mic_image);
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.hx_record_animate_01),
				getResources().getDrawable(R.drawable.hx_record_animate_02),
				getResources().getDrawable(R.drawable.hx_record_animate_03),
				getResources().getDrawable(R.drawable.hx_record_animate_04),
				getResources().getDrawable(R.drawable.hx_record_animate_05),
				getResources().getDrawable(R.drawable.hx_record_animate_06),
				getResources().getDrawable(R.drawable.hx_record_animate_07),
				getResources().getDrawable(R.drawable.hx_record_animate_08),
				getResources().getDrawable(R.drawable.hx_record_animate_09),
				getResources().getDrawable(R.drawable.hx_record_animate_10),
				getResources().getDrawable(R.drawable.hx_record_animate_11),
				getResources().getDrawable(R.drawable.hx_record_animate_12),
				getResources().getDrawable(R.drawable.hx_record_animate_13),
				getResources().getDrawable(R.drawable.hx_record_animate_14) };

		// Each mode shows the button that leads to the other, so tapping modeVoiceBtn switches to
		// keyboard mode and modeKeyBoardBtn switches to voice mode.
		modeVoiceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setModeKeyboard();
			}
		});

		modeKeyBoardBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setModeVoice();
			}
		});

		// The recorder is given micImageHandler, which is what swaps the microphone frame images
		// while recording.
		voiceRecorder = new VoiceRecorderUtil(micImageHandler);

		pressSpeakLay.setOnTouchListener(new PressToSpeakListen());

		namerl.setOnClickListener(this);
		timeet.setOnClickListener(this);
		sort_rl.setOnClickListener(this);
		publish.setOnClickListener(this);
		mIsHideInfo = (ImageView) findViewById(R.id.is_hide_info);
		mIsHideInfo.setOnClickListener(this);
		timeet.setText("7");

		linkman.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any digit in the contact name shows a toast and clears the whole field, not just
				// the digit.
				String linkmanText = s.toString().trim();
				if (!linkmanText.equals("")) {
					String patternString = "\\d";
					Pattern pattern = Pattern.compile(patternString);
					Matcher matcher = pattern.matcher(linkmanText);
					if (matcher.find()) {
						Toast.makeText(CaigouEdit.this, "联系人不允许包括数字", 0).show();
						linkman.setText("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	}

	// 是否选择拍照或者选取上传头像
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置")
				.setItems(fitems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(CaigouEdit.this,
									AddPicture.class);
							// Tells the picker how many more photos fit. With two photos held,
							// addPosition is 3, so 6 - 3 = 3 more may be chosen.
							intent.putExtra("canselect", 6 - addPosition);
							startActivityForResult(intent, 0);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (state.equals(Environment.MEDIA_MOUNTED)) {
								// The file name carries the lowest number no held photo uses.
								// Example: "2publishImage.jpg". The same name is rebuilt after
								// capture and after cropping, so selectphotos must not change until
								// the crop result (request 12) arrives.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(getCameraFile()));
							}
							// Without mounted storage the camera gets no output file, and the
							// later result handling then shows the no-storage toast instead of
							// cropping.
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_pic:
			// addPosition above 5 means five photos are already held.
			if (addPosition > 5) {
				Toast.makeText(CaigouEdit.this, "最多选择5张图片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			showDialog();
			break;
		case R.id.namerl:
			Intent intent = new Intent(CaigouEdit.this, InputTitleName.class);
			intent.putExtra("inputType", "caigou");
			startActivityForResult(intent, 0);
			break;
		case R.id.sort_rl:
			Intent intent2 = new Intent(CaigouEdit.this, LeiMuActivity.class);
			intent2.putExtra("job", 1);
			startActivityForResult(intent2, 0);
			break;
		case R.id.timeet:
			Intent intent3 = new Intent(CaigouEdit.this,
					SelectPublishCycle.class);
			startActivityForResult(intent3, 0);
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
			// The upload chain starts only when every required field passes validation.
			if (checkisNull()) {
				uploadFile();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when name, category, contact name, contact phone and at least one photo
	 * are present and the quantity is an integer of at most seven characters above zero. Example:
	 * "0" shows the below-one toast, "12345678" fails the length test, and "abc" fails parsing,
	 * which is logged and returns false with no toast.
	 */
	public boolean checkisNull() {
		boolean isOk = false;
		String number;
		if (nameet.getText().toString().trim().equals("")) {
			Toast.makeText(CaigouEdit.this, "请填写名称", Toast.LENGTH_SHORT).show();
		} else if (typeet.getText().toString().trim().equals("")) {
			Toast.makeText(CaigouEdit.this, "请填写分类", Toast.LENGTH_SHORT).show();
		} else if (linkman.getText().toString().trim().equals("")) {
			Toast.makeText(CaigouEdit.this, "请填写联系人", Toast.LENGTH_SHORT).show();
		} else if (linkphone.getText().toString().trim().equals("")) {
			Toast.makeText(CaigouEdit.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
		} else if (selectphotos == null || selectphotos.size() == 0) {
			Toast.makeText(CaigouEdit.this, "图片不允许为空", Toast.LENGTH_SHORT)
					.show();
		} else if ((number = priceet.getText().toString()) != null
				&& !number.isEmpty() && number.length() <= 7) {
			try {
				int num = Integer.parseInt(number);
				if (num <= 0) {
					Toast.makeText(CaigouEdit.this, "数量不能小于1",
							Toast.LENGTH_SHORT).show();
					return isOk;
				} else {
					isOk = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				CLog.d(TAG, e.getMessage());
			}
		} else {
			Toast.makeText(CaigouEdit.this, "数量不能小于1或大于7位", Toast.LENGTH_SHORT)
					.show();
		}
		return isOk;
	}

	/**
	 * Last step of the publish chain; it reads the form fields, leiMuId, hide state, uploadIds and
	 * voiceServerPath as they stand after the uploads. Success closes the screen, and failure
	 * re-enables the publish button.
	 */
	private void publish() {
		// 发布
		XHttpRequest xHttpRequest = new CaiGouPublishRequest(itemId, nameet
				.getText().toString().trim(), priceet.getText().toString()
				.trim(), leiMuId, 0, 
				timeet.getText().toString()
				.trim(), detailet.getText().toString().trim(), linkman.getText()
				.toString().trim(), linkphone.getText().toString().trim(), "",
				unit.getSelectedItem().toString(), "refresh",
				mIsHideInfoState.toString(), uploadIds, voiceServerPath);
		HttpHelper.request(xHttpRequest, PublishDo.class,
				new Callback<PublishDo>() {

					@Override
					public void onSuccess(PublishDo response) {
						Log.i("debug", response.toString());
						Toast.makeText(CaigouEdit.this, "发布成功",
								Toast.LENGTH_LONG).show();
						loadingDialog.dismiss();
						onBackPressed();
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						loadingDialog.dismiss();
						publish.setClickable(true);
						Toast.makeText(CaigouEdit.this, msg, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	private List<String> uploadList = new ArrayList<String>();
	private Map<String, String> remoteImage;

	/**
	 * Orders the photos so the cover goes first. With photos [a, b, c] and coverPos 2, the cover
	 * index is 1, so uploadList becomes [b, a, c].
	 */
	private void uploadFile() {
		uploadList = new ArrayList<String>();
		if (coverPos != -1) {
			uploadList.add(selectphotos.get(coverPos - 1));
		}
		for (int i = 0; i < selectphotos.size(); i++) {
			if (i == coverPos - 1) {
				continue;
			}
			uploadList.add(selectphotos.get(i));
		}
		loadingDialog = new Mdialog(CaigouEdit.this, R.style.mFullHeightDialog);
		loadingDialog.getMtv().setText("提交中...");
		loadingDialog.show();
		// Queued deletions are sent before uploads start; their responses are not awaited by the
		// chain.
		deleteRemoteImage();
		// Disabled so a second tap cannot start another chain; the failure callbacks of publish
		// and upload turn it back on.
		publish.setClickable(false);
		// checkisNull has already required at least one photo, so index 0 exists.
		upload(0);
	}

	/**
	 * Uploads the clip at voiceFilePath with its length and stores the returned server path before
	 * publishing.
	 */
	private void uploadVoice() {
		File voiceFile = new File(voiceFilePath);
		XHttpRequest request = new UploadVoiceRequest(voiceDetailLength + "",
				voiceFile);
		HttpHelper.request(request, VoiceDo.class, new Callback<VoiceDo>() {
			@Override
			public void onSuccess(VoiceDo response) {
				voiceServerPath = response.path;
				publish();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// On failure the dialog closes, but the publish button is left unclickable.
				loadingDialog.dismiss();
				Toast.makeText(CaigouEdit.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Handles one photo, then continues with the next index from its callback, so the photos go
	 * one at a time in uploadList order. A URL found in remoteImage is already on the server; its
	 * pid is appended directly and the chain moves on without a request.
	 */
	private void upload(final int order) {
		String url = uploadList.get(order);
		if (remoteImage != null && remoteImage.containsKey(url)) {
			// Index 0 starts a new id string, which drops ids left over from an earlier attempt;
			// later indexes append ",pid". Example: pids 11 and 12 give "11,12".
			if (order == 0) {
				uploadIds = "" + remoteImage.get(url);
			} else {
				uploadIds += "," + remoteImage.get(url);
			}
			if (order < uploadList.size() - 1) {
				upload(order + 1);
			} else {
				if (voiceDetailLength > 0) {
					uploadVoice();
				} else {
					publish();
				}
			}
			return;
		}

		// Local files are compressed to bytes in memory and sent as a stream together with their
		// byte count.
		byte[] fileByte = ImageCompress.getInstance().compressImageToByte(
				uploadList.get(order), 400, 800,
				ImageCompress.Quality.high.getValue());

		ByteArrayInputStream inputStream = new ByteArrayInputStream(fileByte);

		XHttpRequest xHttpRequest = new UploadPhotoRequest("album", 0, 6,
				order, inputStream, fileByte.length, uploadList.get(order));
		HttpHelper.request(xHttpRequest, ImageUrlDo.class,
				new Callback<ImageUrlDo>() {
					@Override
					public void onSuccess(ImageUrlDo imageUrlDo) {
						if (order == 0) {
							uploadIds = "" + imageUrlDo.pid;
						} else {
							uploadIds += "," + imageUrlDo.pid;
						}
						// After the last photo, the voice upload runs first when a clip exists,
						// and the publish request is sent from its callback.
						if (order < uploadList.size() - 1) {
							upload(order + 1);
						} else if (voiceDetailLength > 0) {
							uploadVoice();
						} else {
							publish();
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						loadingDialog.dismiss();
						publish.setClickable(true);
						Toast.makeText(CaigouEdit.this, msg, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("debug", "resultCode:" + resultCode);
		// Several child screens share request code 0, so the result code chooses the branch.
		if (requestCode == 0 && resultCode == 20) {
			ArrayList<String> photos = data.getStringArrayListExtra("photos");

			// Photos beyond the fifth are dropped silently; each accepted one is appended to both
			// selectphotos and the thumbnail row before addPosition moves on.
			for (int k = 0; k < photos.size(); k++) {
				try {
					if (addPosition <= 5) {
						final Bitmap bitmap = PhotoUtils.getPathBitmap(this,
								Uri.fromFile(new File(photos.get(k))), 200, 200);
						selectphotos.add(photos.get(k));
						addPicture(bitmap, addPosition);
						addPosition++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else if (requestCode == 0 && resultCode == 40) {
			int position = data.getIntExtra("position", 0);
			// The child screen returns a zero-based photo index, and the +1 converts it to a
			// picLayout child index.
			setImageDelete(position + 1);
		} else if (requestCode == 0 && resultCode == 60) {
			String tag = data.getStringExtra("tag");
			nameet.setText(tag);
		} else if (requestCode == 0 && resultCode == 80) {
			String sum = data.getStringExtra("sum");
			// A returned cycle of "0" leaves the current value unchanged.
			if (sum.equals("0"))
				return;
			timeet.setText(sum);
		} else if (requestCode == 0 && resultCode == 100) {
			// Rebuilds the category text and the id list from scratch. Two picks with ids 3 and 7
			// give leiMuId "3,7", with the names joined by "、".
			typeet.setText("");
			leiMuId = "";
			selectLeimu = (ArrayList<SubcateDo>) data
					.getSerializableExtra("leimu");
			for (int i = 0; i < selectLeimu.size(); i++) {
				if (i != 0) {
					typeet.append("、");
					leiMuId += ",";
				}
				typeet.append(selectLeimu.get(i).catname);
				leiMuId += selectLeimu.get(i).catid;
			}
		} else if (requestCode == 0 && resultCode == 10001) {
			int position = data.getIntExtra("position", 0);
			setImageCover(position + 1);
		} else if (requestCode == 0 && resultCode == 120) {
			if (GlobleCache.getInst().getUser() != null) {
				linkman.setText(GlobleCache.getInst().getUser().truename);
				linkphone.setText(GlobleCache.getInst().getUser().mobile);
			}
		} else if (requestCode == CAMERA_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			// Rebuilds the capture path from the unchanged selectphotos and hands it to the
			// cropper.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File tempFile = getCameraFile();
				// 截图
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(CaigouEdit.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 12 && data != null && data.getParcelableExtra("data") != null) {
			getImageToView(data);
			if (addPosition == 1) {
				setImageCover(1);
			}
			addPosition++;
		}
	}

	/**
	 * Asks the system crop screen for a square 320 by 320 result returned inline; the result
	 * arrives as request code 12.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 12);
	}

	/**
	 * The cropped bitmap is encoded as PNG into memory, shown as a new thumbnail, and written to
	 * the capture file.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap photo = extras.getParcelable("data");
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			Drawable drawable = new BitmapDrawable(photo);
			addPicture(drawable, addPosition);
			// The crop is written over the camera file, so the file uploaded is the picture shown.
			File cropped = getCameraFile();
			try {
				FileOutputStream fstream = new FileOutputStream(cropped);
				out.writeTo(fstream);
				fstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			selectphotos.add(cropped.getAbsolutePath());

		}
	}

	/**
	 * Scans from 1 upward for the first numbered file name not already in selectphotos. With
	 * "1publishImage.jpg" held, it returns "2publishImage.jpg".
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
		// Fills the contact name and phone from the cached user only when the fields are empty, so
		// typed values survive returning to this screen.
		if (GlobleCache.getInst().getUser() != null) {
			if (linkman != null
					&& linkman.getText().toString().trim().equals("")) {
				linkman.setText(GlobleCache.getInst().getUser().truename);
			}
			if (linkphone != null
					&& linkphone.getText().toString().trim().equals("")) {
				linkphone.setText(GlobleCache.getInst().getUser().mobile);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any clip that is playing when the screen leaves the foreground.
		if (CaigouEditVoicePlayClickListener.isPlaying)
			CaigouEditVoicePlayClickListener.currentPlayListener
					.stopPlayVoice();
		MobclickAgent.onPause(this);
	}

	/** 弹出对话框 **/
	private void showSetImageDialog(final int position) {
		mImageDialog = new AlertDialog.Builder(this).create();
		mImageDialog.show();
		Window window = mImageDialog.getWindow();
		// 设置窗口里的布局
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(R.layout.dialog_choice_cover);
		// 设置窗口宽度为充满全屏
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = display.getWidth();
		window.setAttributes(params);
		LinearLayout coverBtn = (LinearLayout) window
				.findViewById(R.id.cover_btn);
		LinearLayout delBtn = (LinearLayout) window
				.findViewById(R.id.del_image_btn);
		LinearLayout cancleBtn = (LinearLayout) window
				.findViewById(R.id.cancle_btn);
		coverBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setImageCover(position);
				mImageDialog.dismiss();
			}
		});
		delBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setImageDelete(position);
				mImageDialog.dismiss();
			}
		});
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImageDialog.dismiss();
			}
		});
	}

	/**
	 * Moves the cover badge: hides it on the old cover child, if any, and shows it on the child at
	 * position. That child must exist, because getChildAt would return null otherwise.
	 */
	public void setImageCover(int position) {
		if (coverPos != -1) {
			picLayout.getChildAt(coverPos).findViewById(R.id.imager_cover)
					.setVisibility(View.GONE);
		}
		picLayout.getChildAt(position).findViewById(R.id.imager_cover)
				.setVisibility(View.VISIBLE);
		coverPos = position;
	}

	/**
	 * Removes the photo at child index position from both lists. A removed server photo is queued
	 * for deletion, and that deletion is sent at publish time.
	 */
	public void setImageDelete(int position) {
		picLayout.removeViewAt(position);
		// The add button is hidden when the fifth photo is added, so deleting from a full row
		// shows it again.
		if (addPosition > 5) {
			addPic.setVisibility(View.VISIBLE);
		}

		String imageUrl = selectphotos.get(position - 1);
		if (remoteImage != null && remoteImage.containsKey(imageUrl)) {
			if (deleteRemoteImage == null) {
				deleteRemoteImage = new ArrayList<String>();
			}
			deleteRemoteImage.add(imageUrl);
		}
		selectphotos.remove(position - 1);
		// Deleting the cover falls back to child 1 if any photo remains; deleting a photo before
		// the cover shifts the cover down by one. Example: cover 3, delete 1, cover becomes 2.
		if (position == coverPos) {
			coverPos = -1;
			if (picLayout.getChildCount() > 1) {
				setImageCover(1);
			}
		} else if (position < coverPos) {
			coverPos--;
		}
		addPosition--;
	}

	private List<String> deleteRemoteImage;

	/**
	 * Drains the queue front to back through recursion, sending one delete request per pid that
	 * remoteImage maps the queued URL to.
	 */
	private void deleteRemoteImage() {
		if (deleteRemoteImage == null || deleteRemoteImage.isEmpty()) {
			return;
		}
		String url = deleteRemoteImage.get(0);
		delteRemoteFile(remoteImage.get(url));
		deleteRemoteImage.remove(0);
		deleteRemoteImage();
	}

	public void delteRemoteFile(String pid) {
		DelUploadRequest xHttpRequest = new DelUploadRequest();
		xHttpRequest.setParams(pid);
		HttpHelper.request(xHttpRequest, ImageUrlDo.class,
				new Callback<ImageUrlDo>() {
					@Override
					public void onSuccess(ImageUrlDo caigou) {
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						Toast.makeText(CaigouEdit.this, msg, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * Adds a thumbnail for each server picture using the small thumb URL, and marks the first
	 * picture added as the cover.
	 */
	private void showImage(List<SupplyDetailGson.Pics> picsList) {
		imageUrls.clear();
		for (SupplyDetailGson.Pics temp : picsList) {
			imageUrls.add(temp.large);
		}
		for (int i = 0; i < picsList.size(); i++) {
			SupplyDetailGson.Pics temp = picsList.get(i);
			View child = getLayoutInflater().inflate(
					R.layout.item_detail_pic_lay, null);
			NetworkImageView image = (NetworkImageView) child
					.findViewById(R.id.image);
			NetImageHelper.setImageUrl(image, temp.thumb, R.drawable.error,
					R.drawable.error);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
			params.setMargins(0, gap, gap, gap);
			picLayout.addView(child, params);
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSetImageDialog(picLayout.indexOfChild(v));
				}
			});
			if (i == 0) {
				// coverPos takes the index of the child just added, which keeps it in line with
				// the one-ahead index scheme when earlier children exist.
				coverPos = picLayout.getChildCount() - 1;
				picLayout.getChildAt(picLayout.getChildCount() - 1)
						.findViewById(R.id.imager_cover)
						.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Appends a thumbnail for a local photo. Position 1 makes it the cover, and position 5 hides
	 * the add button because the row is full.
	 */
	private void addPicture(Bitmap bitmap, int position) {
		View child = getLayoutInflater().inflate(
				R.layout.item_publish_pic_lay, null);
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
	 * Same as the Bitmap version but takes a Drawable; the crop path uses it.
	 */
	private void addPicture(Drawable drawable, int position) {
		View child = getLayoutInflater().inflate(
				R.layout.item_publish_pic_lay, null);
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

	/**
	 * Hides the text box and shows the listen area when a clip exists, or the press-to-speak area
	 * otherwise.
	 */
	public void setModeVoice() {
		edittext_layout.setVisibility(View.GONE);
		modeKeyBoardBtn.setVisibility(View.GONE);
		modeVoiceBtn.setVisibility(View.VISIBLE);
		if (voiceDetailLength > 0) {
			listenSpakeLay.setVisibility(View.VISIBLE);
			pressSpeakLay.setVisibility(View.GONE);
		} else {
			pressSpeakLay.setVisibility(View.VISIBLE);
			listenSpakeLay.setVisibility(View.GONE);
		}
	}

	public void setModeKeyboard() {
		edittext_layout.setVisibility(View.VISIBLE);
		modeKeyBoardBtn.setVisibility(View.VISIBLE);
		modeVoiceBtn.setVisibility(View.GONE);
		pressSpeakLay.setVisibility(View.GONE);
		listenSpakeLay.setVisibility(View.GONE);
	}

	/**
	 * Changes only the voice areas and leaves the text box and mode buttons as they are.
	 */
	public void setModeListen() {
		pressSpeakLay.setVisibility(View.GONE);
		listenSpakeLay.setVisibility(View.VISIBLE);
		listenLength.setText("点击重听 " + String.valueOf(voiceDetailLength));
	}

	// 按住说话录音
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			// Only ACTION_DOWN acquires the wake lock and starts recording; ACTION_UP releases the
			// lock and ends the recording.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Without external storage the touch is not consumed, so the remaining events of
				// the gesture do not reach this listener.
				if (!CommonUtils.isExitsSdcard()) {
					String st4 = getResources().getString(
							R.string.Send_voice_need_sdcard_support);
					Toast.makeText(CaigouEdit.this, st4, Toast.LENGTH_SHORT)
							.show();
					return false;
				}

				try {
					v.setPressed(true);
					wakeLock.acquire();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					// If starting fails, the catch block releases the wake lock and discards the
					// partial recording so that nothing stays held.
					voiceRecorder.startRecording(null, getApplicationContext());
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(CaigouEdit.this, R.string.recoding_fail,
							Toast.LENGTH_SHORT).show();
					result = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				// A release above the button's top edge, where y is below 0, cancels the
				// recording.
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and keep the voice file
					String st1 = getResources().getString(
							R.string.Recording_without_permission);
					String st2 = getResources().getString(
							R.string.The_recording_time_is_too_short);
					String st3 = getResources().getString(
							R.string.send_failure_please);
					try {
						int length = voiceRecorder.stopRecoding();
						// Only a positive length is kept as the clip. -1011 shows the
						// Recording_without_permission text; any other value shows the too-short
						// text.
						if (length > 0) {
							voiceDetailLength = length;
							voiceFilePath = voiceRecorder
									.getVoiceAbsolutePath();
							setModeListen();
						} else if (length == -1011) {
							Toast.makeText(getApplicationContext(), st1,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), st2,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(CaigouEdit.this, st3,
								Toast.LENGTH_SHORT).show();
					}
				}
				result = true;
				break;
			case MotionEvent.ACTION_MOVE: {
				// Sliding above the top edge switches the hint to release-to-cancel; moving back
				// restores it.
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint
							.setBackgroundResource(R.drawable.hx_recording_text_hint_bg);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				result = true;
			}
				break;
			// Other actions, such as a cancelled gesture, hide the overlay and discard the
			// recording.
			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				break;
			}
			return result;
		}
	}

	private void downLoadAndPlay(final String voiceUrl) {
		final String path = PathUtil.getInstance().getVoicePathName();
		// The name keeps its leading slash. Example: "/a/b/x.amr" gives "/x.amr", so path + name
		// gives the file under the voice directory.
		final String name = voiceUrl.substring(voiceUrl.lastIndexOf("/"));
		// Runs on a new thread because downloadFile does blocking network I/O; its result reaches
		// the activity through handlerDown.
		new Thread() {
			public void run() {
				super.run();
				downloadFile("http://www.fabric-market.example" + voiceUrl, path, name);
			}
		}.start();
	}

	private Handler handlerDown = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a success message sets voiceFilePath; after a failure the path keeps its
			// earlier value.
			if (msg.arg1 == 1) {
				// 下载成功，将录音文件路径赋值给voiceFilePath
				String downPath = (String) msg.obj;
				voiceFilePath = downPath;
			}
		}
	};

	// 下载录音文件
	private int downloadFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		OutputStream output = null;

		try {
			File file = new File(path + fileName);
			// A file already present from an earlier download is reused without any network
			// request.
			if (file.exists()) {
				// 本地已有录音文件，直接使用
				Message message = new Message();
				message.arg1 = DOWNLOAD_SUCC;
				message.obj = file.getAbsolutePath();
				handlerDown.sendMessage(message);
				return 0;
			}

			URL url = new URL(urlStr);

			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			inputStream = urlConn.getInputStream();

			byte[] bytes = new byte[4096];
			output = new FileOutputStream(file);
			// Copies the stream in 4096-byte chunks until read returns -1 at the end of the
			// stream.
			int count = inputStream.read(bytes);
			while (count > 0) {
				output.write(bytes, 0, count);
				count = inputStream.read(bytes);
			}
			output.flush();
			// 下载成功，发送下载成功消息到handler
			Message message = new Message();
			message.arg1 = DOWNLOAD_SUCC;
			message.obj = file.getAbsolutePath();
			handlerDown.sendMessage(message);
		} catch (Exception ex) {
			ex.printStackTrace();
			// 下载失败，发送下载失败消息到handler
			Message message = new Message();
			message.arg1 = DOWNLOAD_FAIL;
			handlerDown.sendMessage(message);
			return -1;
		} finally {
			// Only the output stream is closed here.
			try {
				if (output != null)
					output.close();
			} catch (Exception ex) {
			}
		}
		return 0;
	}
}
