/*
 * Loads the shop category list into a ListView. onCreate sets the title and back button, attaches
 * an empty adapter and then asks a Retrofit service for the categories. When the reply arrives,
 * the adapter gets the data and redraws, or the reply's error text is shown as a toast.
 */
package com.ixmenia.kuaibu.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.CategoryDo;
import com.ixmenia.kuaibu.network.service.CategaryService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.CategaryListAdapter;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategaryActivity extends BaseActivity {
	private ListView mLvCategary;
	private CategaryListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categary);
		((TextView) findViewById(R.id.main_head_title)).setText("店铺分类");
		findViewById(R.id.head_title_left).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						CategaryActivity.this.finish();
					}
				});

		mLvCategary = (ListView) findViewById(R.id.lv_categary);
		// The adapter starts empty and is attached before the request, so the callback only has to
		// fill it and notify.
		mAdapter = new CategaryListAdapter(CategaryActivity.this);
		mLvCategary.setAdapter(mAdapter);

		getCategary();
	}

	private void getCategary() {
		// A new RestAdapter with the shared Gson converter is built on every call, so each fetch
		// sends a fresh request.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("http://www.fabric-mall.example/app/")
				.setConverter(GsonUtils.createConverGson()).build();
		CategaryService service = restAdapter.create(CategaryService.class);
		service.getCategary(new Callback<CategoryDo>() {

			public void success(CategoryDo categoryDo, Response arg1) {
				// Only a result code of 1 counts as success; any other value shows the server's
				// error field instead of touching the list.
				if (categoryDo.result == 1) {
					mAdapter.setData(categoryDo.data);
					mAdapter.notifyDataSetChanged();
				} else {
					showShortToast(categoryDo.error);
				}
			}

			// A network or conversion failure shows the error's message, and the list keeps
			// whatever it held before.
			public void failure(RetrofitError retrofitError) {
				showShortToast(retrofitError.getMessage());
			}
		});
	}
}
