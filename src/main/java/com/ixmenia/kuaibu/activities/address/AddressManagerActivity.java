/*
 * Shows the signed-in user's saved addresses, loaded from a remote endpoint, and lets each one be
 * edited, made the main address or deleted. When opened for an order, it also lets the user pick
 * one and return it to the caller. onCreate wires the list and the add button, then requestData
 * fetches page 1 of up to 50 entries and stores them in listItem and a freshly built adapter.
 * Tapping a row opens a bottom dialog whose actions read listItem by the tapped position, so
 * listItem must stay in step with the rows shown. A successful delete removes the row locally,
 * while setting the main address reloads the whole list.
 */
package com.ixmenia.kuaibu.activities.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.BaseActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.address.Address;
import com.ixmenia.kuaibu.models.address.AddressDo;
import com.ixmenia.kuaibu.models.enums.SelectAddressType;
import com.ixmenia.kuaibu.network.service.GetAddressListService;
import com.ixmenia.kuaibu.network.service.PostAddressService;
import com.ixmenia.kuaibu.network.service.PostDelAddressService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.AddressListAdapter;

import in.srain.cube.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Server calls are asynchronous Retrofit callbacks, so listItem and the adapter change only when a
 * response arrives.
 */
public class AddressManagerActivity extends BaseActivity {
    private static final String TAG = AddressManagerActivity.class.getSimpleName();
    @ViewInject(R.id.lsv_address)
    private ListView addressList;
    @ViewInject(R.id.head_title_right)
    private TextView mRightTitle;
    /**
     * Replaced by a new dialog on every row tap; each action listener dismisses through this
     * field, which at that moment holds the dialog it belongs to.
     */
    private Dialog mDialog;
    /**
     * Null until the first successful load and replaced by every reload; its indices match the
     * adapter's row positions used in showSetDialog.
     */
    private ArrayList<Address> listItem;

    /**
     * Stays NORMAL unless the launch intent names another constant; only ORDER makes the dialog
     * offer the "use this address" row.
     */
    private SelectAddressType selectAddressType = SelectAddressType.NORMAL;

    /**
     * Rebuilt from scratch on each successful load rather than updated in place.
     */
    private AddressListAdapter mSimpleAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        ViewUtils.inject(this);
        initView();
        // Both static starters put SelectAddressType.name() here, so valueOf round-trips it; a
        // null or empty extra keeps NORMAL, but any other text that is not a constant name makes
        // valueOf throw IllegalArgumentException.
        String selectType = getIntent().getStringExtra("selectType");
        if (selectType != null && !selectType.equals("")) {
            selectAddressType = SelectAddressType.valueOf(selectType);
        }
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSetDialog(position);
            }
        });
        mRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with no extras, which is what distinguishes adding from the edit path in
                // showSetDialog.
                Intent mintent = new Intent(AddressManagerActivity.this, AddressAddAndEditActivity.class);
                startActivity(mintent);
            }
        });
        requestData();

    }

    private void initView() {
        finish(R.id.head_title_left);
        ((TextView) findViewById(R.id.main_head_title)).setText(getResources().getString(R.string.address_manger_title));
        mRightTitle.setText("添加");
        mRightTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Also runs right after onCreate on first start, so the list is requested twice then; on
     * returning from the add or edit screen, it reloads the list to show the changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    /**
     * With no cached user it sends the caller to login instead; NORMAL mode is started without
     * expecting a result.
     */
    public static void startActivity(Context context) {
        if (GlobleCache.getInst().getUser() == null) {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AddressManagerActivity.class);
            intent.putExtra("selectType", SelectAddressType.NORMAL.name());
            context.startActivity(intent);
        }
    }

    /**
     * Uses startActivityForResult with request code 0; on a pick, the caller's onActivityResult
     * receives result code 100 and the chosen entry's fields as extras.
     */
    public static void startOrder(Activity context) {
        if (GlobleCache.getInst().getUser() == null) {
            Intent intent = new Intent(context, UserLoginActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AddressManagerActivity.class);
            intent.putExtra("selectType", SelectAddressType.ORDER.name());
            context.startActivityForResult(intent, 0);
        }
    }

    private void showSetDialog(final int position) {
        // The content view is set only after show() because AlertDialog installs its own layout
        // when first shown, which would replace one set earlier.
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_address_choice);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Stretches the bottom-anchored dialog to the display's full pixel width.
        params.width = display.getWidth();
        window.setAttributes(params);

        window.findViewById(R.id.tv_show_and_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mintent = new Intent(AddressManagerActivity.this, AddressAddAndEditActivity.class);
                // Each value is turned into a String with "" +, so numeric fields become text and
                // a null field arrives as the text "null".
                mintent.putExtra("itemname", "" + listItem.get(position).truename);
                mintent.putExtra("itemtel", "" + listItem.get(position).mobile);
                mintent.putExtra("whethermain", "" + listItem.get(position).ismain);
                mintent.putExtra("itemadd", "" + listItem.get(position).address);
                mintent.putExtra("itemid", "" + listItem.get(position).itemid);
                mintent.putExtra("areaid", "" + listItem.get(position).areaid);

                startActivity(mintent);
                mDialog.dismiss();
            }
        });
        window.findViewById(R.id.tv_set_default_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, this is the item id of the entry being made main; an entry
                // whose ismain is already nonzero sends no request and only closes the dialog.
                final int idtodelete = listItem.get(position).itemid;
                String truename = "" + listItem.get(position).truename;
                String areaid = "" + listItem.get(position).areaid;
                String address = "" + listItem.get(position).address;
                String mobile = "" + listItem.get(position).mobile;
                if (listItem.get(position).ismain == 0) {
                    doSetDefault(idtodelete, truename, areaid, address, mobile);
                }
                mDialog.dismiss();

            }
        });
        window.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured when the dialog opened, so it is also the index
                // doDelete removes on success.
                final int idtodelete = listItem.get(position).itemid;
                doDelete(position, idtodelete);
                mDialog.dismiss();
            }
        });
        window.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        if (selectAddressType == SelectAddressType.ORDER) {
            window.findViewById(R.id.ll_set_address).setVisibility(View.VISIBLE);
            window.findViewById(R.id.ll_set_address).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses the launching intent as the result, so its selectType extra goes back
                    // alongside the address fields. Unlike the edit path, these are put with their
                    // own types, not converted to strings.
                    Intent intent = getIntent();
                    intent.putExtra("itemid", listItem.get(position).itemid);
                    intent.putExtra("areaid", listItem.get(position).areaid);
                    intent.putExtra("mobile", listItem.get(position).mobile);
                    intent.putExtra("truename", listItem.get(position).truename);
                    intent.putExtra("address", listItem.get(position).address);
                    // The result code 100 together with finish() hands the pick back to the caller
                    // started by startOrder.
                    AddressManagerActivity.this.setResult(100, intent);
                    finish();
                }
            });
        } else {
            window.findViewById(R.id.ll_set_address).setVisibility(View.GONE);
        }

    }

    /**
     * Always asks for page 1 with a page size of 50, so entries beyond the first 50 are never
     * listed. A new RestAdapter is built on each call.
     */
    private void requestData() {
        Map<String, String> data = new HashMap<>();
        data.put("token", GlobleCache.getInst().getToken());
        data.put("pageid", "1");
        data.put("pagetotal", "50");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://www.fabric-shop.example/app/").setConverter(GsonUtils.createConverGson())
                .build();
        GetAddressListService service = restAdapter.create(GetAddressListService.class);
        service.getAddressList(data, new Callback<AddressDo>() {

            @Override
            public void success(AddressDo addressDo, Response response) {
                // A result of 1 is treated as success; any other value shows the server's error
                // text and keeps the current list.
                if (addressDo.result == 1) {
                    listItem = addressDo.data.rslist;
                    mSimpleAdapter = new AddressListAdapter(AddressManagerActivity.this, addressDo.data.rslist);
                    addressList.setAdapter(mSimpleAdapter);
                } else {
                    showShortToast(addressDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(error.getMessage());
                CLog.e(TAG, error.getMessage());
            }
        });
    }

    /**
     * Sends only the token and item id; on success the row is dropped from both the adapter and
     * listItem at the same index, with no reload.
     */
    private void doDelete(final int position, final int idtodelete) {

        Map<String, String> datas = new HashMap<>();
        datas.put("token", GlobleCache.getInst().getToken());
        datas.put("itemid", "" + idtodelete);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://www.fabric-shop.example/app/").setConverter(GsonUtils.createConverGson())
                .build();
        PostDelAddressService service = restAdapter.create(PostDelAddressService.class);
        service.postDeleteAddress(datas, new Callback<BaseDo>() {

            @Override
            public void success(BaseDo baseDo, Response response) {
                if (baseDo.result == 1) {
                    mSimpleAdapter.remove(position);
                    listItem.remove(position);
                } else {
                    showShortToast(baseDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(error.getMessage());
            }
        });
    }

    /**
     * Re-posts every field of the entry with ismain forced to "1", so the server receives a
     * complete record rather than just a flag change.
     */
    private void doSetDefault(int idtodelete, String truename, String areaid, String address, String mobile) {

        Map<String, String> datas = new HashMap<>();
        datas.put("token", GlobleCache.getInst().getToken());
        datas.put("itemid", "" + idtodelete);
        datas.put("truename", "" + truename);
        datas.put("areaid", "" + areaid);
        datas.put("address", "" + address);
        datas.put("mobile", "" + mobile);
        datas.put("ismain", "1");

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://www.fabric-shop.example/app/").setConverter(GsonUtils.createConverGson())
                .build();
        PostAddressService service = restAdapter.create(PostAddressService.class);
        service.postAddress(datas, new Callback<BaseDo>() {

            @Override
            public void success(BaseDo baseDo, Response response) {
                if (baseDo.result == 1) {
                    showShortToast("设置成功");
                    // Reloads instead of patching rows, since which entry is main is taken from
                    // the server's fresh data.
                    requestData();
                } else {
                    showShortToast(baseDo.error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or conversion failures only show a toast and a log entry; the list stays
                // as it was.
                showShortToast(error.getMessage());
                CLog.e(TAG, error.getMessage());
            }
        });
    }

}
