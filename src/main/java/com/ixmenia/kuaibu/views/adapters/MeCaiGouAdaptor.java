/*
 * Backs a list of the user's purchase requests, grouped by date when not in search mode. initData
 * inserts a header object with isTime set before each new editdate run, in the same single list as
 * the records. getView inflates item_me_cai_gou and fills a ViewHolder by hand and through
 * renderById. It binds title, state, date and supplier count, plus a two-layer bar whose upper
 * layer width scales with focused_company_count. Tapping a record row opens
 * CaiGouXiangQingActivity with that record's itemid.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.ixmenia.kuaibu.utils.UIHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeCaiGouAdaptor extends BaseAdapter{
	private Context mContext;
    private List<CaiGouRsDo> list = new ArrayList<CaiGouRsDo>();
    private SwipeListView mSwipeListView;

    /**
     * In search mode, records are appended unchanged and no date header rows are created.
     */
    private boolean isSearch = false;// 用于判断是否是搜索状态

	public MeCaiGouAdaptor(final Context mContext, boolean isSearch){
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
     * Appends a page of records. Outside search mode, grouping continues from the current last
     * row, so a page starting on the previous page's date gets no extra header.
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
     * Replaces the list without notifying; the view updates on the next add or addAll.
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
        // A header is added only when the new record's editdate differs from the last row's,
        // whether that row is a header or a record. An empty list always starts with a header.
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
        // lRsDo advances with each record, so an array dated [D1, D1, D2] appended to an empty
        // list becomes [header D1, D1, D1, header D2, D2].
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
		if(vh == null){
			vh = LayoutInflater.from(glApplication.getAppContext()).inflate (R.layout.item_me_cai_gou
					, viewGroup, false);
			ViewHolder viewHolder = new ViewHolder();
            viewHolder.relative_main = (RelativeLayout)vh.findViewById(R.id.relative_main);
            viewHolder.relative_gy_time = (RelativeLayout)vh.findViewById(R.id.relative_gy_time);

            viewHolder.txt_gy_time = (TextView) vh.findViewById(R.id.txt_gy_time);

			// The progress layers are looked up by hand from the rl_progress_above and
			// rl_progress_below ids. If R.id has no constants named pg_above or pg_below,
			// renderById leaves these values in place.
			viewHolder.pg_above = (RelativeLayout)vh.findViewById(R.id.rl_progress_above);
			viewHolder.pg_below = (RelativeLayout)vh.findViewById(R.id.rl_progress_below);
			renderById(viewHolder, vh);
			vh.setTag(viewHolder);
		}
		CaiGouRsDo rsDo = list.get(i);
		ViewHolder viewHolder = (ViewHolder)vh.getTag();
        // Both blocks are hidden first because a recycled view may have shown either kind of row.
        viewHolder.relative_gy_time.setVisibility(View.GONE);
        viewHolder.relative_main.setVisibility(View.GONE);

        viewHolder.txt_gy_time.setText(rsDo.editdate);

        if (rsDo.isTime) {
            viewHolder.relative_gy_time.setVisibility(View.GONE);
            vh.setClickable(false);
            // At position 0, a header dated today according to TimeUtil.getDateForStamp shows
            // R.string.gy_time_new instead of the date.
            if (i == 0) {
                String nowTime = TimeUtil.getDateForStamp(System.currentTimeMillis());
                if (nowTime.equals(rsDo.editdate)) {
                    viewHolder.txt_gy_time.setText(mContext.getString(R.string.gy_time_new));
                }
            }
        } else {
            viewHolder.relative_main.setVisibility(View.VISIBLE);
            // The listener reads itemId from the view's tag at click time, so it sees the value
            // stored at the end of the latest binding of this view.
            vh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder viewHolderHisPrice = (ViewHolder) view.getTag();
                    // Stripping ".0" turns a stored "45.0" into 45. Any other non-integer text
                    // makes Integer.valueOf throw NumberFormatException.
                    String id = viewHolderHisPrice.itemId.replace(".0","");
                    int itemId = Integer.valueOf(id).intValue();
                    // 点击跳转到商品项
                    Log.e("CaiGouAdaptor","putputExtra:"+id);
                    Intent intent = new Intent(view.getContext(), CaiGouXiangQingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("itemid",itemId);
                    mContext.startActivity(intent);
                }
            });

        }
        // These fields are bound for every row, header or record alike.
        NetImageHelper.setImageUrl(viewHolder.pic,rsDo.thumb,R.drawable.error,R.drawable.error);
        viewHolder.title.setText(rsDo.title);
        viewHolder.state.setText(rsDo.typename);
        viewHolder.date.setText(rsDo.editdate);

        viewHolder.itemId = ""+rsDo.itemid;
        // Shows the count followed by the suffix, e.g. 12 becomes "12家供应商".
        viewHolder.focused_company_count.setText(rsDo.focused_company_count+"家供应商");
		// The lower layer is a fixed 60 track, converted with UIHelper.dpToPxInt.
		viewHolder.pg_below.setLayoutParams(new RelativeLayout.LayoutParams(UIHelper.dpToPxInt(mContext,60), ViewGroup.LayoutParams.FILL_PARENT));
		// The upper layer width is 60 * count / 500, multiplied before dividing so integer
		// division does not drop small counts straight to 0. For example, 250 gives 30, 10 gives 1
		// and 8 gives 0.
		viewHolder.pg_above.setLayoutParams(new RelativeLayout.LayoutParams(UIHelper.dpToPxInt(mContext,60*rsDo.focused_company_count/500), ViewGroup.LayoutParams.FILL_PARENT));
		return vh;
	}

	/**
	 * 通过反射注入id
	 * @param holder
	 * @param view
	 */
	public static void renderById(Object holder, View view) {
		// Each View-typed holder field is assigned the view whose R.id constant has the same name.
		// Non-View fields such as itemId are skipped, and a missing id only prints a stack trace.
		Field[] fields = holder.getClass().getDeclaredFields();
		for(Field field : fields) {
			if(View.class.isAssignableFrom(field.getType())) {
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
	 * Except for pg_above and pg_below, the View field names must equal layout ids, because
	 * renderById matches them by name.
	 */
	class ViewHolder{
		NetworkImageView pic;
		TextView title;
		TextView state;
		TextView date;
		TextView focused_company_count;
		RelativeLayout pg_above,pg_below;
		String itemId;

        RelativeLayout relative_gy_time;
        RelativeLayout relative_main;
        TextView txt_gy_time;

	}
}
