/*
 * Shows image-search results for one picture and lets the user swap that picture. onCreate takes
 * the File from the "file" extra, adds a SearchResultFragment for it and paints a downsampled copy
 * behind the top bar. The re-upload button opens a chooser that starts either the AddPicture
 * picker (request 10) or the system camera (request 11, saving to uploadImg.png on external
 * storage). onActivityResult hands the new file to upload, which redraws the header, rewrites the
 * file as a smaller PNG and then calls the fragment's doSearch.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaigouPublish;
import com.ixmenia.kuaibu.fragments.SearchResultFragment;

import in.srain.cube.util.CLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SearchResultActivity extends Activity implements View.OnClickListener {

    private static final String TAG = SearchResultActivity.class.getSimpleName();

    SearchResultFragment fragment;
    RelativeLayout reupload_top_lay;
    private View reUploadBtn;
    /**
     * Chunk size, 32768 bytes, shared by copyFile's read buffer and getSmallBitmap's buffered
     * output.
     */
    public final int DEFAULT_BUFFER_SIZE = 1024 * 32;
    /**
     * Dialog entries; position 0 opens the photo picker and position 1 the camera, matching the
     * cases in showDialog.
     */
    private String[] fitems = new String[]{"选取", "拍照"};
    /**
     * Read once when the activity object is built, so later mounting or unmounting of storage is
     * not seen by the camera checks.
     */
    private String state = Environment.getExternalStorageState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        reUploadBtn = findViewById(R.id.reupload_btn);
        reUploadBtn.setOnClickListener(this);
        findViewById(R.id.reupload_back).setOnClickListener(this);
        findViewById(R.id.result_not_found).setOnClickListener(this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The intent must carry a Bundle with a File under "file", as start builds it; without any
        // extras getExtras() returns null.
        File file = (File) getIntent().getExtras().getSerializable("file");
        // Kept in a field so onActivityResult and upload can run doSearch on a new file in the
        // same fragment.
        fragment = SearchResultFragment.newInstance(file);
        ft.add(R.id.result_lay, fragment);
        ft.commit();
        reupload_top_lay = (RelativeLayout) findViewById(R.id.reupload_top_lay);
        setBitmap(file);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reupload_btn:
                showDialog();
                break;
            case R.id.reupload_back:
                finish();
                break;
            case R.id.result_not_found:
                // Starts CaigouPublish with a bare intent; this activity is not finished, so it
                // stays on the back stack.
                startActivity(new Intent(this, CaigouPublish.class));
                break;
        }
    }

    //上传照片
    private final String IMAGE_FILE_NAME = "uploadImg.png";//拍照保存的文件名
    private final int PIC_REQUEST_CODE = 10;//请求码
    private final int CAMERA_REQUEST_CODE = 11;//请求码

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is checked only in the camera branch; the picker branch relies solely on a
        // non-empty "photos" list in data.
        switch (requestCode) {
            // 如果是直接从相册获取
            case PIC_REQUEST_CODE:
                ArrayList<String> imgs = data != null ? data.getStringArrayListExtra("photos") : null;
                if (imgs != null && !imgs.isEmpty()) {
                    File file = new File(imgs.get(0));
                    // The gallery original is left untouched; a cache copy is shrunk and searched.
                    File copy = new File(getCacheDir(), file.getName());
                    try {
                        // The cache copy takes the original's file name and overwrites any earlier
                        // copy of that name; upload then shrinks the copy in place.
                        copyFile(file, copy);
                        upload(copy);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If copying fails, the original is shown and searched at full size, never
                        // shrunk.
                        setBitmap(file);
                        fragment.doSearch(file);
                    }
                }
                break;
            // 如果是调用相机拍照时
            case CAMERA_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Uses the state captured at construction; the photo is read from the same
                    // path that showDialog passed as EXTRA_OUTPUT.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                        upload(file);
                    } else {
                        // Shows a long toast, and nothing is searched.
                        Toast.makeText(this, "\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Order matters: setBitmap draws the header from the file as it is, getSmallBitmap then
     * replaces the file with its smaller PNG, and doSearch runs last so it sees the shrunk file.
     * An IOException from shrinking is printed, and the search still runs on whatever the file
     * holds.
     */
    private void upload(File fileImg) {
        try {
            setBitmap(fileImg);
            getSmallBitmap(fileImg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        fragment.doSearch(fileImg);
    }

    /**
     * Streams src into dst in 32 KB chunks, truncating dst if it exists. Nested finally blocks
     * close the output and then the input even when a read or write throws, and the exception is
     * passed on.
     */
    private void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("设置")
                .setItems(fitems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 从相册获取照片
                                Intent photoPickerIntent = new Intent(SearchResultActivity.this, AddPicture.class);
                                photoPickerIntent.putExtra("canselect", 1);
                                startActivityForResult(photoPickerIntent, PIC_REQUEST_CODE);
                                break;
                            case 1:
                                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 判断存储卡是否可以用，可用进行存储
                                if (state.equals(Environment.MEDIA_MOUNTED)) {
                                    intentFromCapture.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(Environment
                                                    .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                                }
                                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                                break;
                        }
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }


    /**
     * Launch helper; the File goes in as a Serializable under "file", the key onCreate reads back.
     */
    public static void start(Context context, File file) {
        Intent starter = new Intent(context, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", file);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    /**
     * Decodes the image at reduced size and sets it as the top bar's background. Any exception is
     * logged and swallowed, and a null decode leaves the previous background in place.
     */
    public void setBitmap(File file) {
        try {
            String filePath = file.getPath();
            // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // returns no bitmap.
            BitmapFactory.decodeFile(filePath, options);
            // 调用上面定义的方法计算inSampleSize值
            options.inSampleSize = calculateInSampleSize(options, 320, 320);
            // 使用获取到的inSampleSize值再次解析图片
            options.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeFile(filePath, options);
            if (bm != null) {
                Drawable drawable = new BitmapDrawable(bm);
                reupload_top_lay.setBackground(drawable);
            }
        } catch (Exception e) {
            CLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Replaces the file in place with a downsampled PNG. The PNG goes to a sibling ".tmp" file
     * first and is renamed over the original only if compress reports success, so a failed write
     * leaves the original bytes. If decoding yields null, nothing is written; opening the temp
     * file can throw IOException to the caller.
     */
    public void getSmallBitmap(File file) throws IOException {
        String filePath = file.getPath();
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, 320, 320);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        if (bm != null) {
            File tmpFile = new File(file.getAbsolutePath() + ".tmp");
            OutputStream os = new BufferedOutputStream(new FileOutputStream(
                    tmpFile), DEFAULT_BUFFER_SIZE);
            boolean isSuccess = false;
            try {
                // PNG is lossless, so compress ignores the quality of 50; the size saving comes
                // from inSampleSize alone.
                isSuccess = bm.compress(Bitmap.CompressFormat.PNG, 50, os);
            } finally {
                try {
                    os.close();
                    // A failed rename counts as failure, so the temp file is deleted below instead
                    // of lingering.
                    if (isSuccess && !tmpFile.renameTo(file)) {
                        isSuccess = false;
                    }
                    if (!isSuccess) {
                        tmpFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // Frees the pixel memory at once, since the bitmap is used only for this write.
            bm.recycle();
        }
    }

    // 计算inSampleSize，用于压缩图片
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的宽度
        int width = options.outWidth;
        int height = options.outHeight;
        // Returns the larger of the rounded width and height ratios, or 1 when the image already
        // fits. Example: 1280x960 against 320x320 gives ratios 4 and 3, so 4 and a 320x240 decode;
        // 500x300 gives round(1.5625)=2 and round(0.9375)=1, so 2.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            int widthRatio = Math.round((float) width / (float) reqWidth);
            int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
}
