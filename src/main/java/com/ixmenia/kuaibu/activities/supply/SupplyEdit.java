/*
 * Lets the user edit an existing supply listing: it loads the listing by the item id passed in the
 * Intent, fills the form, and on publish sends the edited form back. Pictures are held in two
 * lists that move together: selectphotos holds paths or URLs, and picLayout holds the thumbnails,
 * with each thumbnail's child index one higher than its selectphotos index. addPosition and
 * coverPos track that layout as pictures are added, deleted or chosen as cover. Publishing runs in
 * a fixed order: validate, queue deletes for removed remote pictures, upload local pictures one at
 * a time while collecting picture ids, then send the form with those ids.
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
import android.os.Handler;
import android.os.Message;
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

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.AddPicture;
import com.ixmenia.kuaibu.activities.InputTitleName;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.activities.SelectPublishCycle;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.models.enums.IsHideInfoState;
import com.ixmenia.kuaibu.models.gson.SupplyDetailGson;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.SupplyRequest;
import com.ixmenia.kuaibu.network.model.publish.GongYingPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.PublishDo;
import com.ixmenia.kuaibu.network.model.tupian.DelUploadRequest;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupplyEdit extends Activity implements OnClickListener {

    /**
     * 添加图片的位置，从1开始（本地图片和网络图片都计算在内）
     */
    private int addPosition = 1;
    /**
     * Id of the listing being edited, read from the "itemid" extra; it is used both to load the
     * details and as the target of the publish request.
     */
    int itemId;
    /**
     * Options of the add-picture dialog; showDialog's switch depends on this order (index 0 opens
     * the picker, index 1 opens the camera).
     */
    private String[] fitems = new String[]{"选取", "拍照"};
    private Dialog mImageDialog = null;
    private View addPic;
    /**
     * Storage state read once, when the activity is created; the camera branches check this value,
     * not the current state.
     */
    String state = Environment.getExternalStorageState();
    private LinearLayout picLayout;
    private EditText linkman, linkphone;
    private RelativeLayout namerl, sort_rl;
    private TextView publish, nameet, typeet, timeet;
    private ImageView state1, state2, state3; //检查标签
    private ImageView mProvideSample;//是否提供样板
    private ImageView mIsHideInfo;//是否隐藏信息
    private EditText priceet, detailet, mMenfu;
    //单位
    private Spinner unit;
    private Mdialog loadingDialog;

    /**
     * Margin in pixels around each thumbnail; set in onCreate from screen density.
     */
    private int gap;
    /**
     * Side length in pixels of each square thumbnail; set in onCreate so that three thumbnails
     * with margins fit across the screen.
     */
    private int picWidth;
    /**
     * 1 when a sample is offered and 0 when not; sent as is with the publish request.
     */
    private int mProvideSampleState = 0;//是否提供样板状态
    /**
     * Starts as HIDE and is then replaced by the loaded listing's setting; its toString() is what
     * the publish request sends.
     */
    private IsHideInfoState mIsHideInfoState = IsHideInfoState.HIDE;//是否隐藏信息状态
    private ArrayList<SubcateDo> selectLeimu;//分类编号
    /**
     * Holds one flag per listing type, in the order of the state1, state2 and state3 checkboxes;
     * changeState keeps at most one flag set to 1.
     */
    private int[] statechose = new int[]{1, 0, 0};//标签状态选择
    /**
     * Holds local file paths for new pictures and "large" URLs for pictures already on the server,
     * in display order.
     */
    private List<String> selectphotos;//图片路径集合（本地或网络）
    /**
     * Large URLs of removed remote pictures; deleteRemoteImage drains this list when publishing
     * starts.
     */
    private List<String> deleteRemoteImage;
    /**
     * Maps each loaded picture's large URL to its server pid; upload uses it to tell remote
     * pictures from local files.
     */
    private Map<String, String> remoteImage;
    /**
     * Comma-separated category ids, rebuilt when categories are picked; it starts with the loaded
     * listing's catid.
     */
    private String leiMuId = "";//类目id
    //设置封面时候的位置因为图片的位置变动了所以需要记录
    private int coverPos = -1;

    //处理Debug
    private static final String TAG = SupplyEdit.class.getSimpleName();


    /**
     * Sets up the views, sizes the picture strip from the screen width, and then starts loading
     * the listing. Example: at 1080 px wide and density 3, the strip is 360 px high, gap is 30 and
     * picWidth is 360 - 60 = 300.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supply_publish);
        itemId = getIntent().getIntExtra("itemid", 0);
        initHeader();
        initView();

        selectphotos = new ArrayList<>();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        //设置高度为3分之1屏幕宽度
        picLayout = (LinearLayout) findViewById(R.id.pic_lay);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) picLayout.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = width / 3;// 控件的高
        // Converts 10 dp to pixels, rounding to the nearest whole number.
        gap = (int) (10 * dm.density + 0.5f);
        picWidth = width / 3 - gap * 2;

        picLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

        addPic = findViewById(R.id.add_pic);
        addPic.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
        params.setMargins(0, gap, gap, gap);
        addPic.setLayoutParams(params);
        // Called last, because setSupply writes into views and lists that are created above.
        requestSupply();
    }

    /**
     * 供应详情的加载
     */
    private void requestSupply() {
        SupplyRequest xHttpRequest = new SupplyRequest();
        xHttpRequest.setParams(itemId);
        // The result is handed to handler rather than applied here; handler's handleMessage then
        // calls setSupply.
        HttpHelper.request(xHttpRequest, SupplyDetailGson.DataContent.class, new HttpHelper.Callback<SupplyDetailGson.DataContent>() {
            @Override
            public void onSuccess(SupplyDetailGson.DataContent caigou) {
                Message msg1 = handler.obtainMessage();
                msg1.what = 1;
                msg1.obj = caigou;
                handler.sendMessage(msg1);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(SupplyEdit.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initHeader() {
        TextView title = (TextView) findViewById(R.id.main_head_title);
        title.setText("发布供应");
        ImageView left = (ImageView) findViewById(R.id.head_title_left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills the form from the loaded listing. Each album picture is recorded in selectphotos and
     * remoteImage under its large URL, and addPosition is advanced once per picture, so three
     * album pictures leave addPosition at 4.
     */
    private void setSupply(SupplyDetailGson.DataContent supply) {
        remoteImage = new HashMap<>();
        for (int i = 0; i < supply.album.size(); i++) {
            SupplyDetailGson.Pics pics = supply.album.get(i);
            selectphotos.add(pics.large);
            remoteImage.put(pics.large, pics.pid);
            addPosition++;
        }
        showImage(supply.album);
        nameet.setText(supply.title);
        setUnit(supply.title);
        mMenfu.setText(supply.menfu);
        priceet.setText(supply.price);
        timeet.setText(supply.today);
        leiMuId = supply.catid;
        typeet.append(supply.catname);
        //根据类型设置
        int stateid = 0;
        // Maps the type name to a checkbox index; a name that matches no case keeps index 0.
        switch (supply.typename) {
            case "现货":
                stateid = 0;
                break;
            case "预定":
                stateid = 1;
                break;
            case "促销":
                stateid = 2;
                break;
        }
        // Clears the flag first, because changeState toggles: with the flag at 0 it selects this
        // type and clears the other two.
        statechose[stateid] = 0;
        changeState(stateid);

        if (supply.is_provide_jianyang == 1) {
            mProvideSample.setBackgroundResource(R.drawable.checkbox1);
        }
        mProvideSampleState = supply.is_provide_jianyang;
        // A server value of 0 means the information is shown; any other value is treated as
        // hidden.
        if (supply.is_hide_info == 0) {
            mIsHideInfo.setBackgroundResource(R.drawable.checkbox1);
            mIsHideInfoState = IsHideInfoState.SHOW;
        } else {
            mIsHideInfo.setBackgroundResource(R.drawable.checkbox2);
            mIsHideInfoState = IsHideInfoState.HIDE;
        }
        detailet.setText(supply.introduce);
    }

    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * Adds a network thumbnail for each album picture after the children already in picLayout, and
     * marks the first one as cover. imageUrls is refilled with the large URLs in album order.
     */
    private void showImage(List<SupplyDetailGson.Pics> picsList) {
        imageUrls.clear();
        for (SupplyDetailGson.Pics temp : picsList) {
            imageUrls.add(temp.large);
        }
        for (int i = 0; i < picsList.size(); i++) {
            SupplyDetailGson.Pics temp = picsList.get(i);
            View child = getLayoutInflater().inflate(R.layout.item_detail_pic_lay, null);
            NetworkImageView image = (NetworkImageView) child.findViewById(R.id.image);
            NetImageHelper.setImageUrl(image, temp.thumb, R.drawable.error, R.drawable.error);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
            params.setMargins(0, gap, gap, gap);
            picLayout.addView(child, params);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time, so it stays correct after earlier
                    // thumbnails are removed and the children shift.
                    showSetImageDialog(picLayout.indexOfChild(v));
                }
            });
            // coverPos is the child index of the first album thumbnail, so the cover's
            // selectphotos index is coverPos - 1.
            if (i == 0) {
                coverPos = picLayout.getChildCount() - 1;
                picLayout.getChildAt(picLayout.getChildCount() - 1).findViewById(R.id.imager_cover).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 当修改图片的时候会用到
     */
    private void deleteRemoteImage() {
        // Sends a delete request for the pid of the first queued URL, removes that URL, and
        // recurses until the list is empty. It does not wait for the responses; a failure only
        // shows a toast.
        if (deleteRemoteImage == null || deleteRemoteImage.isEmpty()) return;
        String url = deleteRemoteImage.get(0);
        delteRemoteFile(remoteImage.get(url));
        deleteRemoteImage.remove(0);
        deleteRemoteImage();
    }

    /**
     * Requests removal of one uploaded picture by pid; success changes nothing here.
     */
    public void delteRemoteFile(String pid) {
        DelUploadRequest xHttpRequest = new DelUploadRequest();
        xHttpRequest.setParams(pid);
        HttpHelper.request(xHttpRequest, ImageUrlDo.class, new HttpHelper.Callback<ImageUrlDo>() {
            @Override
            public void onSuccess(ImageUrlDo caigou) {
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(SupplyEdit.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Created as a field, so it is bound to the thread that builds the activity; what 1 carries
     * the loaded listing to setSupply.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //拿去供应数据
                    SupplyDetailGson.DataContent caigou = (SupplyDetailGson.DataContent) msg.obj;
                    setSupply(caigou);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 拍照选取图片dialog
     */
    private void showDialog() {
        // Offers to pick from the album or take a photo. The picker returns to onActivityResult
        // with request code 0; the camera returns with CAMERA_REQUEST_CODE, and its result is then
        // cropped.
        new AlertDialog.Builder(this)
                .setTitle("设置")
                .setItems(fitems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(SupplyEdit.this, AddPicture.class);
                                // Limits the picker to the free slots out of five. Example: with
                                // two pictures, addPosition is 3, so 6 - 3 = 3 may be chosen.
                                intent.putExtra("canselect", 6 - addPosition);
                                startActivityForResult(intent, 0);
                                break;
                            case 1:
                                Intent intentFromCapture = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (state.equals(Environment.MEDIA_MOUNTED)) {
                                    // The capture file is named by the lowest number no held
                                    // picture uses, e.g. "2publishImage.jpg". onActivityResult
                                    // and getImageToView rebuild the same name, so selectphotos
                                    // must not change between capture and crop.
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(getCameraFile()));
                                }

                                // When storage is not mounted, the capture starts without an
                                // output file, and onActivityResult then only shows the no-storage
                                // toast.
                                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                break;
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private static final String IMAGE_FILE_NAME = "publishImage.jpg";

    /**
     * Binds the form views and their click handlers, and pre-fills the contact fields from the
     * cached user when one exists.
     */
    private void initView() {
        typeet = (TextView) findViewById(R.id.typeet);
        priceet = (EditText) findViewById(R.id.priceet);
        detailet = (EditText) findViewById(R.id.detailet);
        linkman = (EditText) findViewById(R.id.linkman);
        linkphone = (EditText) findViewById(R.id.linkphone);
        unit = (Spinner) findViewById(R.id.unit);
        if (GlobleCache.getInst().getUser() != null) {
            linkman.setText(GlobleCache.getInst().getUser().truename);
            linkphone.setText(GlobleCache.getInst().getUser().mobile);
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 检测用户是否输入数字
                String mLinkman = s.toString().trim();
                // Calling setText("") below fires this callback again with empty text, and that
                // second call is skipped by this check.
                if (!mLinkman.equals("")) {
                    String pattern = "\\d";
                    Pattern p = Pattern.compile(pattern);
                    Matcher m = p.matcher(mLinkman);
                    if (m.find()) {
                        Toast.makeText(SupplyEdit.this, "联系人不允许包括数字", Toast.LENGTH_SHORT).show();
                        // Any digit anywhere in the contact name clears the whole field, not only
                        // the digit.
                        linkman.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    /**
     * Routes each clickable view. The name, category and cycle screens all use request code 0 and
     * are told apart by their result codes in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_pic://拍照和选取
                // addPosition is one more than the number of pictures, so a value above 5 means
                // five pictures are already shown.
                if (addPosition > 5) {
                    Toast.makeText(SupplyEdit.this, "最多选择5张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog();
                break;
            case R.id.namerl:
                Intent intent = new Intent(this, InputTitleName.class);
                intent.putExtra("inputType", "supply");
                startActivityForResult(intent, 0);
                break;
            case R.id.sort_rl:
                Intent intent2 = new Intent(this, LeiMuActivity.class);
                intent2.putExtra("job", 1);
                startActivityForResult(intent2, 0);
                break;
            case R.id.timeet:
                Intent intent3 = new Intent(this, SelectPublishCycle.class);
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
                if (checkisNull()) {
                    uploadFile();
                }
                break;
            case R.id.provide_sample://是否提供样板
                if (mProvideSampleState == 0) {
                    mProvideSample.setBackgroundResource(R.drawable.checkbox1);
                    mProvideSampleState = 1;
                } else {
                    mProvideSample.setBackgroundResource(R.drawable.checkbox2);
                    mProvideSampleState = 0;
                }
                break;
            case R.id.state1:
                changeState(0);
                break;
            case R.id.state2:
                changeState(1);
                break;
            case R.id.state3:
                changeState(2);
                break;
        }
    }

    /**
     * Shows a bottom sheet for the thumbnail at child index position. Set cover and delete pass
     * that index on unchanged, because setImageCover and setImageDelete both take child indexes.
     */
    private void showSetImageDialog(final int position) {
        mImageDialog = new AlertDialog.Builder(this).create();
        mImageDialog.show();
        Window window = mImageDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_choice_cover);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Makes the dialog as wide as the screen; it must run after show(), because the window is
        // only set up then.
        params.width = display.getWidth();
        window.setAttributes(params);
        LinearLayout coverBtn = (LinearLayout) window.findViewById(R.id.cover_btn);
        LinearLayout delBtn = (LinearLayout) window.findViewById(R.id.del_image_btn);
        LinearLayout cancleBtn = (LinearLayout) window.findViewById(R.id.cancle_btn);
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
     * Sends the edited listing. It must run after the uploads have finished, because it reads
     * uploadIds, which upload builds.
     */
    private void publish() {
        int typeid = 0;
        // Uses the first type whose flag is set; if none is set, typeid stays 0.
        for (int i = 0; i < 3; i++) {
            if (statechose[i] == 1) {
                typeid = i;
                break;
            }
        }

        // Every text field is trimmed, except the unit, which is the spinner's selected item as
        // shown.
        XHttpRequest xHttpRequest = new GongYingPublishRequest(itemId, nameet.getText().toString().trim(), priceet.getText().toString().trim(),
                leiMuId, typeid, timeet.getText().toString().trim(), detailet.getText().toString().trim(),
                linkman.getText().toString().trim(), linkphone.getText().toString().trim(), "", unit.getSelectedItem().toString(), "refresh", mProvideSampleState, 0,
                mIsHideInfoState.toString(), mMenfu.getText().toString().trim(), uploadIds);

        HttpHelper.request(xHttpRequest, PublishDo.class, new HttpHelper.Callback<PublishDo>() {
            @Override
            public void onSuccess(PublishDo sr) {
                Log.i("debug", sr.toString());
                Toast.makeText(SupplyEdit.this, "发布成功", Toast.LENGTH_LONG).show();
                loadingDialog.dismiss();
                // On success, the loading dialog is closed and the screen is left as if back had
                // been pressed.
                onBackPressed();

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                loadingDialog.dismiss();
                // Makes the publish button clickable again so the user can retry after a failure.
                publish.setClickable(true);
                Toast.makeText(SupplyEdit.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Comma-separated pids in upload order, cover first; it is built by upload and read by
     * publish.
     */
    private String uploadIds = "";
    private List<String> uploadList;

    /**
     * Orders the pictures with the cover first and the rest in display order. Example: with four
     * pictures and coverPos 3, the order is selectphotos indexes 2, 0, 1, 3. It then shows the
     * loading dialog, queues the remote deletes, disables the publish button and starts the upload
     * chain.
     */
    private void uploadFile() {
        uploadList = new ArrayList<>();
        // coverPos is a child index, so the cover's path is at coverPos - 1; with no cover set,
        // the display order is kept.
        if (coverPos != -1) {
            //存在封面

            uploadList.add(selectphotos.get(coverPos - 1));
        }
        for (int i = 0; i < selectphotos.size(); i++) {
            if (i == (coverPos - 1)) {
                //是封面图片，不添加
            } else {
                uploadList.add(selectphotos.get(i));
            }
        }

        loadingDialog = new Mdialog(this,
                R.style.mFullHeightDialog);
        loadingDialog.getMtv().setText("提交中...");
        loadingDialog.show();
        // The delete requests are only started here; the uploads below do not wait for them.
        deleteRemoteImage();
        // Stops repeat taps from starting a second chain; publish or a failure makes the button
        // clickable again.
        publish.setClickable(false);
        upload(0);
    }

    /**
     * Handles uploadList[order], then moves to the next item. A local file is compressed and
     * uploaded, and the next step runs in its success callback. A remote URL reuses its stored pid
     * and moves on at once. After the last item, publish runs.
     */
    private void upload(final int order) {
        String url = uploadList.get(order);
        // Any path that is not a key of remoteImage counts as local, which includes every path
        // when nothing was loaded.
        if (remoteImage == null || !remoteImage.containsKey(url)) {
            //本地图片，需要上传
            byte[] fileByte = ImageCompress.getInstance().compressImageToByte(uploadList.get(order), 400, 800, ImageCompress.Quality.high.getValue());
            ByteArrayInputStream inputStream = new ByteArrayInputStream(fileByte);
            XHttpRequest xHttpRequest = new UploadPhotoRequest("album", 0, 5, order, inputStream, fileByte.length, uploadList.get(order));
            HttpHelper.request(xHttpRequest, ImageUrlDo.class, new HttpHelper.Callback<ImageUrlDo>() {
                @Override
                public void onSuccess(ImageUrlDo imageUrlDo) {
                    // The first item starts the id string and later ones append ",pid". Example:
                    // pids 7 then 9 give "7,9".
                    if (order == 0) {
                        uploadIds = "" + imageUrlDo.pid;
                    } else {
                        uploadIds = uploadIds + "," + imageUrlDo.pid;
                    }
                    //继续上传
                    if (order < (uploadList.size() - 1)) {
                        upload(order + 1);
                    } else {
                        publish();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    loadingDialog.dismiss();
                    publish.setClickable(true);
                    Toast.makeText(SupplyEdit.this, msg, Toast.LENGTH_LONG).show();
                }

            });
        } else {
            //网络图片，直接使用已有的pid
            if (order == 0) {
                // Remote pictures add their existing pid in the same comma-separated form, so the
                // list keeps the cover-first order.
                uploadIds = "" + remoteImage.get(url);
            } else {
                uploadIds = uploadIds + "," + remoteImage.get(url);
            }

            // This recursive call is synchronous, so a long run of remote pictures is handled on
            // one call stack.
            if (order < (uploadList.size() - 1)) {
                upload(order + 1);
            } else {
                publish();
            }
        }

    }


    /**
     * Returns true only when name, category, contact name, contact phone and at least one picture
     * are present, and the price, if given, is valid. The first missing field gets a toast.
     */
    public boolean checkisNull() {
        if (nameet.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请填写名称", Toast.LENGTH_SHORT).show();
        } else if (typeet.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请填写分类", Toast.LENGTH_SHORT).show();
        } else if (linkman.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请填写联系人", Toast.LENGTH_SHORT).show();
        } else if (linkphone.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
        } else if (selectphotos == null || selectphotos.size() == 0) {
            Toast.makeText(this, "图片不允许为空", Toast.LENGTH_SHORT).show();
        } else {
            //不为空的情况下检查价格
            String number = priceet.getText().toString();
            // An empty price passes without being checked.
            if (number != null && !number.isEmpty()) {
                try {
                    float num = Float.valueOf(number);
                    // Rejects zero, negatives and values above 9999999. Example: "0" and
                    // "10000000" fail, while "12.5" passes.
                    if (num <= 0 || num > 9999999) {
                        Toast.makeText(this, "价格不能小于1或者大于7位", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } catch (Exception e) {
                    // Text that cannot be parsed as a number returns false without a toast.
                    e.printStackTrace();
                    CLog.d(TAG, e.getMessage());
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Toggles checkbox stateid. Selecting one clears the other two flags and backgrounds; tapping
     * the selected box again deselects it, which leaves none selected.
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

    /**
     * Handles every returned screen. Request code 0 results are distinguished by result code: 20
     * picked photos, 40 delete, 60 name, 80 cycle, 100 categories, 120 contact and 10001 cover,
     * the same value as CODE_COVER. CAMERA_REQUEST_CODE opens the crop, and request code 12 is the
     * finished crop.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == 20) {
            // 图片选取
            ArrayList<String> photos = data.getStringArrayListExtra("photos");
            // Adds photos in order until five pictures are shown, then returns and ignores the
            // rest.
            for (int i = 0; i < photos.size(); i++) {
                try {
                    // Checked before each photo, because addPosition grows inside the loop.
                    if (addPosition > 5) {
                        return;
                    }
                    Bitmap bitmap = PhotoUtils.getPathBitmap(this, Uri.fromFile(new File(photos.get(i))), 200, 200);
                    selectphotos.add(photos.get(i));
                    addPicture(bitmap, addPosition);
                    addPosition++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == 0 && resultCode == 40) {
            //删除一张图片
            int position = data.getIntExtra("position", 0);
            // The returned position counts from 0 over pictures, so 1 is added to turn it into a
            // child index.
            setImageDelete(position + 1);
        } else if (requestCode == 0 && resultCode == 60) {
            // 输入名称
            String tag = data.getStringExtra("tag");
            nameet.setText(tag);
            setUnit(tag);
        } else if (requestCode == 0 && resultCode == 80) {
            // 选择时间
            String sum = data.getStringExtra("sum");
            // A returned "0" leaves the current cycle text unchanged.
            if (!sum.equals("0")) {
                timeet.setText(sum);
            }
        } else if (requestCode == 0 && resultCode == 100) {
            // 进入类目
            typeet.setText("");
            // The text and id string are cleared first, so the loop below replaces the old
            // selection instead of adding to it.
            leiMuId = "";
            selectLeimu = (ArrayList<SubcateDo>) data
                    .getSerializableExtra("leimu");
            // Builds the display text and the id string with matching separators. Example:
            // categories with ids 3 and 8 give leiMuId "3,8".
            for (int i = 0; i < selectLeimu.size(); i++) {
                if (i != 0) {
                    typeet.append("、");
                    leiMuId = leiMuId + ",";
                }
                typeet.append(selectLeimu.get(i).catname);
                leiMuId = leiMuId + selectLeimu.get(i).catid;
            }
        } else if (requestCode == 0 && resultCode == 120) {
            // 完善联系方式
            if (GlobleCache.getInst().getUser() != null) {
                linkman.setText(GlobleCache.getInst().getUser().truename);
                linkphone.setText(GlobleCache.getInst().getUser().mobile);
            }
        } else if (requestCode == 0 && resultCode == 10001) {
            //设置封面
            int position = data.getIntExtra("position", 0);
            // As with delete, the 0-based position becomes a child index.
            setImageCover(position + 1);
        } else if (requestCode == CAMERA_REQUEST_CODE && resultCode == -1) {
            // 如果有存储卡则对拍摄的照片进行裁剪

            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // selectphotos has not changed yet, so this is the same file the camera
                // wrote to.
                File tempFile = getCameraFile();
                startPhotoZoom(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(SupplyEdit.this, "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 12 && data != null && data.getParcelableExtra("data") != null) {
            // The crop is shown and saved first. addPosition is advanced only afterwards, so the
            // cover check sees the slot of the picture just added.
            getImageToView(data);
            if (addPosition == 1) {
                setImageCover(1);
            }
            addPosition++;

        }
    }

    //根据名称设置单位
    private void setUnit(String tag) {
        // Picks the unit spinner entry from the product title; any title not listed here selects
        // entry 0.
        switch (tag) {
            case "样板":
                unit.setSelection(1);
                break;
            case "窗帘布":
                unit.setSelection(0);
                break;
            case "窗纱":
                unit.setSelection(0);
                break;
            case "沙发布":
                unit.setSelection(0);
                break;
            case "壁纸墙布":
                unit.setSelection(3);
                break;
            case "真皮":
                unit.setSelection(3);
                break;
            case "遮阳":
                unit.setSelection(3);
                break;
            case "工程布":
                unit.setSelection(0);
                break;
            case "绒布":
                unit.setSelection(0);
                break;
            case "绣花":
                unit.setSelection(0);
                break;
            case "辅料":
                unit.setSelection(0);
                break;
            case "人造革":
                unit.setSelection(3);
                break;
            default:
                unit.setSelection(0);
                break;
        }
    }

    /**
     * 设置封面图片的位置
     */
    public void setImageCover(int position) {
        // Hides the marker on the old cover child, if there is one, then shows it on child index
        // position. The caller must pass an index that exists in picLayout.
        if (coverPos != -1) {
            picLayout.getChildAt(coverPos).findViewById(R.id.imager_cover).setVisibility(View.GONE);
        }
        picLayout.getChildAt(position).findViewById(R.id.imager_cover).setVisibility(View.VISIBLE);
        coverPos = position;
    }

    /**
     * 删除一副图片
     */
    public void setImageDelete(int position) {
        // position is a child index; the matching selectphotos entry is at position - 1. If the
        // picture is remote, its URL is queued for server deletion.
        picLayout.removeViewAt(position);
        // Five pictures means the add button was hidden, and removing one frees a slot.
        if (addPosition > 5)
            addPic.setVisibility(View.VISIBLE);
        //判断是否是网络图片
        String imageUrl = selectphotos.get(position - 1);
        if (remoteImage != null && remoteImage.containsKey(imageUrl)) {
            if (deleteRemoteImage == null)
                deleteRemoteImage = new ArrayList<>();
            deleteRemoteImage.add(imageUrl);
        }
        selectphotos.remove(position - 1);
        // Deleting the cover moves the cover to child 1 when any picture is left; deleting an
        // earlier child shifts the cover index down by one to follow its view.
        if (position == coverPos) {
            //当前被删除的图片是封面的时候
            coverPos = -1;
            if (picLayout.getChildCount() > 1) {
                setImageCover(1);
            }
        } else {
            if (position < coverPos) {
                coverPos--;
            }
        }
        // Keeps addPosition one more than the number of pictures.
        addPosition--;
    }

    /**
     * Starts a square crop of the given image. Because return-data is true, the result comes back
     * as a bitmap in the "data" extra, under request code 12.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);// 输出图片大小
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 12);
    }

    /**
     * 保持剪切后的图像
     */
    private void getImageToView(Intent data) {
        // Shows the cropped bitmap and saves it over the camera file as PNG. Its path is added to
        // selectphotos only after getCameraFile has returned that same name.
        Bundle extras = data.getExtras();
        if (extras != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap photo = extras.getParcelable("data");
            // Encodes the crop in memory before the file is opened; if writing fails, the path is
            // still added to selectphotos.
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
     * Returns the first "<n>publishImage.jpg" on external storage that no held picture uses.
     * Example: if the list holds the path for n = 1, this returns the n = 2 file.
     */
    private File getCameraFile() {
        int n = 1;
        while (selectphotos.contains(new File(Environment.getExternalStorageDirectory(), n + IMAGE_FILE_NAME).getAbsolutePath())) {
            n++;
        }
        return new File(Environment.getExternalStorageDirectory(), n + IMAGE_FILE_NAME);
    }

    /**
     * 拍照
     */
    private static final int CAMERA_REQUEST_CODE = 11;
    /**
     * 结果码：设置封面
     */
    public static final int CODE_COVER = 10001;

    /**
     * Fills the contact fields from the cached user when they are empty, so edits the user made
     * are kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 从单例模式中获取linkman和linkphone
        if (GlobleCache.getInst().getUser() == null) return;
        if (linkman != null)
            if (linkman.getText().toString().trim().equals(""))
                linkman.setText(GlobleCache.getInst().getUser().truename);
        if (linkphone != null)
            if (linkphone.getText().toString().trim().equals(""))
                linkphone.setText(GlobleCache.getInst().getUser().mobile);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 将图片添加到LinearLayout
     */
    private void addPicture(Bitmap bitmap, int position) {
        // Adds a local thumbnail after the existing children. Position is the picture's 1-based
        // slot: slot 1 becomes the cover, and slot 5 hides the add button.
        View child = getLayoutInflater().inflate(R.layout.item_publish_pic_lay, null);
        ImageView image = (ImageView) child.findViewById(R.id.image);
        image.setImageBitmap(bitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth);
        params.setMargins(0, gap, gap, gap);
        picLayout.addView(child, params);
        // Only the first picture is made cover automatically; later pictures leave the cover
        // unchanged.
        if (position == 1) {
            setImageCover(1);
        }
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetImageDialog(picLayout.indexOfChild(v));
            }
        });
        // Hides the add button once a fifth picture is shown; setImageDelete shows it again.
        if (position == 5)
            addPic.setVisibility(View.GONE);
    }

    /**
     * 将图片添加到LinearLayout
     */
    private void addPicture(Drawable drawable, int position) {
        // Same as the Bitmap overload, but takes a Drawable; it is used for cropped camera
        // pictures.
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
        if (position == 5)
            addPic.setVisibility(View.GONE);
    }
}
