package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.QuotedPriceDetailsActivity;
import com.ixmenia.kuaibu.activities.purchase.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.models.QuoteMessages;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.baojia.BaoJiaItemDo;
import com.ixmenia.kuaibu.network.model.baojia.DelBaoJiaDo;
import com.ixmenia.kuaibu.network.model.baojia.DelBaoJiaRequest;
import com.ixmenia.kuaibu.network.model.gongying.BaseDo;
import com.ixmenia.kuaibu.views.swipexlistview.SwipeXListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 报价适配器
 */
public class BaoJiaAdaptor extends BaseAdapter {
    private Context context;
    private List<BaoJiaItemDo> list = new ArrayList<BaoJiaItemDo>();
    private SwipeXListView mList;
    /**
     * Row type comes from getItemViewType: items with a null price use baojia4Me
     * (item_bao_jia_for_me), priced items use baojia (item_bao_jia_me).
     */
    private final static int baojia4Me = 1;
    private final static int baojia = 2;

    /**
     * Shared DbUtils from glApplication, read once when the class is loaded.
     */
    private final static DbUtils dbUtils = glApplication.getDbUtils();


    public BaoJiaAdaptor(Context context, SwipeXListView mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaoJiaItemDo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not itemid.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        BaoJiaItemDo baoJiaDo = getItem(position);
        return baoJiaDo.price != null ? baojia : baojia4Me;
    }

    /**
     * Appends after the current rows; it does not clear them first.
     */
    public void addAll(BaoJiaItemDo[] rsDos) {
        list.addAll(Arrays.asList(rsDos));
        notifyDataSetChanged();
    }

    public void removeAll() {
        // Replaces the list without calling notifyDataSetChanged; the next addAll does that.
        list = new ArrayList<BaoJiaItemDo>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The tag cast in each branch relies on convertView carrying the holder type of this row's
        // layout.
        if (getItemViewType(position) == baojia4Me) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bao_jia_for_me, parent, false);
                ViewHolder4Me viewHolder4Me = new ViewHolder4Me();
                // Holder field names must equal view ids in the inflated layout, because
                // renderById looks them up by name.
                renderById(viewHolder4Me, convertView);
                convertView.setTag(viewHolder4Me);
            }
            ViewHolder4Me viewHolder4Me = (ViewHolder4Me) convertView.getTag();
            final BaoJiaItemDo baoJiaItemDo = getItem(position);
            viewHolder4Me.itemId = "" + baoJiaItemDo.itemid;
            NetImageHelper.setImageUrl(viewHolder4Me.pic, baoJiaItemDo.thumb, R.drawable.error, R.drawable.error);
            // Listeners are set on every bind because convertView is reused and each closure
            // captures this row's item.
            viewHolder4Me.lookPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看报价详细
                    Intent intent = new Intent(context, QuotedPriceDetailsActivity.class);
                    intent.putExtra("itemid", "" + baoJiaItemDo.itemid);
                    context.startActivity(intent);
                    //点击一条消息后 删除数据库保存这条消息
                    try {
                        QuoteMessages quoteMessages = dbUtils.findFirst(Selector.from(QuoteMessages.class).where("itemid", "=", baoJiaItemDo.itemid));
                        if (quoteMessages != null) {
                            MessageCount quoteCount = dbUtils.findFirst(Selector.from(MessageCount.class).where("name", "=", "buypricelist"));
                            quoteCount.count--;
                            dbUtils.saveOrUpdate(quoteCount);
                            dbUtils.delete(quoteMessages);
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            viewHolder4Me.requestCount.setText("求购数量：" + baoJiaItemDo.amount);
            viewHolder4Me.time.setText(baoJiaItemDo.adddate);
            viewHolder4Me.title.setText(baoJiaItemDo.title);
            viewHolder4Me.example_row_b_action_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), CaiGouXiangQingActivity.class);
                    intent.putExtra("itemid", baoJiaItemDo.itemid);
                    context.startActivity(intent);
                }
            });
            viewHolder4Me.example_row_b_action_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The type string selects which list the server deletes from; the priced
                    // branch sends "my_submit_price".
                    deleteBaojiao(baoJiaItemDo.itemid, "my_received_price", position);
                }
            });
            // pic_dot is visible only while a QuoteMessages row for this itemid exists. On a
            // database error the dot keeps the state of the recycled view.
            try {
                QuoteMessages quoteMessages = dbUtils.findFirst(Selector.from(QuoteMessages.class).where("itemid", "=", baoJiaItemDo.itemid));
                if (quoteMessages != null) {
                    viewHolder4Me.pic_dot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder4Me.pic_dot.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bao_jia_me, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                renderById(viewHolder, convertView);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final BaoJiaItemDo itemDo = getItem(position);
            viewHolder.itemId = "" + itemDo.itemid;
            NetImageHelper.setImageUrl(viewHolder.pic, itemDo.thumb, R.drawable.error, R.drawable.error);
            viewHolder.title.setText(itemDo.title);
            viewHolder.time.setText(itemDo.adddate);
            viewHolder.requestCount.setText("求购数量：" + itemDo.amount);
            viewHolder.price.setText("￥" + itemDo.price);
            viewHolder.state.setText(itemDo.typename);

            // In this layout the whole row opens the purchase detail.
            convertView.findViewById(R.id.relative_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CaiGouXiangQingActivity.class);
                    intent.putExtra("itemid", itemDo.itemid);
                    context.startActivity(intent);
                }
            });
            viewHolder.example_row_b_action_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBaojiao(itemDo.itemid, "my_submit_price", position);
                }
            });
        }
        return convertView;
    }

    /**
     * 自动赋值
     */
    public static void renderById(Object holder, View view) {
        // Only View-typed fields are filled, so itemId and the holder's outer-instance field are
        // skipped. For example, field "pic" gets findViewById(R.id.pic). A name with no matching
        // R.id entry is printed and the field is left null.
        Field[] fields = holder.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (View.class.isAssignableFrom(field.getType())) {
                try {
                    field.set(holder, view.findViewById(R.id.class
                            .getField(field.getName()).getInt(null)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除报价
     */
    public void deleteBaojiao(final int itemid, final String type, final int pos) {
        // On success the row at pos is removed locally and any swiped-open row is closed. On
        // failure the server message is shown and the list stays as is.
        DelBaoJiaRequest xHttpRequest = new DelBaoJiaRequest();
        xHttpRequest.setParams(itemid, type);
        HttpHelper.request(xHttpRequest, DelBaoJiaDo.class, new HttpHelper.Callback<BaseDo>() {
            @Override
            public void onSuccess(BaseDo gongYingDo) {
                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                list.remove(pos);
                notifyDataSetChanged();
                mList.closeOpenedItems();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * viewholder 自动赋值
     */
    class ViewHolder {

        /**
         * Names must match ids in item_bao_jia_me, since renderById resolves them by field name.
         */
        NetworkImageView pic;
        TextView title;
        TextView time;
        TextView requestCount;
        TextView price, state;
        TextView example_row_b_action_3;

        /**
         * Plain data, set during binding; renderById ignores it.
         */
        String itemId;

    }

    class ViewHolder4Me {
        /**
         * Names must match ids in item_bao_jia_for_me, since renderById resolves them by field
         * name.
         */
        NetworkImageView pic;
        TextView title;
        TextView time;
        ImageView pic_dot;
        TextView requestCount;
        ImageView lookPrice;
        TextView example_row_b_action_2;
        TextView example_row_b_action_3;
        String itemId;
    }

}
