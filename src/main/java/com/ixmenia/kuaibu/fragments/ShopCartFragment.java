/*
 * Shows the user's shopping cart, grouped by seller, and lets them select items to check out, edit
 * quantities, or delete items. getCartList fetches the cart and builds a CartListAdapter over
 * grouplist. The adapter, the select-all button and the bottom button all change the same
 * grouplist objects through their state and is_edit flags. The header button switches between two
 * modes. In NORMAL/ACCOUNT mode the bottom button opens OrderActivity with the selected items. In
 * UPDATE/DELETE mode it deletes them, and the header button sends changed quantities. Every
 * successful change on the server is followed by a full reload.
 */
package com.ixmenia.kuaibu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.order.OrderActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.cart.CartCompany;
import com.ixmenia.kuaibu.models.cart.CartDo;
import com.ixmenia.kuaibu.models.enums.CartSubmitType;
import com.ixmenia.kuaibu.models.enums.CartType;
import com.ixmenia.kuaibu.network.service.DeleteCartProductService;
import com.ixmenia.kuaibu.network.service.GetCartService;
import com.ixmenia.kuaibu.network.service.PostChangeCartNumService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.adapters.CartListAdapter;

import in.srain.cube.util.CLog;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopCartFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Used only to tag the error log when a delete request fails.
	 */
	private static final String TAG =  ShopCartFragment.class.getSimpleName();

    @ViewInject(R.id.lv_cartlist)
    private ListView cartListView;

    @ViewInject(R.id.cart_title_right)
    private TextView head_title_right;

    @ViewInject(R.id.load_content)
    private FrameLayout load_content;

    @ViewInject(R.id.tv_total)
    private TextView cartTotalMoneyText;

    @ViewInject(R.id.sumbtn)
    private Button sumbtn;

    @ViewInject(R.id.marktv)
    private TextView marktv;

    @ViewInject(R.id.swipe_layout)
    private PtrClassicFrameLayout swipeLay;

    /**
     * Stays null until the first successful load, and onClick ignores every click until then. The
     * same list object is handed to the adapter, so flag changes made here show up in the list
     * after notifyDataSetChanged.
     */
    private List<CartCompany> grouplist;

	private ImageButton selectall;

	private CartListAdapter cartListAdapter;

    /**
     * cartType and cartSubmitType are always set as a pair: NORMAL with ACCOUNT in
     * showAccountType, and UPDATE with DELETE in showDeleteType.
     */
    private CartType cartType;//购物车状态标识，编辑或完成
	private CartSubmitType cartSubmitType;

	/**
	 * Running total shown in cartTotalMoneyText. Select-all sets it outright, while adapter
	 * callbacks add signed deltas to it.
	 */
	private double cartTotalMoney; //购物车商品选中的总价

    /**
     * Parallel lists: index i of mCartId and mItemsNumber describes the same cart row.
     * countProduct rebuilds both lists, while selectedProduct rebuilds only mCartId for deletion.
     */
    private ArrayList<String> mCartId;
    private ArrayList<String> mItemsNumber;

	/**
	 * Mirrors the select-all icon. The adapter's SelectAll callback and every mode change keep the
	 * two in step.
	 */
	private int selectall_flag = 0; //0为全都未选中,1为全都选中

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frame_shop_cart, container, false);
        // Must run before any @ViewInject field is touched, since those fields are null until
        // injection.
        ViewUtils.inject(this, root);
        mCartId = new ArrayList<String>();
        mItemsNumber = new ArrayList<String>();

        // Starts in browse/checkout mode, before showAccountType sets the same values again
        // through initStatus.
        cartType = CartType.NORMAL;
		cartSubmitType = CartSubmitType.ACCOUNT;
		cartTotalMoney = 0;

		root.findViewById(R.id.selectall).setOnClickListener(this);
		root.findViewById(R.id.sumbtn).setOnClickListener(this);
		head_title_right.setOnClickListener(this);
		sumbtn.setOnClickListener(this);

		selectall = (ImageButton) root.findViewById(R.id.selectall);
		selectall.setOnClickListener(this);

        // Pull-to-refresh waits 1000 ms and then sends getCartList. refreshComplete runs right
        // after the request is sent, so the header closes before the response arrives.
        swipeLay.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCartList();
                        swipeLay.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        initStatus();
        getCartList();
		return root;
	}

    public static ShopCartFragment getFragment() {
		ShopCartFragment fragment = new ShopCartFragment();
		return fragment;
	}

	private void initStatus() {
        showAccountType();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume while logged in. On first display this follows the getCartList
		// already sent from onCreateView.
		if(glApplication.isLogin()){
			this.initStatus();

			this.getCartList();
		}
	}

	@Override
	public void onClick(View v) {
		if (grouplist == null || cartListAdapter == null) {
			return;
		}
		switch (v.getId()) {
            case R.id.selectall:
                // Selecting all marks every group and item as selected and recomputes the total
                // from scratch, instead of adding deltas.
                if (selectall_flag == 0) {
                    double total = 0;

                    for (int i = 0; i < grouplist.size(); i++) {
                        grouplist.get(i).state = 1;
                        for (int j = 0; j < grouplist.get(i).cartlist.size(); j++) {
                            grouplist.get(i).cartlist.get(j).state = 1;
                            float price = grouplist.get(i).cartlist.get(j).price;
                            // Example: two items at price 12.5 with number 2 and 1 give total = 25
                            // + 12.5 = 37.5.
                            total = total + grouplist.get(i).cartlist.get(j).number * price;
                        }
                    }
                    cartListAdapter.setGrouplist(grouplist);
                    cartListAdapter.notifyDataSetChanged();

                    // The "0.00" pattern always shows two decimals, so 37.5 appears as 37.50.
                    cartTotalMoneyText.setText("合计：￥" + new DecimalFormat("0.00").format(total));
                    cartTotalMoney = total;
                    ((ImageButton) v).setImageResource(R.drawable.selected);

                    selectall_flag = 1;
                } else {
                    // Deselecting all clears every state flag and resets the total to zero.
                    cartListSelectNo();
                    cartTotalMoneyText.setText("合计：￥" + 0 + ".0");
                    cartTotalMoney = 0;

                    ((ImageButton) v).setImageResource(R.drawable.selectno);

                    selectall_flag = 0;
                }
                break;
            case R.id.sumbtn:
                // getSelectedCount returns only the groups that have at least one selected item,
                // so an empty result means nothing is selected.
                ArrayList<CartCompany> orderProducts = getSelectedCount();
                if (orderProducts.size() < 1) {
                    Toast.makeText(getActivity(), "请选择商品", Toast.LENGTH_SHORT).show();
                } else if (cartSubmitType.equals(CartSubmitType.ACCOUNT)) {
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("source", "cart");
                    intent.putParcelableArrayListExtra("products", orderProducts);   //传入产品数组
                    startActivity(intent);
                } else if (cartSubmitType.equals(CartSubmitType.DELETE)) {
                    // selectedProduct must fill mCartId before deleteCartData reads it. It can't
                    // be empty here, because at least one item is selected.
                    selectedProduct(); //记录选中的产品ID
                    deleteCartData();  //删除数据项
                    // The UI returns to checkout mode at once, without waiting for the delete
                    // response; a successful response reloads the list.
                    cartListEditHide();
                    showAccountType();
                }
                break;
            case R.id.cart_title_right:

                // Entering edit mode clears all selections so that delete starts from nothing, and
                // switches every row to its quantity editor.
                if (cartType.equals(CartType.NORMAL)) {
                    showDeleteType();

                    cartListSelectNo();
                    cartListEditShow();

                    if (this.selectall_flag == 1) {
                        // 如果全部选中，切换成编辑状态时取消全选图标
                        selectall.setImageResource(R.drawable.selectno);
                        selectall_flag = 0;
                    }
                } else if (cartType.equals(CartType.UPDATE)) {
                    // Finishing edit mode first collects rows whose edited quantity differs from
                    // the stored one, and sends them only if there are any.
                    countProduct(); //遍历查询性查询更新数量的产品ID。
                    if (mCartId.size() > 0) {
                        doUpdateCartNumber();
                    }
                    cartListSelectNo();
                    cartListEditHide();
                    showAccountType();
                    if (this.selectall_flag == 1) {
                        // 如果全部选中，点击完成后取消全选图标
                        selectall.setImageResource(R.drawable.selectno);
                        selectall_flag = 0;
                    }
                }
                break;
        }
	}

    private void showAccountType() {
        // Also zeroes the total, because every path into checkout mode starts with nothing
        // selected.
        sumbtn.setText("结算");
        head_title_right.setText("编辑");
        cartTotalMoneyText.setVisibility(View.VISIBLE);
        marktv.setVisibility(View.VISIBLE);
        cartTotalMoneyText.setText("合计：￥" + 0 + ".0");
        cartTotalMoney = 0;
        cartType = CartType.NORMAL;
        cartSubmitType = CartSubmitType.ACCOUNT;
    }

    /**
     * Hides the total without resetting cartTotalMoney; showAccountType zeroes it on the way back.
     */
    private void showDeleteType() {
        sumbtn.setText("删除");
        head_title_right.setText("完成");
        cartSubmitType = CartSubmitType.DELETE;
        cartType = CartType.UPDATE;
        cartTotalMoneyText.setVisibility(View.INVISIBLE);
        marktv.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: an item with id 7, number 2 and edit_number 3 adds "7" to mCartId and "3" to
     * mItemsNumber; unchanged items are skipped.
     */
    private void countProduct() {
        mCartId = new ArrayList<String>();
        mItemsNumber = new ArrayList<String>();

        for (int i = 0; i < grouplist.size(); i++) {
            for (int j = 0; j < grouplist.get(i).cartlist.size(); j++) {
                if (grouplist.get(i).cartlist.get(j).edit_number != grouplist.get(i).cartlist.get(j).number) {
                    mCartId.add(grouplist.get(i).cartlist.get(j).id + "");
                    mItemsNumber.add(grouplist.get(i).cartlist.get(j).edit_number + "");
                }
            }
        }
    }

	/**
	 * Collects the ids of items whose state is 1 across all groups, replacing any earlier id list.
	 */
	private void selectedProduct() {
        mCartId = new ArrayList<String>();
		for (int i = 0; i < grouplist.size(); i++) {
			for (int j = 0; j < grouplist.get(i).cartlist.size(); j++) {
				if (grouplist.get(i).cartlist.get(j).state == 1) {
                    mCartId.add(grouplist.get(i).cartlist.get(j).id + "");
				}
			}
		}
	}

	/**
	 * Builds a new CartCompany per seller holding only the selected items, which are the same item
	 * objects, plus the seller fields. For example, groups A with 2 of 3 items selected and B with
	 * none give a one-element list containing A's 2 items.
	 */
	private ArrayList<CartCompany> getSelectedCount() {
		ArrayList<CartCompany> orderProducts = new ArrayList<CartCompany>();
        CartCompany companyItem;
        for (int i = 0; i < grouplist.size(); i++) {
            companyItem = new CartCompany();
            companyItem.cartlist = new ArrayList<>();
			for (int j = 0; j < grouplist.get(i).cartlist.size(); j++) {
				if (grouplist.get(i).cartlist.get(j).state == 1) {
                    companyItem.cartlist.add(grouplist.get(i).cartlist.get(j));
				}
			}
            if (companyItem.cartlist.size() > 0) {
                companyItem.userid = grouplist.get(i).userid;
                companyItem.sellcom = grouplist.get(i).sellcom;
                companyItem.sellname = grouplist.get(i).sellname;
                orderProducts.add(companyItem);
            }
        }

        return orderProducts;
	}

	/**
	 * Select-all is reset before the response. On success, grouplist and the adapter are replaced
	 * and the mode fields, button and title texts and total return to NORMAL/ACCOUNT.
	 */
	private void getCartList() {
		// Select-all is reset as soon as the request is sent, so the icon shows unselected while
		// the response is pending.
		selectall.setImageResource(R.drawable.selectno);
        selectall_flag = 0;
        Map<String, String> data = new HashMap<String, String>();
        data.put("token", GlobleCache.getInst().getToken());

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://www.shop-backend.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();
        GetCartService service = restAdapter.create(GetCartService.class);
        service.getCart(data, new Callback<CartDo>() {
            @Override
            public void success(CartDo cartDo, Response response) {
                // Only result 1 counts as success; any other result shows the server's error text
                // as a toast.
                if (cartDo.result == 1) {

                    grouplist = cartDo.data.rslist;
                    cartListView.setDivider(null);
                    cartListAdapter = new CartListAdapter(grouplist, getActivity());

                    //下面两个方法进行选中产品后的的总价判断
                    cartListAdapter.SetOnSelectAllListener(new CartListAdapter.OnSelectAllListener() {

                        // The adapter reports whether every item is now selected, so the header
                        // icon and selectall_flag follow selections made row by row.
                        @Override
                        public void SelectAll(boolean isAll) {
                            if (isAll) {
                                selectall.setImageResource(R.drawable.selected);
                                selectall_flag = 1;
                            } else {
                                selectall.setImageResource(R.drawable.selectno);
                                selectall_flag = 0;
                            }
                        }
                    });
                    cartListAdapter.setOnChangeSelectListener(new CartListAdapter.OnChangeSelectListener() {

                        @Override
                        public void OnChange(double result) {
                            // result is a signed change, not a new total. Example: a total of 25.0
                            // and a result of -12.5 give 12.50.
                            double total = cartTotalMoney + result;
                            cartTotalMoneyText.setText("合计：￥" + new DecimalFormat("0.00").format(total));
                            cartTotalMoney = total;
                        }
                    });
                    cartListView.setAdapter(cartListAdapter);
                    // Called after the new adapter is set, so the mode fields, texts and total all
                    // start fresh in checkout mode for the new data.
                    showAccountType();
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), cartDo.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
	}

	/**
	 * Clears the selection flag on every group and item, then pushes the list back to the adapter
	 * so the checkboxes redraw.
	 */
	private void cartListSelectNo() {
		for (int i = 0; i < grouplist.size(); i++) {
            grouplist.get(i).state = 0;
			for (int j = 0; j < grouplist.get(i).cartlist.size(); j++) {
                grouplist.get(i).cartlist.get(j).state = 0;
			}
		}
		cartListAdapter.setGrouplist(grouplist);
		cartListAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets is_edit on items and clears only the group state; item selection is cleared by
	 * cartListSelectNo, which callers run first.
	 */
	private void cartListEditShow() {
		for (int i = 0; i < grouplist.size(); i++) {
            grouplist.get(i).state = 0;

			for (int j = 0; j < grouplist.get(i).cartlist.size(); j++) {
                grouplist.get(i).cartlist.get(j).is_edit = 1;
			}
		}
		cartListAdapter.setGrouplist(grouplist);
		cartListAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets is_edit back to 0 on every item so rows leave edit mode; item selection flags are not
	 * touched.
	 */
	private void cartListEditHide() {
		for (int i = 0; i < grouplist.size(); i++) {
            grouplist.get(i).state = 0;
			for (int j = 0; j < grouplist.get(i).cartlist.size(); j++) {
                grouplist.get(i).cartlist.get(j).is_edit = 0;
			}
		}
		cartListAdapter.setGrouplist(grouplist);
		cartListAdapter.notifyDataSetChanged();
	}

    private void doUpdateCartNumber() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("token", GlobleCache.getInst().getToken());
        // Keys are indexed form fields. For example, ids ["7"] and numbers ["3"] give
        // changes[0][cartid]=7 and changes[0][number]=3.
        for (int i = 0; i < mCartId.size(); i++) {
            data.put("changes[" + i + "][cartid]", mCartId.get(i));
            data.put("changes[" + i + "][number]", mItemsNumber.get(i));
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://www.shop-backend.example/app/")
                .setConverter(GsonUtils.createConverGson())
                .build();
        PostChangeCartNumService service = restAdapter.create(PostChangeCartNumService.class);
        // The loading overlay stays visible until either callback hides it, whether the update
        // succeeds or fails.
        load_content.setVisibility(View.VISIBLE);
        service.updateCartProductNumber(data, new Callback<BaseDo>() {
            @Override
            public void success(BaseDo baseDo, Response response) {
                if (baseDo.result == 1) {
                    // Reloads the cart so the stored numbers match the edited ones.
                    getCartList();
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), baseDo.error, Toast.LENGTH_SHORT).show();
                }
                load_content.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                load_content.setVisibility(View.GONE);
            }
        });
    }

	private void deleteCartData() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("token", GlobleCache.getInst().getToken());
        // Each selected id is sent as id[0], id[1] and so on, alongside the token.
        for (int i = 0; i < mCartId.size(); i++) {
            data.put("id[" + i + "]", mCartId.get(i));
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setConverter(GsonUtils.createConverGson())
                .setEndpoint("https://www.shop-backend.example/app/")
                .build();
        DeleteCartProductService service = restAdapter.create(DeleteCartProductService.class);
        service.deleteProduct(data, new Callback<BaseDo>() {
            @Override
            public void success(BaseDo baseDo, Response response) {
                if (baseDo.result == 1) {
                    // Reloads the cart so the deleted rows disappear; on failure the list stays
                    // unchanged.
                    getCartList();
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), baseDo.error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.server_connect_error, Toast.LENGTH_LONG).show();
                }
                CLog.e(TAG, error.getMessage());
            }
        });
	}
}
