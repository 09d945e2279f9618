/*
 * Hosts a CaiGouFragment in a container and adds a header with a back button and a filter button.
 * The category and type ids come from intent extras and are passed to the fragment when it is
 * created. The filter button opens LeiMuActivity with the fragment's current type id and closes
 * this screen. On pause, any voice clip still playing through CaiGouVoicePlayClickListener is
 * stopped, and both resume and pause are reported to MobclickAgent.
 */
package com.ixmenia.kuaibu.activities.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.fragments.CaiGouFragment;
import com.ixmenia.kuaibu.views.adapters.CaiGouVoicePlayClickListener;

public class CaiGouActivity extends Activity implements android.view.View.OnClickListener {

    private String catId;
    private int typeId;
    public TextView filtrate;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cai_gou);
        ((TextView) findViewById(R.id.main_head_title)).setText("查看采购");
        filtrate = (TextView) findViewById(R.id.head_title_right);
        filtrate.setText("筛选");
        filtrate.setOnClickListener(this);
        filtrate.setVisibility(View.VISIBLE);
        // typeid defaults to 0 when absent. The no-argument launcher sets neither extra, so catId
        // also falls back to an empty string.
        typeId = getIntent().getIntExtra("typeid", 0);
        catId = getIntent().getStringExtra("catid");
        if (catId == null) {
            catId = "";
        }
        userId  = getIntent().getStringExtra("userid");
        if (userId == null || userId.equals("")){
            userId = "0";
        }
        findViewById(R.id.head_title_left).setOnClickListener(this);
        // The fragment gets typeId and catId through its factory method, and this activity does
        // not read them again.
        getFragmentManager().beginTransaction().add(R.id.cai_gou_container, CaiGouFragment.getCaiGouFragment(typeId, catId)).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_title_left) {
            finish();
        } else if (v.getId() == R.id.head_title_right) {
            Intent intent = new Intent(this, LeiMuActivity.class);
            intent.putExtra("job", 1048578);
            // Reads the type id back from CaiGouFragment's static getter, not from this activity's
            // typeId field. The activity then finishes so the filter screen takes its place.
            intent.putExtra("typeid",  CaiGouFragment.getTypeId());
            startActivity(intent);
            finish();
        }
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CaiGouActivity.class);
        context.startActivity(intent);
    }
    public static void startActivity(Context context, String catid, int typeid) {
        Intent intent = new Intent(context, CaiGouActivity.class);
        intent.putExtra("catid", catid);
        intent.putExtra("typeid", typeid);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a clip started by a list item's voice listener so audio does not keep playing
        // after this screen leaves the foreground.
        if(CaiGouVoicePlayClickListener.isPlaying) {
            CaiGouVoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
        MobclickAgent.onPause(this);
    }
}
