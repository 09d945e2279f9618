/*
 * Walks the start-up and main-screen flows in Robolectric against the StubServer. These cover the
 * splash and guide pages, the tab bar and its publish overlay, exiting on a double Back, pushed
 * messages and badges, and the logged-in-elsewhere dialog. They also cover the version check and
 * the Home tab's menu, banners, coliseum, industry areas and category filter. Expected values come
 * from the stub server's seed file and its live rows, read back as JSON by seed, rows and user.
 * Logged-in tests create their own account through register and login, and server data is set up
 * by direct requests before the screen opens. Hand-offs are checked with started, which consumes
 * the queue of started intents.
 */
package com.ixmenia.kuaibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.activities.BoutiqueActivity;
import com.ixmenia.kuaibu.activities.CategaryActivity;
import com.ixmenia.kuaibu.activities.GuidePageActivity;
import com.ixmenia.kuaibu.activities.IndustryCollectActivity;
import com.ixmenia.kuaibu.activities.InternationalActivity;
import com.ixmenia.kuaibu.activities.LoadAppActivity;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.UploadImgActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.activities.WebViewer;
import com.ixmenia.kuaibu.activities.YhShangChengOne;
import com.ixmenia.kuaibu.activities.purchase.CaigouPublish;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.fragments.MineFragment;
import com.ixmenia.kuaibu.fragments.MyBuyerFragment;
import com.ixmenia.kuaibu.fragments.SearchMainFragment;
import com.ixmenia.kuaibu.fragments.ShopCartFragment;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.models.QuoteMessages;
import com.ixmenia.kuaibu.models.SystemMessages;
import com.ixmenia.kuaibu.network.HttpClientUtil;
import com.ixmenia.kuaibu.views.Mdialog;
import com.ixmenia.kuaibu.network.model.gongying.RsDo;
import com.ixmenia.kuaibu.network.model.publish.CaiGouPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.GongYingPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.PublishDo;
import com.ixmenia.kuaibu.network.model.user.SendSMSRequest;
import com.ixmenia.kuaibu.network.model.user.UserLoginRequest;
import com.ixmenia.kuaibu.network.model.user.UserLoginResponed;
import com.ixmenia.kuaibu.network.model.user.UserRegisterRequest;
import com.ixmenia.kuaibu.models.BaseDo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Start and main-screen jobs J1-J6 and the Home-tab browsing jobs J17-J20, J22. */
public class StartJobsTest extends AppTestBase {

  /**
   * Every account made by register uses this password, and login and quote depend on it.
   */
  private static final String PWD = "123456";

  /**
   * J1: first run without a token: the splash leads to the guide pages alone, whose last page enters MainActivity's
   * Home tab; a later start leads to one MainActivity.
   */
  @Test
  public void launch() {
    // No token exists yet, so after three seconds of virtual time the splash should start only the
    // guide pages.
    launch(new Intent(RuntimeEnvironment.getApplication(), LoadAppActivity.class));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    GuidePageActivity guide = launch(started(GuidePageActivity.class));
    // Nothing else may be queued; a MainActivity here would mean the guide was skipped.
    assertNull(nextStarted());
    android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide);
    // The enter button belongs to the last page, so the pager is moved there and the looper idled
    // before the click.
    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
    shadowOf(Looper.getMainLooper()).idle();
    guide.findViewById(R.id.btn_guide_enter).performClick();
    MainActivity main = launch(started(MainActivity.class));
    // The menu grid is filled from the server, so a non-empty grid shows the Home tab has loaded.
    waitFor(() -> ((GridView) main.findViewById(R.id.menu_grid)).getCount() > 0);
    assertTrue(tab(main, R.id.tab1).isVisible());
    assertTrue(main.findViewById(R.id.tab1).isSelected());
    // The second start finds the first-run flag already set and should go straight to a single
    // MainActivity with no guide.
    launch(new Intent(RuntimeEnvironment.getApplication(), LoadAppActivity.class));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertNotNull(started(MainActivity.class));
    assertNull(nextStarted());
  }

  /** J1: with a saved token the splash restores the user (getUser.php), the followed shops (getFriend.php), logs in to chat, then shows MainActivity. */
  @Test
  public void launchWithSavedToken() {
    String mobile = register();
    login(mobile, PWD);
    // The shop to follow is looked up in the stub's user rows by phone number, so its userid is
    // not hard-coded.
    int shop = user("13800000003").get("userid").getAsInt();
    Map<String, String> follow = new HashMap<>();
    follow.put("token", GlobleCache.getInst().getToken());
    follow.put("userid", "" + shop);
    // The one-slot array lets the callback report back; the wait only needs it non-null, so either
    // success or failure ends it.
    final Object[] done = new Object[1];
    new retrofit.RestAdapter.Builder().setEndpoint("http://www.shop.example/app/").build()
        .create(com.ixmenia.kuaibu.network.service.UserService.class)
        .postFriend(follow, new retrofit.Callback<BaseDo>() {
          @Override
          public void success(BaseDo o, retrofit.client.Response response) {
            done[0] = o;
          }

          @Override
          public void failure(retrofit.RetrofitError error) {
            done[0] = error;
          }
        });
    waitFor(() -> done[0] != null);
    GlobleCache.getInst().logout(); // the cached profile is gone; only the token is left, as after an update
    glApplication.isFirst(RuntimeEnvironment.getApplication()); // the app has run before
    launch(new Intent(RuntimeEnvironment.getApplication(), LoadAppActivity.class));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    // friendItems and the chat login are filled asynchronously by the splash, and both must be
    // done before the restored values are compared.
    waitFor(() -> !glApplication.getInstance().friendItems.isEmpty() && glApplication.getHxApi().getLogState());
    assertEquals(mobile, GlobleCache.getInst().getUser().mobile);
    assertEquals(List.of("" + shop), glApplication.getInstance().friendItems);
    // The chat session's user must equal the app user's id, which shows the splash logged in to
    // chat with that account.
    assertEquals(GlobleCache.getInst().getUser().getUserid(), EMChatManager.getInstance().getCurrentUser());
    MainActivity main = launch(started(MainActivity.class));
    assertNull(nextStarted());
    assertTrue(tab(main, R.id.tab1).isVisible());
  }

  /** J2: the tabs show Home, Search, Cart and Mine; the middle tab's overlay offers publish, search by picture and cancel. */
  @Test
  public void mainTabs() {
    login(register(), PWD);
    MainActivity main = startMain();
    click(main, R.id.tab2);
    // Each tab's fragment is found by its tag, and visibility shows which tab is current, since
    // the other tabs' fragments are checked as hidden rather than absent.
    assertTrue(tab(main, R.id.tab2) instanceof SearchMainFragment && tab(main, R.id.tab2).isVisible());
    assertFalse(tab(main, R.id.tab1).isVisible());
    click(main, R.id.tab4);
    assertTrue(tab(main, R.id.tab4) instanceof ShopCartFragment && tab(main, R.id.tab4).isVisible());
    click(main, R.id.tab5);
    assertTrue(tab(main, R.id.tab5) instanceof MineFragment && tab(main, R.id.tab5).isVisible());
    // The Mine tab holds its content in a child fragment manager, and for this buyer account that
    // content is MyBuyerFragment.
    assertTrue(tab(main, R.id.tab5).getChildFragmentManager().findFragmentById(R.id.fl_mine_container) instanceof MyBuyerFragment);
    click(main, R.id.tab1);
    assertTrue(tab(main, R.id.tab1).isVisible());

    // The publish overlay is fetched once, and its visibility is checked after each action.
    View overlay = main.findViewById(R.id.rl_publish_caigou);
    openOverlay(main);
    assertTrue(main.findViewById(R.id.tab3).isSelected());
    assertEquals(View.VISIBLE, overlay.getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.iv_search_by_pic).getVisibility());
    click(main, R.id.iv_search_cancel);
    assertEquals(View.GONE, overlay.getVisibility());
    openOverlay(main);
    click(main, R.id.iv_search_by_pic);
    assertEquals(View.GONE, overlay.getVisibility());
    // Picture search must close the overlay and start UploadImgActivity.
    assertNotNull(started(UploadImgActivity.class));
    openOverlay(main);
    click(main, R.id.iv_publish_caigou);
    assertNotNull(started(CaigouPublish.class));
  }

  /** J2: logged out, the Cart tab and "publish a purchase" ask for login first; the Cart tab stays unselected. */
  @Test
  public void cartAndPublishAskForLogin() {
    // No login happens here, so the Cart click should redirect to login instead of switching tab.
    MainActivity main = startMain();
    click(main, R.id.tab4);
    assertNotNull(started(UserLoginActivity.class));
    assertFalse(main.findViewById(R.id.tab4).isSelected());
    // Null means the cart fragment was never added, not merely hidden.
    assertNull(tab(main, R.id.tab4));
    openOverlay(main);
    click(main, R.id.iv_publish_caigou);
    assertNotNull(started(UserLoginActivity.class));
    // No other intent may be queued, so each gated action started exactly one login screen.
    assertNull(nextStarted());
  }

  /** J3: Back once warns; a second Back within 2 s closes the app; after 2 s the warning starts over. */
  @Test
  public void exitWithBackTwice() {
    MainActivity main = startMain();
    back(main);
    assertEquals("确定退出快布吗？", ShadowToast.getTextOfLatestToast());
    // The static isExit flag is cleared by the app once the window passes, and polling it waits
    // out the two seconds instead of guessing a delay.
    waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(MainActivity.class, "isExit")); // 2 s pass
    // After the reset, the next warning must be a new toast rather than the one left from the
    // first press.
    ShadowToast.reset();
    back(main);
    assertEquals("确定退出快布吗？", ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
    SecurityManager before = System.getSecurityManager();
    Integer[] status = new Integer[1];
    // System.exit would end the test JVM, so this manager records the code and throws instead.
    // checkPermission is left empty so that every other check passes, including restoring the old
    // manager.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkExit(int code) {
        status[0] = code;
        throw new SecurityException("exit " + code);
      }

      @Override
      public void checkPermission(Permission perm) {
      }
    });
    try {
      // The second Back within two seconds reaches System.exit, which surfaces here as the thrown
      // SecurityException.
      back(main);
    } catch (SecurityException expected) {
      // System.exit was called
    } finally {
      System.setSecurityManager(before);
    }
    assertTrue(main.isFinishing());
    // A null status would mean exit never ran; 0 shows it ran with a normal code.
    assertEquals(Integer.valueOf(0), status[0]);
  }

  /**
   * J4: getPush.php stores the system and quote messages with DbUtils; the Mine tab shows the quote count, and a
   * message from the chat user "service" fetches new system messages and lights the Home message dot.
   */
  @Test
  public void pushMessagesAndBadges() throws Exception {
    String buyer = register();
    login(buyer, PWD);
    String title = "求购 J4 " + System.nanoTime();
    // The purchase is published through the API as the buyer, and its itemid links the seller's
    // quote to the stored quote message.
    int itemid = call(new CaiGouPublishRequest(0, title, "100", "11", 0, "10", "J4", "J4", buyer, "", "米",
        "", "0", "", ""), PublishDo.class).itemid;
    // A second new account quotes on the purchase, so the buyer has exactly one quote waiting.
    quote(itemid, register());
    String notice = "J4 公告 " + System.nanoTime();
    // The system message is added on the server before MainActivity starts, so the first push
    // fetch picks it up.
    StubServer.state().addSystemMessage(notice);

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
    MainActivity main = controller.get();
    TextView badge = (TextView) main.findViewById(R.id.tab5_message_cont);
    // The Mine tab's badge appears once getPush has been answered; its text is the quote count,
    // which is one here.
    waitFor(() -> badge.getVisibility() == View.VISIBLE);
    assertEquals("1", badge.getText().toString());
    DbUtils db = glApplication.getDbUtils();
    QuoteMessages quote = db.findFirst(Selector.from(QuoteMessages.class).where("itemid", "=", itemid));
    assertEquals(title, quote.title);
    SystemMessages stored = db.findFirst(Selector.from(SystemMessages.class).where("title", "=", notice));
    assertTrue(stored.isRead); // isRead true means unread

    // the stored messages read, as 系统消息's 全部已读 leaves them: back on Home the dot is hidden, only the push can light it
    waitFor(() -> glApplication.getHxApi().getLogState());
    // Every stored system message is set to read (isRead false) and the syslist counter is zeroed,
    // so only the push below can bring the dot back.
    for (SystemMessages read : db.<SystemMessages>findAll(Selector.from(SystemMessages.class))) {
      read.isRead = false;
      db.saveOrUpdate(read);
    }
    MessageCount count = db.findFirst(Selector.from(MessageCount.class).where("name", "=", "syslist"));
    count.count = 0;
    db.saveOrUpdate(count);
    // Pausing and resuming makes MainActivity read the badge state again, which hides the dot.
    controller.pause().resume();
    View dot = main.findViewById(R.id.iv_message_reddot);
    assertEquals(View.INVISIBLE, dot.getVisibility());
    String later = "J4 新公告 " + System.nanoTime();
    StubServer.state().addSystemMessage(later);
    // A received chat text from the user service is what makes the app fetch system messages
    // again.
    EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
    message.setFrom("service");
    message.addBody(new TextMessageBody("push"));
    EMChatManager.getInstance().receiveMessage(message);
    // Waiting for the stored row first ensures the fetch has finished before the dot and the
    // counter are checked.
    waitFor(() -> find(SystemMessages.class, later) != null);
    waitFor(() -> dot.getVisibility() == View.VISIBLE);
    // The counter was zeroed above, so it now holds only the one new message.
    assertEquals(1, db.<MessageCount>findFirst(Selector.from(MessageCount.class).where("name", "=", "syslist")).count);
  }

  /** J5: "logged in elsewhere" offers to log in again (new token, user kept) or to exit (logged out, login screen). */
  @Test
  public void loggedInElsewhere() {
    String mobile = register();
    login(mobile, PWD);
    GlobleCache.getInst().setUserPwd(PWD); // as LoginFragment keeps it
    MainActivity main = startMain();
    String token = GlobleCache.getInst().getToken();
    // The conflict is raised on the chat manager, and the looper is idled so the app can show its
    // dialog.
    EMChatManager.getInstance().raiseConnectionConflict();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = shownDialog(R.id.conflict_relogin);
    dialog.findViewById(R.id.conflict_relogin).performClick();
    waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(dialog.isShowing());
    // Logging in again must issue a fresh token while keeping the same account.
    assertFalse(token.equals(GlobleCache.getInst().getToken()));
    assertEquals(mobile, GlobleCache.getInst().getUser().mobile);

    EMChatManager.getInstance().raiseConnectionConflict();
    shadowOf(Looper.getMainLooper()).idle();
    shownDialog(R.id.conflict_exit).findViewById(R.id.conflict_exit).performClick();
    // Exiting must clear the login state and the token, then lead to the login screen.
    assertFalse(glApplication.isLogin());
    assertNull(GlobleCache.getInst().getToken());
    assertNotNull(started(UserLoginActivity.class));
  }

  /**
   * J6: getVersion.php is checked on resume (once a day) and from Mine's settings; "立即更新" opens the download; a
   * server version no newer than the installed one is "已是最新版本".
   */
  @Test
  public void versionCheck() {
    // The expected title and download address come from the seed's version entry, the same data
    // getVersion serves.
    JsonObject version = seed().getAsJsonObject("version");
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
    MainActivity main = controller.get();
    // The check runs when MainActivity resumes, so the alert appears without any click.
    waitFor(() -> latestAlert() != null);
    AlertDialog dialog = latestAlert();
    assertEquals(version.get("title").getAsString(), shadowOf(dialog).getTitle().toString());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Clearing the recorded alerts keeps latestAlert null unless a new alert is shown.
    org.robolectric.shadows.ShadowAlertDialog.reset();
    controller.pause().resume(); // leaving and coming back the same day does not ask again
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertNull(latestAlert());

    click(main, R.id.tab5);
    main.findViewById(R.id.rl_buyer_more_feature).performClick();
    // The settings menu is a PopupWindow; the shadow application keeps the latest one so its
    // version entry can be clicked.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    popup.getContentView().findViewById(R.id.tv_myseller_version).performClick();
    waitFor(() -> latestAlert() != null);
    // The positive button should start an ACTION_VIEW intent for the seed's download address.
    latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent download = nextStarted();
    assertEquals(Intent.ACTION_VIEW, download.getAction());
    assertEquals(version.get("url").getAsString(), download.getDataString());

    // The server's seed object comes from another class loader, so its getAsJsonObject is called
    // reflectively and the returned object is changed in place.
    Object served = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(StubServer.state(), "seed"),
        "getAsJsonObject", ReflectionHelpers.ClassParameter.from(String.class, "version"));
    OrderJobsTest.set(served, "version", "1.0.0"); // the manifest's versionName
    try {
      org.robolectric.shadows.ShadowAlertDialog.reset();
      popup.getContentView().findViewById(R.id.tv_myseller_version).performClick();
      waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
      assertNull(latestAlert());
    } finally {
      // The served version is restored even if the check fails, because the server state outlives
      // this test.
      OrderJobsTest.set(served, "version", version.get("version").getAsString());
    }
  }

  /** J17: the Home tab shows getNewIndex.php's menu, industry areas, hot malls and purchase counters; pulling refreshes them. */
  @Test
  public void homeTab() {
    MainActivity main = startMain();
    GridView menu = (GridView) main.findViewById(R.id.menu_grid);
    waitFor(() -> menu.getCount() > 0);
    // Expected texts are read from the seed's index entry, each list by its own name field.
    JsonObject index = seed().getAsJsonObject("index");
    View root = main.findViewById(R.id.tab_container);
    // Each pair names a seed array and the field holding the shown text, and every entry must
    // appear as a shown TextView with exactly that text.
    for (String[] part : new String[][] {{"menulist", "title"}, {"industry_areas", "name"}, {"hotmalls", "name"}}) {
      for (JsonElement e : index.getAsJsonArray(part[0])) {
        assertNotNull(part[0], findText(root, e.getAsJsonObject().get(part[1]).getAsString()));
      }
    }
    assertEquals(index.getAsJsonArray("slidelist").size(),
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.cvp_viewpager)).getAdapter().getCount());
    // The counters are read before publishing so the refresh can be compared against them plus
    // one.
    int week = counter(main, R.id.ll_week_buy), today = counter(main, R.id.ll_today_buy);
    int users = counter(main, R.id.ll_today_user), active = counter(main, R.id.ll_active);

    String mobile = register();
    login(mobile, PWD);
    // After the new account registers and publishes a purchase, all four counters are expected to
    // be one higher.
    call(new CaiGouPublishRequest(0, "求购 J17 " + System.nanoTime(), "50", "21", 0, "7", "J17", "J17", mobile, "", "米", "",
        "0", "", ""), PublishDo.class);
    // The refresh is driven by a drag, and the condition waits for the weekly count to rise before
    // the other three are compared.
    pullToRefresh(main.findViewById(R.id.swipe_layout), () -> counter(main, R.id.ll_week_buy) == week + 1);
    assertEquals(today + 1, counter(main, R.id.ll_today_buy));
    assertEquals(users + 1, counter(main, R.id.ll_today_user));
    assertEquals(active + 1, counter(main, R.id.ll_active));
  }

  /** J18: a tapped banner opens its page in WebViewer; so does the "注册有礼" menu entry. */
  @Test
  public void bannerAndGiftOpenWebPage() {
    MainActivity main = startMain();
    GridView menu = (GridView) main.findViewById(R.id.menu_grid);
    waitFor(() -> menu.getCount() > 0);
    // The second slide is used, so a tap that opened the first slide's page would fail the checks.
    JsonObject slide = seed().getAsJsonObject("index").getAsJsonArray("slidelist").get(1).getAsJsonObject();
    android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) main.findViewById(R.id.cvp_viewpager);
    // The pager moves without animation, so the tap lands on that slide at once.
    banner.setCurrentItem(1, false);
    tap(banner);
    WebViewer page = launch(started(WebViewer.class));
    assertEquals(slide.get("linkurl").getAsString(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    assertEquals(slide.get("title").getAsString(), ((TextView) page.findViewById(R.id.main_head_title)).getText().toString());

    int gift = positionOf(menu, "注册有礼");
    // The cell is taken from the grid's laid-out children at the index where the text is shown.
    menu.performItemClick(menu.getChildAt(gift), gift, gift);
    WebViewer giftPage = launch(started(WebViewer.class));
    assertEquals("注册有礼", ((TextView) giftPage.findViewById(R.id.main_head_title)).getText().toString());
    // Only the ending of the gift page's address is checked.
    assertTrue(shadowOf((WebView) giftPage.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/signup-gift.html"));
  }

  /** J19: the coliseum's first page lists the VIP shops (getBoutique.php), a shop opens its storefront; the second page dials the international hotline. */
  @Test
  public void coliseumBoutiqueAndInternational() {
    MainActivity main = startMain();
    ViewGroup coliseum = (ViewGroup) main.findViewById(R.id.shop_viewpager);
    // More than one child means both coliseum pages are built; the first opens the boutique and
    // the second the international page.
    waitFor(() -> coliseum.getChildCount() > 1);
    coliseum.getChildAt(0).findViewById(R.id.iv_banner).performClick();
    BoutiqueActivity boutique = launch(started(BoutiqueActivity.class));
    List<JsonObject> vip = new ArrayList<>();
    // The listed shops are expected to be exactly the stub users whose groupid is 7, and every one
    // must appear.
    for (JsonObject u : rows(StubServer.state().users)) {
      if (u.get("groupid").getAsInt() == 7) {
        vip.add(u);
      }
    }
    View list = boutique.findViewById(R.id.ls_shops);
    waitFor(() -> findText(list, vip.get(0).get("company").getAsString()) != null);
    for (JsonObject u : vip) {
      assertNotNull(findText(list, u.get("company").getAsString()));
    }
    // The last listed shop's company TextView has its parent clicked as the row, and the
    // storefront intent must carry that shop's userid.
    JsonObject shop = vip.get(vip.size() - 1);
    ((View) findText(list, shop.get("company").getAsString()).getParent()).performClick();
    Intent storefront = started(YhShangChengOne.class);
    assertEquals(shop.get("userid").getAsInt(), storefront.getIntExtra("userid", 0));
    launch(storefront);

    coliseum.getChildAt(1).findViewById(R.id.iv_banner).performClick();
    InternationalActivity international = launch(started(InternationalActivity.class));
    international.findViewById(R.id.tel_phone_text).performClick();
    Intent call = nextStarted();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    // Non-digits are stripped from the shown number, so for example "12-34 56" gives 123456, which
    // must match the tel: data that was dialled.
    String shown = ((TextView) international.findViewById(R.id.tel_phone_text)).getText().toString().replaceAll("\\D", "");
    assertEquals("tel:" + shown, call.getDataString());
  }

  /** J20: an industry area lists its shops (getProductStore.php) and a shop opens its storefront. */
  @Test
  public void industryAreaShops() {
    MainActivity main = startMain();
    GridView areas = (GridView) main.findViewById(R.id.industry_collect_grad);
    waitFor(() -> areas.getCount() > 0);
    // The second industry area in the seed is used, and it is found in the grid by its shown name.
    JsonObject area = seed().getAsJsonObject("index").getAsJsonArray("industry_areas").get(1).getAsJsonObject();
    int at = positionOf(areas, area.get("name").getAsString());
    areas.performItemClick(areas.getChildAt(at), at, at);
    IndustryCollectActivity shops = launch(started(IndustryCollectActivity.class));
    assertEquals(area.get("name").getAsString(), ((TextView) shops.findViewById(R.id.main_head_title)).getText().toString());
    // The area's areas field is a comma-separated list of area ids.
    Set<String> ids = new HashSet<>(List.of(area.get("areas").getAsString().split(",")));
    List<String> expected = new ArrayList<>();
    Map<String, Integer> userids = new HashMap<>();
    for (JsonObject u : rows(StubServer.state().users)) {
      String a = u.get("areaid").getAsString();
      // A shop is expected when its groupid is at least 6 and either its areaid is listed or its
      // first two digits plus 0000 are; for example, 330602 is matched by 330000.
      if (u.get("groupid").getAsInt() >= 6 && (ids.contains(a) || ids.contains(a.substring(0, 2) + "0000"))) {
        expected.add(u.get("company").getAsString());
        userids.put(u.get("company").getAsString(), u.get("userid").getAsInt());
      }
    }
    assertFalse(expected.isEmpty());
    View list = shops.findViewById(R.id.ls_shops);
    waitFor(() -> findText(list, expected.get(0)) != null);
    for (String company : expected) {
      assertNotNull(findText(list, company));
    }
    ((View) findText(list, expected.get(0)).getParent()).performClick();
    Intent storefront = started(YhShangChengOne.class);
    // The storefront must open with the first expected shop's userid.
    assertEquals(userids.get(expected.get(0)).intValue(), storefront.getIntExtra("userid", 0));
  }

  /** J22: "全部分类" opens the shop categories; a chosen subcategory shows the Search tab's supplies of that subcategory. */
  @Test
  public void shopCategoryFiltersSearch() {
    String seller = register();
    login(seller, PWD);
    String title = "J22 供应 " + System.nanoTime();
    // A supply under catid 22 is published first, so the filtered list below includes at least
    // this new title.
    call(new GongYingPublishRequest(0, title, "9.90", "22", 0, "3", "J22", "J22", seller, "", "米", "refresh", 1, 0, "0",
        "150cm", ""), PublishDo.class);

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
    MainActivity main = controller.get();
    GridView menu = (GridView) main.findViewById(R.id.menu_grid);
    waitFor(() -> menu.getCount() > 0);
    menu.performItemClick(menu.getChildAt(0), 0, 0);
    // The category screen is started for a result, and the request is kept so the result can be
    // handed back to MainActivity.
    ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(CategaryActivity.class.getName(), request.intent.getComponent().getClassName());
    // MainActivity is paused and stopped while the category screen runs, then restarted after the
    // result arrives, in the order a real switch would take.
    controller.pause().stop();
    CategaryActivity categories = launch(request.intent);
    ListView list = (ListView) categories.findViewById(R.id.lv_categary);
    waitFor(() -> list.getChildCount() > 0);
    int top = positionOf(list, "沙发布");
    // Clicking the top category opens its subcategory grid inside the row, and the looper is idled
    // so the grid fills.
    list.getChildAt(top).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    GridView subs = (GridView) list.getChildAt(top).findViewById(R.id.gv_categary_second);
    int sub = positionOf(subs, "麻布");
    subs.performItemClick(subs.getChildAt(sub), sub, sub);
    // Picking a subcategory must set a result and finish the category screen.
    assertTrue(categories.isFinishing());
    // The category screen's result code and intent are fed to MainActivity through its shadow.
    shadowOf(main).receiveResult(request.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
    controller.restart().start().resume();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(tab(main, R.id.tab2).isVisible());
    assertTrue(main.findViewById(R.id.tab2).isSelected());
    View search = tab(main, R.id.tab2).getView();
    assertTrue(search.findViewById(R.id.search_supply).isSelected());
    List<String> expected = new ArrayList<>();
    for (JsonObject s : rows(StubServer.state().sells)) {
      // The expected supplies are all non-deleted sells whose catid list contains 22, and the
      // search must show exactly this set.
      if (List.of(s.get("catid").getAsString().split(",")).contains("22") && !(s.has("deleted") && s.get("deleted").getAsBoolean())) {
        expected.add(s.get("title").getAsString());
      }
    }
    assertTrue(expected.contains(title));
    // Sets are compared so that order does not matter. The wait also requires that no loading
    // dialog is showing, so a list that is still being replaced does not pass.
    waitFor(() -> new HashSet<>(shownSupplies(search)).equals(new HashSet<>(expected)) && !loading());
  }

  // ---- helpers -------------------------------------------------------------------------------------------------

  private static Intent mainIntent() {
    // TAB set to tab1 opens MainActivity on Home.
    return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.TAB, R.id.tab1);
  }

  /** MainActivity on its Home tab, as LoadAppActivity opens it. */
  private static MainActivity startMain() {
    return launch(mainIntent());
  }

  private static Fragment tab(MainActivity main, int tabId) {
    // Fragments are tagged with their tab's view id as text; null means that tab's fragment was
    // never added.
    return main.getFragmentManager().findFragmentByTag(tabId + "");
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    // Idling runs what the click posted, so the caller sees its effects at once.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The middle tab: its overlay slides in (the picture-search button 200 ms later). */
  private static void openOverlay(MainActivity main) {
    click(main, R.id.tab3);
    // 300 ms of virtual time covers the picture-search button's 200 ms delay.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  private static void back(Activity activity) {
    // onKeyDown is called directly rather than dispatched, so only the activity's own key handling
    // runs.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  /** The first activity of the given class among those started since the last look; the others are dropped. */
  private static Intent started(Class<?> type) {
    // The queue is consumed: intents before the match are lost to later calls, and if the class
    // never appears the method throws.
    for (Intent i = nextStarted(); i != null; i = nextStarted()) {
      if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
        return i;
      }
    }
    throw new AssertionError("not started: " + type.getSimpleName());
  }

  private static TextView findText(View view, String text) {
    // The text must match exactly and the view must be shown; a partial match does not count.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Position (among the shown children) of the row or cell that shows the text. */
  private static int positionOf(AdapterView<?> list, String text) {
    // Only laid-out children are searched, so the returned child index equals the adapter position
    // only while the list starts at item 0.
    for (int i = 0; i < list.getChildCount(); i++) {
      if (findText(list.getChildAt(i), text) != null) {
        return i;
      }
    }
    throw new AssertionError("no row shows " + text);
  }

  /** The number drawn digit by digit in a Home counter. */
  private static int counter(Activity main, int id) {
    // Each child shows one digit in tv_zore, and the digits are joined and parsed; for example,
    // children showing 0, 1 and 2 give 12.
    LinearLayout digits = (LinearLayout) main.findViewById(id);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < digits.getChildCount(); i++) {
      sb.append(((TextView) digits.getChildAt(i).findViewById(R.id.tv_zore)).getText());
    }
    return Integer.parseInt(sb.toString());
  }

  private static void tap(View view) {
    // A down and an up 50 ms apart at the view's centre, with no move between them, make the tap.
    long t = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Drags the pull-to-refresh layout down and lets go, then runs the clock in small steps until the condition holds. */
  private static void pullToRefresh(View layout, BooleanSupplier condition) {
    long t = SystemClock.uptimeMillis();
    float x = layout.getWidth() / 2f;
    // The drag starts 10 px down and moves 40 px every 20 ms for ten steps to y 410, then lifts at
    // 220 ms, a pull of 400 px.
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
    for (int i = 1; i <= 10; i++) {
      layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 40 * i, 0));
    }
    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 410, 0));
    // The deadline uses real time because the loop also sleeps on the real clock while background
    // requests run.
    long deadline = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("no refresh in 20 s");
      }
      // Running one task per round and moving virtual time 10 ms each round lets the refresh and
      // its posted results progress, with the condition rechecked after every step.
      if (!shadowOf(Looper.getMainLooper()).isIdle()) {
        shadowOf(Looper.getMainLooper()).runOneTask();
      } else {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
      ShadowSystemClock.advanceBy(Duration.ofMillis(10));
    }
  }

  private static List<String> shownSupplies(View search) {
    List<String> titles = new ArrayList<>();
    ListView list = (ListView) search.findViewById(R.id.listView);
    // The Search tab may not have built its list yet; an empty result then keeps the caller's wait
    // going.
    if (list == null) {
      return titles;
    }
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      // Only supply items are counted, and any other adapter item is skipped.
      if (item instanceof RsDo) {
        titles.add(((RsDo) item).title);
      }
    }
    return titles;
  }

  /** Whether a loading dialog is up. */
  private static boolean loading() {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // Mdialog is the loading dialog, so one still showing means loading has not finished.
      if (dialog instanceof Mdialog && dialog.isShowing()) {
        return true;
      }
    }
    return false;
  }

  private static AlertDialog latestAlert() {
    return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
  }

  private static <T> T find(Class<T> type, String title) {
    try {
      // DbUtils throws checked exceptions, and wrapping them lets find run inside a waitFor
      // lambda; it returns null until a row with exactly that title is stored.
      return glApplication.getDbUtils().findFirst(Selector.from(type).where("title", "=", title));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** The server stand-in's rows, read in this sandbox (the stand-in's own JSON classes come from another class loader). */
  private static List<JsonObject> rows(List<?> list) {
    List<JsonObject> out = new ArrayList<>();
    synchronized (StubServer.state()) {
      for (Object row : list) {
        out.add(new JsonParser().parse(row.toString()).getAsJsonObject());
      }
    }
    return out;
  }

  private static JsonObject user(String mobile) {
    for (JsonObject u : rows(StubServer.state().users)) {
      if (u.get("mobile").getAsString().equals(mobile)) {
        return u;
      }
    }
    throw new AssertionError("no user " + mobile);
  }

  /** The server stand-in's seed (its fixed configuration: index page, version). */
  private static JsonObject seed() {
    try {
      // The stubs.seed system property overrides the path, which otherwise is relative to the
      // working directory.
      String path = System.getProperty("stubs.seed", "stubs/server/seed.json");
      return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  /** A new buyer account (sendSms.php, register.php) with password PWD; returns its phone number. */
  private static String register() {
    // The number is 139 plus the last eight digits of nanoTime, zero-padded, with floorMod keeping
    // it non-negative; for example, a nanoTime ending in 00012345 gives 13900012345.
    String mobile = "139" + String.format("%08d", Math.floorMod(System.nanoTime(), 100000000L));
    Map<String, String> sms = new HashMap<>();
    sms.put("mobile", mobile);
    sms.put("smstpl", "register");
    SendSMSRequest smsRequest = new SendSMSRequest();
    smsRequest.setParams(sms);
    call(smsRequest, BaseDo.class);
    Map<String, String> data = new HashMap<>();
    data.put("mobile", mobile);
    data.put("password", PWD);
    // The code is read from the server state after the SMS request created it, so the two calls
    // must run in this order.
    data.put("verifycode", StubServer.state().smsCode(mobile));
    UserRegisterRequest request = new UserRegisterRequest();
    request.setParams(data);
    call(request, UserLoginResponed.class);
    return mobile;
  }

  /** A seller quotes on the purchase (postBuyPrice.php, as UserBaoJiaActivity sends it). */
  private static void quote(int itemid, String seller) {
    Map<String, String> login = new HashMap<>();
    login.put("mobile", seller);
    login.put("password", PWD);
    UserLoginRequest loginRequest = new UserLoginRequest();
    loginRequest.setParams(login);
    // The seller's token comes from its own login response and is passed explicitly with the
    // quote.
    UserLoginResponed session = call(loginRequest, UserLoginResponed.class);
    Map<String, String> data = new HashMap<>();
    data.put("token", session.token);
    data.put("itemid", "" + itemid);
    data.put("price", "20");
    data.put("note", "J4");
    data.put("typeid", "0");
    String[] answer = new String[1];
    HttpClientUtil client = new HttpClientUtil();
    // A null result becomes an empty string so the wait ends even when the request fails, and the
    // assertion below then reports the failure.
    client.setOnGetData(result -> answer[0] = result == null ? "" : result);
    client.postRequest("http://api.shop.example/app//postBuyPrice.php", data);
    waitFor(() -> answer[0] != null);
    // The raw JSON answer must contain result 1; otherwise it is shown as the failure message.
    assertTrue(answer[0], answer[0].contains("\"result\":1"));
  }
}
