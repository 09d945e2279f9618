/*
 * Report screen where the user picks one of five reasons, may add a note, and posts the report to
 * the server. typeid starts at -1 to mean no reason is picked, and the radio listener maps reason1
 * to reason5 onto 0 to 4. doconforms blocks submission while typeid is -1, checks the network,
 * builds the form map, shows a loading overlay and posts. The response callback hides the overlay
 * on every path and closes the screen only when result is "1".
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.net.HttpClientUtil;
import com.ixmenia.kuaibu.unit.MLog;
import com.ixmenia.kuaibu.utils.GlobleCache;
import com.ixmenia.kuaibu.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报页
 */
public class JuBaoActivity extends Activity implements View.OnClickListener {
    private RadioGroup          reason;
    private RadioButton         reason1;
    private RadioButton         reason2;
    private RadioButton         reason3;
    private RadioButton         reason4;
    private RadioButton         reason5;
    private EditText            beizhu;
    private TextView            conform;
    private int                 itemid;
    /**
     * -1 marks that no reason is picked yet, and doconforms checks for it before sending.
     */
    private int                 typeid=-1;
    private int                 mid;
    /**
     * This overlay is shown during the request and hidden by each response branch and by the
     * send-failure catch.
     */
    private FrameLayout         load_content;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jubao_activity);

        // The itemid extra arrives as a String and is parsed here, so a missing or non-numeric
        // value throws NumberFormatException and the screen fails to open.
        itemid=Integer.valueOf(getIntent().getStringExtra("itemid"));
        // The mid value defaults to 7 when the extra is absent, and it is sent unchanged as the
        // "mid" field.
        mid = getIntent().getIntExtra("mid",7);

        load_content=(FrameLayout)findViewById(R.id.load_content);

        //返回
        ImageView head_title_left=(ImageView)findViewById(R.id.head_title_left);
        head_title_left.setOnClickListener(this);

        //单选框
        reason = (RadioGroup) findViewById(R.id.reason);
        reason1 = (RadioButton) findViewById(R.id.reason1);
        reason2 = (RadioButton) findViewById(R.id.reason2);
        reason3 = (RadioButton) findViewById(R.id.reason3);
        reason4 = (RadioButton) findViewById(R.id.reason4);
        reason5 = (RadioButton) findViewById(R.id.reason5);
        // The reason index is what the server receives as "typeid"; for example, checking reason3
        // sets typeid to 2.
        reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取变更后的选中项的ID
                if (reason1.getId() == checkedId) {
                    typeid=0;
                }else if(reason2.getId() == checkedId){
                    typeid=1;
                }else if(reason3.getId() == checkedId){
                    typeid=2;
                }else if(reason4.getId() == checkedId){
                    typeid=3;
                }else if(reason5.getId() == checkedId){
                    typeid=4;
                }
            }

        });
        //备注
        beizhu = (EditText) findViewById(R.id.beizhu);

        //提交
        conform = (TextView) findViewById(R.id.conform);
        conform.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.head_title_left:
                finish();
                break;
            case R.id.conform:
                doconforms();
                break;
        }
    }

    private void doconforms() {
        // Once any reason is checked, typeid stays between 0 and 4, because nothing here clears
        // the group.
        if(typeid==-1){
            Toast.makeText(getApplicationContext(), "请选择举报原因", Toast.LENGTH_SHORT).show();
        }else{
            if (NetWorkUtil.isNetWork(this)) {
                HttpClientUtil util = new HttpClientUtil();
                // The callback is registered before postRequest so the response has a handler when
                // it arrives.
                util.setOnGetData(new HttpClientUtil.OnGetResponseData() {
                    @Override
                    public void OnGetData(String resultdata) {
                        // A null result means the server could not be reached, unlike a reply that
                        // reports an error.
                        if (resultdata == null) {
                            // 链接服务器失败
                            load_content.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),
                                    R.string.server_connect_error, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(resultdata);
                                // result is compared as a string ignoring case, and a reply
                                // without "result" or "error" throws JSONException and falls into
                                // the catch below.
                                if (jsonObject.getString("result").equalsIgnoreCase(
                                        "1")) {
                                    Toast.makeText(getApplicationContext(), "举报成功",
                                            Toast.LENGTH_SHORT).show();
                                    load_content.setVisibility(View.GONE);
                                    finish();
                                } else if (jsonObject.getString("result")
                                        .equalsIgnoreCase("-11")) {
                                    load_content.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(),
                                            jsonObject.getString("error").toString(),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    load_content.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(),
                                            jsonObject.getString("error").toString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                load_content.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),
                                        R.string.server_connect_error, Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Every value is turned into a String by concatenation because the form map only
                // holds strings.
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", GlobleCache.getInst().getToken());
                map.put("itemid", "" + itemid);
                map.put("typeid", "" + typeid);
                map.put("introduce", "" + beizhu.getText().toString());
                map.put("mid", ""+mid);
                MLog.i("DATA------>","itemid"+itemid+"\ntypeid"+typeid+"\nmid"+mid);
                // This put replaces the earlier "introduce" entry: an empty note is sent as a
                // single space (so "" becomes " "), while any other text is sent unchanged.
                if (beizhu.getText().toString().equals("")) {
                    map.put("introduce", " " + beizhu.getText().toString());
                } else {
                    map.put("introduce", "" + beizhu.getText().toString());
                }

                try {
                    // The overlay is shown before the post, and each callback branch hides it
                    // again.
                    load_content.setVisibility(View.VISIBLE);
                    // 请求数据
                    util.postRequest("https://www.fabric-market.example/app//postReport.php",
                            map);

                } catch (Exception e) {
                    // This covers a postRequest that throws before any callback, so the overlay
                    // does not stay visible.
                    load_content.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),
                            R.string.server_connect_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                // Without a network nothing is sent and the overlay is never shown.
                Toast.makeText(getApplicationContext(),
                        R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
