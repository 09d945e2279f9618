/*
 * Drives the product detail, storefront, shop contact and favourites screens in Robolectric
 * against the StubServer. Each test checks both what the screens show and the rows the stub server
 * records. Each logged-in test builds its own buyer with newUser, so carts, favourites and follows
 * belong to that buyer alone. The logged-out test skips this and expects the login screen instead.
 * Screen checks go through text, row and shows, which walk the view tree, while has reads the
 * server rows back as JSON. The helpers are static so MessageJobsTest can reuse them.
 */
package com.ixmenia.kuaibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.activities.LoadAppActivity;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.MyCollectActivity;
import com.ixmenia.kuaibu.activities.ProductDetailActivity;
import com.ixmenia.kuaibu.activities.ShopDetailsActivity;
import com.ixmenia.kuaibu.activities.ShowPictureActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.activities.YhShangChengOne;
import com.ixmenia.kuaibu.activities.order.OrderActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.network.model.mycollect.CollectRsDo;
import com.ixmenia.kuaibu.network.model.user.SendSMSRequest;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.model.user.UserLoginResponed;
import com.ixmenia.kuaibu.network.model.user.UserRegisterRequest;
import com.ixmenia.kuaibu.network.service.PostFavoriteService;
import com.ixmenia.kuaibu.utils.GsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StubServer;

/** Shop jobs J35-J39: product detail, storefront, follow, contact details, favourites. */
public class ShopJobsTest extends AppTestBase {

  /** J35: a product's detail (SKUs, pictures) → the chosen SKU to the cart (the cart tab shows it) and favourites → buy now → order. */
  @Test
  public void productDetailToCartFavouritesAndOrder() {
    // The buyer must exist before the detail screen opens, because the cart and favourite clicks
    // act as the logged-in user, whose userid is matched in the server rows below.
    User me = newUser();
    ProductDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
        .putExtra("product_id", "2"));
    // Product data arrives asynchronously, so the title is polled until it is loaded; the album
    // and SKU checks below depend on it.
    waitFor(() -> text(detail, R.id.search_detail_title).equals("雪尼尔提花窗帘布"));
    assertEquals(1, ((ViewGroup) detail.findViewById(R.id.search_detail_album)).getChildCount());
    GridView skus = (GridView) detail.findViewById(R.id.search_detail_sku);
    // getView builds a fresh cell for position 1, the second SKU, and performItemClick hands it to
    // the grid's listener with position 1 and id 1; the chosen SKU's name must then appear in the
    // name field.
    skus.performItemClick(skus.getAdapter().getView(1, null, skus), 1, 1);
    assertTrue(text(detail, R.id.search_detail_sku_name).contains("酒红"));

    detail.findViewById(R.id.search_detail_cart).performClick();
    // Waiting for the toast means the server has answered; reading the cart rows straight after
    // the click could race the request.
    waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
    detail.findViewById(R.id.search_detail_favorite).performClick();
    waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    // Both rows must carry this user's id, and the cart row also records the SKU picked above, so
    // a wrong selection would leave a different skuid.
    assertTrue(has(StubServer.state().carts, "userid", me.userid, "itemid", 2, "skuid", 104));
    assertTrue(has(StubServer.state().favorites, "userid", me.userid, "itemid", 2));

    detail.findViewById(R.id.search_detail_buy).performClick();
    // Buy now starts OrderActivity; the captured intent is launched so the order screen's text can
    // be searched for the chosen SKU.
    OrderActivity order = launch(nextStarted());
    assertTrue(shows(order.getWindow().getDecorView(), "酒红"));

    // A new MainActivity is built so its cart tab loads the user's cart; the poll waits for the
    // row labelled with the chosen SKU.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.tab4).performClick();
    waitFor(() -> shows(main.getWindow().getDecorView(), "类别：酒红"));
  }

  /** J36: a shop's storefront shows its header, counts, supplies, products and samples; a product opens its detail. */
  @Test
  public void storefrontShowsSuppliesAndProducts() {
    // The storefront is chosen by the int extra userid; the header name is polled because it comes
    // from the server.
    YhShangChengOne shop = launch(new Intent(RuntimeEnvironment.getApplication(), YhShangChengOne.class).putExtra("userid", 4));
    waitFor(() -> text(shop, R.id.mine_name).equals("佛山赵家面料有限公司"));
    // Each counter button holds the count and its label on two lines, so the whole text is
    // compared.
    assertEquals("3\n产品信息", text(shop, R.id.chanpinxinxi));
    assertEquals("1\n样板信息", text(shop, R.id.yangbanxinxi));
    // Samples show without any click, while the supply and product lists appear only after their
    // buttons are pressed; each is polled because each click fetches its own list.
    waitFor(() -> row(shop, "四件套面料样品") != null);
    shop.findViewById(R.id.gongyingxinxi).performClick();
    waitFor(() -> row(shop, "荷兰绒现货 大量供应") != null);
    shop.findViewById(R.id.chanpinxinxi).performClick();
    waitFor(() -> row(shop, "磨毛四件套面料") != null);

    // row returns the list item showing that title, and clicking it must open the detail of that
    // same product.
    row(shop, "磨毛四件套面料").performClick();
    ProductDetailActivity detail = launch(nextStarted());
    waitFor(() -> text(detail, R.id.search_detail_title).equals("磨毛四件套面料"));
  }

  /** J37: just logged in, follow a shop; the follow shows after a restart with the saved token; then unfollow it. */
  @Test
  public void followShowsAfterRestartThenUnfollow() {
    User me = newUser();
    YhShangChengOne shop = launch(new Intent(RuntimeEnvironment.getApplication(), YhShangChengOne.class).putExtra("userid", 3));
    waitFor(() -> text(shop, R.id.mine_name).equals("柯桥王氏纺织有限公司"));
    // The follow button's text ends with its state label, which flips between the two strings
    // checked in this test.
    assertTrue(text(shop, R.id.shop_icon_collect).endsWith("加商友"));
    shop.findViewById(R.id.shop_icon_collect).performClick();
    waitFor(() -> text(shop, R.id.shop_icon_collect).endsWith("已关注"));
    assertTrue(has(StubServer.state().follows, "userid", me.userid, "touserid", 3));

    // restart empties the cache and the followed-shop list, so the follow can only come back from
    // the server.
    restart();
    // Followed shop ids are kept as strings, hence "3" rather than the int used in the extra.
    assertTrue(glApplication.getInstance().friendItems.contains("3"));
    YhShangChengOne again = launch(new Intent(RuntimeEnvironment.getApplication(), YhShangChengOne.class).putExtra("userid", 3));
    waitFor(() -> text(again, R.id.shop_icon_collect).endsWith("已关注"));
    again.findViewById(R.id.shop_icon_collect).performClick();
    waitFor(() -> text(again, R.id.shop_icon_collect).endsWith("加商友"));
    // Unfollowing must remove both the server row and the local id; checking only one side would
    // miss a half-done unfollow.
    assertFalse(has(StubServer.state().follows, "userid", me.userid, "touserid", 3));
    assertFalse(glApplication.getInstance().friendItems.contains("3"));
  }

  /** J38: the storefront's contact screen: call, SMS, chat on the stand-in, and the picture full screen. */
  @Test
  public void contactDetailsCallSmsChatPicture() {
    // The returned user is not needed; the call only makes the contact actions act as a logged-in
    // user.
    newUser();
    YhShangChengOne shop = launch(new Intent(RuntimeEnvironment.getApplication(), YhShangChengOne.class).putExtra("userid", 4));
    shop.findViewById(R.id.dianpuxinxi).performClick();
    ShopDetailsActivity details = launch(nextStarted());
    waitFor(() -> text(details, R.id.company).equals("佛山赵家面料有限公司"));

    // nextStarted returns the started intents in order, so each click is followed at once by the
    // check of the intent it produced.
    details.findViewById(R.id.ll_detail_phone).performClick();
    Intent call = nextStarted();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:13800000004", call.getDataString());
    details.findViewById(R.id.ll_detail_sms).performClick();
    Intent sms = nextStarted();
    assertEquals("smsto:13800000004", sms.getDataString());
    // The SMS body is expected to name the shop's contact person.
    assertTrue(sms.getStringExtra("sms_body").contains("赵六"));
    details.findViewById(R.id.ll_detail_im).performClick();
    ChatActivity chat = launch(nextStarted());
    assertEquals("赵六", text(chat, R.id.main_head_title));

    // The picture screen receives the image address in the imageUrls extra, and a tap on the shown
    // image must finish that screen.
    details.findViewById(R.id.mine_icon).performClick();
    Intent picture = nextStarted();
    assertTrue(picture.getStringExtra("imageUrls").endsWith(".png"));
    ShowPictureActivity shown = launch(picture);
    shown.findViewById(R.id.lunbo_image).performClick();
    assertTrue(shown.isFinishing());
  }

  /** J39: Mine → favourites lists the user's favourite products; a row opens the product. */
  @Test
  public void favouritesListOpensProduct() {
    newUser();
    // The favourite is stored on the server before MainActivity exists, so the Mine tab's list
    // loads with it already present.
    favourite(5);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.tab5).performClick();
    // Idling the main looper lets the Mine tab's fragment attach, so its favourites entry can be
    // clicked.
    shadowOf(Looper.getMainLooper()).idle();
    main.findViewById(R.id.ll_collect_manager).performClick();
    MyCollectActivity collect = launch(nextStarted());
    waitFor(() -> row(collect, "纯棉平纹布 40支") != null);
    AdapterView<?> list = (AdapterView<?>) collect.findViewById(R.id.listView);
    // The row is located by the adapter's data rather than by text, so the clicked position
    // belongs to itemid 5 even when other favourites come first.
    int position = 0;
    while (!(list.getItemAtPosition(position) instanceof CollectRsDo && ((CollectRsDo) list.getItemAtPosition(position)).itemid == 5)) {
      position++;
    }
    // performItemClick needs a view; rowView builds one from the adapter, so the click does not
    // depend on which rows are laid out.
    list.performItemClick(rowView(list, position), position, position);
    Intent open = nextStarted();
    assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("5", open.getStringExtra("product_id"));
  }

  /** J35, J37, J38 logged out: cart, follow and chat open the login screen; call and SMS say that no one is logged in. */
  @Test
  public void loggedOutGatesOpenLogin() {
    // No newUser here: the session stays logged out, so each gated action should start
    // UserLoginActivity instead of sending a request.
    ProductDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
        .putExtra("product_id", "1"));
    waitFor(() -> text(detail, R.id.search_detail_title).equals("高精密遮光布 全遮光"));
    detail.findViewById(R.id.search_detail_cart).performClick();
    assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

    YhShangChengOne shop = launch(new Intent(RuntimeEnvironment.getApplication(), YhShangChengOne.class).putExtra("userid", 4));
    waitFor(() -> text(shop, R.id.mine_name).equals("佛山赵家面料有限公司"));
    shop.findViewById(R.id.shop_icon_collect).performClick();
    assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

    shop.findViewById(R.id.dianpuxinxi).performClick();
    ShopDetailsActivity details = launch(nextStarted());
    waitFor(() -> text(details, R.id.company).equals("佛山赵家面料有限公司"));
    details.findViewById(R.id.ll_detail_phone).performClick();
    details.findViewById(R.id.ll_detail_sms).performClick();
    // Phone and SMS do not open the login screen; each shows the not-logged-in toast instead,
    // hence a count of two with that text last.
    assertEquals(details.getString(R.string.user_not_log), ShadowToast.getTextOfLatestToast());
    assertEquals(2, ShadowToast.shownToastCount());
    details.findViewById(R.id.ll_detail_im).performClick();
    assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  // ---- helpers shared with MessageJobsTest ----------------------------------------------------------------------

  /** Registers a new buyer (SMS code from the stand-in) and logs it in, so the test's carts, favourites and follows are its own. */
  static User newUser() {
    // The number is 139 plus eight zero-padded random digits; for example, nextInt returning 4521
    // gives 13900004521, so runs rarely reuse an account.
    String mobile = "139" + String.format("%08d", new Random().nextInt(100000000));
    Map<String, String> data = new HashMap<>();
    data.put("mobile", mobile);
    data.put("smstpl", "register");
    SendSMSRequest sms = new SendSMSRequest();
    sms.setParams(data);
    // The SMS request must go first, because the server issues the code that smsCode reads back
    // for registration.
    call(sms, BaseDo.class);
    // The same map is reused, so mobile and smstpl are sent again along with the registration
    // fields.
    data.put("password", "123456");
    data.put("verifycode", StubServer.state().smsCode(mobile));
    UserRegisterRequest register = new UserRegisterRequest();
    register.setParams(data);
    call(register, UserLoginResponed.class);
    // Registering does not start a session; login sets the token that later calls rely on.
    return login(mobile, "123456");
  }

  /**
   * A restart with the saved token: a new session cache, no followed shops known and chat logged out, then
   * LoadAppActivity restores the user (getUser.php, chat login) and the followed shops (getFriend.php).
   */
  static void restart() {
    // Nulling the static cache field makes GlobleCache build a fresh instance on next use, much as
    // a new process would.
    ReflectionHelpers.setStaticField(GlobleCache.class, "mCache", null);
    List<String> none = new ArrayList<>();
    // A new list object is kept in none so the wait below can tell by identity when
    // LoadAppActivity replaces it, even if the replacement is also empty.
    glApplication.getInstance().friendItems = none;
    glApplication.getHxApi().setLogState(false);
    launch(new Intent(RuntimeEnvironment.getApplication(), LoadAppActivity.class));
    // Virtual time is moved three seconds so the splash's delayed work runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    // The followed shops and the chat login are both restored asynchronously; the test continues
    // only once both have happened.
    waitFor(() -> glApplication.getInstance().friendItems != none && glApplication.getHxApi().getLogState());
    // Draining the queue keeps the splash's started activities from being picked up by the
    // caller's next nextStarted.
    while (nextStarted() != null) {
      // the splash's way on to the main screen (guide pages on a first run) is not this test's subject
    }
  }

  /** Adds a product to the logged-in user's favourites through the app's postFavorite.php service. */
  static void favourite(int itemid) {
    Map<String, String> data = new HashMap<>();
    // The token is read from the cache, so a user must be logged in before this is called.
    data.put("token", GlobleCache.getInst().getToken());
    data.put("itemid", "" + itemid);
    // A one-slot array lets the anonymous callback hand back its outcome; it stays null until
    // either callback runs.
    Object[] done = new Object[1];
    new RestAdapter.Builder().setEndpoint("http://www.shop.example/app/").setConverter(GsonUtils.createConverGson()).build()
        .create(PostFavoriteService.class).postFavorite(data, new Callback<BaseDo>() {
          @Override
          public void success(BaseDo baseDo, Response response) {
            // Only the result field is kept, and a failure stores the RetrofitError, which then
            // fails the equality check below with the error shown.
            done[0] = baseDo.result;
          }

          @Override
          public void failure(RetrofitError error) {
            done[0] = error;
          }
        });
    waitFor(() -> done[0] != null);
    // done holds an Object, so it is compared with a boxed 1; only a success with result 1 passes.
    assertEquals(1, done[0]);
  }

  /** Whether the server's rows (objects of the server's own class loader) hold one with all the given key/value pairs. */
  static boolean has(List<?> rows, Object... keyValues) {
    // The loop holds the state object's monitor, so a writer that also synchronizes on it cannot
    // change the list while the loop walks it.
    synchronized (StubServer.state()) {
      for (Object row : rows) {
        // Each row is turned back into JSON through its toString, so rows are compared by field
        // values rather than by their class.
        JsonObject r = new JsonParser().parse(row.toString()).getAsJsonObject();
        boolean all = true;
        // keyValues alternates key and value; for has(rows, "userid", 7, "itemid", 2), k visits 0
        // and 2. Values go through String.valueOf and fields through getAsString, so the int 2
        // matches a field holding 2, and a missing key fails the row.
        for (int k = 0; k < keyValues.length; k += 2) {
          all &= r.has((String) keyValues[k]) && r.get((String) keyValues[k]).getAsString().equals(String.valueOf(keyValues[k + 1]));
        }
        if (all) {
          return true;
        }
      }
    }
    return false;
  }

  static String text(Activity activity, int id) {
    // The id must resolve to a TextView in the activity, or the cast fails.
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The item view of a list or grid row (in any list of the screen) that shows the text, or null. */
  static View row(Activity activity, String text) {
    return row(activity.getWindow().getDecorView(), text);
  }

  /**
   * The search is depth-first. An AdapterView with an adapter is searched through its adapter's
   * items rather than its laid-out children, so rows outside the visible area are found too. Other
   * groups are searched child by child.
   */
  private static View row(View view, String text) {
    if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
      AdapterView<?> list = (AdapterView<?>) view;
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        // The item view is built anew by the adapter; it is not the one attached to the list.
        View item = rowView(list, i);
        if (item != null && contains(item, text)) {
          return item;
        }
      }
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = row(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Items whose view type is IGNORE_ITEM_VIEW_TYPE give null. Others get a new view from getView
   * with no convertView, so no recycled view is reused.
   */
  static View rowView(AdapterView<?> list, int position) {
    Adapter adapter = list.getAdapter();
    return adapter.getItemViewType(position) == Adapter.IGNORE_ITEM_VIEW_TYPE ? null
        : adapter.getView(position, null, (ViewGroup) list);
  }

  private static boolean contains(View view, String text) {
    // Any TextView under the view that contains the text counts, whether shown or not; shows adds
    // the visibility test.
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return true;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (contains(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Whether a shown TextView under the view holds the text. */
  static boolean shows(View view, String text) {
    // A hidden view is skipped along with its subtree, but a view without a parent is searched
    // anyway, so a root such as a decor view passes even when isShown() reports false.
    if (view == null || !view.isShown() && view.getParent() != null) {
      return false;
    }
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return true;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }
}
