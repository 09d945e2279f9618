/*
 * Lists the system messages stored in the local xUtils database, sorted descending by addtime, and
 * turns the header's right button into a mark-all-read action. onCreate sets up the header, finds
 * the list view, loads the messages and binds the adapter, in that order. The click handler and
 * the adapter share sysMessagesesList, so the handler changes the same objects the list shows.
 */
package com.ixmenia.kuaibu.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.models.SystemMessages;
import com.ixmenia.kuaibu.views.adapters.SysMessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表页面
 */
public class SystemMessageActivity extends BaseActivity {
    private static final String TITLE = "系统消息";
    private ListView listView;
    private SysMessageAdapter adapter;
    private List<SystemMessages> sysMessagesesList;
    /**
     * Taken from the application when the activity is constructed; both the initial load and the
     * header action use it.
     */
    private DbUtils dbUtils = glApplication.getDbUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initHeader(TITLE);
        initView();
        // initData must run before loadMessage, because the adapter is built around the list that
        // initData fills.
        initData();
        loadMessage();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_messages);


    }

    private void initData() {
        try {
            sysMessagesesList = dbUtils.findAll(Selector.from(SystemMessages.class).orderBy("addtime", true));
            // A null result becomes an empty list, so the adapter and the header loop both get a
            // list to work with.
            if (sysMessagesesList == null) {
                sysMessagesesList = new ArrayList<SystemMessages>();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadMessage() {
        adapter = new SysMessageAdapter(SystemMessageActivity.this, sysMessagesesList);
        listView.setAdapter(adapter);
    }

    private void initHeader(String title) {
        TextView titleTxt = (TextView) findViewById(R.id.main_head_title);
        ImageView back = (ImageView) findViewById(R.id.head_title_left);
        TextView more = (TextView) findViewById(R.id.head_title_right);
        titleTxt.setText(title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right header view is reused as the mark-all-read button and is made visible here.
        more.setText(R.string.message_all_read);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全部标记为已读
                try {
                    int totalUnRead = 0;
                    for (SystemMessages message : sysMessagesesList) {
                        if (message.isRead) {
                            message.isRead = false;
                            totalUnRead++;

                            // Each changed message is written back to the database on its own.
                            dbUtils.saveOrUpdate(message);
                        }
                    }
                    // Only when at least one message changed is the count row named "syslist" set
                    // to 0 and the adapter refilled from the same list. When nothing changed, the
                    // database count and the adapter are left alone.
                    if (totalUnRead > 0) {
                        MessageCount messageCount = dbUtils.findFirst(Selector.from(MessageCount.class).where("name", "=", "syslist"));
                        messageCount.count = 0;
                        dbUtils.saveOrUpdate(messageCount);
                        adapter.removeAll();
                        adapter.addAll(sysMessagesesList);
                    }
                } catch (Exception e) {
                    // Database errors are only logged, and messages already changed in memory keep
                    // their new flag.
                    e.printStackTrace();
                }


            }
        });

    }
}
