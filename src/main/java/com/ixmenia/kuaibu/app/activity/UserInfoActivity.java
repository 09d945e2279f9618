/*
 * Shows the logged-in user's profile from the GlobleCache user and lets each field be edited and
 * saved. Tapping a text field opens an edit dialog, and submitting writes the value back into the
 * field and calls confirm, which sends all current fields plus leiMuId and updates the cached user
 * on success. The category row opens LeiMuActivity, and its result fills the category text and the
 * comma-joined id list. For the avatar or banner image, action is set first, then a chooser starts
 * the gallery or camera. That result goes to a 320x320 square crop, and the cropped bitmap is
 * shown, written to external storage and uploaded with action as its type. action is saved in the
 * instance state because this chain passes through other activities.
 */
package com.ixmenia.kuaibu.app.activity;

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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.Yhlogin;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.dianpu.ModifyDianPuRequest;
import com.ixmenia.kuaibu.net.model.leimu.SubcateDo;
import com.ixmenia.kuaibu.net.model.publish.PublishDo;
import com.ixmenia.kuaibu.net.model.tupian.ImageUrlDo;
import com.ixmenia.kuaibu.net.model.tupian.UploadPhotoRequest;
import com.ixmenia.kuaibu.utils.GlobleCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoActivity extends Activity implements OnClickListener {

	/**
	 * Request codes for gallery pick, camera capture and crop; the gallery and camera results both
	 * lead to the crop, and the crop result leads to getImageToView.
	 */
	private static final int IMAGE_REQUEST_CODE = 10;
	private static final int CAMERA_REQUEST_CODE = 11;
	private static final int RESULT_REQUEST_CODE = 12;
	/**
	 * "avatar" or "banner", set before the chooser opens; it picks which image view shows the crop
	 * and is passed to the upload request.
	 */
	String action;
	
	/**
	 * Comma-joined category ids, e.g. "3,7"; stays "" until a category is picked, and confirm
	 * sends it as it stands.
	 */
	private String leiMuId = "";
	
	/**
	 * Request codes whose results carry the new text in the "modify_string" extra;
	 * onActivityResult writes it into the matching field and calls confirm.
	 */
	private final static int MODIFY_USERNAME = 10001;
	private final static int MODIFY_COMPANY = 10002;
	private final static int MODIFY_PHONE = 10003;
	private final static int MODIFY_ADDRESS = 10004;
	private final static int MODIFY_INTRODUCE = 10005;
	private final static int MODIFY_BUSINESS = 10006;
	
	/**
	 * The same name serves as the camera's output file and as the file written before upload, in
	 * the external storage root.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private static String PhotoName = "";

	private ArrayList<SubcateDo> selectLeimu;

	private ImageView mTitleBack;
	private TextView mtitletxt;
	private ImageView img_add;
	private ImageView thumb;
	
	private EditText username;
	private EditText company;
	private EditText phone;
	private TextView guanzhu;
	private EditText address;
	private EditText chanpin;
	private EditText jianjie;
	
	private ImageView mine_icon; //会员头像
	
	/**
	 * Index 0 starts the gallery and index 1 the camera, matching the switch in showDialog.
	 */
	private String[] fitems = new String[] { "从手机相册选取", "拍照" };
	private Dialog mDialog = null;
	private Dialog mDialogEdit;
	/**
	 * Read once when the activity object is built; both the camera launch and the camera result
	 * check it against MEDIA_MOUNTED.
	 */
	String state = Environment.getExternalStorageState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			action = savedInstanceState.getString("action");
		}
		setContentView(R.layout.activity_user_info);
		mTitleBack = (ImageView) findViewById(R.id.head_title_left);
		mTitleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		mtitletxt = (TextView) findViewById(R.id.main_head_title);
		mtitletxt.setText("用户信息");
		img_add = (ImageView) findViewById(R.id.img_add);
		thumb = (ImageView) findViewById(R.id.thumb);
		mine_icon = (ImageView) findViewById(R.id.mine_icon); //获取用户头像
		
		username = (EditText) findViewById(R.id.username);
		company = (EditText) findViewById(R.id.company);
		phone = (EditText) findViewById(R.id.phone);
		guanzhu = (TextView) findViewById(R.id.guanzhu);
		address = (EditText) findViewById(R.id.address);
		chanpin = (EditText) findViewById(R.id.chanpin);
		jianjie = (EditText) findViewById(R.id.jianjie);
		
		// Requires a cached user, since every field and image below is filled from it.
		if (!TextUtils.isEmpty(GlobleCache.getInst().getUser().avatar)) {
			ImageLoader.getInstance().displayImage(GlobleCache.getInst().getUser().avatar,
												   mine_icon);
		}
		
		if (!TextUtils.isEmpty(GlobleCache.getInst().getUser().getThumb())) {
			ImageLoader.getInstance().displayImage(GlobleCache.getInst().getUser().getThumb(),
												   thumb);
		}
		
		username.setText(GlobleCache.getInst().getUser().truename);
		company.setText(GlobleCache.getInst().getUser().getCompany());
		phone.setText(GlobleCache.getInst().getUser().mobile);
		guanzhu.setText(GlobleCache.getInst().getUser().getCatname());
		address.setText(GlobleCache.getInst().getUser().getAddress());
		chanpin.setText(GlobleCache.getInst().getUser().getBusiness());
		jianjie.setText(GlobleCache.getInst().getUser().getIntroduce());
		
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.sort_rl).setOnClickListener(this);
		findViewById(R.id.modify_head).setOnClickListener(this);
		findViewById(R.id.img_add).setOnClickListener(this);
		controlView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps action across recreation so the crop result still reaches the right image view and
		// upload type.
		super.onSaveInstanceState(outState);
		outState.putString("action", action);
	}
	
	/**
	 * Each field opens the edit dialog with a key that sets the dialog's title and input rules and
	 * names the field that receives the submitted text.
	 */
	private void controlView() {
		
		username.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditDialog("truename",username.getText().toString());
			}
		});
		company.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditDialog("company",company.getText().toString());
			}
		});
		phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditDialog("telephone",phone.getText().toString());
			}
		});
		address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditDialog("address",address.getText().toString());
			}
		});
		jianjie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditDialog("introduce",jianjie.getText().toString());
			}
		});
		chanpin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditDialog("business",chanpin.getText().toString());
			}
		});
		
	}
	
	private void showDialog(){
		new AlertDialog.Builder(this).setTitle("设置头像").setItems(fitems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*"); 
						intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
						break;
					case 1:
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The output file is set only when storage is mounted, and
						// onActivityResult reads the same path under the same check.
						if (state.equals(Environment.MEDIA_MOUNTED)) {
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File (Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
						}
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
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

	/**
	 * Sends every field's trimmed text together with leiMuId, so editing one field also resubmits
	 * all the others.
	 */
	private void confirm() {
	XHttpRequest name = new ModifyDianPuRequest(username.getText().toString().trim(), 2,
			company.getText().toString().trim(), phone.getText().toString().trim(), leiMuId,
			chanpin.getText().toString().trim(), address.getText().toString().trim(),
			jianjie.getText().toString().trim());
	HttpHelper.request(name, PublishDo.class, new HttpHelper.Callback<PublishDo>() {

		@Override
		public void onSuccess(PublishDo result) {
			Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
			
			// The cached user is updated only after the server accepts; the category name is taken
			// from the displayed category text.
			GlobleCache.getInst().getUser().setTruename(username.getText().toString().trim());
			GlobleCache.getInst().getUser().setCompany(company.getText().toString().trim());
			GlobleCache.getInst().getUser().setMobile(phone.getText().toString().trim());
			GlobleCache.getInst().getUser().setCatname(guanzhu.getText().toString().trim());
			GlobleCache.getInst().getUser().setBusiness(chanpin.getText().toString().trim());
			GlobleCache.getInst().getUser().setIntroduce(jianjie.getText().toString().trim());
			GlobleCache.getInst().getUser().setAddress(address.getText().toString().trim());
		}

		@Override
		public void onFailure(int errorCode, String error) {
			Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_LONG)
					.show();
			// Error code -11 also opens the login screen after the message.
			if (errorCode == -11) {
				startActivity(new Intent(UserInfoActivity.this, Yhlogin.class));
			}
		}
	});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 通过选择分类页面
		if (requestCode == 0 && resultCode == 100) {
			guanzhu.setText("");
			leiMuId = "";
			selectLeimu = (ArrayList<SubcateDo>) data.getSerializableExtra("leimu");
			for (int i = 0; i < selectLeimu.size(); i++) {
				 if(i !=0){
					 guanzhu.append("、");
					 leiMuId = leiMuId+",";
				 }
				 guanzhu.append(selectLeimu.get(i).catname);
				 leiMuId = leiMuId+selectLeimu.get(i).catid;
			}
			
		}
		
		//修改用户信息
		Log.i("debug", "requestCode"+requestCode+"resultCode"+resultCode);
		// Cancelled results skip every branch below; the others are routed by request code.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == IMAGE_REQUEST_CODE) {
				startPhotoZoom(data.getData());
			}
			// The camera wrote to the file given as EXTRA_OUTPUT, so the crop starts from that
			// file's Uri.
			if (requestCode == CAMERA_REQUEST_CODE) {
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File tempFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
			}
			// A crop result without an Intent is ignored.
			if (requestCode == RESULT_REQUEST_CODE) {
				if (data != null) {
					getImageToView(data);
				}
			}
			if (requestCode == MODIFY_USERNAME) {
				username.setText(data.getStringExtra("modify_string"));
				confirm();
			}
			if (requestCode == MODIFY_COMPANY) {
				company.setText(data.getStringExtra("modify_string"));
				confirm();
			}
			if (requestCode == MODIFY_PHONE) {
				phone.setText(data.getStringExtra("modify_string"));
				confirm();
			}
			if (requestCode == MODIFY_ADDRESS) {
				address.setText(data.getStringExtra("modify_string"));
				confirm();
			}
			if (requestCode == MODIFY_INTRODUCE) {
				jianjie.setText(data.getStringExtra("modify_string"));
				confirm();
			}
			if (requestCode == MODIFY_BUSINESS) {
				chanpin.setText(data.getStringExtra("modify_string"));
				confirm();
			}
		}
		
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 320x320 with return-data on, so the bitmap
	 * comes back in the "data" extra read by getImageToView.
	 */
	public void startPhotoZoom(Uri data) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * Compresses the returned bitmap to PNG bytes (the quality value has no effect on lossless
	 * PNG) and shows it in the view chosen by action. It then overwrites faceImage.jpg with those
	 * bytes and uploads that file.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		
		if (extras != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap photo = extras.getParcelable("data");
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] img = baos.toByteArray();
			Drawable drawable = new BitmapDrawable(photo);
			if (action.equals("avatar")) {
				mine_icon.setImageDrawable(drawable);
			} else {
				thumb.setImageDrawable(drawable);
			}
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/faceImage.jpg");
			try {
				FileOutputStream fstream = new FileOutputStream(f);
				BufferedOutputStream stream = new BufferedOutputStream(fstream);
				// The stream is closed in finally before upload, so the file is complete when it
				// is sent.
				try {
					stream.write(img);
				} finally {
					stream.close();
				}
				// The upload starts only if the write succeeded; an IOException shows the
				// upload-failed message instead.
				upload(f);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void upload(File file) {
		XHttpRequest request = new UploadPhotoRequest(action, 0, 0, 0, file);
		HttpHelper.request(request, ImageUrlDo.class, new HttpHelper.Callback<ImageUrlDo>() {

			@Override
			public void onSuccess(ImageUrlDo url) {
				Toast.makeText(UserInfoActivity.this, "上传成功", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int errorCode, String error) {
				Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_LONG).show();
				if (errorCode == -11) {
					startActivity(new Intent(UserInfoActivity.this, Yhlogin.class));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Request code 0 matches the category branch in onActivityResult.
			case R.id.sort_rl:
			Intent leimu = new Intent(this, LeiMuActivity.class);
			leimu.putExtra("job", 1);
			startActivityForResult(leimu, 0);
			break;
			case R.id.modify_head:
			// action must be set before the chooser so the later crop result knows its target.
			action = "avatar";
			showDialog();
			break;
			case R.id.img_add:
			action = "banner";
			showDialog();
			break;
		}
	}

	private void showDialog(String title, String content, View v) {
		mDialog.show();
	}
	
	// 修改用户信息
	private void showEditDialog(final String editType,String editValue) {
		// The custom layout is set on the window after show(). Clearing the focus flags lets the
		// dialog's EditText take focus and bring up the keyboard.
		mDialogEdit = new AlertDialog.Builder(this).create();
		mDialogEdit.show();
		Window window = mDialogEdit.getWindow();
		window.setContentView(R.layout.dialog_user_info_edit);
		mDialogEdit.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mDialogEdit.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_header_title);
		TextView cancleBtn = (TextView) window.findViewById(R.id.btn_cancel);
		TextView submitBtn = (TextView) window.findViewById(R.id.btn_submit);
		final EditText editText = (EditText) window.findViewById(R.id.info_edit);

		editText.setText(editValue);

		// Per-type title and input setup; all types start with the field's current text.
		if (editType.equals("truename")) {
			dialogTitle.setText("修改名称");

			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });

		}else if (editType.equals("company")) {
			dialogTitle.setText("修改名称");
		} else if (editType.equals("telephone")) {
			dialogTitle.setText("修改联系电话");
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (editType.equals("address")) {
			dialogTitle.setText("修改地址");
		} else if (editType.equals("introduce")) {
			dialogTitle.setText("修改店铺介绍");
			editText.setLines(3);
		} else if (editType.equals("business")) {
			dialogTitle.setText("修改主营产品");
			editText.setLines(3);
		}

		// setFilters replaces the whole array, so the 12-character limit set for truename above is
		// dropped here and added again below.
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Every inserted chunk is trimmed, so typed spaces are dropped for every type.
				String name = source.toString().trim();

				// Empty sources, such as deletions, pass through. For truename, a chunk that is
				// not entirely Chinese or English letters becomes "", e.g. typing "1" shows the
				// toast and inserts nothing.
				if (editType.equals("truename") && source.length() > 0) {
					String patternString = "^[a-zA-Z\\u4E00-\\u9FA5]+$";// 验证中英文,不验证数字
					Pattern pattern = Pattern.compile(patternString);
					Matcher matcher = pattern.matcher(name);
					boolean find = matcher.find();
					if (!find) {
						Toast.makeText(UserInfoActivity.this, "昵称只允许中英文字符", Toast.LENGTH_SHORT).show();
						name = "";

					}
				}
				return name;
			}
		} });
		if (editType.equals("truename")) {
			InputFilter[] filters = editText.getFilters();
			// filters[0] is the character filter just set, so it runs before the length limit.
			editText.setFilters(new InputFilter[] { filters[0], new InputFilter.LengthFilter(12) });
		}

		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogEdit.dismiss();
			}
		});

		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The submitted text replaces the matching field, then confirm sends the whole
				// profile.
				mDialogEdit.dismiss();
				if (editType.equals("truename")) {
					username.setText(editText.getText());
				} else if (editType.equals("company")) {
					company.setText(editText.getText());
				} else if (editType.equals("telephone")) {
					phone.setText(editText.getText());
				} else if (editType.equals("address")) {
					address.setText(editText.getText());
				} else if (editType.equals("introduce")) {
					jianjie.setText(editText.getText());
				} else if (editType.equals("business")) {
					chanpin.setText(editText.getText());
				}
				confirm();
			}
		});
	}
}
