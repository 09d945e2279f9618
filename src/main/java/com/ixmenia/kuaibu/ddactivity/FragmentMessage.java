/*
 * Builds a message tab that holds twenty identical rows, each of which opens the MessageDetail
 * screen, and starts a chat login. onCreateView inflates the root view and keeps it.
 * onActivityCreated runs after that, looks up the list, fills it and calls the login, so these
 * lookups can rely on VIEW being set.
 */
package com.ixmenia.kuaibu.ddactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;

public class FragmentMessage extends Fragment {


    private View VIEW;
    /**
     * LOGOINBACK is the code passed to loginHxChat together with the handler.
     */
    private static final int LOGOINBACK=0;
    private static final int LOGINFAILED=1;
    private static final int LOGINSUCCESS=2;

    private LinearLayout messageList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the container
        // itself.
        VIEW=inflater.inflate(R.layout.dd_activity_message_parent, null);

        return VIEW;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        addList(messageList);
        toLogin();
    }
    private void initView(){
        messageList=(LinearLayout) VIEW.findViewById(R.id.message_list);
    }


    private void toLogin(){
        // Logs in with the signed-in user's own chat account, as MainActivity does. The handler
        // below acts on no codes, so anything the login sends back has no effect.
        glApplication.getInstance().loginHxChat(handler, LOGOINBACK);
        Log.e("info", "tologin");
    }
    private void addList(LinearLayout list){

        LayoutInflater inflater =LayoutInflater.from(getActivity());
        // A fixed count of 20 rows that carry no data of their own, so every tap leads to the same
        // screen.
        for(int i=0;i<20;i++){
            View view=inflater.inflate(R.layout.dd_activity_message_item, null);
            list.addView(view);
            setItemView(view);
        }

    }
    private void setItemView(View view){
        view.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toDetail();
            }
        });
    }
    private void toDetail(){
        Intent intent=new Intent(getActivity(),MessageDetail.class);
        startActivity(intent);
    }

    /**
     * Created on the main thread together with the fragment, so any message it receives is handled
     * there.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    };
}
