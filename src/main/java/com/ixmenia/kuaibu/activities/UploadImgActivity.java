/*
 * Both buttons start activities for a result, and onActivityResult sends the returned file through
 * upload, which shrinks it before launching the search. The camera output and the cached copy
 * share the name uploadImg.png, the first in the external storage root and the second in the cache
 * directory. Shrinking reads the image bounds first, samples the image down towards 320 pixels and
 * writes through a temporary file, so the target is replaced only after a write and rename
 * succeed.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Gets a photo either from AddPicture or from the camera, shrinks it in place (a picked photo is
 * first copied to the cache directory), and then opens SearchResultActivity with that file.
 */
public class UploadImgActivity extends Activity implements View.OnClickListener {
    private View uploadPicBtn;
    private View uploadCamBtn;

    /**
     * A 32 KB buffer used both by copyFile and by the buffered output stream in getSmallBitmap.
     */
    public final int DEFAULT_BUFFER_SIZE = 1024 * 32;

    private String[] fitems = new String[]{"选取", "拍照"};

    /**
     * Read once when the activity object is created, so the camera launch and the result check
     * both see the mount state from that moment.
     */
    private String state = Environment.getExternalStorageState();

    /**
     * The same name is used for the camera output in external storage and for the picked photo's
     * copy in the cache directory.
     */
    private final String IMAGE_FILE_NAME = "uploadImg.png";

    private final int PIC_REQUEST_CODE = 10;
    private final int CAMERA_REQUEST_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_pic);

        ImageView image = (ImageView) findViewById(R.id.upload_prompt);
        image.setImageResource(R.drawable.search_bu_bg);

        uploadPicBtn = findViewById(R.id.upload_pic_btn);
        uploadPicBtn.setOnClickListener(this);

        uploadCamBtn = findViewById(R.id.upload_camera_btn);
        uploadCamBtn.setOnClickListener(this);
        findViewById(R.id.upload_back).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PIC_REQUEST_CODE:
                // Only the first path in the "photos" list is used; a missing intent or an empty
                // list does nothing.
                if (data != null) {
                    ArrayList<String> imgs = data
                            .getStringArrayListExtra("photos");
                    if (imgs != null && !imgs.isEmpty()) {
                        File file = new File(imgs.get(0));
                        // The copy is shrunk in place of the picked original, so the original file
                        // is not overwritten.
                        File copy = new File(getCacheDir(), IMAGE_FILE_NAME);
                        try {
                            copyFile(file, copy);
                            upload(copy);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If copying fails, the search starts with the original picked file,
                            // unshrunk.
                            SearchResultActivity.start(UploadImgActivity.this, file);
                        }
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:
                // The camera wrote to the EXTRA_OUTPUT path set in onClick, so the same path is
                // rebuilt here.
                if (resultCode == RESULT_OK) {
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                IMAGE_FILE_NAME);
                        upload(file);
                    } else {
                        Toast.makeText(UploadImgActivity.this, "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void upload(File fileImg) {
        if (fileImg != null) {
            try {
                // A failure while shrinking is only logged, and the search still starts with the
                // file as it is.
                getSmallBitmap(fileImg);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SearchResultActivity.start(UploadImgActivity.this, fileImg);
        }
    }

    private void copyFile(File src, File dst) throws IOException {
        // Nested finally blocks close the output and then the input stream, each even when reading
        // or writing throws.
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

    private void getSmallBitmap(File file) throws IOException {
        String filePath = file.getPath();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The target is 320 by 320, and the second decode loads a bitmap reduced by that sample
        // factor.
        options.inSampleSize = calculateInSampleSize(options, 320, 320);
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        // If the decode returns null, the file is left unchanged.
        if (bm != null) {
            // Output goes to a sibling .tmp file. It replaces the original only if both the
            // compress and the rename succeed; otherwise the temporary file is deleted.
            File tmpFile = new File(file.getAbsolutePath() + ".tmp");
            OutputStream os = new BufferedOutputStream(new FileOutputStream(
                    tmpFile), DEFAULT_BUFFER_SIZE);
            boolean isSuccess = false;
            try {
                isSuccess = bm.compress(Bitmap.CompressFormat.PNG, 50, os);
            } finally {
                try {
                    os.close();
                    if (isSuccess) {
                        isSuccess = tmpFile.renameTo(file);
                    }
                    if (!isSuccess) {
                        tmpFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Frees the bitmap's pixels once the file has been written.
            bm.recycle();
        }
    }

    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // A result of 1 keeps full size. Android's decoder uses powers of two, rounding other
        // values down, so 3 acts as 2.
        int inSampleSize = 1;
        // For example, for 960 high by 1280 wide the ratios are 3 and 4, and the larger value, 4,
        // is returned; images within 320 in both directions keep 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中较大的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_back:
                finish();
                break;
            case R.id.upload_camera_btn:
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    // An output file is requested only when storage is mounted. Otherwise the
                    // result handler shows the no-storage toast instead of uploading.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(),
                                    IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture,
                        CAMERA_REQUEST_CODE);
                break;
            case R.id.upload_pic_btn:
                Intent intent = new Intent(UploadImgActivity.this, AddPicture.class);
                // Tells AddPicture that photos may be selected, and starts it with
                // PIC_REQUEST_CODE.
                intent.putExtra("canselect", 1);
                startActivityForResult(intent, PIC_REQUEST_CODE);
                break;
        }
    }

    /**
     * Static helper that starts this activity with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, UploadImgActivity.class);
        context.startActivity(starter);
    }
}
