/*
 * Turns a list of seller groups into cart rows, each row inflating one nested view per product,
 * and keeps group and product selection in the shared CartCompany/CartProduct objects. getView
 * draws from that list and wires the quantity +/- buttons and a text watcher that write into each
 * product's edit_number. onClick flips the state flags (0 unselected, 1 selected) and reports the
 * price change as a signed amount through OnChangeSelectListener. It then reports through
 * OnSelectAllListener whether every group is selected. Both listeners must be set before any
 * select button is tapped, since onClick calls them directly.
 */
package com.ixmenia.kuaibu.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmenia.kuaibu.R;
import com.ixmenia.kuaibu.activities.ProductDetailActivity;
import com.ixmenia.kuaibu.models.cart.CartCompany;
import com.ixmenia.kuaibu.models.cart.CartProduct;
import com.ixmenia.kuaibu.utils.ImageLoaderOptions;

import in.srain.cube.util.CLog;

import java.util.List;

/**
 * @Description 购物车列表适配器
 */
public class CartListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used only to tag the debug logs of the quantity text watcher.
     */
    private static final String TAG = CartListAdapter.class.getSimpleName();

    private Context context;
    /**
     * The caller's list is changed in place: state and edit_number fields of its elements are
     * written here, so the caller sees selections and edited quantities without any copy.
     */
    private List<CartCompany> grouplist;
    public OnChangeSelectListener onChangeSelectListener;
    public OnSelectAllListener onSelectAllListener;


    public void SetOnSelectAllListener(OnSelectAllListener onSelectAllListener) {
        this.onSelectAllListener = onSelectAllListener;
    }

    /**
     * 当选中商品改变时的回调函数
     */
    public static interface OnChangeSelectListener {
        /**
         * totalprice is a signed change, not a running total. For example, deselecting a product
         * with price 12.5 and number 2 passes -25.0, and selecting it again passes +25.0.
         */
        public void OnChange(double totalprice);
    }

    /**
     * 当全选或不选时的回调函数
     */
    public static interface OnSelectAllListener {
        /**
         * isselect is the outcome of the last check in onClick, true when the summed group states
         * equal the group count.
         */
        public void SelectAll(boolean isselect);
    }


    public CartListAdapter(List<CartCompany> grouplist, Context context) {
        super();
        this.grouplist = grouplist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return grouplist.size();
    }

    @Override
    public Object getItem(int position) {
        return grouplist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position1, View convertView, ViewGroup parent) {
        final int position = position1;
        // A fresh row is inflated on every call and convertView is ignored, so product views added
        // below never pile up on a recycled row.
        View itemView = View.inflate(context, R.layout.item_cart_company, null);
        final CartCompany groupItem = grouplist.get(position);

        LinearLayout contentLay = (LinearLayout) itemView.findViewById(R.id.ll_content);
        TextView companyText = (TextView) itemView.findViewById(R.id.tv_company_title);

        //父条目的选择按钮
        ImageButton group = (ImageButton) itemView.findViewById(R.id.groupbtn);
        group.setOnClickListener(this);
        // The group position is read back in onClick to find which CartCompany was tapped.
        group.setTag(position);
        if (grouplist.get(position).state == 0) {
            group.setImageResource(R.drawable.selectno);
        } else {
            group.setImageResource(R.drawable.selected);
        }
        companyText.setText(groupItem.sellcom);

        for (int i = 0; i < groupItem.cartlist.size(); i++) {
            final int tempi = i;
            final CartProduct childItem = grouplist.get(position).cartlist.get(i);
            // The editable quantity is reset to the stored number each time the row is drawn, so
            // edits are dropped whenever the list redraws, e.g. after notifyDataSetChanged in the
            // product branch of onClick.
            childItem.edit_number = childItem.number;
            grouplist.get(position).cartlist.get(i).edit_number = childItem.number;

            View productItemView = View.inflate(context, R.layout.item_cart_product, null);
            contentLay.addView(productItemView);

            ImageButton chlid = (ImageButton) productItemView.findViewById(R.id.childbtn);
            chlid.setOnClickListener(this);
            // The tag encodes "group|product", e.g. "2|0" for the first product of the third
            // group; onClick splits it on the pipe.
            chlid.setTag(position + "|" + i);
            ImageView iconimage = (ImageView) productItemView.findViewById(R.id.iv_product);
            ImageLoader.getInstance().displayImage(childItem.thumb, iconimage, ImageLoaderOptions.roundImageOption());
            //孩子条目的选择按钮
            if (childItem.state == 0) {
                chlid.setImageResource(R.drawable.selectno);
            } else {
                chlid.setImageResource(R.drawable.selected);
            }
            TextView cartname = (TextView) productItemView.findViewById(R.id.cartname);
            TextView type = (TextView) productItemView.findViewById(R.id.type);

            TextView price = (TextView) productItemView.findViewById(R.id.price);
            TextView number = (TextView) productItemView.findViewById(R.id.number);

            LinearLayout editlayout = (LinearLayout) productItemView.findViewById(R.id.numberedit);
            // is_edit 0 hides the quantity editor with INVISIBLE, which keeps its space in the
            // layout.
            if (childItem.is_edit == 0) {
                editlayout.setVisibility(View.INVISIBLE);
            } else {
                editlayout.setVisibility(View.VISIBLE);
            }

            final EditText shuzhi = (EditText) productItemView.findViewById(R.id.number_edit);
            shuzhi.setText("" + childItem.edit_number);

            //点击查看商品详情
            final int temppos = position;
            final int product_id = childItem.itemid;
            productItemView.findViewById(R.id.rl_cart_product).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("product_id", String.valueOf(product_id));
                    context.startActivity(intent);
                }
            });

            TextView numberDel = (TextView) productItemView.findViewById(R.id.number_del);
            numberDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    String text = shuzhi.getText().toString().trim();
                    // An empty field falls back to the stored edit_number; the decrement is
                    // applied only if the result stays above zero, so from 1 the result 0 is
                    // ignored and the quantity stays 1.
                    int num = (TextUtils.isEmpty(text) ? grouplist.get(temppos).cartlist.get(tempi).edit_number : Integer.valueOf(text)) - 1;
                    if (num > 0) {
                        shuzhi.setText("" + num);
                        grouplist.get(temppos).cartlist.get(tempi).edit_number = num;
                    }
                }
            });

            TextView numberAdd = (TextView) productItemView.findViewById(R.id.number_add);
            numberAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String text = shuzhi.getText().toString().trim();
                    // The result must lie in 1..999999; from 999999 the result 1000000 is rejected
                    // and the field is left unchanged.
                    int num = (TextUtils.isEmpty(text) ? grouplist.get(temppos).cartlist.get(tempi).edit_number : Integer.valueOf(text)) + 1;
                    if (num > 0 && num <= 999999) {
                        shuzhi.setText("" + num);
                        grouplist.get(temppos).cartlist.get(tempi).edit_number = num;
                    }
                }
            });

            shuzhi.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CLog.d(TAG, s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    CLog.d(TAG, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Nonempty text that parses to a positive number becomes edit_number, zero or
                    // negative leaves it unchanged, and clearing the field sets edit_number to 1
                    // while the field itself stays empty. setText calls from the +/- buttons also
                    // pass through here and write the same value again.
                    String numString = s.toString().trim();
                    if (!TextUtils.isEmpty(numString)) {
                        int number = Integer.valueOf(s.toString().trim());
                        if (number > 0) {
                            grouplist.get(temppos).cartlist.get(tempi).edit_number = number;
                        }
                    } else {
                        grouplist.get(temppos).cartlist.get(tempi).edit_number = 1;
                    }

                }
            });


            cartname.setText(childItem.title);
            type.setText("类别：" + childItem.skuname);

            price.setText("￥" + childItem.price);
            // Shows edit_number, which here equals number because of the reset at the top of the
            // loop.
            number.setText("x" + grouplist.get(temppos).cartlist.get(tempi).edit_number);


        }

        return itemView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupbtn:

                double sum = 0;
                // Depends on the row layout: the button's grandparent is the row root, and its
                // fourth child (index 3) holds the product views in cartlist order, so child i
                // maps to cartlist.get(i).
                LinearLayout ll = (LinearLayout) v.getParent().getParent();

                int position = (Integer) v.getTag();
                LinearLayout ll1 = (LinearLayout) ll.getChildAt(3);
                int count = ll1.getChildCount();
                int j = 0;
                // Selecting a group adds number × price only for products that were unselected, so
                // the amount counts only new selections. For example, products (2 × 10.0,
                // selected) and (1 × 5.0, unselected) give +5.0.
                if (grouplist.get(position).state == 0) {
                    //所有选中
                    ((ImageButton) v).setImageResource(R.drawable.selected);
                    grouplist.get(position).state = 1;
                    for (int i = 0; i < count; i++) {
                        LinearLayout llll2 = (LinearLayout) ll1.getChildAt(i);

                        ImageButton chlidbtn = (ImageButton) llll2.getChildAt(0);
                        if (grouplist.get(position).cartlist.get(i).state == 0) {
                            chlidbtn.setImageResource(R.drawable.selected);
                            grouplist.get(position).cartlist.get(i).state = 1;
                            float price = grouplist.get(position).cartlist.get(i).price;
                            // The stored number is used here, not the edited edit_number.
                            sum = sum + grouplist.get(position).cartlist.get(i).number * price;
                        }

                    }
                    onChangeSelectListener.OnChange(sum);

                } else {
                    //所有没选中
                    ((ImageButton) v).setImageResource(R.drawable.selectno);
                    // Deselecting subtracts only the products that were selected, so the amount
                    // comes out zero or negative.
                    grouplist.get(position).state = 0;
                    for (int i = 0; i < count; i++) {
                        LinearLayout llll2 = (LinearLayout) ll1.getChildAt(i);

                        ImageButton chlidbtn = (ImageButton) llll2.getChildAt(0);
                        if (grouplist.get(position).cartlist.get(i).state != 0) {
                            chlidbtn.setImageResource(R.drawable.selectno);
                            grouplist.get(position).cartlist.get(i).state = 0;
                            float price = grouplist.get(position).cartlist.get(i).price;
                            sum = sum - grouplist.get(position).cartlist.get(i).number * price;
                        }
                    }
                    onChangeSelectListener.OnChange(sum);
                }
                // Group states are summed and SelectAll is called on every pass, so the last call
                // decides. For states 1,1,0 the sum ends at 2 against 3 groups, and the last call
                // passes false.
                for (int i = 0; i < grouplist.size(); i++) {
                    j = j + grouplist.get(i).state;
                    if (j == grouplist.size()) {
                        onSelectAllListener.SelectAll(true);
                    } else {
                        onSelectAllListener.SelectAll(false);
                    }
                }
                break;
            case R.id.childbtn:
                double childsum = 0;
                String childpos = (String) v.getTag();
                String[] strs = childpos.split("\\|");
                int pos1 = Integer.parseInt(strs[0]);
                int childid = Integer.parseInt(strs[1]);
                int allchild = grouplist.get(pos1).cartlist.size();


                // Selecting a product adds its number × price, and the group becomes selected once
                // the running sum of product states reaches the product count. For example, with 3
                // products all now at 1, k reaches 3 on the last pass.
                if (grouplist.get(pos1).cartlist.get(childid).state == 0) {
                    ((ImageButton) v).setImageResource(R.drawable.selected);
                    grouplist.get(pos1).cartlist.get(childid).state = 1;
                    float price = grouplist.get(pos1).cartlist.get(childid).price;
                    childsum = childsum + grouplist.get(pos1).cartlist.get(childid).number * price;
                    int k = 0;
                    for (int i = 0; i < allchild; i++) {
                        k = k + grouplist.get(pos1).cartlist.get(i).state;
                        if (k == allchild) {
                            grouplist.get(pos1).state = 1;
                        }
                    }
                    onChangeSelectListener.OnChange(childsum);
                } else {
                    ((ImageButton) v).setImageResource(R.drawable.selectno);
                    grouplist.get(pos1).cartlist.get(childid).state = 0;
                    // Deselecting any single product also clears its group's state.
                    grouplist.get(pos1).state = 0;
                    float price = grouplist.get(pos1).cartlist.get(childid).price;
                    childsum = childsum - grouplist.get(pos1).cartlist.get(childid).number * price;
                    onChangeSelectListener.OnChange(childsum);
                }
                int j1 = 0;
                for (int i = 0; i < grouplist.size(); i++) {
                    j1 = j1 + grouplist.get(i).state;
                    if (j1 == grouplist.size()) {
                        onSelectAllListener.SelectAll(true);
                    } else {
                        onSelectAllListener.SelectAll(false);
                    }
                }
                // Redraws the list so the group button shows the updated group state; the redraw
                // also resets every edit_number to number through getView.
                this.notifyDataSetChanged();
                break;

        }
    }

    public void setOnChangeSelectListener(OnChangeSelectListener onChangeSelectListener) {
        this.onChangeSelectListener = onChangeSelectListener;
    }

    /**
     * Only swaps the reference; the caller has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setGrouplist(List<CartCompany> grouplist) {
        this.grouplist = grouplist;
    }


}
