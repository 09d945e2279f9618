/*
 * Shows recommended purchase listings that arrive as JSON in the "json" intent extra. onCreate
 * parses them with Gson into messageBean. It then inflates one row for each buylist entry, showing
 * the title, the date and a thumbnail loaded by ImageClient. Tapping a row opens the purchase
 * detail screen with that entry's itemid. The row builders read messageBean by index, so readJson
 * must have run first.
 */
package com.ixmenia.kuaibu.ddactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.purchase.CaiGouXiangQingActivity;

import java.lang.reflect.Type;

public class BuyListMessage extends Activity {

    private MessageBean messageBean=new MessageBean();
    private LinearLayout buyList;
    private String beanStr;
    private static final String TITLE="商家推荐";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws; the layout
        // supplies its own title bar instead.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dd_activity_buy_list_message);
        setTitle(TITLE);
        initView();
        initData();
        loadView(messageBean);
    }

    private void initView(){
        buyList=(LinearLayout) findViewById(R.id.dd_message_buylist);
    }
    private void initData(){
        beanStr=super.getIntent().getStringExtra("json");
        readJson(beanStr);
    }
    /**
     * Gson returns null for a null or empty string, which leaves messageBean null, so loadView
     * shows nothing. A parse exception is only printed, and the initial empty MessageBean stays in
     * place.
     */
    private void readJson(String json){

        try {
            Gson gson=new Gson();
            Type bean = new TypeToken<MessageBean>(){}.getType();
            messageBean=gson.fromJson(json, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Draws nothing when the bean, its data or its buylist is missing. With three entries it adds
     * three rows and passes the indexes 0 to 2.
     */
    private void loadView(MessageBean bean){
        if(bean!=null){
            if (bean.data!=null&&bean.data.buylist!=null) {
                LayoutInflater inflater=LayoutInflater.from(this);
                for(int i=0;i<bean.data.buylist.size();i++){
                    View view=inflater.inflate(R.layout.dd_activity_message_item, null);
                    addItem(view,i);
                    buyList.addView(view);
                }

            }
        }
    }

    private void setTitle(String title){
        TextView titleTxt=(TextView) this.findViewById(R.id.title_txt);
        Button back=(Button) this.findViewById(R.id.title_back);
        Button more=(Button) this.findViewById(R.id.title_right);
        more.setVisibility(View.GONE);
        titleTxt.setText(title);
        back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        more.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
    }
    /**
     * Looks up the entry at this position in messageBean, not in a bean passed in. It hides the
     * content and info lines, so each row shows only the title, the date and the image.
     */
    private void addItem(View view,final int position){
        TextView time=(TextView) view.findViewById(R.id.message_time);
        TextView cont=(TextView) view.findViewById(R.id.message_cont);
        cont.setVisibility(View.GONE);
        TextView  title=(TextView) view.findViewById(R.id.message_title);
        TextView info=(TextView) view.findViewById(R.id.message_info);
        info.setVisibility(View.GONE);
        ImageView img=(ImageView) view.findViewById(R.id.message_img);
        title.setText(messageBean.data.buylist.get(position).title);
        time.setText(messageBean.data.buylist.get(position).adddate);

        String url=messageBean.data.buylist.get(position).thumb;
        // Hands the row's image view and its thumb URL to ImageClient, then starts it.
        ImageClient client=new ImageClient(this, img, url, 0);
        client.execute();
        Log.e("info", messageBean.data.buylist.get(position).thumb+"");
        view.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toDetail(position);

            }
        });

    }
    /**
     * The detail screen receives only the entry's itemid int, under the key "itemid".
     */
    private void toDetail(int position){
        Intent it =new Intent(BuyListMessage.this,
                CaiGouXiangQingActivity.class);
        Bundle mBundle=new Bundle();

        mBundle.putInt("itemid", messageBean.data.buylist.get(position).itemid);
        it.putExtras(mBundle);
        Log.e("info_itemid", messageBean.data.buylist.get(position).itemid+"");
        startActivity(it);


    }

}
