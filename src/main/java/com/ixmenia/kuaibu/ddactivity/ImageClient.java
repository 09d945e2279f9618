/*
 * Loads one network image off the main thread and shows it on an ImageView as its image or its
 * background. The three- and four-argument constructors store the view, URL and mode. execute
 * starts a CacheTask, which fetches and decodes the bitmap in the background and retries after
 * failures. Back on the main thread it recompresses the bitmap as a low-quality JPEG and sets it
 * on the view.
 */
package com.ixmenia.kuaibu.ddactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageClient {

	Context context;
	String urlPath; // 设置网络图片路径
	ImageView srcView; // 设置imageView组件
	/**
	 * Display mode read in onPostExecute: SRC (the default 0) sets the image, and any other value
	 * sets the background.
	 */
	int TYPE = 0;
	public final static int SRC = 0;

	public final static int BANCKGROUND = 1;

	public ImageClient(Context context) {
		this.context = context;
	}

	public ImageClient(Context context, int tag) {
		this.context = context;
	}

	public ImageClient(Context context, ImageView view, String src) {
		this.context = context;
		srcView = view;
		urlPath = src;
	}

	public ImageClient(Context context, ImageView view, String src, int type) {
		this.context = context;
		srcView = view;
		urlPath = src;
		TYPE = type;
	}

	public void execute() {
		// Only the constructors that take a view and a URL set both fields, so a client built with
		// the one- or two-argument constructor does nothing here.
		if (srcView == null || urlPath == null) {

		} else {
			CacheTask task = new CacheTask(srcView, urlPath);
			task.execute();
		}

	}

	/**
	 * 异步网络图片请求操作，失败时每隔两秒重试
	 * An address that can't be read or that the server doesn't have is not retried.
	 */
	private class CacheTask extends AsyncTask<Void, Integer, Integer> {

		Bitmap bitmap = null;
		String url = null;
		ImageView view = null;

		public CacheTask(ImageView view, String src) {
			url = src;
			this.view = view;
		}

		protected Integer doInBackground(Void... params) {
			boolean RUN = true;
			// Each pass sleeps two seconds before trying, so even the first load starts after that
			// delay. An interrupt during the sleep leaves RUN true, and the loop tries again.
			while (RUN) {
				try {
					Thread.sleep(2000);

					RUN = loadNet(url);

				} catch (InterruptedException e) {

				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {

			// bitmap stays null when decoding finds no image; loadNet then returned false without
			// a retry, and the view is left unchanged.
			if (bitmap != null && view != null && url != null) {
				if (TYPE == SRC) {
					view.setImageDrawable(toDrawalbe(bitmap));
				} else {
					view.setBackgroundDrawable(toDrawalbe(bitmap));
				}
			}

			super.onPostExecute(result);
		}

		// 返回true表示加载失败，需要重试
		private boolean loadNet(String path) {
			boolean _b = false;
			HttpURLConnection conn = null;
			InputStream is = null;

			try {
				URL filURL = new URL(path);
				conn = (HttpURLConnection) filURL
						.openConnection();
				// Waits up to six seconds for the connection. A timeout throws an exception that
				// falls to the general catch below, which asks for a retry.
				conn.setConnectTimeout(6000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException | FileNotFoundException e) {
				// A missing or malformed address, or one the server doesn't have, fails the same
				// way on every try, so it is not retried.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				_b = true;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return _b;
		}

		private Drawable toDrawalbe(Bitmap bit) {

			Bitmap bitmap = bit;

			// 压缩图片
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			int options = 20;
			// Because of integer division the loop runs while the data is at least 31 KB. Quality
			// goes 20, 10, 0 and stops after 0; for example, a 45 KB first result is redone at 20,
			// then at 10 if it is still too big.
			while (baos.toByteArray().length / 1024 > 30 && options >= 0) { // 循环判断如果压缩后图片是否大于30kb,大于继续压缩

				baos.reset();// 重置baos即清空baos
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}
			// 把压缩后的数据baos存放到ByteArrayInputStream中

			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());

			// 把ByteArrayInputStream数据生成图片
			bitmap = BitmapFactory.decodeStream(isBm, null, null);
			Drawable drawable = new BitmapDrawable(bitmap);
			System.gc();
			return drawable;

		}
	}
}
