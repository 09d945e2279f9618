package com.ixmenia.kuaibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.ProductDetailActivity;
import com.ixmenia.kuaibu.activities.address.AddressAddAndEditActivity;
import com.ixmenia.kuaibu.activities.address.AddressManagerActivity;
import com.ixmenia.kuaibu.activities.order.OrderActivity;
import com.ixmenia.kuaibu.activities.order.OrderDetailActivity;
import com.ixmenia.kuaibu.activities.order.OrderManger;
import com.ixmenia.kuaibu.activities.order.OrderStatusManager;
import com.ixmenia.kuaibu.activities.order.OrderSucessActivity;
import com.ixmenia.kuaibu.models.order.Orderlist;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.views.wheelView2.WheelView;
import com.ixmenia.kuaibu.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

import stubs.server.State;
import stubs.server.StubServer;

/** Cart, checkout and payment jobs J40-J45. */
public class CartJobsTest extends AppTestBase {

  /** A seed buyer (groupid 5). */
  private static final String BUYER = "13800000006";

  private User me;

  /** The seed buyer logged in, with an empty cart: the totals below are those of the lines each test adds. */
  @Before
  public void buyerWithEmptyCart() {
    me = login(BUYER, "123456");
    State st = StubServer.state();
    synchronized (st) {
      ((List<?>) st.carts).removeIf(c -> read(c).get("userid").getAsInt() == me.userid);
    }
  }

  /** J40: the cart tab lists the lines added from products by seller; lines, a seller or all selected give the total; pull to refresh. */
  @Test
  public void cartTab() {
    addToCart(5, 0); // 纯棉平纹布 40支, 白坯 12.50, seller 佛山赵家面料有限公司
    addToCart(7, 0); // 四件套面料样品, 混色 3.00, same seller
    addToCart(1, 1); // 高精密遮光布 全遮光, 深灰 30.00, seller 柯桥王氏纺织有限公司
    View cart = openCart();
    ListView list = (ListView) cart.findViewById(R.id.lv_cartlist);
    TextView total = (TextView) cart.findViewById(R.id.tv_total);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("类别：深灰", text(line(list, "高精密遮光布 全遮光"), R.id.type));

    line(list, "纯棉平纹布 40支").findViewById(R.id.childbtn).performClick();
    assertEquals("合计：￥12.50", total.getText().toString());
    seller(list, "柯桥王氏纺织有限公司").findViewById(R.id.groupbtn).performClick();
    assertEquals("合计：￥42.50", total.getText().toString());
    cart.findViewById(R.id.selectall).performClick();
    assertEquals("合计：￥45.50", total.getText().toString());
    cart.findViewById(R.id.selectall).performClick();
    assertEquals("合计：￥0.0", total.getText().toString());

    addToCart(6, 1); // 磨毛四件套面料, 天蓝, added while the cart is open
    PtrFrameLayout pull = (PtrFrameLayout) cart.findViewById(R.id.swipe_layout);
    PtrHandler handler = ReflectionHelpers.getField(pull, "mPtrHandler");
    assertTrue(handler.checkCanDoRefresh(pull, list, pull.getHeaderView()));
    handler.onRefreshBegin(pull);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    waitFor(() -> hasLine(list, "磨毛四件套面料"));
    assertEquals("类别：天蓝", text(line(list, "磨毛四件套面料"), R.id.type));
  }

  /** J41: in edit mode the quantity editors change a line's number, "完成" saves it (postChangeCartNumber.php). */
  @Test
  public void changeQuantities() {
    addToCart(5, 0);
    addToCart(1, 0); // 米白 28.00
    View cart = openCart();
    ListView list = (ListView) cart.findViewById(R.id.lv_cartlist);
    cart.findViewById(R.id.cart_title_right).performClick();
    View cotton = line(list, "纯棉平纹布 40支");
    cotton.findViewById(R.id.number_add).performClick();
    cotton.findViewById(R.id.number_add).performClick();
    cotton.findViewById(R.id.number_add).performClick();
    cotton.findViewById(R.id.number_del).performClick();
    assertEquals("3", text(cotton, R.id.number_edit));
    // An emptied field counts as 1.
    ((EditText) cotton.findViewById(R.id.number_edit)).setText("");
    cotton.findViewById(R.id.number_add).performClick();
    assertEquals("2", text(cotton, R.id.number_edit));
    cotton.findViewById(R.id.number_add).performClick();
    assertEquals("3", text(cotton, R.id.number_edit));
    cart.findViewById(R.id.cart_title_right).performClick();

    waitFor(() -> hasLine(list, "纯棉平纹布 40支") && "x3".equals(text(line(list, "纯棉平纹布 40支"), R.id.number)));
    assertEquals(3, cartLine(5).get("number").getAsInt());
    assertEquals(1, cartLine(1).get("number").getAsInt());
    assertEquals("编辑", text(cart, R.id.cart_title_right));
    line(list, "纯棉平纹布 40支").findViewById(R.id.childbtn).performClick();
    assertEquals("合计：￥37.50", text(cart, R.id.tv_total));
  }

  /** J42: in edit mode the selected lines are deleted (delCart.php); the rest stay and add up. */
  @Test
  public void removeLines() {
    addToCart(5, 0);
    addToCart(4, 0); // 荷兰绒沙发布, 咖啡 36.00
    addToCart(1, 1);
    View cart = openCart();
    ListView list = (ListView) cart.findViewById(R.id.lv_cartlist);
    cart.findViewById(R.id.cart_title_right).performClick();
    assertEquals("删除", text(cart, R.id.sumbtn));
    line(list, "纯棉平纹布 40支").findViewById(R.id.childbtn).performClick();
    line(list, "高精密遮光布 全遮光").findViewById(R.id.childbtn).performClick();
    cart.findViewById(R.id.sumbtn).performClick();

    waitFor(() -> !hasLine(list, "纯棉平纹布 40支"));
    assertFalse(hasLine(list, "高精密遮光布 全遮光"));
    assertNull(cartLine(5));
    assertNull(cartLine(1));
    cart.findViewById(R.id.selectall).performClick();
    assertEquals("合计：￥36.00", text(cart, R.id.tv_total));
  }

  /** The cart's footer button refuses to check out or delete with nothing selected. */
  @Test
  public void nothingSelectedIsRefused() {
    addToCart(5, 0);
    View cart = openCart();
    cart.findViewById(R.id.sumbtn).performClick();
    assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    assertNull(nextStarted());
    ShadowToast.reset();
    cart.findViewById(R.id.cart_title_right).performClick();
    cart.findViewById(R.id.sumbtn).performClick();
    assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(hasLine((ListView) cart.findViewById(R.id.lv_cartlist), "纯棉平纹布 40支"));
    assertEquals(1, cartLine(5).get("number").getAsInt());
  }

  /**
   * J43: checkout of the selected cart lines with an address made in the address screens, a quantity raised, a note
   * and Alipay: postOrder.php creates the order; Alipay answers unpaid and the unpaid orders list shows it.
   */
  @Test
  public void checkOut() {
    State st = StubServer.state();
    synchronized (st) {
      ((List<?>) st.addresses).removeIf(a -> read(a).get("userid").getAsInt() == me.userid);
    }
    addToCart(5, 0);
    addToCart(7, 0);
    View cart = openCart();
    ListView list = (ListView) cart.findViewById(R.id.lv_cartlist);
    line(list, "纯棉平纹布 40支").findViewById(R.id.childbtn).performClick();
    cart.findViewById(R.id.sumbtn).performClick();
    ActivityController<OrderActivity> checkout = Robolectric.buildActivity(OrderActivity.class, nextStarted()).setup();
    OrderActivity order = checkout.get();

    // No address yet: the dialog offers to add one; it is made there and shown on return, then picked in the address list.
    waitFor(() -> shownDialog(R.id.dialog_add_address) != null);
    shownDialog(R.id.dialog_add_address).findViewById(R.id.dialog_add_address).performClick();
    String name = "收货人" + System.nanoTime() % 100000;
    Intent add = nextStarted();
    AddressAddAndEditActivity form = launch(add);
    makeAddress(form, name, "13912340043", "柯桥区笛扬路8号");
    shadowOf(order).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    waitFor(() -> name.equals(text(order, R.id.customer_name)));
    order.findViewById(R.id.address_layout).performClick();
    Intent pick = nextStarted();
    AddressManagerActivity addresses = launch(pick);
    ListView addressList = (ListView) addresses.findViewById(R.id.lsv_address);
    waitFor(() -> addressList.getAdapter() != null && addressList.getChildCount() > 0);
    addressList.performItemClick(addressList.getChildAt(0), 0, 0);
    ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_set_address).performClick();
    shadowOf(order).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
    assertEquals(name, text(order, R.id.customer_name));

    View lineView = orderLine(order, "纯棉平纹布 40支");
    lineView.findViewById(R.id.number_add).performClick();
    assertEquals("¥ 25.00", text(order, R.id.order_total));
    ((EditText) lineView.findViewById(R.id.order_message)).setText("请用纸箱包装");
    order.findViewById(R.id.rl_alipay).performClick();
    int lastOrder = lastOrderId();
    ShadowToast.reset();
    order.findViewById(R.id.order_submit).performClick();

    waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
    JsonObject made = order(lastOrderId());
    assertTrue(made.get("itemid").getAsInt() > lastOrder);
    assertEquals(1, made.get("status").getAsInt());
    assertEquals(name, made.get("buyer_name").getAsString());
    assertEquals("请用纸箱包装", made.get("note").getAsString());
    assertEquals(2, made.getAsJsonArray("items").get(0).getAsJsonObject().get("number").getAsInt());
    assertNull(cartLine(5));
    assertEquals(1, cartLine(7).get("number").getAsInt());

    // Leaving Alipay's cashier brings checkout back to the front, which opens the unpaid orders.
    checkout.pause().resume();
    OrderStatusManager unpaid = launch(nextStarted());
    assertTrue(order.isFinishing());
    View row = orderRow((ListView) unpaid.findViewById(R.id.list_order), made.get("itemid").getAsInt());
    assertEquals("待付款", text(row, R.id.order_status));
  }

  /** J43: checkout's total follows a typed quantity; +/- count on from it, or from the last count when the field is emptied. */
  @Test
  public void checkoutCountsFromTypedQuantity() {
    addToCart(5, 0);
    View cart = openCart();
    line((ListView) cart.findViewById(R.id.lv_cartlist), "纯棉平纹布 40支").findViewById(R.id.childbtn).performClick();
    cart.findViewById(R.id.sumbtn).performClick();
    OrderActivity order = Robolectric.buildActivity(OrderActivity.class, nextStarted()).setup().get();
    View lineView = orderLine(order, "纯棉平纹布 40支");
    EditText count = lineView.findViewById(R.id.number_edit);
    count.setText("4");
    assertEquals("¥ 50.00", text(order, R.id.order_total));
    lineView.findViewById(R.id.number_add).performClick();
    assertEquals("¥ 62.50", text(order, R.id.order_total));
    count.setText("");
    lineView.findViewById(R.id.number_del).performClick();
    assertEquals("4", count.getText().toString());
    assertEquals("¥ 50.00", text(order, R.id.order_total));
  }

  /** J44: an unpaid order is paid with Alipay from its detail: postOrderStatus.php pay, Alipay answers unpaid. */
  @Test
  public void payWithAlipay() {
    int id = placeOrder(R.id.rl_alipay);
    waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
    OrderStatusManager unpaid = launch(new Intent(RuntimeEnvironment.getApplication(), OrderStatusManager.class)
        .putExtra("userType", "buyer").putExtra("orderStatus", "1"));
    orderRow((ListView) unpaid.findViewById(R.id.list_order), id).performClick();
    OrderDetailActivity detail = launch(nextStarted());
    waitFor(() -> text(detail, R.id.tv_order_detail_order_status).length() > 0);
    assertEquals("待付款", text(detail, R.id.tv_order_detail_order_status));
    ShadowToast.reset();
    detail.findViewById(R.id.btn_order_detail_pay).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_btn1).performClick();

    waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(1, order(id).get("status").getAsInt());
  }

  /** J45: WeChat Pay from checkout: the signed PayReq goes to WeChat, which answers unpaid: a message and the unpaid orders. */
  @Test
  public void payWithWeChat() {
    int id = placeOrder(R.id.rl_weixin);
    WXPayEntryActivity result = launch(nextStarted());
    assertEquals("微信支付取消", ShadowToast.getTextOfLatestToast());
    assertTrue(result.isFinishing());
    OrderStatusManager unpaid = launch(nextStarted());
    View row = orderRow((ListView) unpaid.findViewById(R.id.list_order), id);
    assertEquals("待付款", text(row, R.id.order_status));
    assertEquals("weixin", order(id).get("pay_type").getAsString());
    assertEquals(1, order(id).get("status").getAsInt());
  }

  /** J45: a payment the test marks paid (order status 2, PayResp errCode 0) reaches OrderSucessActivity, then my orders. */
  @Test
  public void paidWeChatPaymentReachesOrderSuccess() {
    int id = placeOrder(R.id.rl_weixin);
    assertEquals(WXPayEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
    // The payment made: the order paid on the server and WeChat's answer errCode 0, both from here.
    State st = StubServer.state();
    synchronized (st) {
      for (Object o : (List<?>) st.orders) {
        if (read(o).get("itemid").getAsInt() == id) {
          ReflectionHelpers.callInstanceMethod(o, "addProperty",
              ClassParameter.from(String.class, "status"), ClassParameter.from(Number.class, 2));
        }
      }
    }
    PayResp paid = new PayResp();
    paid.errCode = 0;
    WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
    result.onResp(paid);
    assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
    OrderSucessActivity success = launch(nextStarted());
    success.findViewById(R.id.head_title_left).performClick();
    OrderManger orders = launch(nextStarted());
    View row = orderRow((ListView) orders.findViewById(R.id.listView), id);
    assertEquals("待发货", text(row, R.id.order_status));
  }

  // ---- the app's ways in ------------------------------------------------------------------------

  /** Adds one piece of a product's SKU to the cart from its detail screen (postCart.php). */
  private static void addToCart(int productId, int sku) {
    ProductDetailActivity detail = product(productId, sku);
    ShadowToast.reset();
    detail.findViewById(R.id.search_detail_cart).performClick();
    waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
  }

  /** A product's detail screen, loaded, with the SKU at this position chosen. */
  private static ProductDetailActivity product(int productId, int sku) {
    ProductDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
        .putExtra("product_id", String.valueOf(productId)));
    GridView skus = (GridView) detail.findViewById(R.id.search_detail_sku);
    waitFor(() -> skus.getAdapter() != null);
    skus.performItemClick(null, sku, sku);
    return detail;
  }

  /**
   * The main screen's cart tab, once both loads of its first show (onCreateView's and onResume's) have come: each
   * answer gives the list a new adapter, and a late one would clear a selection made before it.
   */
  private static View openCart() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.tab4).performClick();
    stepUntilLoaded(() -> {
      android.app.Fragment tab = main.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab4));
      return tab == null || tab.getView() == null ? null : (ListView) tab.getView().findViewById(R.id.lv_cartlist);
    }, 2);
    View cart = main.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab4)).getView();
    ListView list = (ListView) cart.findViewById(R.id.lv_cartlist);
    waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
    return cart;
  }

  /**
   * Buys one piece of 纯棉平纹布 40支 with "buy now" and the given pay choice, to an address made in the address editor;
   * returns the new order's id once checkout has handed it to the payment.
   */
  private int placeOrder(int payChoice) {
    makeAddress(launch(new Intent(RuntimeEnvironment.getApplication(), AddressAddAndEditActivity.class)),
        "收货人" + System.nanoTime() % 100000, "13912340044", "越城区解放路1号");
    product(5, 0).findViewById(R.id.search_detail_buy).performClick();
    OrderActivity order = launch(nextStarted());
    waitFor(() -> text(order, R.id.customer_name).length() > 0);
    order.findViewById(payChoice).performClick();
    int lastOrder = lastOrderId();
    ShadowToast.reset();
    View submit = order.findViewById(R.id.order_submit);
    Drawable before = submit.getBackground();
    submit.performClick();
    assertFalse(submit.isClickable()); // no second order from a second tap while the first is sent
    waitFor(() -> submit.getBackground() != before); // greyed out once the order is handed to the payment
    int id = lastOrderId();
    assertTrue(id > lastOrder);
    assertEquals(me.userid, order(id).get("buyer").getAsInt());
    return id;
  }

  /** Fills the address editor (area 江苏 无锡 on the wheels, detail, name, phone) and saves it (postAddress.php). */
  private static void makeAddress(AddressAddAndEditActivity edit, String name, String mobile, String detail) {
    WheelView province = (WheelView) edit.findViewById(R.id.id_province);
    WheelView city = (WheelView) edit.findViewById(R.id.id_city);
    waitFor(() -> ReflectionHelpers.getField(province, "viewAdapter") != null);
    edit.findViewById(R.id.rl_choose_area).performClick();
    province.setCurrentItem(1);
    city.setCurrentItem(1);
    edit.findViewById(R.id.tv_wheel_submit).performClick();
    assertEquals("江苏无锡", text(edit, R.id.tv_area));
    type(edit, R.id.rl_choose_address, detail);
    type(edit, R.id.rl_choose_name, name);
    type(edit, R.id.rl_choose_mobile, mobile);
    ShadowToast.reset();
    edit.findViewById(R.id.btn_submit).performClick();
    waitFor(edit::isFinishing);
    assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
  }

  /** Taps an address row and types the text into the dialog it opens. */
  private static void type(Activity screen, int row, String value) {
    screen.findViewById(row).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText(value);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  // ---- finding things ---------------------------------------------------------------------------

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /** The row of the seller with this company name. */
  private static View seller(ListView list, String company) {
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (company.equals(text(row, R.id.tv_company_title))) {
        return row;
      }
    }
    throw new AssertionError("no seller " + company);
  }

  private static boolean hasLine(ListView list, String title) {
    for (int i = 0; i < list.getChildCount(); i++) {
      ViewGroup lines = (ViewGroup) list.getChildAt(i).findViewById(R.id.ll_content);
      for (int j = 0; j < lines.getChildCount(); j++) {
        if (title.equals(text(lines.getChildAt(j), R.id.cartname))) {
          return true;
        }
      }
    }
    return false;
  }

  /** The cart line with this title. */
  private static View line(ListView list, String title) {
    for (int i = 0; i < list.getChildCount(); i++) {
      ViewGroup lines = (ViewGroup) list.getChildAt(i).findViewById(R.id.ll_content);
      for (int j = 0; j < lines.getChildCount(); j++) {
        if (title.equals(text(lines.getChildAt(j), R.id.cartname))) {
          return lines.getChildAt(j);
        }
      }
    }
    throw new AssertionError("no line " + title);
  }

  /** The checkout line of the product with this title. */
  private static View orderLine(OrderActivity order, String title) {
    ViewGroup sellers = (ViewGroup) order.findViewById(R.id.order_products);
    for (int i = 0; i < sellers.getChildCount(); i++) {
      ViewGroup lines = (ViewGroup) sellers.getChildAt(i).findViewById(R.id.item_order_malls);
      for (int j = 0; j < lines.getChildCount(); j++) {
        if (title.equals(text(lines.getChildAt(j), R.id.order_category))) {
          return lines.getChildAt(j);
        }
      }
    }
    throw new AssertionError("no checkout line " + title);
  }

  /** The row of an order list showing this order, once the list has it. */
  private static View orderRow(ListView list, int itemid) {
    View[] found = new View[1];
    waitFor(() -> {
      for (int i = 0; i < list.getChildCount(); i++) {
        Object item = list.getItemAtPosition(list.getPositionForView(list.getChildAt(i)));
        if (item instanceof Orderlist && ((Orderlist) item).itemid == itemid) {
          found[0] = list.getChildAt(i);
          return true;
        }
      }
      return false;
    });
    return found[0];
  }

  // ---- the server stand-in's state -------------------------------------------------------------

  /** A copy of one of the server's records (Gson objects of the test JVM's own class loader, not the sandbox's). */
  private static JsonObject read(Object record) {
    return new JsonParser().parse(record.toString()).getAsJsonObject();
  }

  /** The buyer's cart line of this product on the server, or null. */
  private JsonObject cartLine(int itemid) {
    State st = StubServer.state();
    synchronized (st) {
      for (Object record : (List<?>) st.carts) {
        JsonObject c = read(record);
        if (c.get("userid").getAsInt() == me.userid && c.get("itemid").getAsInt() == itemid) {
          return c;
        }
      }
    }
    return null;
  }

  /** The order with this id on the server. */
  private static JsonObject order(int itemid) {
    State st = StubServer.state();
    synchronized (st) {
      for (Object record : (List<?>) st.orders) {
        JsonObject o = read(record);
        if (o.get("itemid").getAsInt() == itemid) {
          return o;
        }
      }
    }
    throw new AssertionError("no order " + itemid);
  }

  /** The id of the newest order on the server (0 when none). */
  private static int lastOrderId() {
    State st = StubServer.state();
    synchronized (st) {
      int id = 0;
      for (Object record : (List<?>) st.orders) {
        id = Math.max(id, read(record).get("itemid").getAsInt());
      }
      return id;
    }
  }
}
