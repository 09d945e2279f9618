package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaiGouActivity;
import com.ixmenia.kuaibu.models.Category;
import com.ixmenia.kuaibu.models.CategoryDo;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.network.service.CategaryService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 类目选择: categories on the left, the picked category's subcategories on the right. Extra "job"
 * says what a picked subcategory does: JOB_CAI_GOU and JOB_PRODUCTS open the purchase or product
 * list filtered by it (their screens finished themselves when opening this one); every other job
 * (1 publish forms and shop info, 2 search filters, 0x100001 TuanGouActivity) returns it to the
 * caller as result 100 with "leimu" = ArrayList<SubcateDo>.
 */
public class LeiMuActivity extends BaseActivity {
	/** CaiGouActivity: opens the purchase list of the picked category, with extra "typeid". */
	private static final int JOB_CAI_GOU = 0x100002;
	/** ProductsActivity: opens the product list of the picked category. */
	private static final int JOB_PRODUCTS = 0x100003;

	private int job;
	private int typeid;
	private List<Category> categories = new ArrayList<Category>();
	private List<SubcateDo> subcates = new ArrayList<SubcateDo>();
	private ArrayAdapter<String> mCategoryAdapter;
	private ArrayAdapter<String> mSubcateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_leimu);
		finish(R.id.head_title_left);
		job = getIntent().getIntExtra("job", 1);
		typeid = getIntent().getIntExtra("typeid", 0);

		ListView categoryList = (ListView) findViewById(R.id.search_lv_category);
		mCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		categoryList.setAdapter(mCategoryAdapter);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showSubcates(categories.get(position));
			}
		});

		ListView subcateList = (ListView) findViewById(R.id.search_lv_subcategory);
		mSubcateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		subcateList.setAdapter(mSubcateAdapter);
		subcateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(subcates.get(position));
			}
		});

		getCategary();
	}

	private void getCategary() {
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint("http://www.fabric-mall.example/app/")
				.setConverter(GsonUtils.createConverGson()).build();
		CategaryService service = restAdapter.create(CategaryService.class);
		service.getCategary(new Callback<CategoryDo>() {

			public void success(CategoryDo categoryDo, Response arg1) {
				if (categoryDo.result == 1) {
					categories = categoryDo.data;
					mCategoryAdapter.clear();
					for (Category category : categories) {
						mCategoryAdapter.add(category.catname);
					}
					if (categories.size() > 0) {
						showSubcates(categories.get(0));
					}
				} else {
					showShortToast(categoryDo.error);
				}
			}

			public void failure(RetrofitError retrofitError) {
				showShortToast(retrofitError.getMessage());
			}
		});
	}

	private void showSubcates(Category category) {
		subcates = category.subcate;
		mSubcateAdapter.clear();
		for (SubcateDo subcate : subcates) {
			mSubcateAdapter.add(subcate.catname);
		}
	}

	private void pick(SubcateDo subcate) {
		if (job == JOB_CAI_GOU) {
			CaiGouActivity.startActivity(this, "" + subcate.catid, typeid);
		} else if (job == JOB_PRODUCTS) {
			ProductsActivity.startActivity(this, "" + subcate.catid);
		} else {
			ArrayList<SubcateDo> leimu = new ArrayList<SubcateDo>();
			leimu.add(subcate);
			Intent intent = new Intent();
			intent.putExtra("leimu", leimu);
			setResult(100, intent);
		}
		finish();
	}
}
