/*
 * Shows image search results two per row, each cell a square image that opens the product's detail
 * page when tapped. Items are kept in one flat list, and row n shows items 2n and 2n+1; a last row
 * with an odd item hides its right cell. The square size is computed once in the constructor from
 * the screen width.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.ProductDetailActivity;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.uploadimg.ImgItem;
import com.ixmenia.kuaibu.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private Context context;

    private List<ImgItem> list = new ArrayList<ImgItem>();

    private static class ViewHolder {
        View leftLay;
        NetworkImageView leftImg;
        View rightLay;
        NetworkImageView rightImg;
    }

    /**
     * Side of each square cell in px; e.g. if getScreenWidth gives 1080 and dp2px(40) gives 120,
     * width is (1080 - 120) / 2 = 480.
     */
    private final int width;
    public SearchResultAdapter(Context context) {
        this.context = context;
        width = (PhoneUtil.getScreenWidth(context) - PhoneUtil.dp2px(context, 40)) / 2;
    }
    /**
     * Null or empty input is ignored and triggers no refresh.
     */
    public void addAll(ArrayList<ImgItem> items) {
        if (null != items && items.size() != 0) {
            list.addAll(items);
            this.notifyDataSetChanged();
        }
    }
    public void removeAll(){
        list = new ArrayList<ImgItem>();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows round up: 5 items give 5 / 2 + 1 = 3 rows, and 4 items give 2.
        int temp = (list.size()) % 2;
        return (list.size() / 2) + temp;
    }

    @Override
    public Object getItem(final int position) {
        // Returns the left item of the row, not the item at index position.
        return list.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.search_result_item, null);
            holder.leftImg = (NetworkImageView) convertView.findViewById(R.id.result_left_img);
            holder.rightImg = (NetworkImageView) convertView.findViewById(R.id.result_right_img);

            holder.leftLay = convertView.findViewById(R.id.left_lay);
            // Both cell layouts get the same width and height before first layout, so each cell is
            // square.
            holder.leftLay.getLayoutParams().width = width;
            holder.leftLay.getLayoutParams().height = width;
            holder.rightLay = convertView.findViewById(R.id.right_lay);
            holder.rightLay.getLayoutParams().width = width;
            holder.rightLay.getLayoutParams().height = width;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImgItem leftItem = list.get(position * 2);
        NetImageHelper.setImageUrl(holder.leftImg, leftItem.thumb, R.drawable.error, R.drawable.error);

        holder.leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goDetail(leftItem.itemid);
            }
        });

        // The right cell exists only if index 2n+1 is in range; with 5 items, row 2 has left index
        // 4 and right index 5, so its right cell is hidden.
        if (position * 2 + 1 < list.size()) {
            final ImgItem rightItem = list.get(position * 2 + 1);
            holder.rightImg.setVisibility(View.VISIBLE);
            NetImageHelper.setImageUrl(holder.rightImg, rightItem.thumb, R.drawable.error, R.drawable.error);
            holder.rightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goDetail(rightItem.itemid);
                }
            });
        }else{
            // INVISIBLE keeps the cell's space in the row, and clearing the listener stops a
            // recycled view from opening the item it showed before.
            holder.rightImg.setVisibility(View.INVISIBLE);
            holder.rightImg.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * The product id is sent as a string extra.
     */
    private void goDetail(int id){
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_id", String.valueOf(id));
        context.startActivity(intent);
    }
}
