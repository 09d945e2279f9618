/*
 * Hot title tags are loaded asynchronously through Retrofit into tags, the list behind the grid's
 * ArrayAdapter. Tapping a tag and confirming typed text both go through backWithTag, which sets
 * result 60 and finishes. The back arrow finishes without a result, so the caller gets
 * RESULT_CANCELED. inputType only changes the header text.
 */
package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.HotTagDo;
import com.ixmenia.kuaibu.network.service.GetTitleTagService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Title picker of the publish forms: a typed name or one of the hot title tags of getTitleTag.php.
 * The chosen title goes back with result code 60 in the String extra "tag". The String extra
 * "inputType" ("caigou" or "supply") names what is being published.
 */
public class InputTitleName extends Activity implements View.OnClickListener {

	private EditText titleEdit;
	private GridView tagGrid;
	/**
	 * The same list object backs tagAdapter, so the callback changes it and then calls
	 * notifyDataSetChanged.
	 */
	private List<String> tags = new ArrayList<String>();
	private ArrayAdapter<String> tagAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_activity_input_title);
		String inputType = getIntent().getStringExtra("inputType");
		TextView title = (TextView) findViewById(R.id.main_head_title);
		// "caigou".equals(...) also copes with a missing extra; any other value or null shows the
		// product heading.
		title.setText("caigou".equals(inputType) ? "采购名称" : "产品名称");
		findViewById(R.id.head_title_left).setOnClickListener(this);
		TextView confirm = (TextView) findViewById(R.id.head_title_right);
		confirm.setText("确定");
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(this);

		titleEdit = (EditText) findViewById(R.id.trade_input_title_edit);
		tagGrid = (GridView) findViewById(R.id.trade_input_title_tags);
		tagAdapter = new ArrayAdapter<String>(this, R.layout.trade_item_title_tag, tags);
		tagGrid.setAdapter(tagAdapter);
		tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				backWithTag(tags.get(position));
			}
		});
		requestTags();
	}

	private void requestTags() {
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint("http://www.shop.example/app/").setConverter(GsonUtils.createConverGson()).build();
		GetTitleTagService service = restAdapter.create(GetTitleTagService.class);
		service.getTitleTag(new Callback<HotTagDo>() {
			@Override
			public void success(HotTagDo hotTagDo, Response response) {
				// result 1 replaces the tags; a null data or taglist leaves the grid empty, and
				// any other result shows the server's error text.
				if (hotTagDo.result == 1) {
					tags.clear();
					if (hotTagDo.data != null && hotTagDo.data.taglist != null) {
						tags.addAll(hotTagDo.data.taglist);
					}
					tagAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(InputTitleName.this, hotTagDo.error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Any Retrofit failure shows a generic network message; tags stay as they were and
				// typed input still works.
				Toast.makeText(InputTitleName.this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void backWithTag(String tag) {
		Intent intent = new Intent();
		intent.putExtra("tag", tag);
		setResult(60, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_title_left) {
			finish();
		} else if (v.getId() == R.id.head_title_right) {
			String name = titleEdit.getText().toString().trim();
			// The text is trimmed, so a name of only spaces is rejected too.
			if (name.equals("")) {
				Toast.makeText(this, "请填写名称", Toast.LENGTH_SHORT).show();
				return;
			}
			backWithTag(name);
		}
	}
}
