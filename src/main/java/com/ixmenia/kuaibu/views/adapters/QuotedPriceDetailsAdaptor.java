/*
 * Lists price quotes from other users and, when a row is tapped, fills one shared detail dialog
 * with that quote's company, mobile number and images. The dialog and the views inside it are
 * built once in the constructor through initDialog and kept in fields, so every tap reuses and
 * overwrites them. On each tap, setListener rebinds the four action areas to the tapped quote and
 * addImages rebuilds the thumbnail strip. Quotes arrive through addAll, which appends them and
 * refreshes the list. From the dialog the user can open the quoter's shop, start a chat, place a
 * call or prepare an SMS; chat, call and SMS check the cached logged-in user first.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.ImageShowActivity;
import com.ixmenia.kuaibu.activities.ShopDetailsActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.helper.NetImageHelper;
import com.ixmenia.kuaibu.network.model.baojia.QuotedPriceDetails;
import com.ixmenia.kuaibu.network.model.baojia.QuotedPriceImage;
import com.ixmenia.kuaibu.views.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuotedPriceDetailsAdaptor extends BaseAdapter {

    /**
     * Rows in display order; addAll appends, so repeated calls accumulate quotes.
     */
    private List<QuotedPriceDetails> list = new ArrayList<QuotedPriceDetails>();
    private Context context;
    /**
     * These views belong to the dialog layout inflated in initDialog, not to any row; all rows
     * share them and each tap rewrites them.
     */
    private RelativeLayout relative_layout;
    private LinearLayout ll_detail_im;
    private LinearLayout ll_detail_phone;
    private LinearLayout ll_detail_sms;
    private LinearLayout ll_detail_imgs;
    private TextView username1;
    private TextView username2;
    private TextView phonetv;
    private HorizontalScrollView scrollView;


    /**
     * A single dialog is reused for every tapped row; it is created in the constructor so it
     * exists before any click listener runs.
     */
    private CustomDialog dialog;

    /**
     * The Context must be able to both inflate layouts and start activities, since it is used for
     * the dialog, the thumbnail views and every Intent.
     */
    public QuotedPriceDetailsAdaptor(Context context){
        this.context = context;
        initDialog();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public QuotedPriceDetails getItem(int position) {
        return  list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Arrays.asList wraps the array and list.addAll copies its elements in, so a null array throws
     * NullPointerException; notifyDataSetChanged makes the list query getCount again and redraw.
     */
    public void addAll(QuotedPriceDetails[] rsDos) {

        list.addAll(Arrays.asList(rsDos));
        this.notifyDataSetChanged();
    }

    public void removeAll(){
        list = new ArrayList<QuotedPriceDetails>();
    }

    /**
     * Binds one quote to a row, reusing the recycled row's ViewHolder when convertView is given,
     * so findViewById runs only on fresh inflation.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        if (convertView == null) {
            convertView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quoted_price_of_details, parent, false);
            mHolder = new ViewHolder();
            mHolder.pic = (NetworkImageView) convertView.findViewById(R.id.product_img);
            mHolder.title = (TextView)convertView.findViewById(R.id.company_title);
            mHolder.price = (TextView)convertView.findViewById(R.id.price);
            mHolder.time = (TextView)convertView.findViewById(R.id.addtime);
            mHolder.username = (TextView)convertView.findViewById(R.id.username);
            mHolder.remark = (TextView)convertView.findViewById(R.id.remark);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder)convertView.getTag();
        }
        final QuotedPriceDetails itemDo = getItem(position);
        // The error drawable is passed for both fallback arguments of NetImageHelper.
        NetImageHelper.setImageUrl(mHolder.pic, itemDo.avatar, R.drawable.error, R.drawable.error);
        mHolder.title.setText(itemDo.company);
        mHolder.time.setText(itemDo.adddate);
        mHolder.username.setText(itemDo.truename);
        // The price is shown with a currency sign prefix, e.g. a price of 12.5 shows as ￥12.5.
        mHolder.price.setText("￥"+itemDo.price);
        mHolder.remark.setText(itemDo.note);
        // Tapping the row fills the detail dialog with this quote and shows it
        RelativeLayout ce = (RelativeLayout) convertView.findViewById(R.id.relative_main);
        ce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quote captured when the row was bound is used, so the tap does not depend on
                // the list's current contents.
                username1.setText(itemDo.company);
                username2.setText(itemDo.company);
                phonetv.setText(itemDo.mobile);
                setListener(itemDo);
                // With no images the strip is set to GONE so it takes no space; thumbnails from an
                // earlier tap stay in the strip but are hidden with it.
                if (itemDo.images == null || itemDo.images.size() == 0){
                    scrollView.setVisibility(View.GONE);
                }else{
                    scrollView.setVisibility(View.VISIBLE);
                    addImages(itemDo.images);
                }
                dialog.show();
            }
        });
        return convertView;
    }
    /**
     * Inflates the dialog layout once with no parent and caches its views; getView's click handler
     * relies on these fields, which the constructor sets before any row exists.
     */
    private void initDialog(){
        dialog = new CustomDialog(context);
        View diaView = LayoutInflater.from(context).inflate(R.layout.activity_baojia_show,null,false);
        relative_layout = (RelativeLayout) diaView.findViewById(R.id.relative_layout);
        ll_detail_im = (LinearLayout) diaView.findViewById(R.id.ll_detail_im);
        ll_detail_phone = (LinearLayout) diaView.findViewById(R.id.ll_detail_phone);
        ll_detail_sms = (LinearLayout) diaView.findViewById(R.id.ll_detail_sms);
        ll_detail_imgs = (LinearLayout) diaView.findViewById(R.id.ll_images);
        scrollView = (HorizontalScrollView) diaView.findViewById(R.id.sv_images);
        phonetv = (TextView) diaView.findViewById(R.id.phonetv);
        username1 = (TextView) diaView.findViewById(R.id.tv_baojia_name);
        username2 = (TextView) diaView.findViewById(R.id.storename);
        dialog.setView(diaView);
    }
    /**
     * Replaces the click listeners on the four dialog areas so they act on details; because the
     * dialog is shared, each call discards the listeners bound for the quote tapped before.
     */
    private void setListener(final QuotedPriceDetails details){
        relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quoter's shop by userid and closes the dialog after starting it.
                Intent intent = new Intent(context, ShopDetailsActivity.class);
                intent.putExtra("userid", details.userid);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        ll_detail_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cached user the tap goes to the login screen and the dialog stays open.
                if (GlobleCache.getInst().getUser() == null) {
                    Intent intent = new Intent(context, UserLoginActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent it = new Intent(context, ChatActivity.class);
                    Bundle mBundle = new Bundle();

                    // The userid is stored as a string; if details were null the bundle would
                    // still be sent, just empty.
                    if (null != details) {
                        mBundle.putString("userName",details.truename);
                        mBundle.putString("userId",details.userid+"");
                    }
                    it.putExtras(mBundle);
                    context.startActivity(it);
                    dialog.dismiss();
                }
            }
        });
        ll_detail_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user only a toast is shown and nothing is dialled.
                if (GlobleCache.getInst().getUser() == null) {
                    Toast.makeText(context, R.string.user_not_log,Toast.LENGTH_SHORT).show();
                    return ;
                }
                // ACTION_CALL places the call directly rather than opening the dialer, which needs
                // the CALL_PHONE permission; mobile is appended to tel: as is.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+details.mobile));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        ll_detail_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobleCache.getInst().getUser() == null) {
                    Toast.makeText(context, R.string.user_not_log,Toast.LENGTH_SHORT).show();
                }else{
                    // The message greets the quoter by truename and includes the current user's
                    // mobile and company so the recipient can reply.
                    String sms_content = "您好，" + details.truename + "，我对您在快布发布的比较感兴趣，请在线联系或联系 "+GlobleCache.getInst().getUser().getMobile()
                            +"，我在快布的店铺名为“"+GlobleCache.getInst().getUser().getCompany()+"”";
                    SmsManager smgr = SmsManager.getDefault();
                    Uri smsToUri = Uri.parse("smsto:"+details.mobile);
                    // ACTION_SENDTO with an smsto: URI opens a messaging app prefilled with the
                    // sms_body extra; this code sends nothing itself, and the dialog stays open.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri );
                    intent.putExtra("sms_body", sms_content);
                    context.startActivity(intent);
                }

            }
        });
    }
    /**
     * Rebuilds the thumbnail strip; the old views are removed first, otherwise thumbnails from
     * earlier taps would pile up.
     */
    private void addImages(List<QuotedPriceImage> images){
        ll_detail_imgs.removeAllViews();
        for (int i = 0; i<images.size(); i++){

            ImageView imageView = new ImageView(context);
            // LayoutParams are in pixels, so each thumbnail is 200 by 200 px with 10 px margins on
            // top, right and bottom.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    200, 200);
            param.setMargins(0,10,10,10);

            final int pos = i;
            // Each thumbnail gets the full list of large-image URLs plus its own index, so tapping
            // the third thumbnail opens the viewer at position 2 of all large images.
            final ArrayList<String> imageUrls = new ArrayList<String>();
            for (int j = 0; j <images.size(); j++) {
                imageUrls.add(images.get(j).large);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageShowActivity.startActivity(context, imageUrls, pos);
                }
            });


            imageView.setLayoutParams(param);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The strip loads the thumb URL, while the viewer is given the large URLs.
            ImageLoader.getInstance().displayImage(images.get(i).thumb, imageView);
            ll_detail_imgs.addView(imageView);

        }
    }




    /**
     * Caches a row's child views in the row's tag so recycled rows skip the lookups.
     */
    class ViewHolder {

        NetworkImageView pic;

        TextView title;

        TextView time;//时间

        TextView price;//报价

        TextView username;//用户名

        TextView remark;//备注信息
    }

}
