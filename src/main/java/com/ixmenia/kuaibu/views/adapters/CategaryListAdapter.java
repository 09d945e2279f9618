/*
 * Shows top-level categories as rows with a banner image and a name, and expands at most one row
 * to show a grid of its subcategories. indexOfsecond records the open row (-1 for none); tapping a
 * row opens it, or closes it if it was already open, and redraws. getView shows the grid only on
 * that row, reusing one grid adapter whose data is swapped to that row's subcategories. Tapping a
 * subcategory puts it in the result intent and finishes the hosting activity.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.Category;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.views.LocalGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description  分类适配器
 */
public class CategaryListAdapter extends BaseAdapter {

    private List<Category> data;
    /**
     * Holds exactly one subcategory after a pick: it is cleared first and then given the tapped
     * item before being sent as the "leimu" extra.
     */
    private ArrayList<SubcateDo> selectItem;
    private Activity context;
    /**
     * Position of the expanded row; -1 means no row is expanded.
     */
    private int indexOfsecond;
    /**
     * A single grid adapter is enough because at most one grid is visible at a time.
     */
    private GridViewAdater mGvAdapter;
    /**
     * Stored from parent on each getView so ItemClickListener can scroll the list; the cast
     * requires the adapter to be attached to a ListView.
     */
    private ListView mLvCategary;
    private DisplayImageOptions option;


    public CategaryListAdapter(Activity context) {
        super();
        this.data = new ArrayList<Category>();
        this.selectItem = new ArrayList<SubcateDo>();
        this.context = context;
        this.indexOfsecond = -1;
        this.option = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.wodedianpu_backg)
                .showImageOnFail(R.drawable.wodedianpu_backg).showImageForEmptyUri(R.drawable.wodedianpu_backg).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * Swaps the reference without notifying, so the caller must refresh the list.
     */
    public void setData(List<Category> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Category.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLvCategary = (ListView) parent;
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_categary_list, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_categary_pic);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_categary_name);
            holder.gridView = (LocalGridView) convertView.findViewById(R.id.gv_categary_second);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows may still show a grid from an earlier position, so the grid is hidden on
        // every row except the open one.
        if (indexOfsecond != position) {
            holder.gridView.setVisibility(View.GONE);
        } else {
            holder.gridView.setVisibility(View.VISIBLE);
            if (mGvAdapter == null) {
                mGvAdapter = new GridViewAdater(data.get(position).subcate);
                holder.gridView.setAdapter(mGvAdapter);
            } else {
                holder.gridView.setAdapter(mGvAdapter);
                // The shared adapter is pointed at this row's subcategories and refreshed.
                mGvAdapter.setSubdata(data.get(position).subcate);
                mGvAdapter.notifyDataSetChanged();
            }
            holder.gridView.setOnItemClickListener(new SubCategaryItemClickListener());
        }
        holder.textView.setText(data.get(position).catname);

        ImageLoader.getInstance().displayImage(data.get(position).banner, holder.imageView, option);
        // A new listener is made on each bind so a recycled row acts on its current position.
        convertView.setOnClickListener(new ItemClickListener(position));
        return convertView;
    }

    class SubCategaryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem.clear(); // 先清理
            // indexOfsecond is valid here because the grid is visible only on the expanded row.
            SubcateDo subcate = data.get(indexOfsecond).subcate.get(position);
            selectItem.add(subcate);

            String catid = "";
            for (SubcateDo item : selectItem) {
                if (catid.equals("")) {
                    catid = "" + item.catid;
                } else {
                    catid = catid + "," + item.catid;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("leimu", selectItem);
            // Result code 100 carries the chosen subcategory back to the activity that started
            // this one.
            context.setResult(100, intent);
            context.finish();
        }
    }

    private class ViewHolder {
        private TextView textView;
        private LocalGridView gridView;
        private ImageView imageView;
    }

    class GridViewAdater extends BaseAdapter {

        private List<SubcateDo> subdata;

        public GridViewAdater(List<SubcateDo> subdata) {
            this.subdata = subdata;
        }

        public void setSubdata(List<SubcateDo> subdata) {
            this.subdata = subdata;
        }

        @Override
        public int getCount() {
            return subdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_categary_second_grid, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(subdata.get(position).catname);

            return convertView;
        }

        private class ViewHolder {
            public TextView name;

            public ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.tv_categary_second_name);
            }
        }
    }

    class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // For the last row the scroll is posted to run after the current layout pass, so the
            // newly expanded grid can be brought into view.
            if (position == data.size() - 1) { // 如果点击的是最后一个
                mLvCategary.post(new Runnable() {
                    @Override
                    public void run() {
                        mLvCategary.setSelection(position);
                    }
                });
            }
            if (indexOfsecond == position) { // 点击同一个item, 关闭二级菜单
                indexOfsecond = -1;
            } else { // 点击不同的item, 先关闭当前二级菜单，再刷新点击的item
                indexOfsecond = position;
            }

            notifyDataSetChanged(); // 重新加载adapter

        }
    }

}
