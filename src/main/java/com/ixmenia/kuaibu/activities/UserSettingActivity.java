/*
 * Shows and edits the logged-in user's profile: name, phone, avatar and banner come from the user
 * held in GlobleCache, and the first saved address is fetched from the server. Tapping the avatar
 * area or the add icon sets action to "avatar" or "banner" and offers the photo picker or the
 * camera. Either result goes to the system crop activity with request code 12, and the cropped
 * bitmap is shown, written to faceImage.jpg on external storage and uploaded with that action. A
 * successful upload fetches the full user again into the cache. Editing the name goes through a
 * dialog whose submit posts the profile fields and updates the cached user on success. Each
 * network call builds its own Retrofit adapter for the same endpoint.
 */
package com.ixmenia.kuaibu.activities;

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
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.address.AddressManagerActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.UploadDo;
import com.ixmenia.kuaibu.models.UserDo;
import com.ixmenia.kuaibu.models.address.AddressDo;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.service.GetAddressListService;
import com.ixmenia.kuaibu.network.service.PostUserService;
import com.ixmenia.kuaibu.network.service.UploadImageService;
import com.ixmenia.kuaibu.network.service.UserService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.PersonalScrollView;

import in.srain.cube.util.CLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final int IMAGE_REQUEST_CODE = 10;
    private static final int CAMERA_REQUEST_CODE = 11;
    /**
     * The camera output and the cropped image written for upload use this same path, so a crop
     * result overwrites the captured photo on disk.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private TextView usernameTextView, phoneTextView, addressTextView;
    private PersonalScrollView personalScrollView;
    private Dialog mDialogEdit;
    private ImageView mineIconImageView;
    private ImageView thumb;
    private static final String TAG = UserSettingActivity.class.getSimpleName();
    private User user;
    /**
     * state is read once, when the activity object is created, and both camera paths compare it
     * with MEDIA_MOUNTED. action records which image, "avatar" or "banner", the current pick, crop
     * and upload is for.
     */
    String action, state = Environment.getExternalStorageState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // action must survive recreation because the picker, camera and crop activities can run
        // while this activity is destroyed; onSaveInstanceState writes it back under the same key.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
        }

        setContentView(R.layout.activity_user_setting);
        ((TextView) findViewById(R.id.main_head_title)).setText("个人信息");
        findViewById(R.id.head_title_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mineIconImageView = (ImageView) findViewById(R.id.mine_icon);
        thumb = (ImageView) findViewById(R.id.thumb);
        usernameTextView = (TextView) findViewById(R.id.username);
        phoneTextView = (TextView) findViewById(R.id.phone);
        addressTextView = (TextView) findViewById(R.id.address);
        personalScrollView = (PersonalScrollView) findViewById(R.id.personalScrollView);
        personalScrollView.setImageView(thumb);

        // The user is the one stored in the cache at login.
        user = GlobleCache.getInst().getUser();

        // An empty avatar or thumb string leaves the layout's default image in place.
        if (!user.avatar.isEmpty()) {
            ImageLoader.getInstance().displayImage(user.avatar, mineIconImageView);
        }
        if (!user.getThumb().isEmpty()) {
            ImageLoader.getInstance().displayImage(user.getThumb(), thumb);
        }
        usernameTextView.setText(user.truename);
        phoneTextView.setText(user.getMobile());

        // Both image areas go through onClick below, which records the target in action before
        // opening the chooser.
        findViewById(R.id.layout_change_head_icon).setOnClickListener(this);
        findViewById(R.id.img_add_icon).setOnClickListener(this);
        controlView();
        requestAddressData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_add_icon:
                action = "banner";
                showDialog();
                break;
            case R.id.layout_change_head_icon:
                action = "avatar";
                showDialog();
                break;
        }
    }

    /**
     * Only the name row opens the edit dialog; the address row opens the address manager instead
     * of editing in place, and the phone row gets no listener.
     */
    private void controlView() {
        usernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog("truename", usernameTextView.getText().toString());
            }
        });
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserSettingActivity.this, AddressManagerActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Item 0 opens the in-app picker (AddPicture) with canselect 1, and item 1 opens the system
     * camera. Each returns to onActivityResult with its own request code.
     */
    private void showDialog() {
        final String[] fitems = {"从手机相册选取", "拍照"};
        new AlertDialog.Builder(UserSettingActivity.this).setTitle("设置")
                .setItems(fitems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                final Intent intent = new Intent(UserSettingActivity.this, AddPicture.class);
                                intent.putExtra("canselect", 1);
                                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                break;
                            case 1:
                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera is told to write the full photo to faceImage.jpg only
                                // when storage was mounted; otherwise it starts without an output
                                // path.
                                if (state.equals(Environment.MEDIA_MOUNTED)) {
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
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
     * Posts truename and telephone exactly as shown on screen, trimmed, together with the token
     * and the cached company, so the phone value is resent as displayed. On result 1 the cached
     * user gets the same values and is stored again. Any other result shows the server's error
     * text, and a network failure shows the unavailable message.
     */
    private void confirm() {
        Map<String, String> options = new HashMap<>();
        options.put("token", GlobleCache.getInst().getToken());
        options.put("truename", usernameTextView.getText().toString().trim());
        options.put("telephone", phoneTextView.getText().toString().trim());
        options.put("company", GlobleCache.getInst().getUser().getCompany());
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson()).build();
        PostUserService service = restAdapter.create(PostUserService.class);
        service.postUser(options, new Callback<BaseDo>() {
            @Override
            public void success(BaseDo baseDo, Response response) {
                if (baseDo.result == 1) {
                    showShortToast("修改成功");
                    User user = GlobleCache.getInst().getUser();//登录后的用户信息
                    user.setTruename(usernameTextView.getText().toString().trim());
                    user.setTelephone(phoneTextView.getText().toString().trim());
                    // Calling login with the modified user stores it back into the cache.
                    GlobleCache.getInst().login(user);
                } else {
                    showShortToast(baseDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(getString(R.string.network_unavailable));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, camera or crop returns here, so data is only read for results that
        // were not cancelled.
        if (resultCode == RESULT_CANCELED)
            return;

        if (requestCode == IMAGE_REQUEST_CODE) {
            // Only the first selected path is passed on to the crop.
            ArrayList<String> photos = data.getStringArrayListExtra("photos");
            File tempFile = new File(photos.get(0));
            startPhotoZoom(Uri.fromFile(tempFile));
        }

        if (requestCode == CAMERA_REQUEST_CODE) {
            // Reads the photo from the same path the camera was given. If storage was not mounted
            // at creation, no output file was requested, so a toast is shown instead.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File tempFile = new File(
                        Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                startPhotoZoom(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(UserSettingActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
                        .show();
            }
        }
        // result of the crop activity started in startPhotoZoom
        if (requestCode == 12) {
            // A crop result without data is ignored, so nothing is shown or uploaded.
            if (data != null) {
                getImageToView(data);
            }
        }
    }

    /**
     * Requests a square 1:1 crop scaled to 320 by 320 pixels and returned inline as a bitmap in
     * the result extras (return-data) rather than as a file. The result arrives with request code
     * 12.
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
     * Encodes the cropped bitmap as PNG, where the quality argument of 100 has no effect because
     * PNG is lossless. It shows the bitmap in the view that action selects, writes the bytes to
     * faceImage.jpg and uploads that file.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                return;
            }
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            byte[] img = out.toByteArray();
            Drawable drawable = new BitmapDrawable(photo);
            // Any action other than "avatar", including null after a fresh start, targets the
            // banner view.
            if ("avatar".equals(action)) {
                mineIconImageView.setImageDrawable(drawable);
            } else {
                thumb.setImageDrawable(drawable);
            }
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + IMAGE_FILE_NAME);
            FileOutputStream fstream = null;
            try {
                fstream = new FileOutputStream(f);
                BufferedOutputStream s = new BufferedOutputStream(fstream);
                s.write(img);
                // The buffered stream is closed before the upload so that every byte is flushed to
                // disk. The finally block closes the underlying stream again and ignores any
                // error.
                s.close();
                upload(f);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(UserSettingActivity.this, "上传失败",
                        Toast.LENGTH_LONG).show();
            } finally {
                if (fstream != null) {
                    try {
                        fstream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private void upload(File file) {
        Map<String, String> data = new HashMap<>();
        data.put("action", action);
        data.put("token", GlobleCache.getInst().getToken());
        TypedFile typedFile = new TypedFile("image/*", file);
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson()).build();
        UploadImageService service = restAdapter.create(UploadImageService.class);
        service.uploadByTypeFile(typedFile, data, new Callback<UploadDo>() {
            @Override
            public void success(UploadDo uploadDo, Response response) {
                if (uploadDo.result == 1) {
                    Toast.makeText(UserSettingActivity.this, "上传成功", Toast.LENGTH_LONG)
                            .show();
                    getUserData(GlobleCache.getInst().getToken(), "all");
                } else {
                    showShortToast(uploadDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(getString(R.string.network_unavailable));
            }
        });
    }

    private void showEditDialog(final String editType, final String editValue) {
        // The dialog is shown before its content view is set, because its window is only ready
        // after show(). Clearing the focus flags lets the EditText take keyboard input inside an
        // AlertDialog.
        mDialogEdit = new AlertDialog.Builder(UserSettingActivity.this).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_user_info_edit, null);
        dialogView.findFocus();
        mDialogEdit.show();
        Window window = mDialogEdit.getWindow();
        window.setContentView(dialogView);
        mDialogEdit.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialogEdit.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_header_title);
        TextView cancleBtn = (TextView) window.findViewById(R.id.btn_cancel);
        TextView submitBtn = (TextView) window.findViewById(R.id.btn_submit);
        final EditText editText = (EditText) window.findViewById(R.id.info_edit);
        editText.setText(editValue);

        // For the name, input is capped at 12 characters, and any digit clears the whole field
        // with a toast; for example, typing "ab1" empties the box. Clearing the field fires
        // onTextChanged again with empty text, which the empty check below skips.
        if (editType.equals("truename")) {
            dialogTitle.setText("修改昵称");
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(12)
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String linkmanText = s.toString().trim();
                    if (!linkmanText.equals("")) {
                        String patternString = "\\d"; //匹配数字字符的字符类
                        Pattern pattern = Pattern.compile(patternString); // 把正则表达式模式编译为一个
                        // Pattern 表达式
                        Matcher matcher = pattern.matcher(linkmanText); // 获取一个 Matcher 对象，待匹配文本的引用
                        if (matcher.find()) {
                            Toast.makeText(UserSettingActivity.this, "昵称不允许包括数字", Toast.LENGTH_SHORT).show();
                            editText.setText("");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (editType.equals("company")) {
            dialogTitle.setText("修改名称");
        }

        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogEdit.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value is copied into the row's TextView before confirm, because confirm
                // reads the fields from those views and not from the dialog.
                mDialogEdit.dismiss();
                if (editType.equals("truename")) {
                    usernameTextView.setText(editText.getText());
                } else if (editType.equals("telephone")) {
                    phoneTextView.setText(editText.getText());
                }
                confirm();
            }
        });
    }

    /**
     * The returned data is stored directly as the cached user. A failure only shows a toast.
     */
    private void getUserData(String token, final String action) {
        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        data.put("action", action);

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson()).build();
        UserService service = restAdapter.create(UserService.class);
        service.getUser(data, new Callback<UserDo>() {
            @Override
            public void success(UserDo userDo, Response response) {
                GlobleCache.getInst().login(userDo.data);
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(getString(R.string.network_unavailable));
            }
        });
    }

    /**
     * Asks for pageid 1 with pagetotal 50 and shows the address of the first entry. An empty list
     * leaves the row's text unchanged.
     */
    private void requestAddressData() {
        Map<String, String> data = new HashMap<>();
        data.put("token", GlobleCache.getInst().getToken());
        data.put("pageid", "1");
        data.put("pagetotal", "50");
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("https://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson()).build();
        GetAddressListService service = restAdapter.create(GetAddressListService.class);
        service.getAddressList(data, new Callback<AddressDo>() {
            @Override
            public void success(AddressDo addressDo, Response response) {
                if (addressDo.result == 1) {
                    if (addressDo.data.rslist.size() > 0) {
                        addressTextView.setText(addressDo.data.rslist.get(0).address);
                    }
                } else {
                    showShortToast(addressDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(getString(R.string.network_unavailable));
                CLog.e(TAG, error.getMessage());
            }
        });
    }
}
