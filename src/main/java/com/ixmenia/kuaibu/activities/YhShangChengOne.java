/*
 * Shows a shop profile: a header with name, avatar, cover image and counts, a follow button, and a
 * three-page ViewPager of ShangchengContentFragment tabs (supply, product, sample). RequestData
 * fills the header from the cached current user when the "userid" extra is not positive, or
 * otherwise from a getUser request for that user. The selected tab index lives in flag;
 * setSelectTab updates it on swipes and onClick updates it on taps, so the red highlight and the
 * visible page stay in step. The follow button calls postFriend, which flips the button label and
 * updates the app-wide friendItems list.
 */
package com.ixmenia.kuaibu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.fragments.ShangchengContentFragment;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.UserDo;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.service.UserService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class YhShangChengOne  extends FragmentActivity implements View.OnClickListener{
    /**
     * Index of the highlighted tab and pager page: 0 supply (gongyingxinxi), 1 product
     * (chanpinxinxi), 2 sample (yangbanxinxi).
     */
    private int flag = 0 ;
    private ViewPager mVpContent;
    private TextView gongyingxinxi;
    private TextView chanpinxinxi;
    private TextView yangbanxinxi;
    private ShangchengContentAdapter adapter;
    private User mCurrentUser;
    private TextView mCollectTextView;
    private LinearLayout mrlt_my_buy,mrlt_my_supply,mrlt_my_had_auth,mrlt_my_vip;
    /**
     * The -1 default is overwritten in onCreate by the "userid" extra, which falls back to 0. Any
     * value of 0 or below makes RequestData show the cached current user instead of fetching one.
     */
    private int userId = -1;
    private TextView mine_name;
    private ImageView mine_icon;
    private ImageView thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangchengone);

        // May be null; RequestData checks for null before using it on the local path.
        mCurrentUser = GlobleCache.getInst().getUser();

        mrlt_my_buy = (LinearLayout)findViewById(R.id.my_type_buy);
        mrlt_my_supply = (LinearLayout)findViewById(R.id.my_type_supply);
        mrlt_my_had_auth = (LinearLayout)findViewById(R.id.my_type_vhad_auth);
        mrlt_my_vip = (LinearLayout)findViewById(R.id.my_type_Vcomputer);
        mCollectTextView = (TextView)findViewById(R.id.shop_icon_collect);

        //userid 获取从上个页面传递进来的值
        userId =  getIntent().getIntExtra("userid", 0);


        // Must run before RequestData and the listener setup below, because those use the tab
        // TextViews, mine_name, the icons and mVpContent that findViews assigns.
        findViews();
        RequestData();

        chanpinxinxi.setOnClickListener(this);
        gongyingxinxi.setOnClickListener(this);
        yangbanxinxi.setOnClickListener(this);
        mCollectTextView.setOnClickListener(this);

        // Highlights tab 2 and sets flag to 2, so the next line opens the sample page first.
        setSelectTab(2);
        mVpContent.setCurrentItem(flag);

        // Keeps highlight and flag in step when the user swipes; only onPageSelected does any
        // work.
        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setSelectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * Colors the chosen tab red and the other two black, and records it in flag. Any value other
     * than 0 or 1 selects tab 2. It does not move the pager; callers do that when needed.
     */
    private void setSelectTab(int tab) {
        if(tab == 0) {
            gongyingxinxi.setTextColor(getResources().getColor(R.color.redcode));
            chanpinxinxi.setTextColor(getResources().getColor(R.color.black));
            yangbanxinxi.setTextColor(getResources().getColor(R.color.black));
            flag = 0;
        } else if(tab == 1){
            chanpinxinxi.setTextColor(getResources().getColor(R.color.redcode));
            gongyingxinxi.setTextColor(getResources().getColor(R.color.black));
            yangbanxinxi.setTextColor(getResources().getColor(R.color.black));
            flag = 1;
        } else {
            yangbanxinxi.setTextColor(getResources().getColor(R.color.redcode));
            gongyingxinxi.setTextColor(getResources().getColor(R.color.black));
            chanpinxinxi.setTextColor(getResources().getColor(R.color.black));
            flag = 2;

        }
    }
    private void findViews() {
        mVpContent = (ViewPager) findViewById(R.id.vp_shangcheng_content);
        // One adapter per activity; it caches the three fragments it creates.
        adapter = new ShangchengContentAdapter(getSupportFragmentManager());
        mVpContent.setAdapter(adapter);
        chanpinxinxi = (TextView)findViewById(R.id.chanpinxinxi);
        gongyingxinxi = (TextView)findViewById(R.id.gongyingxinxi);
        yangbanxinxi = (TextView)findViewById(R.id.yangbanxinxi);
        mine_name = (TextView)findViewById(R.id.mine_name);
        mine_icon = (ImageView)findViewById(R.id.mine_icon);

        thumb = (ImageView)findViewById(R.id.thumb);

        // Both the avatar and the dianpuxinxi view open ShopDetailsActivity in onClick.
        findViewById(R.id.mine_icon).setOnClickListener(this);

        findViewById(R.id.yhd_act_left).setOnClickListener(this);
        findViewById(R.id.dianpuxinxi).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Two paths. With no positive userId, the header comes straight from mCurrentUser,
     * synchronously. Otherwise the fields are filled in a Retrofit callback after getUser returns,
     * and mCurrentUser is replaced with the fetched user.
     */
    public void RequestData() {
        if(userId<= 0){
            if(mCurrentUser !=null){
                // Each tab label is a count, a newline and a caption. For example, a mall0 total
                // of 12 gives "12\n产品信息". The supply tab uses the sell total, the product tab
                // mall0 and the sample tab mall1.
                chanpinxinxi.setText(mCurrentUser.getMall0total() + "\n产品信息");
                gongyingxinxi.setText(mCurrentUser.getSelltotal() + "\n供应信息");
                yangbanxinxi.setText(mCurrentUser.getMall1total() + "\n样板信息");
                mCollectTextView.setText(mCurrentUser.getFriendtotal() + "\n加商友");

                // Group 7 is the only group that shows the auth row; every other group hides it.
                if(mCurrentUser.getGroupid() == 7){
                    mrlt_my_had_auth.setVisibility(View.VISIBLE);
                }else{
                    mrlt_my_had_auth.setVisibility(View.GONE);
                }
                // The local path shows the user's true name, while the remote path shows the
                // company name.
                mine_name.setText(mCurrentUser.truename);
                if (!TextUtils.isEmpty(mCurrentUser.avatar)) {
                    ImageLoader.getInstance().displayImage(mCurrentUser.avatar, mine_icon,
                            ImageLoaderOptions.roundImageOption());
                }
                if(!TextUtils.isEmpty(mCurrentUser.getThumb())){
                    ImageLoader.getInstance().displayImage(mCurrentUser.getThumb(), thumb);
                }
                swicthIcons(mCurrentUser.getGroupid());

                // Group 6 users are switched to the supply tab, both the highlight and the pager
                // page.
                if(mCurrentUser.groupid ==6){
                    setSelectTab(0);
                    mVpContent.setCurrentItem(0);
                }
            }
        }else{
            // A new RestAdapter with the app's Gson converter is built for each request.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setConverter(GsonUtils.createConverGson()).setEndpoint("https://www.fabricmall.example/app/")
                    .build();
            UserService service = restAdapter.create(UserService.class);

            Map<String, String> reqData = new HashMap<>();
            reqData.put("token", GlobleCache.getInst().getToken());
            reqData.put("userid", "" + userId);
            // Sends the stored token, the target user id and action "all".
            reqData.put("action", "all");

            service.getUser(reqData, new retrofit.Callback<UserDo>() {
                @Override
                public void success(UserDo userDo, Response response) {
                    // A result of 1 means success; any other result shows the server's error text
                    // in a toast.
                    if (userDo.result == 1) {
                        mCurrentUser = userDo.data;
                        chanpinxinxi.setText(mCurrentUser.getMall0total() + "\n产品信息");
                        gongyingxinxi.setText(mCurrentUser.getSelltotal() + "\n供应信息");
                        yangbanxinxi.setText(mCurrentUser.getMall1total() + "\n样板信息");
                        mCollectTextView.setText(mCurrentUser.getFriendtotal() + "\n加商友");
                        mine_name.setText(mCurrentUser.getCompany());

                        if(mCurrentUser.getGroupid() == 7){
                            mrlt_my_had_auth.setVisibility(View.VISIBLE);
                        }else{
                            mrlt_my_had_auth.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(mCurrentUser.avatar)) {
                            ImageLoader.getInstance().displayImage(mCurrentUser.avatar, mine_icon,
                                    ImageLoaderOptions.roundImageOption());
                        }
                        if(!TextUtils.isEmpty(mCurrentUser.getThumb())){
                            ImageLoader.getInstance().displayImage(mCurrentUser.getThumb(), thumb);
                        }
                        checkFriend();
                        if(mCurrentUser.friend == 1){
                            mCollectTextView.setText(mCurrentUser.getFriendtotal() + "\n已关注");
                        }
                        swicthIcons(mCurrentUser.getGroupid());
                        // Here the switch to tab 0 happens after onCreate has already chosen tab
                        // 2, so it takes effect.
                        if(mCurrentUser.groupid ==6){
                            setSelectTab(0);
                            mVpContent.setCurrentItem(0);
                        }

                    } else {
                        Toast.makeText(YhShangChengOne.this, userDo.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any transport or conversion failure shows the generic network-unavailable
                    // message.
                    Toast.makeText(YhShangChengOne.this,getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Compares userId as a string against friendItems and rewrites the follow label. The label
     * keeps the friend count and swaps only the caption. If friendItems is null, the label is left
     * as it is. mCurrentUser must already be set before this runs.
     */
    public void checkFriend(){
        if(glApplication.getInstance().friendItems !=null) {
            if(glApplication.getInstance().friendItems.contains(String.valueOf(userId))){
                mCollectTextView.setText(mCurrentUser.getFriendtotal() + "\n已关注");
            }else{
                mCollectTextView.setText(mCurrentUser.getFriendtotal() + "\n加商友");
            }
        }
    }
    /**
     * Serves three pages, all ShangchengContentFragment. Each is created once and kept in a field.
     * Each gets a Bundle with "flag" equal to its position and the activity's userId, so the
     * fragment for page n shows the same kind of content as tab n.
     */
    public class ShangchengContentAdapter extends FragmentPagerAdapter {

        private ShangchengContentFragment productFragemnt;
        private ShangchengContentFragment yangbanFragemnt;
        private ShangchengContentFragment gongyingFragment;

        public ShangchengContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three tab TextViews.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (gongyingFragment == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("flag", 0);
                        //userId 传递给fragment
                        bundle.putInt("userId", userId);
                        gongyingFragment = ShangchengContentFragment.newInstance(bundle);
                    }
                    Log.i("shangcheng", "gongyingFragment:" + gongyingFragment.toString());
                    return gongyingFragment;
                case 1:
                    if (productFragemnt == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("flag", 1);
                        bundle.putInt("userId", userId);
                        productFragemnt = ShangchengContentFragment.newInstance(bundle);
                    }
                    Log.i("shangcheng", "productFragemnt:" + productFragemnt.toString());
                    return productFragemnt;

                case 2:
                    if (yangbanFragemnt == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("flag", 2);
                        bundle.putInt("userId", userId);
                        yangbanFragemnt = ShangchengContentFragment.newInstance(bundle);
                    }
                    Log.i("shangcheng", "yangbanFragemnt:" + yangbanFragemnt.toString());
                    return yangbanFragemnt;

                default:
                    // Not reached in practice, because getCount limits positions to 0 to 2.
                    return null;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Tab taps mirror setSelectTab and also move the pager. The page change then fires
        // onPageSelected, which applies the same colors again.
        switch (v.getId()) {
            case R.id.yhd_act_left:
                finish();
                break;
            case R.id.dianpuxinxi:
                // Passes the same userId this page received, including 0 when the page shows the
                // cached user.
                Intent it  = new Intent(this, ShopDetailsActivity.class);
                it.putExtra("userid", userId);
                startActivity(it);
                break;
            case R.id.mine_icon:{
                Intent itMine  = new Intent(this, ShopDetailsActivity.class);
                itMine.putExtra("userid", userId);
                startActivity(itMine);
            }
                break;

            case R.id.gongyingxinxi: //供应信息
                // Tapping the tab that is already selected does nothing.
                if(flag != 0 ) {
                    gongyingxinxi.setTextColor(getResources().getColor(R.color.redcode));
                    chanpinxinxi.setTextColor(getResources().getColor(R.color.black));
                    yangbanxinxi.setTextColor(getResources().getColor(R.color.black));
                    mVpContent.setCurrentItem(0);
                    flag = 0;
                }
                break;
            case R.id.chanpinxinxi:  //产品信息
                if(flag != 1) {
                    gongyingxinxi.setTextColor(getResources().getColor(R.color.black));
                    chanpinxinxi.setTextColor(getResources().getColor(R.color.redcode));
                    yangbanxinxi.setTextColor(getResources().getColor(R.color.black));
                    mVpContent.setCurrentItem(1);
                    flag = 1;
                }
                break;
            case R.id.yangbanxinxi:
                if(flag != 2) {
                    chanpinxinxi.setTextColor(getResources().getColor(R.color.black));
                    gongyingxinxi.setTextColor(getResources().getColor(R.color.black));
                    yangbanxinxi.setTextColor(getResources().getColor(R.color.redcode));
                    mVpContent.setCurrentItem(2);
                    flag = 2;
                }
                break;
            case R.id.shop_icon_collect:
                // Following needs a stored token. Without one, the login screen opens instead.
                if (GlobleCache.getInst().getToken() != null) {
                    postFriend();
                } else {
                    startActivity(new Intent(this, UserLoginActivity.class));
                }
                break;
        }
    }


    /**
     * Sets the visibility of the buy, supply and VIP rows by group. Group 7 shows all three, group
     * 6 hides VIP, and group 5 shows only buy. Any other group id leaves the rows as they already
     * are. The auth row is handled separately in RequestData.
     */
    private void swicthIcons(int groupId){
        if(groupId == 7){
            mrlt_my_vip.setVisibility(View.VISIBLE);
            mrlt_my_buy.setVisibility(View.VISIBLE);
            mrlt_my_supply.setVisibility(View.VISIBLE);
        }
        if(groupId == 6){
            mrlt_my_vip.setVisibility(View.GONE);
            mrlt_my_supply.setVisibility(View.VISIBLE);
            mrlt_my_buy.setVisibility(View.VISIBLE);
        }
        if(groupId == 5){
            mrlt_my_vip.setVisibility(View.GONE);
            mrlt_my_supply.setVisibility(View.GONE);
            mrlt_my_buy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a friend request for the shown user. On success, the client decides which way to flip
     * the button from the label's current text, not from anything in the response.
     */
    private void postFriend() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setConverter(GsonUtils.createConverGson()).setEndpoint("https://www.fabricmall.example/app/")
                .build();
        UserService service = restAdapter.create(UserService.class);

        Map<String, String> datas = new HashMap<>();
        datas.put("token", GlobleCache.getInst().getToken());
        // Uses the page's userId when it is positive, otherwise the cached user's own id. If
        // neither is available, no "userid" key is sent and friendId is null.
        if(userId>0){
            datas.put("userid",""+userId);
        }else {
            if (mCurrentUser != null) {
                datas.put("userid", "" + mCurrentUser.getUserid());
            }
        }
        // Captured as final so the callback can update friendItems with the same id that was sent.
        final String friendId = datas.get("userid");
        service.postFriend(datas, new retrofit.Callback<BaseDo>() {
            @Override
            public void success(BaseDo baseDo, Response response) {
                if (baseDo.result == 1) {
                    // If the label contains "已关注", it becomes "加商友" and the id is removed from
                    // friendItems. If it contains "加商友", the reverse happens. For example,
                    // "5\n加商友" becomes "5\n已关注". The count part is never changed here.
                    if(mCollectTextView.getText().toString().indexOf("已关注") >= 0){
                        mCollectTextView.setText(mCollectTextView.getText().toString().replace("已关注", "加商友"));
                        if(glApplication.getInstance().friendItems.contains(friendId)){
                            glApplication.getInstance().friendItems.remove(friendId);
                        }
                    }
                    else if(mCollectTextView.getText().toString().indexOf("加商友") >= 0){
                        mCollectTextView.setText(mCollectTextView.getText().toString().replace("加商友","已关注"));
                        if(!glApplication.getInstance().friendItems.contains(friendId)){
                            glApplication.getInstance().friendItems.add(friendId);
                        }

                    }else if(mCollectTextView.getText().toString().indexOf("加商友")<0 && mCollectTextView.getText().toString().indexOf("已关注") < 0){
                        mCollectTextView.setText(mCollectTextView.getText().toString().replace("加商友", "已关注"));
                        if(!glApplication.getInstance().friendItems.contains(friendId)){
                            glApplication.getInstance().friendItems.add(friendId);
                        }

                    }
                    // The success toast is shown whichever branch ran above.
                    Toast.makeText(getApplicationContext(), R.string.tip_post_friend_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), baseDo.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure leaves the label and friendItems unchanged.
                Toast.makeText(YhShangChengOne.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
