/*
 * Collects a price quote for one item: a price, a note, a type chosen by two toggle buttons, and
 * up to five photos, then submits it. Photos come from the AddPicture picker or from the camera
 * followed by a square crop. Each photo is shown in the next free of five image slots and its path
 * is appended to selectphotos, while addPosition tracks the next free slot so update() can show or
 * hide slots and delete buttons. On confirm the photos are uploaded one after another through
 * Retrofit and their returned ids are joined into uploadIds. Only after the last upload succeeds
 * does conformdata() post the quote form, and an upload error ends the chain without posting.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.FileTypedByte;
import com.ixmenia.kuaibu.models.UploadDo;
import com.ixmenia.kuaibu.network.HttpClientUtil;
import com.ixmenia.kuaibu.network.service.UploadBaojiaImageService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.utils.ImageCompress;
import com.ixmenia.kuaibu.utils.NetWorkUtil;
import com.ixmenia.kuaibu.utils.StringUtils;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.views.widgets.photoalbum.PhotoUtils;

import in.srain.cube.util.CLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserBaoJiaActivity extends Activity implements View.OnClickListener{
    /**
     * 0 while the first toggle is selected and 1 for the second; sent to the server as typeid.
     */
    private int choosebt = 0;
    private ImageButton bt1;
    private ImageButton bt2;
    private TextView conform;
    private EditText priceedit;
    private FrameLayout loadcontent;
    private EditText contentedit;
    private ImageView imageView1, imageView2, imageView3, imageView4,imageView5;
    private ImageView imageViewdel1, imageViewdel2, imageViewdel3, imageViewdel4,imageViewdel5;
    private static final String TAG = UserBaoJiaActivity.class.getSimpleName();
    /**
     * 1-based index of the next empty image slot; in normal use it equals selectphotos.size() + 1,
     * so it runs from 1 (no photos) to 6 (all five slots filled).
     */
    private int addPosition = 1;
    private int itemid;
    private static final String IMAGE_FILE_NAME = "baojiaImage.jpg";
    /**
     * Read once when the activity instance is built, so the camera checks compare against the
     * storage state from that moment rather than at each use.
     */
    String state = Environment.getExternalStorageState();
    /**
     * Absolute paths of the chosen photos in slot order; index i holds the picture shown in slot i
     * + 1.
     */
    private List<String> selectphotos = new ArrayList<>();
    /**
     * Snapshot of selectphotos taken by uploadFile(); upload(order) reads its entries by index.
     */
    private List<String> uploadList = new ArrayList<>();
    /**
     * Comma-separated ids returned by the upload service, e.g. "12,15" after two uploads; null
     * when nothing was uploaded, and then the images field is left out of the post.
     */
    private String uploadIds;
    private Mdialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojia);
        Intent intent=getIntent();
        // The "itemid" extra arrives as a string; Integer.valueOf throws if it is missing or not
        // numeric.
        itemid=Integer.valueOf(intent.getStringExtra("itemid"));
        priceedit=(EditText)findViewById(R.id.price);
        contentedit=(EditText)findViewById(R.id.beizhu);
        bt1=(ImageButton)findViewById(R.id.select1);
        bt2=(ImageButton)findViewById(R.id.select2);
        conform=(TextView)findViewById(R.id.conform);
        loadcontent=(FrameLayout)findViewById(R.id.load_content);
        imageView1 = (ImageView) findViewById(R.id.iv_add1);
        imageView2 = (ImageView) findViewById(R.id.iv_add2);
        imageView3 = (ImageView) findViewById(R.id.iv_add3);
        imageView4 = (ImageView) findViewById(R.id.iv_add4);
        imageView5 =(ImageView)findViewById(R.id.iv_add5);
        imageViewdel1 = (ImageView) findViewById(R.id.iv_del1);
        imageViewdel2 = (ImageView) findViewById(R.id.iv_del2);
        imageViewdel3 = (ImageView) findViewById(R.id.iv_del3);
        imageViewdel4 = (ImageView) findViewById(R.id.iv_del4);
        imageViewdel5 = (ImageView) findViewById(R.id.iv_del5);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageViewdel1.setOnClickListener(this);
        imageViewdel2.setOnClickListener(this);
        imageViewdel3.setOnClickListener(this);
        imageViewdel4.setOnClickListener(this);
        imageViewdel5.setOnClickListener(this);
        initHeader();
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        // The first type starts selected, matching choosebt = 0.
        bt1.setImageResource(R.drawable.selected);
        choosebt=0;
        conform.setOnClickListener(this);
        // With addPosition at 1 this hides every slot except the first, which becomes the
        // clickable add slot.
        update();
    }
    private void initHeader()
    {
        TextView title=(TextView)findViewById(R.id.main_head_title);
        title.setText("报价");
        ImageView header_left=(ImageView)findViewById(R.id.head_title_left);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.select1:
                bt1.setImageResource(R.drawable.selected);
                bt2.setImageResource(R.drawable.selectno);
                choosebt=0;
                break;
            case R.id.select2:
                bt1.setImageResource(R.drawable.selectno);
                bt2.setImageResource(R.drawable.selected);
                choosebt=1;
                break;
            // All five add views open the same chooser; after update() only the view at
            // addPosition is clickable, so a new photo always lands in that slot.
            case R.id.iv_add1:
            case R.id.iv_add2:
            case R.id.iv_add3:
            case R.id.iv_add4:
            case R.id.iv_add5:
               showDialog();
                break;
            // Delete buttons map to 1-based slot numbers for setImageDelete().
            case R.id.iv_del1:
                setImageDelete(1);
                break;
            case R.id.iv_del2:
                setImageDelete(2);
                break;
            case R.id.iv_del3:
                setImageDelete(3);
                break;
            case R.id.iv_del4:
                setImageDelete(4);
                break;
            case R.id.iv_del5:
                setImageDelete(5);
                break;
            case R.id.conform:
                // With no logged-in user the login screen opens instead of submitting.
                if(GlobleCache.getInst().getUser()==null)
                {
                    toLogin();
                }else
                {
                    if(!priceedit.getText().toString().equals(""))
                    {
                        // The price must parse as a decimal and pass checkInput()'s range check
                        // before any upload starts; otherwise the not-money toast is shown,
                        // possibly after checkInput()'s own toast.
                        if(StringUtils.isBigDecimal(priceedit.getText().toString())&&checkInput())
                       {
                           uploadFile();
                       }else
                        {

                            Toast.makeText(getApplicationContext(),R.string.error_msg_not_money,Toast.LENGTH_SHORT).show();
                        }
                    }else
                    {
                        Toast.makeText(getApplicationContext(),R.string.error_not_complte,Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns true only for a value with 0 < value <= 9999999: "12.5" passes, while "0" and
     * "10000000" fail with a toast; a string that Float.valueOf cannot parse is logged and returns
     * false without a toast.
     */
    private boolean checkInput() {
        String number = priceedit.getText().toString();
        boolean valid = false;
        if (number == null || number.isEmpty()) {
            Toast.makeText(this, "价格不能小于1", Toast.LENGTH_SHORT).show();
        } else {
            try {
                float num = Float.valueOf(number);
                if (num <= 0 || num > 9999999) {
                    Toast.makeText(this, "价格不能小于1或大于7位", Toast.LENGTH_SHORT).show();
                } else {
                    valid = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CLog.d(TAG, e.getMessage());
            }
        }
        return valid;
    }
    /**
     * Posts the quote when a network is available and shows loadcontent as a busy overlay until
     * the response arrives. The callback hides the overlay in every branch: result "1" shows
     * success and closes the activity, any other result shows the server's error text, and a null
     * or non-JSON reply shows the connection error.
     */
    private void conformdata()
    {
        if(NetWorkUtil.isNetWork(this))
        {
            HttpClientUtil httpClientUtil=new HttpClientUtil();
            httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData() {
                @Override
                public void OnGetData(String data) {
                    if (data == null) {
                        loadcontent.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject obs = new JSONObject(data);
                            if (obs.getString("result").equalsIgnoreCase("1")) {
                                Toast.makeText(getApplicationContext(), "报价成功", Toast.LENGTH_SHORT).show();
                                loadcontent.setVisibility(View.GONE);
                                finish();
                            } else if (obs.getString("result").equalsIgnoreCase("-11")) {
                                loadcontent.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),obs.getString("error").toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                loadcontent.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),obs.getString("error").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadcontent.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("token", GlobleCache.getInst().getToken());
            datas.put("itemid", itemid+"");
            datas.put("price", priceedit.getText().toString());
            datas.put("note", contentedit.getText().toString());
            // typeid carries the 0/1 toggle choice made in onClick.
            datas.put("typeid",choosebt+"");
            // Set only when photos were uploaded in this submission, because uploadFile() resets
            // uploadIds to null before starting.
            if (uploadIds != null) {
                datas.put("images", uploadIds);
            }
            try
            {
                loadcontent.setVisibility(View.VISIBLE);
                httpClientUtil.postRequest("https://api.shop.example/app//postBuyPrice.php", datas);
            }catch (Exception e)
            {
                loadcontent.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.server_connect_error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }else
        {
            Toast.makeText(getApplicationContext(), R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
    }
    private void toLogin()
    {
        Toast.makeText(getApplicationContext(),getResources().getString(R.string.user_not_log),Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this,UserLoginActivity.class));
    }
    /**
     * Offers picking from the album (request 0) or taking a photo (request 11); onActivityResult
     * handles both results.
     */
    private void showDialog() {
        String[] fitems = new String[]{"选取", "拍照"};
        new AlertDialog.Builder(this)
                .setTitle("设置")
                .setItems(fitems,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(UserBaoJiaActivity.this, AddPicture.class);
                                        // Tells the picker how many photos still fit: with two
                                        // slots filled addPosition is 3, so it allows 6 - 3 = 3.
                                        intent.putExtra("canselect", 6 - addPosition);
                                        startActivityForResult(intent, 0);
                                        break;
                                    case 1:
                                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // 判断存储卡是否可用，存储照片文件
                                        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                                            // The capture goes to the next unused numbered file,
                                            // so onActivityResult can find it again from the same
                                            // path.
                                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    Uri.fromFile(getCameraFile()));
                                        }

                                        startActivityForResult(intentFromCapture, 11);
                                        break;
                                }
                            }

                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("debug", "resultCode:" + resultCode);
        // Request 0 with the picker's result code 20 carries the chosen paths in "photos". Each
        // path is decoded to a 200x200 preview in the slot at addPosition; photos arriving after
        // slot 5 is filled are skipped, and a failing decode skips that photo without advancing
        // the slot.
        if(requestCode==0 && resultCode==20) {
            ArrayList<String> photos = data.getStringArrayListExtra("photos");

            for (int i = 0; i < photos.size(); i++) {
                try {
                    if (addPosition <= 5) {
                        Bitmap bitmap = PhotoUtils.getPathBitmap(this, Uri.fromFile(new File(photos.get(i))), 200, 200);
                        getImgViewByPos(addPosition).setImageBitmap(bitmap);
                        selectphotos.add(photos.get(i));
                        addPosition++;
                        update();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == 11 && resultCode == -1) {
            if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                File tempFile = getCameraFile();
                startPhotoZoom(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
            }

        }else if (requestCode == 12) {
            if (data != null && data.getParcelableExtra("data") != null) {
                getImageToView(data);
                addPosition++;
            }
            update();
        }
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 320x320 and returned inline as a
     * bitmap ("return-data"), which onActivityResult reads under request 12.
     */
    public void startPhotoZoom(Uri uri) {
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
        startActivityForResult(intent, 12);
    }

    /**
     * Maps slot numbers 1 to 5 to their image views; any other number gives null, so callers must
     * stay within 1..5.
     */
    private ImageView getImgViewByPos(int position) {
        ImageView imageView = null;
        switch (position) {
            case 1:
                imageView = imageView1;
                break;
            case 2:
                imageView = imageView2;
                break;
            case 3:
                imageView = imageView3;
                break;
            case 4:
                imageView = imageView4;
                break;
            case 5:
                imageView = imageView5;
                break;
        }
        return imageView;
    }

    /**
     * Same 1-to-5 mapping for the delete buttons, also null outside that range.
     */
    private ImageView getImgViewDelByPos(int position) {
        ImageView imageView = null;
        switch (position) {
            case 1:
                imageView = imageViewdel1;
                break;
            case 2:
                imageView = imageViewdel2;
                break;
            case 3:
                imageView = imageViewdel3;
                break;
            case 4:
                imageView = imageViewdel4;
                break;
            case 5:
                imageView = imageViewdel5;
                break;
        }
        return imageView;
    }

    /**
     * 显示裁剪之后的图片并记录其路径
     *
     * @param data
     */
    private void getImageToView(Intent data) {
        // Encodes the cropped bitmap as PNG at quality 100 into memory and shows it in slot
        // addPosition, then writes those bytes to a file and records the path; the caller advances
        // addPosition afterwards, and a write error is only logged.
        Bundle extras = data.getExtras();
        if (extras != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap photo = extras.getParcelable("data");
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            Drawable drawable = new BitmapDrawable(photo);
            getImgViewByPos(addPosition).setImageDrawable(drawable);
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
     * Picks the first name "<n>baojiaImage.jpg" on external storage that is not already in
     * selectphotos: with 1baojiaImage.jpg chosen it returns 2baojiaImage.jpg, so a new capture
     * does not reuse the path of a photo still in the list.
     */
    private File getCameraFile() {
        int n = 1;
        while (selectphotos.contains(new File(Environment.getExternalStorageDirectory(), n + IMAGE_FILE_NAME).getAbsolutePath())) {
            n++;
        }
        return new File(Environment.getExternalStorageDirectory(), n + IMAGE_FILE_NAME);
    }

    /**
     * Removes the photo in a 1-based slot and shifts the later previews down one slot. Example:
     * with three photos (addPosition 4), deleting slot 2 removes index 1, drops addPosition to 3,
     * redraws slot 2 from the former third photo, and resets slot 3 to the add icon, which
     * update() then makes the clickable add slot.
     */
    public void setImageDelete(int position) {
        selectphotos.remove(position - 1);
        addPosition--;
        // Slots from position to addPosition - 1 now hold the photos that followed the removed
        // one, so each is decoded again from its file.
        for (int i = position; i < addPosition; i++) {
            File imgFile = new File(selectphotos.get(i - 1));
            Bitmap myBitmap = decodeSampled(imgFile.getAbsolutePath(), 200);
            getImgViewByPos(i).setImageBitmap(myBitmap);
        }
        getImgViewByPos(addPosition).setImageResource(R.drawable.quote_price_icn);
        update();
    }

    /**
     * Decodes only the bounds first, then doubles the sample size while both halved dimensions
     * still reach reqSize. Example: a 1000x800 image with reqSize 200 goes from 1 to 2 (500x400)
     * to 4 (250x200) and stops because 125 < 200, so it loads at 250x200.
     */
    private Bitmap decodeSampled(String path, int reqSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= reqSize && opts.outHeight / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Filled slots 1..addPosition-1 show their picture and delete button but ignore clicks, and
     * every later slot is hidden before the add slot is shown again.
     */
    public void update() {
        for (int i = 1; i < addPosition; i++) {
            getImgViewDelByPos(i).setVisibility(View.VISIBLE);
            getImgViewByPos(i).setVisibility(View.VISIBLE);
            getImgViewByPos(i).setClickable(false);
        }
        for (int i = addPosition; i < 6; i++) {
            getImgViewDelByPos(i).setVisibility(View.GONE);
            getImgViewByPos(i).setVisibility(View.GONE);
        }
        // 五张图都已选满时没有添加位
        if (addPosition <= 5) {
            getImgViewByPos(addPosition).setVisibility(View.VISIBLE);
            getImgViewByPos(addPosition).setClickable(true);
        }
    }
    /**
     * Copies selectphotos into uploadList and clears uploadIds so a resubmission starts fresh.
     * With no photos the form is posted at once; otherwise a loading dialog is shown and the
     * upload chain starts at index 0.
     */
    private void uploadFile() {
        uploadIds = null;
        uploadList = new ArrayList<>();
        for (int i = 0; i < selectphotos.size(); i++) {
            uploadList.add(selectphotos.get(i));
        }
        if (uploadList.size() <= 0) {
            //无图
            conformdata();
        } else {
            loadingDialog = new Mdialog(this, R.style.mFullHeightDialog);
            loadingDialog.getMtv().setText("图片上传中...");
            loadingDialog.show();
            upload(0);
        }
    }
    /**
     * Compresses the photo at index order and uploads it with from=price. Each success appends the
     * returned pid and starts the next index, so uploads run strictly one after another and the
     * form is posted only after the last one. A result other than 1, or a transport failure,
     * closes the dialog and shows the error, ending the chain.
     */
    private void upload(final int order) {
        byte[] fileByte = ImageCompress.getInstance().compressImageToByte(uploadList.get(order), 400, 800, ImageCompress.Quality.high.getValue());
        FileTypedByte fileTypedByte = new FileTypedByte(fileByte, uploadList.get(order));
        Map<String, String> data = new HashMap<>();
        data.put("from", "price");
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.shop.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();
        UploadBaojiaImageService service = restAdapter.create(UploadBaojiaImageService.class);
        service.uploadFile(fileTypedByte, data, new Callback<UploadDo>() {
            @Override
            public void success(UploadDo uploadDo, Response response) {
                if (uploadDo.result == 1) {
                    // The first id starts the list and later ones are appended after a comma, e.g.
                    // "12" then "12,15".
                    if (order == 0) {
                        uploadIds = uploadDo.data.pid + "";
                    } else {
                        uploadIds = uploadIds + "," + uploadDo.data.pid;
                    }
                    if (order < uploadList.size() - 1) {
                        upload(order + 1);
                    } else {
                        loadingDialog.dismiss();
                        conformdata();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(UserBaoJiaActivity.this,uploadDo.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loadingDialog.dismiss();
                Toast.makeText(UserBaoJiaActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
