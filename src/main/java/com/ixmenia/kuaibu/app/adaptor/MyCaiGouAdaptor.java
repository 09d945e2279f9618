/*
 * Feeds CaiGouRsDo entries to a SwipeListView as a BaseAdapter. In non-search mode, add and addAll
 * go through initData. It inserts a header entry (isTime true) before each run of entries with the
 * same editdate, so list positions mix headers and items; search mode appends entries unchanged.
 * getView draws headers as date bars and items as rows that open CaiGouXiangQingActivity. It also
 * binds the swipe back buttons: delete calls deleteData, and edit opens a dialog that calls
 * modifyfind. Both buttons first store the row position in selectid, which the request method
 * reads at once to capture the entry that a successful response later removes from the list and
 * from the SwipeListView.
 */
package com.ixmenia.kuaibu.app.adaptor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.activity.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.gongying.BaseDo;
import com.ixmenia.kuaibu.net.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.net.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.net.model.gongying.CaiGouRsDo;
import com.ixmenia.kuaibu.utils.TimeUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyCaiGouAdaptor extends BaseAdapter {
    Context mContext;
    /**
     * When true, entries are appended as received with no date headers; it is fixed at
     * construction.
     */
    private boolean isSearch = false;

    /**
     * Holds headers and items in display order; getView, getItem and selectid all index into it,
     * so a header takes a position like any item.
     */
    private List<CaiGouRsDo> list = new ArrayList<CaiGouRsDo>();

    public MyCaiGouAdaptor(Context context, boolean isSearch,SwipeListView swipeListView) {
        this.mContext = context;
        this.isSearch = isSearch;
        this.mSwipeListView = swipeListView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CaiGouRsDo getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts whenever rows are inserted or removed above
        // it.
        return i;
    }

    public void addAll(CaiGouRsDo[] rsDos) {
        if (isSearch) {
            list.addAll(Arrays.asList(rsDos));
        } else {
            initData(rsDos);
        }
        this.notifyDataSetChanged();
    }

    public void add(CaiGouRsDo rsDo) {
        if (isSearch) {
            list.add(rsDo);
        } else {
            initData(rsDo);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Swaps in an empty list without notifying, so the ListView keeps its old rows until a later
     * add or addAll calls notifyDataSetChanged; the next non-search entry then always gets a
     * header because the list is empty.
     */
    public void removeAll() {
        list = new ArrayList<CaiGouRsDo>();
    }

    /**
     * Compares against the last list entry, which may be a header of the same date, so a header is
     * added only when the date differs from the previous row. The incoming entry's editdate must
     * be non-null because equals is called on it.
     */
    private void initData(CaiGouRsDo rsDo) {
        if (list == null) {
            list = new ArrayList<CaiGouRsDo>();
        }
        CaiGouRsDo lRsDo = null;
        if (list.size() > 0) {
            lRsDo = list.get(list.size() - 1);
        }
        if (lRsDo == null || !rsDo.editdate.equals(lRsDo.editdate)) {
            // The header copies itemid from the entry that opens its date group, so button actions
            // bound on a header row use that entry's id.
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
     * Example: the list ends with an item dated D1 and rsDos has dates D1, D2, D2. It appends
     * item, header D2, item, item, because lRsDo advances to each added entry and only the first
     * D2 differs from its predecessor. A null or empty array leaves the list untouched.
     */
    private void initData(CaiGouRsDo[] rsDos) {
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


    SwipeListView mSwipeListView;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.item_cai_gous, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.relative_main = (RelativeLayout) view.findViewById(R.id.relative_main);
            viewHolder.relative_gy_time = (RelativeLayout) view.findViewById(R.id.relative_gy_time);
            viewHolder.txt_gy_time = (TextView) view.findViewById(R.id.txt_gy_time);

            viewHolder.mBackEdit = (TextView) view.findViewById(R.id.example_row_b_action_2);
            viewHolder.mBackDelete = (TextView) view.findViewById(R.id.example_row_b_action_3);
            // Binds the View fields by reflection after the explicit lookups; a field whose name
            // has no R.id match keeps the value set above.
            renderById(viewHolder, view);
            view.setTag(viewHolder);
        }
        final CaiGouRsDo rsDo = list.get(position);
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Both sections are hidden first because a recycled view may still show the other kind;
        // only the one matching isTime is shown again.
        viewHolder.relative_gy_time.setVisibility(View.GONE);
        viewHolder.relative_main.setVisibility(View.GONE);
        viewHolder.txt_gy_time.setText(rsDo.editdate);
        if (rsDo.isTime) {
            viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
            // Clears the clickability that an item row's listener may have left on a recycled
            // view.
            view.setClickable(false);
            // Only the first header can show the gy_time_new string, and only when its editdate
            // equals today's date as formatted by TimeUtil.getDateForStamp; later headers always
            // show the raw date.
            if (position == 0) {
                String nowTime = TimeUtil.getDateForStamp(System.currentTimeMillis());
                if (nowTime.equals(rsDo.editdate)) {
                    viewHolder.txt_gy_time.setText(mContext.getString(R.string.gy_time_new));
                }
            }
        } else {
            viewHolder.relative_main.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads itemId from the tag at click time; the assignment at the end of
                    // getView has set it for this row. Every ".0" is removed before parsing, so
                    // "42.0" becomes 42; any other non-integer text makes Integer.valueOf throw.
                    ViewHolder viewHolder1 = (ViewHolder) view.getTag();
                    String id = viewHolder1.itemId.replace(".0", "");
                    int id1 = Integer.valueOf(id);
                    Log.e("CaiGouAdaptor", "putputExtra:" + id);
                    Intent intent = new Intent(view.getContext(), CaiGouXiangQingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("itemid", id1);
                    view.getContext().startActivity(intent);
                }
            });
            NetImageHelper.setImageUrl(viewHolder.pic, rsDo.thumb, R.drawable.error, R.drawable.error);
            viewHolder.title.setText(rsDo.title);
            viewHolder.amount.setText("分类:" + rsDo.catname);
            viewHolder.state.setText("状态：" + rsDo.typename);
            viewHolder.date.setText(rsDo.editdate);
            if (rsDo.vip == 1) {
                viewHolder.title_label.setVisibility(View.VISIBLE);
            } else {
                viewHolder.title_label.setVisibility(View.GONE);
            }
        }

        // Bound for header rows too. The itemid is read at click time from the entry at the
        // captured position, and selectid must be set first because deleteData reads it
        // synchronously.
        viewHolder.mBackDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectid = position;
                deleteData("" + list.get(position).itemid);
            }
        });

        // typename is captured at bind time, and the dialog compares each button's label against
        // it.
        final String str = list.get(position).typename;
        viewHolder.mBackEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sends a request only when the captured typename already equals that
                // button's own label. The positive button then sends typeid 1 and the negative
                // button typeid 0; otherwise the dialog just closes.
                new AlertDialog.Builder(mContext)
                        .setTitle("设置状态")
                        .setPositiveButton("寻找中", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (str.equals("寻找中")) {
                                    Log.d("cj", "已找到==============>>>>>" + str);
                                    selectid = position;
                                    modifyfind("" + list.get(position).itemid, "" + 1);
                                }
                            }
                        }).setNegativeButton("已找到", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ((str.equals("已找到"))) {
                            Log.d("cj", "寻找中==============>>>>>" + str);
                            selectid = position;
                            modifyfind("" + list.get(position).itemid, "" + 0);
                        }
                    }
                }).show();
            }
        });

        // Set last so the click listener's tag lookup sees this row's id.
        viewHolder.itemId = "" + rsDo.itemid;
        return view;
    }

    // Binds each View field of the holder to the view whose R.id name equals the field name
    public static void renderById(Object holder, View view) {
        // Non-View fields such as itemId fail the type check and are skipped. Each View field is
        // looked up in R.id by its own name and set to the findViewById result.
        Field[] fields = holder.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (View.class.isAssignableFrom(field.getType())) {
                try {
                    field.set(holder, view.findViewById(R.id.class.getField(field.getName()).getInt(null)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * renderById uses the View field names as R.id names, so renaming a field changes which view
     * it binds.
     */
    class ViewHolder {
        NetworkImageView pic;
        TextView title;
        TextView date;
        TextView state;
        RelativeLayout relative_main;
        TextView txt_gy_time;
        RelativeLayout relative_gy_time;
        String itemId;
        TextView mBackEdit;
        TextView mBackDelete;

        TextView amount;
        TextView title_label;
    }

    /**
     * Starts at -1. Each back-button click overwrites it with that row's position, and it is read
     * only when a request starts.
     */
    private int selectid = -1;

    /**
     * On success the entry that was at selectid when the request was sent is removed from the
     * list before the SwipeListView closes and dismisses the same index. The entry's current
     * index is looked up when the response arrives.
     */
    public void deleteData(String itemid) {
        // Captured before the request so that later insertions or removals do not change which
        // entry is removed. Only the entry itself is removed; its date header stays even when it
        // was the last entry of its group.
        final CaiGouRsDo item = selectid >= 0 && selectid < list.size() ? list.get(selectid) : null;
        XHttpRequest xHttpRequest = new CaiGouRequest(itemid);
        HttpHelper.request(xHttpRequest, CaiGouDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                int index = list.indexOf(item);
                if (index < 0) {
                    return;
                }
                list.remove(index);
                MyCaiGouAdaptor.this.notifyDataSetChanged();
                mSwipeListView.closeAnimate(index);
                mSwipeListView.dismiss(index);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On success the row that was at selectid when the request was sent is removed from this
     * list, the same way deleteData removes it.
     */
    public void modifyfind(String itemid, String typeid) {
        // Same capture as deleteData; typeid is sent as given, and the edit dialog passes "1" or
        // "0".
        final CaiGouRsDo item = selectid >= 0 && selectid < list.size() ? list.get(selectid) : null;
        XHttpRequest xHttpRequest = new CaiGouRequest(itemid, typeid);
        HttpHelper.request(xHttpRequest, CaiGouDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                int index = list.indexOf(item);
                if (index < 0) {
                    return;
                }
                list.remove(index);
                MyCaiGouAdaptor.this.notifyDataSetChanged();
                mSwipeListView.closeAnimate(index);
                mSwipeListView.dismiss(index);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }


}
