/*
 * Backs a list of CaiGouRsDo rows, each showing a thumbnail, a title and an edit date, with a
 * delete button, a status button, and a row tap that opens CaiGouXiangQingActivity for that row's
 * itemid with canEdit set. Rows arrive through add or addAll, and getView binds them through a
 * ViewHolder whose view fields renderById fills by matching field names to R.id names. Both
 * buttons store their row position in selectid and send a CaiGouRequest through HttpHelper. When
 * either request succeeds, the row captured at send time is removed from list and the view is
 * redrawn.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.CaiGouRsDo;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyCaiGouAdaptor extends BaseAdapter {

    /**
     * Rows in display order, where a position from getView indexes straight into this list;
     * removeAll replaces the whole list object.
     */
    private List<CaiGouRsDo> list = new ArrayList<CaiGouRsDo>();
    /**
     * Position of the most recent button tap. Both requests note the row at this index when sent
     * and remove that row when they succeed.
     */
    private int selectid = -1;
    /**
     * Used for the result Toasts and to start the detail activity when a row is tapped.
     */
    private Context mContext;

    public MyCaiGouAdaptor(Context context) {
        mContext = context;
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
     * Appends in array order and then redraws; a null array makes Arrays.asList throw a
     * NullPointerException.
     */
    public void addAll(CaiGouRsDo[] rsDos) {
        list.addAll(Arrays.asList(rsDos));
        notifyDataSetChanged();
    }

    public void add(CaiGouRsDo rsDo) {
        list.add(rsDo);
        notifyDataSetChanged();
    }

    /**
     * Swaps in an empty list but does not call notifyDataSetChanged, so the list only redraws
     * after the next add or addAll.
     */
    public void removeAll() {
        list = new ArrayList<CaiGouRsDo>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflating with attachToRoot false gives the view the parent's layout params without
            // adding it, since the ListView adds the returned view itself.
            convertView = LayoutInflater.from(glApplication.getAppContext()).inflate(R.layout.item_my_cai_gou, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mBtnFind = (Button)convertView.findViewById(R.id.btn_find);
            viewHolder.mBtnDel = (Button)convertView.findViewById(R.id.btn_delete);
            // Runs after the two buttons are assigned; when R.id has no field named after a holder
            // field, the lookup throws NoSuchFieldException, which is logged, and that field keeps
            // whatever it already held.
            renderById(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled view may still be slid sideways from its previous row, so its front layer
            // is moved back to x = 0 before rebinding.
            convertView.findViewById(R.id.front).setX(0);

        }

        CaiGouRsDo rsDo = list.get(position);
        NetImageHelper.setImageUrl(viewHolder.pic, rsDo.thumb, R.drawable.error, R.drawable.error);
        viewHolder.title.setText(rsDo.title);
        viewHolder.date.setText(rsDo.editdate);


        // Listeners are set again on every bind so that a recycled view acts on its current
        // position and not on the row it showed before.
        viewHolder.mBtnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectid = position;
                deleteData(""+list.get(position).itemid);
            }
        });

        // typename picks both the label and the request. "已找到" shows "再次寻找" and sends typeid "0",
        // while "寻找中" shows "已找到" and sends "1". Any other value leaves the label from the
        // recycled view, and a click then only updates selectid. A null typename throws here.
        final String str = list.get(position).typename;
        if (str.equals("已找到")) {
            viewHolder.mBtnFind.setText("再次寻找");
        } else if (str.equals("寻找中")){
            viewHolder.mBtnFind.setText("已找到");
        }
        viewHolder.mBtnFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectid = position;
                if (str.equals("已找到")) {
                    modifyfind(""+list.get(position).itemid, "0");
                } else if (str.equals("寻找中")){
                    modifyfind(""+list.get(position).itemid, "1");
                }
            }
        });

        // The id is captured at bind time; FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even
        // when mContext is not an Activity.
        final int id = list.get(position).itemid;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                Intent intent = new Intent(v.getContext(), CaiGouXiangQingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("itemid",id);
                intent.putExtra("canEdit", true);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 按字段名在R.id中查找对应的View并赋值给holder中的View字段
     */
    public static void renderById(Object holder, View view) {
        // Only fields whose declared type is View or a subclass are handled; R.id fields are
        // static ints, so getInt(null) reads them. For example, the holder field title resolves
        // R.id.title and receives view.findViewById of that id.
        for (Field field : holder.getClass().getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType())) {
                try {
                    int id = R.id.class.getField(field.getName()).getInt(null);
                    field.set(holder, view.findViewById(id));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void deleteData(String itemid) {
        XHttpRequest xHttpRequest = new CaiGouRequest(itemid);
        // The row object is captured before sending, so a later tap that changes selectid does not
        // change which row this response removes. An out-of-range selectid gives null, and
        // removing null leaves the list unchanged.
        final CaiGouRsDo target = selectid >= 0 && selectid < list.size() ? list.get(selectid) : null;
        HttpHelper.request(xHttpRequest, CaiGouDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                list.remove(target);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * typeid is "0" or "1" as chosen by the status button, and a successful change removes the row
     * from this list just as a delete does.
     */
    public void modifyfind(String itemid, String typeid) {
        XHttpRequest xHttpRequest = new CaiGouRequest(itemid, typeid);
        final CaiGouRsDo target = selectid >= 0 && selectid < list.size() ? list.get(selectid) : null;
        HttpHelper.request(xHttpRequest, CaiGouDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                list.remove(target);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Field names pic, title and date are the lookup keys that renderById uses against R.id; the
     * two button fields are assigned directly in getView.
     */
    class ViewHolder {
        NetworkImageView pic;                   // 缩略图
        TextView title;                         // 标题
        TextView date;                          // 编辑日期
        Button mBtnDel;
        Button mBtnFind;
    }

}
