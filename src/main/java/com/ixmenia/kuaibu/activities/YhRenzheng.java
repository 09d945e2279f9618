/*
 * Prefills the form from the cached user and lets the user pick one licence picture through
 * AddPicture. On submit it checks the four inputs in order, then disables the button. Submission
 * is two chained requests: the licence upload first, then the text details, sent only after an
 * upload result of 1. Every failure or non-1 result turns the button back on and shows a toast. On
 * success the cached User takes the sent values and is stored again through GlobleCache.login
 * before the screen closes.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.UploadDo;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.service.PostUserService;
import com.ixmenia.kuaibu.network.service.UploadImageService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 企业认证: the company verification form opened from MyRenZhengActivity. The user gives the
 * company name, contact and phone and a picture of the business licence; the licence goes to
 * upload.php (action "license"), then the details go to postUser.php for review.
 */
public class YhRenzheng extends BaseActivity implements View.OnClickListener {

    /**
     * Tells the picker's answer apart in onActivityResult.
     */
    private static final int PIC_REQUEST_CODE = 0;

    private EditText companyEdit;
    private EditText linkmanEdit;
    private EditText phoneEdit;
    private ImageView licenseImage;
    private View submitBtn;
    /**
     * Local path of the chosen licence; null until the picker returns one, and submit refuses to
     * start while it is null.
     */
    private String licensePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_renzheng);
        textView(R.id.main_head_title).setText("企业认证");
        finish(R.id.head_title_left);
        companyEdit = (EditText) findViewById(R.id.trade_renzheng_company);
        linkmanEdit = (EditText) findViewById(R.id.trade_renzheng_linkman);
        phoneEdit = (EditText) findViewById(R.id.trade_renzheng_phone);
        licenseImage = (ImageView) findViewById(R.id.trade_renzheng_license);
        submitBtn = findViewById(R.id.trade_renzheng_submit);
        licenseImage.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // The form starts from what the profile already holds.
        User user = GlobleCache.getInst().getUser();
        // With no cached user the three fields start empty.
        if (user != null) {
            companyEdit.setText(user.getCompany());
            linkmanEdit.setText(user.truename);
            phoneEdit.setText(user.getTelephone());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trade_renzheng_license:
                Intent intent = new Intent(this, AddPicture.class);
                intent.putExtra("canselect", 1);
                // The chosen picture comes back through onActivityResult under PIC_REQUEST_CODE.
                startActivityForResult(intent, PIC_REQUEST_CODE);
                break;
            case R.id.trade_renzheng_submit:
                // Fields are trimmed, so input of only spaces counts as empty, and only the first
                // missing item is reported.
                if (companyEdit.getText().toString().trim().equals("")) {
                    showShortToast("请填写公司名称");
                } else if (linkmanEdit.getText().toString().trim().equals("")) {
                    showShortToast("请填写联系人");
                } else if (phoneEdit.getText().toString().trim().equals("")) {
                    showShortToast("请填写联系电话");
                } else if (licensePath == null) {
                    showShortToast("请上传营业执照");
                } else {
                    // Disabled before the upload so repeated taps cannot start a second chain;
                    // each failing branch below turns it back on.
                    submitBtn.setEnabled(false);
                    uploadLicense();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers 20 with the chosen paths in "photos".
        if (requestCode == PIC_REQUEST_CODE && resultCode == 20 && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra("photos");
            if (photos != null && photos.size() > 0) {
                // Only the first path is kept if the picker returns several.
                licensePath = photos.get(0);
                ImageLoader.getInstance().displayImage("file://" + licensePath, licenseImage);
            }
        }
    }

    private void uploadLicense() {
        Map<String, String> data = new HashMap<>();
        data.put("action", "license");
        data.put("token", GlobleCache.getInst().getToken());
        TypedFile typedFile = new TypedFile("image/*", new File(licensePath));
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson()).build();
        UploadImageService service = restAdapter.create(UploadImageService.class);
        service.uploadByTypeFile(typedFile, data, new Callback<UploadDo>() {
            @Override
            public void success(UploadDo uploadDo, Response response) {
                if (uploadDo.result == 1) {
                    submitInfo();
                } else {
                    submitBtn.setEnabled(true);
                    showShortToast(uploadDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                submitBtn.setEnabled(true);
                showShortToast(getString(R.string.network_unavailable));
            }
        });
    }

    private void submitInfo() {
        // Final so the callback stores exactly the values that were sent.
        final String company = companyEdit.getText().toString().trim();
        final String linkman = linkmanEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        Map<String, String> options = new HashMap<>();
        options.put("token", GlobleCache.getInst().getToken());
        options.put("company", company);
        // The contact person is sent under the key "truename".
        options.put("truename", linkman);
        options.put("telephone", phone);
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://www.shop.example/app/")
                .setConverter(GsonUtils.createConverGson()).build();
        PostUserService service = restAdapter.create(PostUserService.class);
        service.postUser(options, new Callback<BaseDo>() {
            @Override
            public void success(BaseDo baseDo, Response response) {
                if (baseDo.result == 1) {
                    // The cached user is updated only when one exists.
                    User user = GlobleCache.getInst().getUser();
                    if (user != null) {
                        user.setCompany(company);
                        user.setTruename(linkman);
                        user.setTelephone(phone);
                        GlobleCache.getInst().login(user);
                    }
                    showShortToast("提交成功，请等待审核");
                    // On success the button is left disabled, since the screen closes.
                    finish();
                } else {
                    submitBtn.setEnabled(true);
                    showShortToast(baseDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                submitBtn.setEnabled(true);
                showShortToast(getString(R.string.network_unavailable));
            }
        });
    }
}
