package com.ixmenia.kuaibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.YhShangChengOne;
import com.ixmenia.kuaibu.activities.address.AddressAddAndEditActivity;
import com.ixmenia.kuaibu.activities.address.AddressManagerActivity;
import com.ixmenia.kuaibu.activities.order.OrderActivity;
import com.ixmenia.kuaibu.activities.order.OrderComment;
import com.ixmenia.kuaibu.activities.order.OrderDetailActivity;
import com.ixmenia.kuaibu.activities.order.OrderManger;
import com.ixmenia.kuaibu.activities.order.OrderStatusManager;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.address.Address;
import com.ixmenia.kuaibu.models.address.AddressResponse;
import com.ixmenia.kuaibu.models.cart.CartCompany;
import com.ixmenia.kuaibu.models.cart.CartProduct;
import com.ixmenia.kuaibu.models.order.OrderStatusDo;
import com.ixmenia.kuaibu.models.order.Orderlist;
import com.ixmenia.kuaibu.network.AddressRequest;
import com.ixmenia.kuaibu.network.cart.PostCartRequest;
import com.ixmenia.kuaibu.network.model.order.OrderSubmitAlipayResponse;
import com.ixmenia.kuaibu.network.model.order.OrderSubmitRequest;
import com.ixmenia.kuaibu.network.service.PostAddressService;
import com.ixmenia.kuaibu.network.service.PostOrderStatusService;
import com.ixmenia.kuaibu.utils.GsonUtils;
import com.ixmenia.kuaibu.views.wheelView2.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.State;
import stubs.server.StubServer;

/** Order and address jobs J46-J57. */
public class OrderJobsTest extends AppTestBase {

  /** Seed buyer 张三 (has a default address) and the seller 王五 of product 1 (SKU 101 米白). */
  static final String BUYER = "13800000001", SELLER = "13800000003", ADDRESS_BUYER = "13800000006", PASSWORD = "123456";
  static final int PRODUCT = 1, SKU = 101;
  static final AtomicInteger UNIQUE = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

  // ---- J46-J53: orders ------------------------------------------------------------------------------

  /** J46: unfinished / finished lists and one status for buyer and seller, reached from Mine, whose counts match the server. */
  @Test
  public void orderListsAndCounts() {
    String buyer = token(BUYER);
    int unpaid = placeOrder(2);
    int closed = placeOrder(1);
    act(buyer, "close", closed, null);

    MainActivity main = mine();
    waitFor(() -> text(main, R.id.order_pay).equals(String.valueOf(count(true, 1))));
    OrderManger orders = open(main.findViewById(R.id.ll_order_manger));
    ListView unfinished = list(orders, "unfinish");
    assertEquals("待付款", text(row(unfinished, unpaid), R.id.order_status));
    assertEquals("数量：2", text(row(unfinished, unpaid), R.id.good_amount));
    assertEquals(-1, position(unfinished, closed));
    orders.findViewById(R.id.buyer_order_finish).performClick();
    ListView finished = list(orders, "finish");
    assertEquals("订单详情", text(row(finished, closed), R.id.order_btn_1));
    assertEquals(-1, position(finished, unpaid));
    OrderStatusManager toPay = open(main.findViewById(R.id.ll_order_pay));
    assertEquals("待付款", text(toPay, R.id.main_head_title));
    assertEquals("付款", text(row(toPay.findViewById(R.id.list_order), unpaid), R.id.order_btn_1));

    login(SELLER, PASSWORD);
    View seller = sellerMine();
    waitFor(() -> text(seller, R.id.order_pay).equals(String.valueOf(count(false, 1))));
    OrderManger sales = open(seller.findViewById(R.id.ll_order_manger));
    assertEquals("取消订单", text(row(list(sales, "unfinish"), unpaid), R.id.order_btn_1));
  }

  /** J47: the detail shows the order and only the actions its status allows; after 确认收货 its 评价 opens the review. */
  @Test
  public void orderDetailShowsActionsOfItsStatus() {
    login(BUYER, PASSWORD);
    int unpaid = placeOrder(3);
    int paid = placeOrder(1);
    pay(paid);
    int shipped = placeOrder(1);
    pay(shipped);
    act(token(SELLER), "send", shipped, null);
    login(BUYER, PASSWORD);
    OrderManger orders = open(mine().findViewById(R.id.ll_order_manger));

    OrderDetailActivity detail = detail(orders, unpaid);
    JsonObject order = order(unpaid);
    assertEquals(order.get("orderid").getAsString(), text(detail, R.id.tv_order_detail_order_no));
    assertEquals(order.get("buyer_name").getAsString(), text(detail, R.id.tv_order_detail_order_receive_name));
    assertEquals("数量：3", text(((ListView) detail.findViewById(R.id.lsv_products)).getAdapter().getView(0, null, null), R.id.good_amount));
    assertEquals("取消订单", shown(detail, R.id.btn_order_detail_cancel));
    assertEquals("立即付款", shown(detail, R.id.btn_order_detail_pay));

    detail = detail(orders, paid);
    assertEquals("待发货", text(detail, R.id.tv_order_detail_order_status));
    assertEquals(null, shown(detail, R.id.btn_order_detail_cancel));
    assertEquals(null, shown(detail, R.id.btn_order_detail_pay));

    detail = detail(orders, shipped);
    assertEquals("已发货", text(detail, R.id.tv_order_detail_order_status));
    assertEquals(null, shown(detail, R.id.btn_order_detail_cancel));
    assertEquals("确认收货", shown(detail, R.id.btn_order_detail_pay));
    View button = detail.findViewById(R.id.btn_order_detail_pay);
    button.performClick();
    waitFor(() -> "评价".equals(text(button)));
    assertEquals(7, status(shipped));
    OrderComment review = open(button);
    assertEquals(shipped, review.getIntent().getIntExtra("itemid", 0));
  }

  /** J48: the buyer cancels an unpaid order from its detail; the server closes it. */
  @Test
  public void cancelUnpaidOrder() {
    login(BUYER, PASSWORD);
    int unpaid = placeOrder(1);
    OrderDetailActivity detail = detail(open(mine().findViewById(R.id.ll_order_manger)), unpaid);
    detail.findViewById(R.id.btn_order_detail_cancel).performClick();
    waitFor(() -> "操作完成".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(8, status(unpaid));
    assertEquals("卖家已关闭订单", text(detail, R.id.tv_order_detail_order_status));
    assertEquals(null, shown(detail, R.id.btn_order_detail_cancel));
  }

  /** J48: a cancel shown before the order was paid is refused by the server once it is paid; the order stays paid. */
  @Test
  public void cancelRefusedOncePaid() {
    login(BUYER, PASSWORD);
    int order = placeOrder(1);
    OrderDetailActivity detail = detail(open(mine().findViewById(R.id.ll_order_manger)), order);
    pay(order);
    detail.findViewById(R.id.btn_order_detail_cancel).performClick();
    waitFor(() -> "该订单当前状态不能关闭".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(2, status(order));
    assertEquals("待付款", text(detail, R.id.tv_order_detail_order_status));
  }

  /**
   * J49: the seller confirms shipment of a paid order (待发货 on the seller's Mine, and in 我的订单), the buyer confirms
   * receipt (待收货); each row leaves its list.
   */
  @Test
  public void sellerShipsBuyerConfirmsReceipt() {
    login(BUYER, PASSWORD);
    int order = placeOrder(1);
    pay(order);
    int other = placeOrder(1);
    pay(other);

    login(SELLER, PASSWORD);
    View seller = sellerMine();
    OrderStatusManager toSend = open(seller.findViewById(R.id.ll_order_send));
    ListView sendList = toSend.findViewById(R.id.list_order);
    View row = row(sendList, order);
    assertEquals("确认发货", text(row, R.id.order_btn_1));
    row.findViewById(R.id.order_btn_1).performClick();
    waitFor(() -> "操作完成".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(3, status(order));
    assertEquals(-1, position(sendList, order));
    int toasts = ShadowToast.shownToastCount();
    ListView unfinished = list(open(seller.findViewById(R.id.ll_order_manger)), "unfinish");
    row(unfinished, other).findViewById(R.id.order_btn_1).performClick();
    waitFor(() -> position(unfinished, other) == -1);
    assertEquals(toasts + 1, ShadowToast.shownToastCount());
    assertEquals("操作完成", ShadowToast.getTextOfLatestToast());
    assertEquals(3, status(other));

    login(BUYER, PASSWORD);
    OrderStatusManager toReceive = open(mine().findViewById(R.id.ll_order_receive));
    row(toReceive.findViewById(R.id.list_order), order).findViewById(R.id.order_btn_1).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("要确认收货吗？", shadowOf(confirm).getMessage().toString());
    ShadowToast.reset();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> "操作完成".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(7, status(order));
    assertTrue(order(order).get("receivetime").getAsLong() > 0);
    waitFor(() -> position(toReceive.findViewById(R.id.list_order), order) == -1);
  }

  /** J50: 提醒发货 on a paid order reminds once; a second reminder within 24 h is declined, all without a server call. */
  @Test
  public void remindSellerOncePerDay() {
    login(BUYER, PASSWORD);
    int order = placeOrder(1);
    pay(order);
    OrderStatusManager toSend = open(mine().findViewById(R.id.ll_order_send));
    View remind = row(toSend.findViewById(R.id.list_order), order).findViewById(R.id.order_btn_1);
    assertEquals("提醒发货", ((TextView) remind).getText().toString());
    remind.performClick();
    assertEquals("提醒成功!!", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_awoke_content)));
    remind.performClick();
    assertEquals("已经提醒卖家，请明天再提醒!!!", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_awoke_content)));
    assertEquals(2, status(order));
  }

  /** J51: a received order offers 评价 in the buyer's unfinished list; the review reaches the product and finishes the order. */
  @Test
  public void reviewReceivedOrder() {
    int order = receivedOrder();
    OrderManger orders = open(mine().findViewById(R.id.ll_order_manger));
    View review = row(list(orders, "unfinish"), order).findViewById(R.id.order_btn_1);
    assertEquals("评价", text(review));
    review.performClick();
    OrderComment comment = launch(nextStarted());
    String words = "布料厚实，颜色正 " + UNIQUE.incrementAndGet();
    ((EditText) comment.findViewById(R.id.trade_comment_content)).setText(words);
    comment.findViewById(R.id.trade_comment_submit).performClick();
    waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(comment.isFinishing());
    assertEquals(9, status(order));
    assertTrue(all(StubServer.state().products).stream().filter(p -> p.get("itemid").getAsInt() == PRODUCT).findFirst().get()
        .getAsJsonArray("comments").toString().contains(words));
  }

  /** J52: the buyer deletes a reviewed order from the finished tab; it leaves the buyer's lists. */
  @Test
  public void deleteFinishedOrder() {
    int order = receivedOrder();
    act(GlobleCache.getInst().getToken(), "comment", order, "好");
    OrderManger orders = open(mine().findViewById(R.id.ll_order_manger));
    orders.findViewById(R.id.buyer_order_finish).performClick();
    ListView finished = list(orders, "finish");
    View delete = row(finished, order).findViewById(R.id.order_btn_2);
    assertEquals("删除订单", text(delete));
    delete.performClick();
    waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(order(order).get("deleted_buyer").getAsBoolean());
    assertEquals(-1, position(finished, order));
  }

  /** J53: from the order detail the buyer calls, texts or chats with the seller, or opens the seller's shop. */
  @Test
  public void contactSellerOfOrder() {
    login(BUYER, PASSWORD);
    int order = placeOrder(1);
    MainActivity main = mine();
    waitFor(() -> glApplication.getHxApi().getLogState());
    OrderDetailActivity detail = detail(open(main.findViewById(R.id.ll_order_manger)), order);
    JsonObject seller = user(SELLER);

    detail.findViewById(R.id.btn_order_detail_phone).performClick();
    Intent call = nextStarted();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:" + SELLER, call.getDataString());
    detail.findViewById(R.id.btn_order_detail_sms).performClick();
    Intent sms = nextStarted();
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    assertEquals("smsto:" + SELLER, sms.getDataString());
    detail.findViewById(R.id.btn_order_detail_im).performClick();
    Intent chat = nextStarted();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(seller.get("userid").getAsString(), chat.getStringExtra("userId"));
    assertEquals(seller.get("truename").getAsString(), chat.getStringExtra("userName"));
    detail.findViewById(R.id.rlt_order_detail_shop).performClick();
    Intent shop = nextStarted();
    assertEquals(YhShangChengOne.class.getName(), shop.getComponent().getClassName());
    assertEquals(seller.get("userid").getAsInt(), shop.getIntExtra("userid", 0));
  }

  // ---- J54-J57: addresses -----------------------------------------------------------------------------

  /** J54: Mine's address row lists the buyer's addresses, default first and marked. */
  @Test
  public void addressList() {
    login(BUYER, PASSWORD);
    AddressManagerActivity manager = open(mine().findViewById(R.id.ll_address));
    ListView list = manager.findViewById(R.id.lsv_address);
    int mine = addresses(BUYER).length;
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == mine);
    JsonObject first = addresses(BUYER)[0];
    View row = list.getAdapter().getView(0, null, list);
    assertEquals(first.get("truename").getAsString(), text(row, R.id.trade_address_name));
    assertEquals(first.get("mobile").getAsString(), text(row, R.id.trade_address_mobile));
    assertTrue(text(row, R.id.trade_address_detail).endsWith(first.get("address").getAsString()));
    assertEquals(View.VISIBLE, row.findViewById(R.id.trade_address_default).getVisibility());
  }

  /**
   * J55: 添加 opens the form; area from the wheels (turned, or confirmed as they open), detail, name and phone from the
   * input dialogs; the server stores it.
   */
  @Test
  public void addAddress() {
    login(ADDRESS_BUYER, PASSWORD);
    AddressAddAndEditActivity form = addForm();
    pickArea(form, 1, 1);
    assertEquals("江苏无锡", text(form, R.id.tv_area));
    String name = "吴" + UNIQUE.incrementAndGet();
    enter(form, R.id.rl_choose_address, "滨湖区太湖大道1号");
    enter(form, R.id.rl_choose_name, name);
    enter(form, R.id.rl_choose_mobile, "13912345678");
    form.findViewById(R.id.btn_submit).performClick();
    waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(form.isFinishing());
    JsonObject made = address(ADDRESS_BUYER, name);
    assertEquals(320200, made.get("areaid").getAsInt());
    assertEquals("滨湖区太湖大道1号", made.get("address").getAsString());
    assertEquals("13912345678", made.get("mobile").getAsString());

    AddressAddAndEditActivity untouched = addForm();
    pickArea(untouched, 0, 0); // the wheels confirmed as they open: first province, first city
    assertEquals("浙江杭州", text(untouched, R.id.tv_area));
    enter(untouched, R.id.rl_choose_address, "西湖区文三路2号");
    enter(untouched, R.id.rl_choose_name, name + "浙");
    enter(untouched, R.id.rl_choose_mobile, "13912345678");
    untouched.findViewById(R.id.btn_submit).performClick();
    waitFor(untouched::isFinishing);
    assertEquals(330100, address(ADDRESS_BUYER, name + "浙").get("areaid").getAsInt());
  }

  /** J55: the form refuses, in its own order, a missing area, detail address, name and phone; nothing is sent. */
  @Test
  public void addAddressRefusesEmptyFields() {
    login(ADDRESS_BUYER, PASSWORD);
    int before = addresses(ADDRESS_BUYER).length;
    AddressAddAndEditActivity form = addForm();
    View submit = form.findViewById(R.id.btn_submit);
    submit.performClick();
    assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
    pickArea(form, 0, 1);
    submit.performClick();
    assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
    enter(form, R.id.rl_choose_address, "越城区解放路2号");
    submit.performClick();
    assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
    enter(form, R.id.rl_choose_name, "郑十");
    submit.performClick();
    assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
    assertFalse(form.isFinishing());
    assertEquals(before, addresses(ADDRESS_BUYER).length);
  }

  /** J56: edit an address from the row's dialog, make another the default, delete one. */
  @Test
  public void editSetDefaultAndDeleteAddress() {
    login(ADDRESS_BUYER, PASSWORD);
    String a = "冯" + UNIQUE.incrementAndGet(), b = "陈" + UNIQUE.incrementAndGet();
    saveAddress(a, 330600, "柯桥区笛扬路3号");
    saveAddress(b, 440100, "天河区体育西路4号");

    AddressManagerActivity manager = addressManager();
    choose(manager, b, R.id.tv_show_and_edit);
    AddressAddAndEditActivity form = launch(nextStarted());
    assertEquals("天河区体育西路4号", text(form, R.id.tv_address));
    enter(form, R.id.rl_choose_mobile, "13700001111");
    form.findViewById(R.id.btn_submit).performClick();
    waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("13700001111", address(ADDRESS_BUYER, b).get("mobile").getAsString());
    assertEquals(440100, address(ADDRESS_BUYER, b).get("areaid").getAsInt());

    manager = addressManager();
    choose(manager, b, R.id.tv_set_default_address);
    ListView list = manager.findViewById(R.id.lsv_address);
    waitFor(() -> ((Address) list.getAdapter().getItem(0)).truename.equals(b));
    assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    assertEquals(1, address(ADDRESS_BUYER, b).get("ismain").getAsInt());
    assertEquals(0, address(ADDRESS_BUYER, a).get("ismain").getAsInt());

    int rows = list.getAdapter().getCount();
    choose(manager, a, R.id.tv_delete);
    waitFor(() -> list.getAdapter().getCount() == rows - 1);
    assertEquals(null, address(ADDRESS_BUYER, a));
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      assertFalse(((Address) list.getAdapter().getItem(i)).truename.equals(a));
    }
  }

  /** J57: at checkout the buyer taps the address block, picks another address, and the order goes there. */
  @Test
  public void chooseDeliveryAddressOfOrder() {
    login(BUYER, PASSWORD);
    String name = "褚" + UNIQUE.incrementAndGet();
    saveAddress(name, 440600, "禅城区季华路5号");
    int cartid = addToCart(1);

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.tab4).performClick();
    waitFor(() -> main.findViewById(R.id.lv_cartlist) != null && cartLine(main.findViewById(R.id.lv_cartlist), cartid) != null);
    cartLine(main.findViewById(R.id.lv_cartlist), cartid).performClick();
    main.findViewById(R.id.sumbtn).performClick();
    OrderActivity checkout = launch(nextStarted());
    waitFor(() -> !text(checkout, R.id.customer_name).isEmpty());

    checkout.findViewById(R.id.address_layout).performClick();
    Intent pick = nextStarted();
    AddressManagerActivity manager = launch(pick);
    choose(manager, name, R.id.ll_set_address);
    assertEquals(100, shadowOf(manager).getResultCode());
    shadowOf(checkout).receiveResult(pick, 100, shadowOf(manager).getResultIntent());
    assertEquals(name, text(checkout, R.id.customer_name));

    int before = StubServer.state().orders.size();
    int toasts = ShadowToast.shownToastCount();
    checkout.findViewById(R.id.order_submit).performClick();
    waitFor(() -> StubServer.state().orders.size() > before || ShadowToast.shownToastCount() > toasts);
    assertTrue(ShadowToast.getTextOfLatestToast(), StubServer.state().orders.size() > before);
    java.util.List<JsonObject> orders = all(StubServer.state().orders);
    JsonObject order = orders.get(orders.size() - 1);
    assertEquals(name, order.get("buyer_name").getAsString());
    assertTrue(order.get("buyer_address").getAsString().endsWith("禅城区季华路5号"));
  }

  // ---- helpers --------------------------------------------------------------------------------------

  /** Logs the account in (the app's session then is this account) and gives its token. */
  static String token(String mobile) {
    login(mobile, PASSWORD);
    return GlobleCache.getInst().getToken();
  }

  /** A cart line of product 1 for the session's buyer through postCart.php (PostCartRequest); gives its cart id. */
  static int addToCart(int number) {
    Map<String, String> line = new HashMap<>();
    line.put("itemid", "" + PRODUCT);
    line.put("skuid", "" + SKU);
    line.put("number", "" + number);
    return call(new PostCartRequest(line), JsonObject.class).get("cartid").getAsInt();
  }

  /**
   * An unpaid order of the session's buyer made with the calls the app's checkout makes: the cart line (postCart.php),
   * the default address (getAddressList.php, first row) and postOrder.php from the cart with Alipay. Gives the order id.
   */
  static int placeOrder(int number) {
    addToCart(number);
    Address address = call(new AddressRequest(null), AddressResponse.class).rslist.get(0);
    Map<String, String> data = new HashMap<>();
    data.put("from", "cart");
    data.put("add_itemid", "" + address.itemid);
    data.put("pay_type", "alipay");
    data.put("rslist[0][itemid]", "" + PRODUCT);
    data.put("rslist[0][number]", "" + number);
    data.put("rslist[0][skuid]", "" + SKU);
    data.put("rslist[0][note]", "");
    data.put("rslist[0][sellid]", user(SELLER).get("userid").getAsString());
    return call(new OrderSubmitRequest(data), OrderSubmitAlipayResponse.class).itemids.get(0);
  }

  /** Marks the order paid in the server's data, as a payment provider would (no stand-in reports a payment). */
  static void pay(int order) {
    State state = StubServer.state();
    synchronized (state) {
      Object o = raw(state.orders, "itemid", order);
      JsonObject seen = json(o);
      assertEquals(1, seen.get("status").getAsInt());
      long now = System.currentTimeMillis() / 1000;
      set(o, "status", 2);
      set(o, "paytime", now);
      set(o, "updatetime", now);
      set(o, "trade_no", "T" + seen.get("orderid").getAsString());
    }
  }

  /*
   * The server's JSON objects are of the test JVM's gson, the test's of the sandbox's: they are read through their
   * text and written through reflection.
   */

  /** The server object of the list whose key has this value. */
  static Object raw(java.util.List<?> list, String key, int value) {
    for (Object o : list) {
      JsonElement v = json(o).get(key);
      if (v != null && v.getAsInt() == value) {
        return o;
      }
    }
    return null;
  }

  /** A copy of a server object, readable here. */
  static JsonObject json(Object serverObject) {
    return serverObject == null ? null : new JsonParser().parse(serverObject.toString()).getAsJsonObject();
  }

  static java.util.List<JsonObject> all(java.util.List<?> list) {
    java.util.List<JsonObject> out = new java.util.ArrayList<>();
    synchronized (StubServer.state()) {
      for (Object o : list) {
        out.add(json(o));
      }
    }
    return out;
  }

  static void set(Object serverObject, String key, Object value) {
    try {
      serverObject.getClass().getMethod("addProperty", String.class, value instanceof String ? String.class : Number.class)
          .invoke(serverObject, key, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static JsonObject order(int order) {
    return json(raw(StubServer.state().orders, "itemid", order));
  }

  static JsonObject user(String mobile) {
    for (JsonObject u : all(StubServer.state().users)) {
      if (u.get("mobile").getAsString().equals(mobile)) {
        return u;
      }
    }
    return null;
  }

  /** An order action through postOrderStatus.php (PostOrderStatusService) with the given token. */
  static void act(String token, String action, int order, String comment) {
    Map<String, String> data = new HashMap<>();
    data.put("token", token);
    data.put("action", action);
    data.put("itemid", "" + order);
    if (comment != null) {
      data.put("comment", comment);
    }
    Object[] out = new Object[1];
    new RestAdapter.Builder().setEndpoint("https://www.shop-api.example/app/").setConverter(GsonUtils.createConverGson()).build()
        .create(PostOrderStatusService.class).postOrderStatus(data, new Callback<OrderStatusDo>() {
          @Override
          public void success(OrderStatusDo answer, Response response) {
            out[0] = answer.result == 1 ? answer : new AssertionError(action + ": " + answer.error);
          }

          @Override
          public void failure(RetrofitError error) {
            out[0] = new AssertionError(action + ": " + error.getMessage());
          }
        });
    waitFor(() -> out[0] != null);
    if (out[0] instanceof AssertionError) {
      throw (AssertionError) out[0];
    }
  }

  /** An order of the buyer that the seller shipped and the buyer received; the session is the buyer's. */
  static int receivedOrder() {
    String buyer = token(BUYER);
    int order = placeOrder(1);
    pay(order);
    act(token(SELLER), "send", order, null);
    act(buyer, "receive", order, null);
    login(BUYER, PASSWORD);
    return order;
  }

  /** An address of the session's user saved as AddressAddAndEditActivity saves a new one (postAddress.php). */
  static void saveAddress(String name, int areaid, String detail) {
    Map<String, String> data = new HashMap<>();
    data.put("token", GlobleCache.getInst().getToken());
    data.put("itemid", "");
    data.put("truename", name);
    data.put("address", detail);
    data.put("mobile", "13600000000");
    data.put("ismain", "");
    data.put("areaid", "" + areaid);
    Object[] out = new Object[1];
    new RestAdapter.Builder().setEndpoint("https://api.example/app/").setConverter(GsonUtils.createConverGson()).build()
        .create(PostAddressService.class).postAddress(data, new Callback<BaseDo>() {
          @Override
          public void success(BaseDo answer, Response response) {
            out[0] = answer.result;
          }

          @Override
          public void failure(RetrofitError error) {
            out[0] = error;
          }
        });
    waitFor(() -> out[0] != null);
    assertEquals(1, out[0]);
  }

  static int status(int order) {
    return order(order).get("status").getAsInt();
  }

  /** How many of the session user's orders, as buyer or seller, the server holds in this status. */
  static int count(boolean asBuyer, int status) {
    int me = user(GlobleCache.getInst().getUserMobile()).get("userid").getAsInt(), n = 0;
    for (JsonObject o : all(StubServer.state().orders)) {
      JsonElement deleted = o.get(asBuyer ? "deleted_buyer" : "deleted_seller");
      if (o.get(asBuyer ? "buyer" : "seller").getAsInt() == me && o.get("status").getAsInt() == status
          && (deleted == null || !deleted.getAsBoolean())) {
        n++;
      }
    }
    return n;
  }

  static JsonObject[] addresses(String mobile) {
    int me = user(mobile).get("userid").getAsInt();
    return all(StubServer.state().addresses).stream().filter(a -> a.get("userid").getAsInt() == me)
        .sorted((x, y) -> x.get("ismain").getAsInt() != y.get("ismain").getAsInt() ? y.get("ismain").getAsInt() - x.get("ismain").getAsInt()
            : y.get("itemid").getAsInt() - x.get("itemid").getAsInt())
        .toArray(JsonObject[]::new);
  }

  static JsonObject address(String mobile, String name) {
    for (JsonObject a : addresses(mobile)) {
      if (a.get("truename").getAsString().equals(name)) {
        return a;
      }
    }
    return null;
  }

  /** MainActivity on the Mine tab (buyer view), as after a start with the session's account. */
  static MainActivity mine() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.tab5).performClick();
    waitFor(() -> main.findViewById(R.id.ll_order_manger) != null);
    return main;
  }

  /** Mine switched to the seller view (rl_my_buyer); gives the seller fragment's view. */
  static View sellerMine() {
    MainActivity main = mine();
    main.findViewById(R.id.rl_my_buyer).performClick();
    Fragment mineTab = main.getFragmentManager().findFragmentByTag("" + R.id.tab5);
    waitFor(() -> mineTab.getChildFragmentManager().findFragmentById(R.id.fl_mine_container).getView().findViewById(R.id.rl_my_seller) != null);
    return mineTab.getChildFragmentManager().findFragmentById(R.id.fl_mine_container).getView();
  }

  /** Taps the view and shows the screen it starts. */
  static <T extends Activity> T open(View view) {
    view.performClick();
    Intent next = nextStarted();
    assertNotNull("nothing started", next);
    return launch(next);
  }

  /** The order list of one OrderManger tab ("unfinish" / "finish"). */
  static ListView list(OrderManger orders, String tab) {
    waitFor(() -> orders.getFragmentManager().findFragmentByTag(tab) != null);
    return (ListView) orders.getFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.listView);
  }

  static int position(ListView list, int order) {
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      if (adapter.getItem(i) instanceof Orderlist && ((Orderlist) adapter.getItem(i)).itemid == order) {
        return i;
      }
    }
    return -1;
  }

  /** The list's row of this order as its adapter shows it, once loaded. */
  static View row(ListView list, int order) {
    waitFor(() -> position(list, order) >= 0);
    return list.getAdapter().getView(position(list, order), null, list);
  }

  /** The detail screen a tap on the order's row in the unfinished tab opens, once loaded. */
  static OrderDetailActivity detail(OrderManger orders, int order) {
    OrderDetailActivity detail = open(row(list(orders, "unfinish"), order));
    waitFor(() -> !text(detail, R.id.tv_order_detail_order_no).isEmpty());
    return detail;
  }

  /** The text of a visible button, null when it is not shown. */
  static String shown(Activity screen, int id) {
    View v = screen.findViewById(id);
    return v.getVisibility() == View.VISIBLE ? text(v) : null;
  }

  /** The address manager's row of this receiver: tapped, then the given entry of its dialog. */
  static void choose(AddressManagerActivity manager, String name, int entry) {
    ListView list = manager.findViewById(R.id.lsv_address);
    int[] at = {-1};
    waitFor(() -> {
      for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
        if (((Address) list.getAdapter().getItem(i)).truename.equals(name)) {
          at[0] = i;
          return true;
        }
      }
      return false;
    });
    list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
    ShadowDialog.getLatestDialog().findViewById(entry).performClick();
  }

  /**
   * Mine's 收货地址, once both loads of its start (onCreate's and onResume's getAddressList.php) have given its list an
   * adapter: the main looper runs a task at a time from the start on, so that a late load can't undo what follows.
   */
  static AddressManagerActivity addressManager() {
    mine().findViewById(R.id.ll_address).performClick();
    ActivityController<AddressManagerActivity> manager =
        Robolectric.buildActivity(AddressManagerActivity.class, nextStarted()).create().start().postCreate(null).resume();
    stepUntilLoaded(() -> manager.get().findViewById(R.id.lsv_address), 2);
    return manager.visible().topActivityResumed(true).get();
  }

  /** The new-address form, opened from the manager's 添加 (Mine → 收货地址). */
  static AddressAddAndEditActivity addForm() {
    AddressManagerActivity manager = open(mine().findViewById(R.id.ll_address));
    return open(manager.findViewById(R.id.head_title_right));
  }

  /** Opens the area panel, turns the province and city wheels (once the areas arrived) and confirms. */
  static void pickArea(AddressAddAndEditActivity form, int province, int city) {
    waitFor(() -> ReflectionHelpers.getField(form, "mProvinceDatas") != null);
    form.findViewById(R.id.rl_choose_area).performClick();
    WheelView provinces = form.findViewById(R.id.id_province);
    waitFor(() -> {
      provinces.setCurrentItem(province);
      return provinces.getCurrentItem() == province;
    });
    ((WheelView) form.findViewById(R.id.id_city)).setCurrentItem(city);
    form.findViewById(R.id.tv_wheel_submit).performClick();
  }

  /** Taps a row of the address form and types the value into its input dialog, then OK. */
  static void enter(Activity form, int rowId, String value) {
    form.findViewById(rowId).performClick();
    AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(input).getView()).setText(value);
    input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The line's select button in the cart list, once the cart shows that line. */
  static View cartLine(ListView cart, int cartid) {
    ListAdapter adapter = cart.getAdapter();
    for (int g = 0; adapter != null && g < adapter.getCount(); g++) {
      if (!(adapter.getItem(g) instanceof CartCompany)) {
        continue;
      }
      CartCompany company = (CartCompany) adapter.getItem(g);
      for (int c = 0; c < company.cartlist.size(); c++) {
        CartProduct line = company.cartlist.get(c);
        if (line.id == cartid) {
          return adapter.getView(g, null, cart).findViewWithTag(g + "|" + c);
        }
      }
    }
    return null;
  }

  static String text(View v) {
    return ((TextView) v).getText().toString();
  }

  static String text(View root, int id) {
    return text(root.findViewById(id));
  }

  static String text(Activity screen, int id) {
    return text(screen.findViewById(id));
  }
}
