/*
 * Feeds a grid of ProductSku cells, each showing the SKU's name and one image loaded from the
 * network. The constructor copies the given SKUs and precomputes one image URL per SKU into
 * imgView, so getView only indexes that array by position. Cell views are bound through xUtils
 * annotation injection in ViewHolder.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.models.product.ProductSku;
import com.ixmenia.kuaibu.models.product.ProductSkuImage;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品子目的Adapter
 */
public class ProductSkuAdapter extends BaseAdapter {

    private List<ProductSku> productSkus = new ArrayList<ProductSku>();
    private Context context;
    /**
     * Parallel to productSkus, with the same length and order; entry i holds the image URL shown
     * for SKU i.
     */
    private String[] imgView;

    public ProductSkuAdapter(Context context, List<ProductSku> productSkus){
        this.context = context;
        // Copies the elements into this adapter's own list, so later additions or removals on the
        // caller's list do not shift rows; a null list throws.
        this.productSkus.addAll(productSkus);
        imgView = new String[this.productSkus.size()];
        // Must run after imgView is allocated with the SKU count, because it writes one slot per
        // SKU.
        getMainImg();
    }

    /**
     * 获取子目的主图
     */
    private void getMainImg(){
        // Takes each SKU's last image and that image's first URL. Every SKU needs at least one
        // image and every image at least one URL, or the lookup throws an index exception here in
        // the constructor.
        for(int i=0; i<productSkus.size();i++) {
            ProductSku skuTemp = productSkus.get(i);
            ProductSkuImage imageTemp = skuTemp.getImages().get(skuTemp.getImages().size()-1);
            imgView[i] = imageTemp.getUrl()[0];
        }
    }
    @Override
    public int getCount() {
        return productSkus.size();
    }

    @Override
    public Object getItem(int position) {
        return productSkus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductSkuAdapter.ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_product_sku,null);
            holder = new ProductSkuAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ProductSkuAdapter.ViewHolder) convertView.getTag();
        }
        holder.name.setText(productSkus.get(position).getName());
        NetImageHelper.setImageUrl(holder.img,imgView[position],R.drawable.error,R.drawable.error);
        return convertView;
    }
    static class ViewHolder{
        @ViewInject(R.id.dd_grid_img)
        NetworkImageView img;
        @ViewInject(R.id.dd_grid_txt)
        TextView name;
        public ViewHolder(View view){
            ViewUtils.inject(this,view);
        }
    }
}
