/*
 * Hosts a purchase list fragment built from a type id and a category id taken from the launching
 * intent, under a header with back and filter buttons. onCreate reads the extras and adds
 * CaiGouFragment to the container. The filter button opens LeiMuActivity with the fragment's type
 * id and then closes this screen. Two static launchers start it with or without the catid and
 * typeid extras.
 */
package com.ixmenia.kuaibu.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.fragment.CaiGouFragment;

import java.util.HashMap;
import java.util.Map;

public class CaiGouActivity extends Activity implements View.OnClickListener {

    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    private String catId;
    private int typeId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cai_gou);
        TextView textView = (TextView) findViewById(R.id.main_head_title);
        textView.setText("查看采购");
        TextView title = (TextView) findViewById(R.id.head_title_right);
        title.setText("筛选");
        title.setOnClickListener(this);
        title.setVisibility(View.VISIBLE);
        // A missing typeid extra gives 0, and catId is null when the no-argument launcher was
        // used.
        int typeId = getIntent().getIntExtra("typeid", 0);
        catId = getIntent().getStringExtra("catid");
        userId = getIntent().getStringExtra("userid");
        // Both a missing and an empty user id become "0".
        if(userId == null || userId.equals("")) {
            userId = "0";
        }
        this.typeId = typeId;
        findViewById(R.id.head_title_left).setOnClickListener(this);
        // The fragment receives the raw intent values, so catId may be null here.
        getFragmentManager().beginTransaction().add(R.id.cai_gou_container, CaiGouFragment.getCaiGouFragment(typeId,catId)).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_title_left) {
            finish();
        } else if (v.getId() == R.id.head_title_right) {
            Intent intent=new Intent(this,LeiMuActivity.class);
            intent.putExtra("job", 1048578);//触发筛选列表
            // The type id comes from CaiGouFragment's static getter, not from this.typeId read at
            // creation.
            intent.putExtra("typeid",CaiGouFragment.getTypeId());
            startActivity(intent);
            // This screen closes after launching the filter screen, so back does not return to it.
            finish();
        }
    }

    /**
     * 采购列表
     * * @param context
     */
    public static void startActivity(Context context) {
            // No extras are set, so onCreate sees typeid 0 and a null catid.
            Intent intent = new Intent(context, CaiGouActivity.class);
            context.startActivity(intent);
    }
    public static void startActivity(Context context,String catid,int typeid) {
        Intent intent = new Intent(context, CaiGouActivity.class);
        intent.putExtra("catid",catid);
        intent.putExtra("typeid",typeid);
        context.startActivity(intent);
    }
}
