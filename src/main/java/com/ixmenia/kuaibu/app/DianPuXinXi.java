/*
 * Shows a user's shop profile, where the caller's "userid" extra decides between fetching that
 * user from the server and showing the user cached in GlobleCache. onCreate binds all views before
 * calling getRequestData, because both the response callback and the cache path end in initView,
 * which writes into those fields. The request posts the cached token when present plus the user
 * id, and a reply whose result is "1" is parsed into a User and displayed.
 */
package com.ixmenia.kuaibu.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.net.HttpClientUtil;
import com.ixmenia.kuaibu.net.model.user.User;
import com.ixmenia.kuaibu.utils.GlobleCache;
import com.ixmenia.kuaibu.utils.NetWorkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DianPuXinXi extends Activity implements View.OnClickListener {

	private String mToken;
	private String inter;
	private int userId;

	private TextView mtitletxt , rating1 , rating2;
	private ImageView mTitleBack , mine_icon;
	private TextView username , company ,dianming , phone , address ,chanpin ,name;
	private RatingBar ratingBar1 , ratingBar2;

	private User mUser;

	public DianPuXinXi()
	{
		this.inter ="";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.dianpuxinxi);

        // A missing extra gives -1, which sends getRequestData down the cached user path.
        userId = getIntent().getIntExtra("userid", -1);

		mTitleBack =(ImageView)findViewById(R.id.head_title_left);
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mtitletxt =(TextView)findViewById(R.id.main_head_title);
		mtitletxt.setText("店铺信息");

		mine_icon = (ImageView) findViewById(R.id.mine_icon);
		username = (TextView) findViewById(R.id.username);
		company = (TextView) findViewById(R.id.company);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		chanpin = (TextView) findViewById(R.id.chanpin);
		dianming = (TextView) findViewById(R.id.dianming);
		name = (TextView) findViewById(R.id.name);
		rating1 = (TextView) findViewById(R.id.rating1);
		rating2 = (TextView) findViewById(R.id.rating2);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);

        getRequestData();
	}

    /**
     * A null user leaves every view unchanged; company fills both the company and shop name
     * fields, truename fills both name fields, and each star value is shown on its rating bar and
     * as text, for example 4.5 becomes "4.5".
     */
    private void initView(User userModel){
        if(userModel != null){
            username.setText(userModel.truename);
            company.setText(userModel.getCompany());
            phone.setText(userModel.mobile);
            address.setText(userModel.getAddress());
            chanpin.setText(userModel.getBusiness());
            dianming.setText(userModel.getCompany());
            name.setText(userModel.truename);

            ratingBar1.setRating(userModel.getStar1());
            ratingBar2.setRating(userModel.getStar2());
            rating1.setText(userModel.getStar1()+"");
            rating2.setText(userModel.getStar2()+"");

            // The avatar is loaded only when non-empty; otherwise the icon keeps whatever the
            // layout gives it.
            if(!TextUtils.isEmpty(userModel.avatar)){
                ImageLoader.getInstance().displayImage(userModel.avatar,mine_icon);
            }
        }
    }

	/**
	 * Finishes on the view with id yhd_act_left and ignores any other id; the title back arrow has
	 * its own listener set in onCreate.
	 */
	public void onClick(View paramView)
	{
		switch (paramView.getId()) {
			case R.id.yhd_act_left:
				finish();
				break;
			default:
				break;
		}

	}

    private void getRequestData(){
        final HttpClientUtil httpClientUtil;
        if (userId >0) {
            if(NetWorkUtil.isNetWork(this)) {
                httpClientUtil = new HttpClientUtil();
                httpClientUtil.setOnGetData(new HttpClientUtil.OnGetResponseData() {
                    @Override
                    public void OnGetData(String result) {
                        Log.i("result json string:", result);
                        try {
                            JSONObject obs = new JSONObject(result);
                            // getString throws JSONException if "data" or "result" is missing, and
                            // that exception, like any other here, is only printed, leaving the
                            // views as they were.
                            String data = obs.getString("data");
                            String result_array = obs.getString("result");
                            // Only a result of "1", compared ignoring case, replaces mUser and
                            // refreshes the views.
                            if (result_array.equalsIgnoreCase("1")) {
                                mUser = new User(obs.getJSONObject("data"));
                                initView(mUser);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                Map<String, String> datas = new HashMap<String, String>();
                // The token is sent only when the cache holds one; the request still goes out
                // without it.
                if (GlobleCache.getInst().getToken() != null) {
                    datas.put("token", GlobleCache.getInst().getToken());
                }
                if (userId > 0) {
                    datas.put("userid", userId + "");
                }
                try {
                    httpClientUtil.postRequest("https://www.shop.example/app/getUser.php?", datas);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                // With no network nothing is requested and mUser keeps its value, so the initView
                // call below changes nothing if it is null.
                Toast.makeText(getApplicationContext(),R.string.network_not_connected,Toast.LENGTH_SHORT).show();
            }
        }else{
            mUser = GlobleCache.getInst().getUser();
        }
        // Runs on every path; when mUser is still null here initView does nothing, so the network
        // path relies on the callback to fill the views.
        initView(mUser);
    }
}
