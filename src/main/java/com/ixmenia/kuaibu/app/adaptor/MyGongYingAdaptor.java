/*
 * Feeds RsDo entries to a SwipeListView as a BaseAdapter. In non-search mode, add and addAll go
 * through initData, which puts a header entry (isTime true) before each run of entries with the
 * same editdate; search mode appends entries unchanged. getView draws headers as date bars and
 * items as rows that open GongYingXiangQingActivity. It also binds the swipe back buttons: delete
 * calls deleteData, which on success finds the item by itemid and removes it from both the list
 * and the SwipeListView. Edit calls refresh, which on success only redraws the current rows.
 */
package com.ixmenia.kuaibu.app.adaptor;

import android.content.Context;
import android.content.Intent;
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
import com.ixmenia.kuaibu.app.activity.GongYingXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.net.helper.HttpHelper;
import com.ixmenia.kuaibu.net.helper.NetImageHelper;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;
import com.ixmenia.kuaibu.net.model.gongying.GongYingDo;
import com.ixmenia.kuaibu.net.model.gongying.GongYingRequest;
import com.ixmenia.kuaibu.net.model.gongying.RsDo;
import com.ixmenia.kuaibu.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyGongYingAdaptor extends BaseAdapter {
    private Context mActivity;
    /**
     * When true, entries are appended as received with no date headers; it is fixed at
     * construction.
     */
    private boolean isSearch = false;

    /**
     * Holds headers and items in display order, so a header takes a list position like any item.
     */
    private List<RsDo> list = new ArrayList<>();

    public MyGongYingAdaptor(Context activity, int textViewResourceId, boolean isSearch, SwipeListView swipeListView) {
        this.mActivity = activity;
        this.isSearch = isSearch;
        this.mSwipeListView = swipeListView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RsDo getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it shifts when rows are inserted or removed above it.
        return i;
    }

    public void addAll(RsDo[] rsDos) {
        if (isSearch) {
            list.addAll(Arrays.asList(rsDos));
        } else {
            initData(rsDos);
        }
        this.notifyDataSetChanged();
    }

    public void add(RsDo rsDo) {
        if (isSearch) {
            list.add(rsDo);
        } else {
            initData(rsDo);
        }
        this.notifyDataSetChanged();
    }

    public void removeAll() {
        // Replaces the list without notifying; the ListView updates only when a later add or
        // addAll notifies, and the next non-search entry always gets a header.
        list = new ArrayList<>();
    }

    /**
     * Compares with the last list entry, possibly a header of the same date, so a header is added
     * only on a date change. The incoming editdate must be non-null because equals is called on
     * it.
     */
    private void initData(RsDo rsDo) {
        if (list == null) {
            list = new ArrayList<>();
        }
        RsDo lRsDo = null;
        if (list.size() > 0) {
            lRsDo = list.get(list.size() - 1);
        }
        if (lRsDo == null || !rsDo.editdate.equals(lRsDo.editdate)) {
            // The header takes the itemid of the entry that opens its date group.
            RsDo temp = new RsDo();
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
     * item, header D2, item, item, because lRsDo follows each added entry. A null or empty array
     * changes nothing.
     */
    private void initData(RsDo[] rsDos) {
        if (rsDos != null && rsDos.length > 0) {
            RsDo lRsDo = null;
            if (list.size() > 0) {
                lRsDo = list.get(list.size() - 1);
            }

            for (int i = 0; i < rsDos.length; i++) {
                if (lRsDo == null || !rsDos[i].editdate.equals(lRsDo.editdate)) {
                    RsDo temp = new RsDo();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.item_gong_ying, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.pic = (NetworkImageView) convertView.findViewById(R.id.pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.fenlei = (TextView) convertView.findViewById(R.id.fenlei_text);
            viewHolder.vip = (TextView) convertView.findViewById(R.id.title_label);
            viewHolder.state = (TextView) convertView.findViewById(R.id.state);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.relative_main = (RelativeLayout) convertView.findViewById(R.id.relative_main);
            viewHolder.relative_gy_time = (RelativeLayout) convertView.findViewById(R.id.relative_gy_time);
            viewHolder.txt_gy_time = (TextView) convertView.findViewById(R.id.txt_gy_time);
            viewHolder.mBackEdit = (TextView) convertView.findViewById(R.id.example_row_b_action_2);
            viewHolder.mBackDelete = (TextView) convertView.findViewById(R.id.example_row_b_action_3);

            convertView.setTag(viewHolder);
        }

        // Both sections start hidden because a recycled view may still show the other kind; the
        // branch below reveals the one matching isTime.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.relative_main.setVisibility(View.GONE);
        viewHolder.relative_gy_time.setVisibility(View.GONE);

        final RsDo rsDo = list.get(position);
        if (rsDo.isTime) {
            // Clears the clickability that an item row's listener may have left on a recycled
            // view.
            convertView.setClickable(false);
            viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
            viewHolder.txt_gy_time.setText(rsDo.editdate);
            // Only the first header may show gy_time_new, and only when its editdate matches
            // today's date as formatted by TimeUtil.getDateForStamp.
            if (position == 0) {
                String nowTime = TimeUtil.getDateForStamp(System.currentTimeMillis());
                if (nowTime.equals(rsDo.editdate)) {
                    viewHolder.txt_gy_time.setText(mActivity.getString(R.string.gy_time_new));
                }
            }
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the id stored in the tag at the end of getView. Every ".0" is stripped
                    // before parsing, so "42.0" becomes 42; other non-integer text makes
                    // Integer.valueOf throw.
                    ViewHolder viewHolder1 = (ViewHolder) view.getTag();
                    int id = Integer.valueOf(viewHolder1.itemId.replace(".0", ""));
                    Intent intent = new Intent(view.getContext(), GongYingXiangQingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("itemid", id);
                    view.getContext().startActivity(intent);
                }
            });

            viewHolder.relative_main.setVisibility(View.VISIBLE);
            NetImageHelper.setImageUrl(viewHolder.pic, rsDo.thumb, R.drawable.error, R.drawable.error);
            viewHolder.title.setText(rsDo.title);
            viewHolder.fenlei.setText(rsDo.catname);
            if (rsDo.vip == 1) {
                viewHolder.vip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vip.setVisibility(View.GONE);
            }
            viewHolder.state.setText("状态：" + rsDo.typename);
            viewHolder.date.setText(rsDo.editdate);
        }

        viewHolder.mBackDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the row so the delete callback can remove it and dismiss the matching
                // swipe row. Header entries have no item of their own to delete.
                if (rsDo.isTime) {
                    return;
                }
                selectid = position;
                // deleteData matches on this itemid rather than on the position, so rows that
                // shift before the response are still found.
                deleteData(list.get(position).getItemid());
            }
        });
        // Also bound on header rows, where the itemid is that of the first entry in the header's
        // date group.
        viewHolder.mBackEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the "refresh" action with the row's itemid; the list itself is not
                // changed.
                refresh("refresh", "" + list.get(position).getItemid());
            }
        });
        // Set last so the click listener's tag lookup sees this row's id.
        viewHolder.itemId = rsDo.getItemid();
        return convertView;
    }

    /**
     * Filled once per inflated row and reused through the view's tag.
     */
    class ViewHolder {
        NetworkImageView pic;
        TextView title;
        TextView date;
        TextView fenlei;
        TextView state;
        TextView txt_gy_time;
        TextView vip;
        RelativeLayout relative_main;
        RelativeLayout relative_gy_time;
        String itemId;
        TextView mBackEdit;
        TextView mBackDelete;
    }

    /**
     * Used only after a successful delete, to close and dismiss the removed row's index.
     */
    private SwipeListView mSwipeListView;

    private int selectid = -1;

    /**
     * On success the row with this itemid is removed first, then the SwipeListView closes and
     * dismisses the same index. The index is looked up when the response arrives.
     */
    public void deleteData(final String itemid) {
        XHttpRequest xHttpRequest = new GongYingRequest(itemid);
        HttpHelper.request(xHttpRequest, GongYingDo.class, new HttpHelper.Callback<GongYingDo>() {
            @Override
            public void onSuccess(GongYingDo gongYingDo) {
                Toast.makeText(mActivity, "删除成功", Toast.LENGTH_LONG).show();
                int index = -1;
                // Headers are skipped because each one copies the itemid of its group's first
                // entry and would otherwise match first.
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).isTime && itemid.equals(list.get(i).getItemid())) {
                        index = i;
                        break;
                    }
                }
                // If no matching item remains, for example after removeAll has swapped the list,
                // nothing is removed or dismissed.
                if (index < 0) {
                    return;
                }
                list.remove(index);
                MyGongYingAdaptor.this.notifyDataSetChanged();
                mSwipeListView.closeAnimate(index);
                mSwipeListView.dismiss(index);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The response body is not read; success only shows a toast and redraws the current rows.
     */
    public void refresh(String action, String itemid) {
        XHttpRequest xHttpRequest = new GongYingRequest(action, itemid);
        HttpHelper.request(xHttpRequest, GongYingDo.class, new HttpHelper.Callback<GongYingDo>() {
            @Override
            public void onSuccess(GongYingDo gongYingDo) {
                Toast.makeText(mActivity, "刷新成功", Toast.LENGTH_LONG).show();
                MyGongYingAdaptor.this.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
