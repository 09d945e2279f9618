/*
 * Backs a swipeable list of RsDo entries with delete and refresh actions on each row's back side.
 * Outside search mode, add and addAll insert a header RsDo with isTime set before any item whose
 * editdate differs from the entry before it, so list mixes date headers with items grouped by
 * date. In search mode, rows are appended as they come. getView shows either the header layout or
 * the item layout, and the first header reads as a string resource when its date is today. A
 * successful delete removes the item and any header left with no items, then closes the open swipe
 * rows in mSwipeListView.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.supply.GongYingXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.GongYingDo;
import com.ixmenia.kuaibu.network.model.gongying.GongYingRequest;
import com.ixmenia.kuaibu.network.model.gongying.RsDo;
import com.ixmenia.kuaibu.utils.TimeUtil;
import com.ixmenia.kuaibu.views.swipexlistview.SwipeXListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyGongYingAdaptor extends BaseAdapter {

    /**
     * Decides whether add and addAll insert date headers (false) or append rows as they come
     * (true).
     */
    private boolean isSearch = false;                 // 是否是搜索页面
    /**
     * Positions count header entries too, so getCount and position include headers as well as
     * items.
     */
    private List<RsDo> list = new ArrayList<RsDo>();
    private int selectid = -1;
    private Context mActivity;
    /**
     * Told to close its open rows after a successful delete, so no row stays swiped open over the
     * changed data.
     */
    private SwipeXListView mSwipeListView;

    public MyGongYingAdaptor(Context activity, int textViewResourceId, boolean isSearch, SwipeXListView swipeListView) {
        mActivity = activity;
        this.isSearch = isSearch;
        mSwipeListView = swipeListView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RsDo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addAll(RsDo[] rsDos) {
        if (isSearch) {
            list.addAll(Arrays.asList(rsDos));
        } else {
            initData(rsDos);
        }
        notifyDataSetChanged();
    }

    public void add(RsDo rsDo) {
        if (isSearch) {
            list.add(rsDo);
        } else {
            initData(rsDo);
        }
        notifyDataSetChanged();
    }

    public void removeAll() {
        list = new ArrayList<RsDo>();
    }

    /**
     * Compares the new row with the last entry of list, which may be a header or an item, since
     * both carry editdate. A null editdate on the new row throws.
     */
    private void initData(RsDo rsDo) {
        if (list == null) {
            list = new ArrayList<RsDo>();
        }
        RsDo lRsDo = null;
        if (list.size() > 0) {
            lRsDo = list.get(list.size() - 1);
        }
        if (lRsDo == null || !rsDo.editdate.equals(lRsDo.editdate)) {
            RsDo temp = new RsDo();
            temp.itemid = rsDo.itemid;
            temp.editdate = rsDo.editdate;
            temp.isTime = true;
            list.add(temp);  // 时间
        }
        list.add(rsDo);
        notifyDataSetChanged();
    }

    /**
     * lRsDo starts as the last existing entry and then tracks the previous incoming row. For
     * example, if list ends with a date-A item and [A, B, B] arrives, the result appends item A,
     * header B, item B, item B.
     */
    private void initData(RsDo[] rsDos) {
        if (rsDos == null || rsDos.length <= 0) {
            return;
        }
        RsDo lRsDo = null;
        if (list.size() > 0) {
            lRsDo = list.get(list.size() - 1);
        }
        for (int i = 0; i < rsDos.length; i++){
            if (lRsDo == null || !rsDos[i].editdate.equals(lRsDo.editdate)) {
                RsDo temp = new RsDo();
                // The header copies the itemid of the first item under it, along with that item's
                // date.
                temp.itemid = rsDos[i].itemid;
                temp.editdate = rsDos[i].editdate;
                temp.isTime = true;
                list.add(temp);  // 时间
            }
            list.add(rsDos[i]);
            lRsDo = rsDos[i];
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder ;

        if (convertView == null) {
            convertView = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.item_gong_ying, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.pic = (NetworkImageView) convertView.findViewById(R.id.pic);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.fenlei = (TextView) convertView.findViewById(R.id.fenlei_text);
            viewHolder.vip = (ImageView) convertView.findViewById(R.id.title_label);
            viewHolder.state = (TextView) convertView.findViewById(R.id.state);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.relative_main = (RelativeLayout) convertView.findViewById(R.id.relative_main);
            viewHolder.relative_gy_time = (RelativeLayout) convertView.findViewById(R.id.relative_gy_time);
            viewHolder.txt_gy_time = (TextView) convertView.findViewById(R.id.txt_gy_time);
            viewHolder.mBackEdit = (TextView) convertView.findViewById(R.id.example_row_b_action_2);
            viewHolder.mBackDelete = (TextView)convertView.findViewById(R.id.example_row_b_action_3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled view may still be slid open from its previous row, so its front layer is
            // reset to x = 0.
            convertView.findViewById(R.id.front).setX(0);

        }

        // Both sections are hidden first, so a recycled view shows only the section that the
        // current entry needs.
        viewHolder.relative_main.setVisibility(View.GONE);
        viewHolder.relative_gy_time.setVisibility(View.GONE);
        final RsDo rsDo = list.get(position);
        if (rsDo.isTime) {
            convertView.setClickable(false);
            viewHolder.relative_gy_time.setVisibility(View.VISIBLE);
            viewHolder.txt_gy_time.setText(rsDo.editdate);
            // Only the header at position 0 is checked against the current time formatted by
            // TimeUtil.getDateForStamp. It reads as gy_time_new only when that text equals
            // editdate exactly.
            if (position == 0) {
                String nowTime = TimeUtil.getDateForStamp(System.currentTimeMillis());
                if (nowTime.equals(rsDo.editdate)) {
                    viewHolder.txt_gy_time.setText(mActivity.getString(R.string.gy_time_new));
                }
            }

        } else {
            // The id is kept as text and parsed back to an int when the row is clicked, because
            // the detail activity takes an int extra named itemid.
            final String itemId = "" + rsDo.itemid;
            viewHolder.relative_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = Integer.valueOf(itemId);
                    Intent intent = new Intent(v.getContext(), GongYingXiangQingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("itemid",id);
                    intent.putExtra("canEdit",true);
                    v.getContext().startActivity(intent);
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

        // The delete action reads position at click time; header entries are ignored, and for
        // items the position is stored in selectid.
        viewHolder.mBackDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).isTime) {
                    return;
                }
                selectid = position;
                deleteData(list.get(position).getItemid());
            }
        });

        // Sends a "refresh" action for the entry at this position without checking isTime, so on a
        // header it sends the itemid copied from the item below it.
        viewHolder.mBackEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh("refresh", ""+list.get(position).getItemid());
            }
        });
        viewHolder.itemId = rsDo.getItemid();
        return convertView;
    }

    /**
     * The item is found again by itemid, skipping headers, instead of by tap position, so the
     * right entry is removed even if list changed while the request was in flight; if no match is
     * found, only a redraw happens.
     */
    public void deleteData(final String itemid) {
        XHttpRequest xHttpRequest = new GongYingRequest(itemid);
        HttpHelper.request(xHttpRequest, GongYingDo.class, new HttpHelper.Callback<GongYingDo>() {
            @Override
            public void onSuccess(GongYingDo gongYingDo) {
                Toast.makeText(mActivity, "删除成功", Toast.LENGTH_LONG).show();
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).isTime && TextUtils.equals(itemid, list.get(i).getItemid())) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    list.remove(index);
                    // Drops a header left with no items, meaning one whose next entry is the end
                    // of the list or another header. Example: [header A, x, header B, y] with x
                    // deleted becomes [header A, header B, y], and then this check removes header
                    // A.
                    if (index > 0 && list.get(index - 1).isTime
                            && (index == list.size() || list.get(index).isTime)) {
                        list.remove(index - 1);
                    }
                }
                notifyDataSetChanged();
                mSwipeListView.closeOpenedItems();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On success this only redraws, because the response is not applied to list.
     */
    public void refresh(String action, String itemid) {
        XHttpRequest xHttpRequest = new GongYingRequest(action, itemid);
        HttpHelper.request(xHttpRequest, GongYingDo.class, new HttpHelper.Callback<GongYingDo>() {
            @Override
            public void onSuccess(GongYingDo gongYingDo) {
                Toast.makeText(mActivity, "刷新成功", Toast.LENGTH_LONG).show();
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each field is filled in getView, and mBackDelete and mBackEdit are the action views on the
     * swipe row's back side.
     */
    class ViewHolder {
        NetworkImageView pic;                   // 缩略图
        TextView title;                         // 标题
        TextView fenlei;                        // 分类
        ImageView vip;                          // 是否vip
        TextView state;                         // 状态
        TextView date;                          // 编辑日期
        RelativeLayout relative_main;           // 用Relative编写布局
        RelativeLayout relative_gy_time;        // 时间显示布局
        TextView txt_gy_time;                   // 时间值
        TextView mBackDelete;
        TextView mBackEdit;
        String itemId;
    }

}
