/*
 * Builds a form of four tappable rows for a delivery address: region, street detail, recipient
 * name and phone. A tap on a row sends that row's code to the handler field, which opens the
 * matching pop-up. The three text dialogs write a confirmed entry back into their row, and the
 * region row opens two linked wheels. addInput stores the rows' text views in fields during
 * onCreate, and the dialog callbacks depend on those fields being set.
 */
package com.ixmenia.kuaibu.ddactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.view.ArrayWheelAdapter;
import com.ixmenia.kuaibu.view.CustomDialog;
import com.ixmenia.kuaibu.view.OnWheelChangedListener;
import com.ixmenia.kuaibu.view.WheelView;

public class Address extends Activity {

    /**
     * Message codes that tag which row was tapped; handleMessage switches on them.
     */
    private static final int ADDRESS=0;
    private static final int ADDRESSINFO=1;
    private static final int USERNAME=2;
    private static final int USERMOBILE=3;


    private LinearLayout inputList;
    private TextView addressText;
    private TextView nameText;
    private TextView mobileText;
    private TextView moreAddressText;
    private static final String TITLE="收货地址管理";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before initView and the title setup, because both look up
        // views inside that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_activity_address);
        initView();
        addInput(inputList);
        // A String argument binds to the private setTitle(String) below, not to
        // Activity.setTitle(CharSequence), so this fills the layout's own title bar.
        this.setTitle(TITLE);
    }

    private void initView(){
        inputList=(LinearLayout) findViewById(R.id.input_list);
    }

    /**
     * The back button closes the screen. The right button is hidden and its listener does nothing.
     */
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
     * Rows appear in the order they are added. Each stored text view is the row's prompt line, so
     * a confirmed entry replaces the prompt text instead of adding a second line.
     */
    private void addInput(LinearLayout list){
        View item=this.addItem("请选择所在地区", "所在地区", handler, ADDRESS);
        View itemAddress=this.addItem("请输入详细地址", null, handler, ADDRESSINFO);
        View itemName=this.addItem("请输入收货人姓名", null, handler, USERNAME);
        View itemMobile=this.addItem("请输入收货人联系电话", null, handler, USERMOBILE);
        list.addView(item);
        list.addView(itemAddress);
        list.addView(itemName);
        list.addView(itemMobile);
        addressText=(TextView)item.findViewById(R.id.address_name);
        moreAddressText=(TextView)itemAddress.findViewById(R.id.address_name);
        nameText=(TextView)itemName.findViewById(R.id.address_name);
        mobileText=(TextView)itemMobile.findViewById(R.id.address_name);
    }

    /**
     * Puts the prompt in the name line and shows the info line only when info is given, so only
     * the region row displays one. With a handler, a tap sends a new Message whose what is the
     * given code; with a null handler the row does nothing when tapped.
     */
    private View addItem(String name,String info,final Handler handler,final int message){
        // The row is inflated with no parent, so its root layout attributes are not applied;
        // list.addView later gives it LinearLayout defaults.
        View item= LayoutInflater.from(this).inflate(R.layout.dd_activity_address_item, null);
        TextView nameTxt=(TextView) item.findViewById(R.id.address_name);
        TextView infoTxt=(TextView) item.findViewById(R.id.address_info);

        if(name!=null){
            nameTxt.setText(name);
        }
        if(info!=null){
            infoTxt.setText(info);
            infoTxt.setVisibility(View.VISIBLE);
        }
        if(handler!=null){
            item.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg=new Message();
                    msg.what=message;
                    // sendMessage queues the message, so the pop-up opens on a later pass of the
                    // main loop, not inside this click.
                    handler.sendMessage(msg);
                }
            });
        }
        return item;
    }


    /**
     * Fills the shared input dialog layout with the name prompts. Confirming writes the label plus
     * the trimmed entry into the name row.
     */
    private void nameInpout(){
        View input=LayoutInflater.from(this).inflate(R.layout.dd_dialog_input, null);
        final CustomDialog dialog=new CustomDialog(this, R.style.dialog_transparent);
        TextView title=(TextView) input.findViewById(R.id.dd_dialog_input_title);
        final EditText info=(EditText) input.findViewById(R.id.dd_dialog_inpout_info);
        TextView back=(TextView) input.findViewById(R.id.dd_dialog_input_back);
        TextView ok=(TextView) input.findViewById(R.id.dd_dialog_input_ok);

        title.setText("请输入联系人姓名");
        info.setHint("请输入联系人姓名");
        back.setText("取消");
        ok.setText("确定");

        back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tempInfo=info.getText().toString().trim();
                // A blank or all-space entry leaves the dialog open and the row unchanged; for
                // example "  " trims to length 0, so nothing happens.
                if(tempInfo!=null&&tempInfo.length()>0){
                    nameText.setText("姓名:"+tempInfo);
                    dialog.dismiss();
                }
            }
        });

        dialog.setView(input);
        dialog.show();
    }

    /**
     * Works the same way as the name dialog, but sets the phone input type so a phone keypad comes
     * up, and writes into the phone row.
     */
    private void mobileInpout(){
        View input=LayoutInflater.from(this).inflate(R.layout.dd_dialog_input, null);
        final CustomDialog dialog=new CustomDialog(this, R.style.dialog_transparent);
        TextView title=(TextView) input.findViewById(R.id.dd_dialog_input_title);
        final EditText info=(EditText) input.findViewById(R.id.dd_dialog_inpout_info);
        TextView back=(TextView) input.findViewById(R.id.dd_dialog_input_back);
        TextView ok=(TextView) input.findViewById(R.id.dd_dialog_input_ok);
        info.setInputType(InputType.TYPE_CLASS_PHONE);
        title.setText("请输入联系人电话");
        info.setHint("请输入联系人电话");
        back.setText("取消");
        ok.setText("确定");

        back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tempInfo=info.getText().toString().trim();
                if(tempInfo!=null&&tempInfo.length()>0){
                    mobileText.setText("联系电话:"+tempInfo);
                    dialog.dismiss();
                }
            }
        });

        dialog.setView(input);
        dialog.show();
    }

    /**
     * Works the same way as the name dialog, but writes the trimmed entry into the street detail
     * row.
     */
    private void addressInpout(){
        View input=LayoutInflater.from(this).inflate(R.layout.dd_dialog_input, null);
        final CustomDialog dialog=new CustomDialog(this, R.style.dialog_transparent);
        TextView title=(TextView) input.findViewById(R.id.dd_dialog_input_title);
        final EditText info=(EditText) input.findViewById(R.id.dd_dialog_inpout_info);
        TextView back=(TextView) input.findViewById(R.id.dd_dialog_input_back);
        TextView ok=(TextView) input.findViewById(R.id.dd_dialog_input_ok);

        title.setText("请输入详细地址");
        info.setHint("请输入详细地址");
        back.setText("取消");
        ok.setText("确定");

        back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tempInfo=info.getText().toString().trim();
                if(tempInfo!=null&&tempInfo.length()>0){
                    moreAddressText.setText("详细地址:"+tempInfo);
                    dialog.dismiss();
                }
            }
        });

        dialog.setView(input);
        dialog.show();
    }

    /**
     * Shows two wheels in a dialog. Choosing an entry on the first wheel refills the second wheel
     * with that entry's list and centers it.
     */
    private void chooseCity(){

        View view=LayoutInflater.from(this).inflate(R.layout.dd_dialog_wheel, null);
        CustomDialog dialog=new CustomDialog(this, R.style.dialog_transparent);
        // The dialog is shown before the wheels are set up; they are filled afterwards on the same
        // inflated view.
        dialog.setView(view);
        dialog.show();
        WheelView country = (WheelView) view.findViewById(R.id.country);
        String counties[]=new String[] {"USA", "Canada", "Ukraine", "France"};
        country.setVisibleItems(3);
        country.setAdapter(new ArrayWheelAdapter<String>(counties));

        // Row i of this table holds the second wheel's entries for index i of the first wheel, so
        // both arrays must keep the same length and order.
        final String[][] cities=new String[][] {
                new String[] {"New York", "Washington", "Chicago", "Atlanta", "Orlando"},
                new String[] {"Ottawa", "Vancouver", "Toronto", "Windsor", "Montreal"},
                new String[] {"Kiev", "Dnipro", "Lviv", "Kharkiv"},
                new String[] {"Paris", "Bordeaux"} };

        final WheelView city = (WheelView) view.findViewById(R.id.city);

        city.setVisibleItems(5);
        country.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                city.setAdapter(new ArrayWheelAdapter<String>(cities[newValue]));
                // For index 2, cities[2] has four names, so the wheel selects item 4/2 = 2, which
                // is "Lviv".
                city.setCurrentItem(cities[newValue].length/2);
            }
        });

        // The listener is added before this call, so the starting selection also fills the second
        // wheel if the wheel reports it as a change.
        country.setCurrentItem(2);

    }


    /**
     * The Handler is created with the Activity on the main thread, so it runs there and may touch
     * views. Codes it does not know fall to default and do nothing.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDRESS:
                    chooseCity();
                    break;
                case ADDRESSINFO:
                    addressInpout();
                    break;

                case USERNAME:
                    nameInpout();
                    break;

                case USERMOBILE:
                    mobileInpout();
                    break;

                default:
                    break;
            }
        }
    };
}
