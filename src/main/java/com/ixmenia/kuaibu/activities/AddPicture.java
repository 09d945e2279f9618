/*
 * Scans external storage for image files, shows them in a grid and lets the user tick up to a
 * limit of them or shoot a new photo. The selection lives in selectedPhotos: the grid click
 * listener and the camera result add to it, and the adapter's check marks, the counter text and
 * confirm() read it. allPhotos holds paths in grid order and the adapter reads it by position, so
 * any change to either list must be followed by notifyDataSetChanged(). The camera target file is
 * saved in the instance state so the camera result can still find it if the activity is recreated.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片：列出存储卡上的图片（根目录、DCIM、Pictures），最多选 "canselect" 张，也可拍照。
 * 完成时以 resultCode 20 返回，所选图片的文件路径放在 ArrayList&lt;String&gt; "photos" 中。
 */
public class AddPicture extends Activity {

    /**
     * 发布/编辑页面判断 resultCode == 20；其余调用者只判断非 RESULT_CANCELED 或不判断。
     */
    public static final int RESULT_PHOTOS = 20;

    /**
     * Tells the camera result apart from other results in onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 1;

    /**
     * Upper bound on selectedPhotos.size(), taken from the extra "canselect"; it is 1 when the
     * extra is absent.
     */
    private int canSelect;
    private List<String> allPhotos;
    /**
     * Paths in the order they were ticked; this same list is put in the result extra.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<String>();
    private PictureAdapter adapter;
    private TextView confirmText;
    /**
     * Where the camera app is told to write; null until a photo is requested.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_picture);
        canSelect = getIntent().getIntExtra("canselect", 1);
        // Restores the pending camera target after recreation, so onActivityResult can check the
        // file the camera wrote.
        String cameraPath = savedInstanceState == null ? null : savedInstanceState.getString("camera_file");
        if (cameraPath != null) {
            cameraFile = new File(cameraPath);
        }

        TextView headerTitle = (TextView) findViewById(R.id.main_head_title);
        headerTitle.setText("选择图片");
        findViewById(R.id.head_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmText = (TextView) findViewById(R.id.add_picture_confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(R.id.add_picture_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        // Scanned once, on the UI thread, before the adapter is created so getCount sees the full
        // list.
        allPhotos = listPhotos();
        adapter = new PictureAdapter();
        GridView gridView = (GridView) findViewById(R.id.add_picture_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = allPhotos.get(position);
                // Toggle: a tap on a ticked photo unticks it; an unticked one is added only while
                // below the limit, e.g. with canSelect 3 and three ticked, a fourth tap only shows
                // the toast.
                if (selectedPhotos.contains(path)) {
                    selectedPhotos.remove(path);
                } else if (selectedPhotos.size() >= canSelect) {
                    Toast.makeText(AddPicture.this, "最多只能选择" + canSelect + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    selectedPhotos.add(path);
                }
                adapter.notifyDataSetChanged();
                updateConfirmText();
            }
        });
        // Shows the initial counter, e.g. "完成(0/1)" with the default limit.
        updateConfirmText();
    }

    /**
     * 存储卡根目录（各页面拍照保存的位置）下的图片，以及 DCIM、Pictures 目录中的图片，新的在前。
     */
    private List<String> listPhotos() {
        // The root is scanned only one level deep, while DCIM and Pictures are walked into
        // subfolders, skipping folders whose names start with ".".
        List<File> files = new ArrayList<File>();
        collectImages(Environment.getExternalStorageDirectory(), false, files);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), true, files);
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), true, files);
        // Newest lastModified first; Collections.sort is stable, so files with equal times keep
        // their scan order.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                // Comparing the two longs avoids casting their difference to int, which could give
                // the wrong sign.
                return l > r ? -1 : (l == r ? 0 : 1);
            }
        });
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private void collectImages(File dir, boolean recursive, List<File> out) {
        // listFiles() returns null for a missing or unreadable folder, which then adds nothing.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursive && !child.getName().startsWith(".")) {
                    collectImages(child, true, out);
                }
            } else {
                // Lower-cased so ".JPG" or ".Png" also match; only jpg, jpeg and png count.
                String name = child.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    out.add(child);
                }
            }
        }
    }

    private void takePicture() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates Pictures if it is missing so the camera app has a folder to write into; the
        // result is not checked.
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the full image goes to cameraFile, so the returned Intent is not read,
        // and onActivityResult checks that the file exists instead.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK && cameraFile.exists()) {
            String path = cameraFile.getAbsolutePath();
            // Removing first keeps the path in the list only once, then puts it at the top of the
            // grid.
            allPhotos.remove(path);
            allPhotos.add(0, path);
            // Selected automatically only if there is room; otherwise the photo appears unticked.
            if (selectedPhotos.size() < canSelect) {
                selectedPhotos.add(path);
            }
            adapter.notifyDataSetChanged();
            updateConfirmText();
        }
    }

    private void updateConfirmText() {
        confirmText.setText("完成(" + selectedPhotos.size() + "/" + canSelect + ")");
    }

    private void confirm() {
        // An empty selection cannot be confirmed; leaving through the back arrow returns no
        // result.
        if (selectedPhotos.isEmpty()) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("photos", selectedPhotos);
        setResult(RESULT_PHOTOS, data);
        finish();
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return allPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AddPicture.this).inflate(R.layout.item_add_picture, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_add_picture);
                holder.check = (ImageView) convertView.findViewById(R.id.iv_add_picture_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = allPhotos.get(position);
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), holder.image,
                    ImageLoaderOptions.defaultImageOption());
            // Both states are set on every call because rows are recycled and may still show a
            // check mark from another photo.
            holder.check.setVisibility(selectedPhotos.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView image;
        ImageView check;
    }
}
