/*
 * Backs a list of purchase records that, outside search mode, are grouped under date header rows.
 * The add methods append to a single list. In normal mode, initData inserts a synthetic CaiGouRsDo
 * with isTime set whenever a record's editdate differs from the row before it, so each list
 * position maps straight to one row. getView inflates one layout, fills a ViewHolder partly by
 * hand and partly through renderById reflection, and shows either the header block or the record
 * block. Tapping a record row opens CaiGouXiangQingActivity with that record's itemid.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.CaiGouRsDo;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.utils.TimeUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HisCaiGouAdaptor extends BaseAdapter {
    private Context mContext;
    private List<CaiGouRsDo> list = new ArrayList<CaiGouRsDo>();
    private SwipeListView mSwipeListView;
    /**
     * When true, records are appended exactly as given, and no date header rows are inserted.
     */
    private boolean isSearch = false;// 用于判断是否是搜索状态

    public HisCaiGouAdaptor(final Context mContext, boolean isSearch){
        this.mContext = mContext;
        this.isSearch = isSearch;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CaiGouRsDo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends one page of records. In normal mode, date grouping continues from whatever row is
     * already last in the list, so a page that starts on the same date as the previous page gets
     * no second header.
     */
    public void addAll(CaiGouRsDo[] rsDos) {
        if (isSearch) {
            list.addAll(Arrays.asList(rsDos));
        } else {
            initData(rsDos);
        }
        notifyDataSetChanged();
    }

    public void add(CaiGouRsDo rsDo) {
        if (isSearch) {
            list.add(rsDo);
        } else {
            initData(rsDo);
        }

        notifyDataSetChanged();
    }

    /**
     * Swaps in a new empty list without calling notifyDataSetChanged, so the view refreshes on the
     * next add or addAll.
     */
    public void removeAll(){
        list = new ArrayList<CaiGouRsDo>();
    }

    /**
     * 添加单个数据
     *
     * @param rsDo
     */
    private void initData(CaiGouRsDo rsDo) {
        // The last row may be a header or a record, and both carry editdate, so a header is added
        // only when the date changes. Example: if the list ends with a row dated D1, a new record
        // dated D2 appends [header D2, record].
        if (list == null) {
            list = new ArrayList<CaiGouRsDo>();
        }
        CaiGouRsDo lRsDo = null;
        if (list.size() > 0) {
            lRsDo = list.get(list.size() - 1);
        }
        if (lRsDo == null || !rsDo.editdate.equals(lRsDo.editdate)) {
            CaiGouRsDo temp = new CaiGouRsDo();
            temp.itemid = rsDo.itemid;
            temp.editdate = rsDo.editdate;
            temp.isTime = true;
            list.add(temp);
        }
        list.add(rsDo);

        notifyDataSetChanged();
    }

    /**
     * 添加数组
     *
     * @param rsDos
     */
    private void initData(CaiGouRsDo[] rsDos) {
        // lRsDo moves to each appended record, so only date changes inside the array add headers.
        // Example: a list ending with a D1 record plus input [D1, D2, D2] appends [D1, header D2,
        // D2, D2]. A null or empty array adds nothing.
        if (rsDos != null && rsDos.length > 0) {
            CaiGouRsDo lRsDo = null;
            if (list.size() > 0) {
                lRsDo = list.get(list.size() - 1);
            }
            for (int i = 0; i < rsDos.length; i++) {
                if (lRsDo == null || !rsDos[i].editdate.equals(lRsDo.editdate)) {
                    CaiGouRsDo temp = new CaiGouRsDo();
                    temp.itemid = rsDos[i].itemid;
                    temp.editdate = rsDos[i].editdate;
                    temp.isTime = true;
                    list.add(temp);

                }
                list.add(rsDos[i]);
                lRsDo = rsDos[i];
            }

            notifyDataSetChanged();
        }
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vh = view;
        if (vh == null) {
            vh = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.item_his_cai_gou,
                    viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.relative_main = (RelativeLayout)vh.findViewById(R.id.relative_main);
            viewHolder.relative_gy_time = (RelativeLayout)vh.findViewById(R.id.relative_gy_time);
            viewHolder.txt_gy_time = (TextView) vh.findViewById(R.id.txt_gy_time);

            renderById(viewHolder, vh);
            vh.setTag(viewHolder);
        }
        CaiGouRsDo rsDo = list.get(i);
        ViewHolder viewHolder = (ViewHolder) vh.getTag();
        // A recycled view may last have shown either kind of row, so both blocks are hidden first
        // and then only the one this row needs is shown.
        viewHolder.relative_gy_time.setVisibility(View.GONE);
        viewHolder.relative_main.setVisibility(View.GONE);
        viewHolder.txt_gy_time.setText(rsDo.editdate);
        if (rsDo.isTime) {
            viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
            vh.setClickable(false);
            // Only a header at position 0 is checked. If its date equals today's string from
            // TimeUtil.getDateForStamp, the date text is replaced with R.string.gy_time_new.
            if (i == 0) {
                String nowTime = TimeUtil.getDateForStamp(System.currentTimeMillis());
                if (nowTime.equals(rsDo.editdate)) {
                    viewHolder.txt_gy_time.setText(mContext.getString(R.string.gy_time_new));
                }
            }
        } else {
            viewHolder.relative_main.setVisibility(View.VISIBLE);
            // The listener reads itemId from the clicked view's tag holder at click time, not from
            // rsDo. It therefore gets the value written at the end of this method for whichever
            // row the view was last bound to.
            vh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder viewHolderHisPrice = (ViewHolder) view.getTag();
                    // A ".0" is stripped before parsing, so a stored "123.0" becomes 123. Text
                    // that is still not an integer makes Integer.valueOf throw
                    // NumberFormatException.
                    String id = viewHolderHisPrice.itemId.replace(".0","");
                    int itemId = Integer.valueOf(id).intValue();
                    // 点击跳转到商品项
                    Log.e("CaiGouAdaptor","putputExtra:"+id);
                    Intent intent = new Intent(view.getContext(), CaiGouXiangQingActivity.class);
                    // The new-task flag lets startActivity work when mContext is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("itemid",itemId);
                    mContext.startActivity(intent);
                }
            });
            NetImageHelper.setImageUrl(viewHolder.pic,rsDo.thumb,R.drawable.error,R.drawable.error);
            viewHolder.title.setText(rsDo.title);
            viewHolder.amount.setText("分类:"+rsDo.catname);
            viewHolder.state.setText("状态："+rsDo.typename);
            viewHolder.date.setText(rsDo.editdate);
            // Any value other than 1 hides the label, which also clears a label left visible on a
            // recycled view.
            if(rsDo.vip == 1){
                viewHolder.title_label.setVisibility(View.VISIBLE);
            } else{
                viewHolder.title_label.setVisibility(View.GONE);
            }
        }

        // Written for header rows too. A header copies itemid from the record that started its
        // date run.
        viewHolder.itemId = ""+rsDo.itemid;



        return vh;
    }




    /**
     * 通过反射注入id
     *
     * @param holder
     * @param view
     */
    public static void renderById(Object holder, View view) {
        // For each declared field of the holder whose type is View or a subclass, this finds the
        // R.id constant with exactly the same name and assigns the findViewById result. Non-View
        // fields such as itemId are skipped. A field with no matching id only prints a stack trace
        // and keeps its current value, so holder field names must match layout ids.
        Field[] fields = holder.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (View.class.isAssignableFrom(field.getType())) {
                try {
                    Field idField = R.id.class.getField(field.getName());
                    field.set(holder, view.findViewById(idField.getInt(null)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * pic through title_label are filled only by renderById, so renaming one of them also means
     * renaming its layout id.
     */
    class ViewHolder {

        NetworkImageView pic;
        TextView title;
        TextView amount;
        TextView state;
        TextView date;
        ImageView title_label;
        String itemId;
        RelativeLayout relative_gy_time;
        RelativeLayout relative_main;
        TextView txt_gy_time;

    }
}
