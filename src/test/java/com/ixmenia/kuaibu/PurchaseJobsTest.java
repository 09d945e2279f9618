/*
 * Drives the purchase-request and quote screens end to end under Robolectric against StubServer.
 * Helpers register and log in users, and publish requests and quotes through the app's own request
 * classes or screens. Each test then walks the UI and checks what the views show or which rows the
 * server holds. Moving between screens works through follow, which launches the intent the app
 * started last and keeps it in started. Because back hands the callee's result to the caller with
 * that intent, back must come right after the follow that opened the callee. Server rows are read
 * as JSON while holding the lock on StubServer.state().
 */
package com.ixmenia.kuaibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.activities.AddPicture;
import com.ixmenia.kuaibu.activities.BaoJiaActivity;
import com.ixmenia.kuaibu.activities.BuyListMessageActivity;
import com.ixmenia.kuaibu.activities.ImageShowActivity;
import com.ixmenia.kuaibu.activities.InputTitleName;
import com.ixmenia.kuaibu.activities.JuBaoActivity;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.activities.MYQuotedPriceActivity;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.QuotedPriceDetailsActivity;
import com.ixmenia.kuaibu.activities.SelectPublishCycle;
import com.ixmenia.kuaibu.activities.ShowBaojiaActivity;
import com.ixmenia.kuaibu.activities.UserBaoJiaActivity;
import com.ixmenia.kuaibu.activities.UserCaiGouActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.activities.purchase.CaiGouActivity;
import com.ixmenia.kuaibu.activities.purchase.CaiGouManagerActivity;
import com.ixmenia.kuaibu.activities.purchase.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.activities.purchase.CaigouEdit;
import com.ixmenia.kuaibu.activities.purchase.CaigouPublish;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.CaiGouRsDo;
import com.ixmenia.kuaibu.models.SubcateDo;
import com.ixmenia.kuaibu.network.model.baojia.BaoJiaItemDo;
import com.ixmenia.kuaibu.network.model.baojia.QuotedPriceDetails;
import com.ixmenia.kuaibu.network.model.buy.UploadVoiceRequest;
import com.ixmenia.kuaibu.network.model.buy.VoiceDo;
import com.ixmenia.kuaibu.network.model.gongying.CaiGouRequest;
import com.ixmenia.kuaibu.network.model.publish.CaiGouPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.PublishDo;
import com.ixmenia.kuaibu.network.model.tupian.ImageUrlDo;
import com.ixmenia.kuaibu.network.model.tupian.UploadPhotoRequest;
import com.ixmenia.kuaibu.network.model.user.SendSMSRequest;
import com.ixmenia.kuaibu.network.model.user.UserRegisterRequest;
import com.ixmenia.kuaibu.utils.PathUtil;
import com.ixmenia.kuaibu.utils.VoiceRecorderUtil;
import com.ixmenia.kuaibu.views.adapters.BaoJiaAdaptor;
import com.ixmenia.kuaibu.views.adapters.CaiGouVoicePlayClickListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubs.server.State;
import sun.misc.Unsafe;
import stubs.server.StubServer;

/** Purchase jobs J24, J25, J58-J66, J71: two users on the server stand-in, a buyer and a quoter. */
public class PurchaseJobsTest extends AppTestBase {

  /**
   * Shared counter mixed into titles, file names, mobiles and picture colours, so two values made
   * in the same millisecond still differ.
   */
  private static final AtomicInteger SERIAL = new AtomicInteger();
  /** The intent of the screen last followed, for handing its result back. */
  private Intent started;

  @Before
  public void sdCard() {
    // Marks external storage as mounted before each test, since pickPicture writes its pictures
    // into the public Pictures directory.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  /**
   * As after a restart: BaoJiaAdaptor keeps the application's database in a static final field read once per process,
   * and the test JVM keeps its classes across tests while each test has a new application and database.
   */
  @Before
  public void freshQuoteDatabase() throws Exception {
    // getDeclaredField reaches the private field; its static base and offset are what Unsafe needs
    // below.
    Field field = BaoJiaAdaptor.class.getDeclaredField("dbUtils");
    // The Unsafe instance is read from its private static field theUnsafe rather than obtained
    // through a public factory.
    Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
    // Field.set refuses static final fields, so the current application's database reference is
    // written straight into the field's static storage; without this the adaptor would keep the
    // database of the first test run in the JVM.
    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), glApplication.getDbUtils());
  }

  /** J24: time-limited purchases (getFollowBuy.php) list another user's new request; its voice note plays; the row opens its detail. */
  @Test
  public void timeLimitedPurchases() throws Exception {
    // The first user is the buyer, so the request is published under that account.
    newUser();
    String title = unique("限时求购窗纱");
    int itemid = purchase(title, "12");
    // The URL the list hands to MediaPlayer is the server's voice_path behind this host, and the
    // same string is registered with ShadowMediaPlayer below so the shadow player accepts it.
    String voiceUrl = "http://www.fabric-market.example" + buy(title).get("voice_path").getAsString();
    logout();
    // A second account views the list, so the request shows up as another user's.
    newUser();

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyListMessageActivity.class);
    intent.putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.title_time_purchase));
    BuyListMessageActivity list = launch(intent);
    assertEquals("限时采购", text(list, R.id.main_head_title));
    ListView rows = list.findViewById(R.id.listView);
    View row = waitForRow(rows, item -> title.equals(((CaiGouRsDo) item).title));

    // MediaInfo(4000, 0) gives a 4000 ms duration and no preparation delay, so the player can
    // start as soon as the looper runs.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(4000, 0));
    row.findViewById(R.id.rl_sound).performClick();
    // Runs the main looper's queued work so prepare and start have happened before the player's
    // state is read.
    shadowOf(Looper.getMainLooper()).idle();
    // The static currentPlayListener holds the listener for the row that was clicked; its private
    // mediaPlayer is the instance whose shadow is checked.
    MediaPlayer player = ReflectionHelpers.getField(CaiGouVoicePlayClickListener.currentPlayListener, "mediaPlayer");
    assertEquals(DataSource.toDataSource(voiceUrl), shadowOf(player).getDataSource());
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    // A second click on the same sound area stops the playing note, and the static isPlaying flag
    // is cleared.
    row.findViewById(R.id.rl_sound).performClick();
    assertFalse(CaiGouVoicePlayClickListener.isPlaying);

    row.performClick();
    CaiGouXiangQingActivity detail = follow();
    // started is the intent that follow launched, so this checks which item the row click asked
    // the detail screen to show.
    assertEquals(itemid, started.getIntExtra("itemid", 0));
    waitFor(() -> title.equals(text(detail, R.id.trade_caigou_title)));
  }

  /** J25: latest purchases, then the category filter (LeiMuActivity) keeps only that category; a row opens its detail. */
  @Test
  @SuppressWarnings("unchecked")
  public void latestPurchasesByCategory() throws Exception {
    newUser();
    String curtain = unique("最新求购遮光布");
    String sofa = unique("最新求购绒布");
    int itemid = purchase(curtain, "11");
    // A request in a second category, "21", which the filtered list must leave out.
    purchase(sofa, "21");

    CaiGouActivity latest = launch(new Intent(RuntimeEnvironment.getApplication(), CaiGouActivity.class));
    // Both new rows must show in the unfiltered list before the filter is applied; otherwise the
    // absence check later would prove nothing.
    waitForRow(latest.findViewById(R.id.listView), item -> sofa.equals(((CaiGouRsDo) item).title));
    waitForRow(latest.findViewById(R.id.listView), item -> curtain.equals(((CaiGouRsDo) item).title));

    // The filter button finishes this list; the category screen then starts a new CaiGouActivity
    // instead of returning a result.
    latest.findViewById(R.id.head_title_right).performClick();
    assertTrue(latest.isFinishing());
    LeiMuActivity leimu = follow();
    ListView subcates = leimu.findViewById(R.id.search_lv_subcategory);
    waitFor(() -> subcates.getCount() > 0);
    // The row is looked up by its label, so the check does not depend on the order of the
    // categories.
    int position = ((ArrayAdapter<String>) subcates.getAdapter()).getPosition("遮光布");
    // performItemClick takes the view (none here), the position and the row id; this adapter uses
    // the position as the id.
    subcates.performItemClick(null, position, position);
    CaiGouActivity filtered = follow();
    // Picking that label must start the list with catid "11", the category the curtain request was
    // published in.
    assertEquals("11", started.getStringExtra("catid"));
    ListView rows = filtered.findViewById(R.id.listView);
    View row = waitForRow(rows, item -> curtain.equals(((CaiGouRsDo) item).title));
    // Every adapter entry is checked; entries that are not CaiGouRsDo are passed over by the
    // instanceof test.
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      Object item = rows.getAdapter().getItem(i);
      assertFalse(item instanceof CaiGouRsDo && sofa.equals(((CaiGouRsDo) item).title));
    }

    row.performClick();
    CaiGouXiangQingActivity detail = follow();
    assertEquals(itemid, started.getIntExtra("itemid", 0));
    waitFor(() -> curtain.equals(text(detail, R.id.trade_caigou_title)));
  }

  /** J58: publish a purchase request: title, category, amount, cycle, a picture, a voice note and 显示联系方式 ticked → listed on the server. */
  @Test
  @SuppressWarnings("unchecked")
  public void publishPurchase() throws Exception {
    // The mobile is kept so the published request's stored contact number can be compared with it.
    String mobile = newUser();
    CaigouPublish form = launch(new Intent(RuntimeEnvironment.getApplication(), CaigouPublish.class));

    String title = unique("求购遮光布");
    form.findViewById(R.id.namerl).performClick();
    InputTitleName titleScreen = follow();
    ((EditText) titleScreen.findViewById(R.id.trade_input_title_edit)).setText(title);
    titleScreen.findViewById(R.id.head_title_right).performClick();
    // Returns the title screen's result to the form; it must come before the next follow replaces
    // started.
    back(form, titleScreen);

    form.findViewById(R.id.sort_rl).performClick();
    LeiMuActivity leimu = follow();
    ListView subcates = leimu.findViewById(R.id.search_lv_subcategory);
    waitFor(() -> subcates.getCount() > 0);
    // Position 1 is picked, and the expected category is read back from the result below rather
    // than written into the test.
    subcates.performItemClick(null, 1, 1);
    back(form, leimu);
    // The shadow keeps the finished screen's result intent, whose "leimu" list holds the chosen
    // categories; the first one is the pick.
    SubcateDo category = ((ArrayList<SubcateDo>) shadowOf(leimu).getResultIntent().getSerializableExtra("leimu")).get(0);
    assertEquals(category.catname, text(form, R.id.typeet));

    ((EditText) form.findViewById(R.id.priceet)).setText("800");
    form.findViewById(R.id.timeet).performClick();
    SelectPublishCycle cycle = follow();
    ((ListView) cycle.findViewById(R.id.trade_cycle_list)).performItemClick(null, 2, 2);
    back(form, cycle);

    pickPicture(form, form.findViewById(R.id.add_pic));
    // This click must come before recordVoice, which asserts that the press-to-speak button is
    // visible.
    form.findViewById(R.id.btn_set_mode_keyboard).performClick();
    byte[] voice = recordVoice(form);
    ((EditText) form.findViewById(R.id.linkman)).setText("王先生");
    // The checkbox's label is its next sibling in the same row; the label is checked first so the
    // right box gets ticked.
    View box = form.findViewById(R.id.is_hide_info);
    ViewGroup boxRow = (ViewGroup) box.getParent();
    assertEquals("显示联系方式", ((TextView) boxRow.getChildAt(boxRow.indexOfChild(box) + 1)).getText().toString());
    // Ticking the box is expected to be stored as is_hide_info 0.
    box.performClick();
    form.findViewById(R.id.publish).performClick();
    waitToast("发布成功");

    JsonObject buy = buy(title);
    assertEquals("" + category.catid, buy.get("catid").getAsString());
    assertEquals(800, buy.get("amount").getAsInt());
    assertEquals(15, buy.get("today").getAsInt());
    assertEquals(1, buy.getAsJsonArray("album").size());
    assertEquals(mobile, buy.get("mobile").getAsString());
    // A new request starts with typeid 0; myPurchases shows that marking it found sets 1.
    assertEquals(0, buy.get("typeid").getAsInt());
    assertEquals(0, buy.get("is_hide_info").getAsInt());
    assertTrue(buy.get("voice_seconds").getAsInt() > 0);
    // ISO-8859-1 maps each byte to exactly one char, so equal strings mean equal bytes on the
    // server.
    assertEquals(new String(voice, "ISO-8859-1"), voiceData(buy.get("voice_path").getAsString()));
    assertTrue(form.isFinishing());
  }

  /** J58: a request without a title is refused with the code's own message, on the form and on the title screen. */
  @Test
  public void publishWithoutTitleRefused() {
    newUser();
    // The request count is taken first, so the last check shows that nothing was sent.
    int before = StubServer.state().buys.size();
    CaigouPublish form = launch(new Intent(RuntimeEnvironment.getApplication(), CaigouPublish.class));
    form.findViewById(R.id.namerl).performClick();
    InputTitleName titleScreen = follow();
    // Confirming with an empty title must leave the title screen open.
    titleScreen.findViewById(R.id.head_title_right).performClick();
    assertEquals("请填写名称", ShadowToast.getTextOfLatestToast());
    assertFalse(titleScreen.isFinishing());

    ((EditText) form.findViewById(R.id.priceet)).setText("800");
    ((EditText) form.findViewById(R.id.linkman)).setText("王先生");
    // The form is still empty because the title screen returned no result, so the form refuses
    // with the same message.
    form.findViewById(R.id.publish).performClick();
    assertEquals("请填写名称", ShadowToast.getTextOfLatestToast());
    // Runs any posted work before checking that the form stayed open and the server received
    // nothing.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(form.isFinishing());
    assertEquals(before, StubServer.state().buys.size());
  }

  /** J59: another user's purchase detail offers quote, report and chat with the buyer; the buyer's own detail offers editing. */
  @Test
  public void purchaseDetail() throws Exception {
    String buyerMobile = newUser();
    // The buyer's userid is read while the buyer is logged in; the chat intent from the other user
    // must carry it.
    int buyer = GlobleCache.getInst().getUser().userid;
    String title = unique("详情求购提花布");
    int itemid = purchase(title, "13");
    logout();
    newUser();

    CaiGouXiangQingActivity detail = launch(detailIntent(itemid, false));
    waitFor(() -> title.equals(text(detail, R.id.trade_caigou_title)));
    // The amount 300 and the unit 米 come from the purchase helper; category "13" must show as 提花布.
    assertEquals("采购数量：300米", text(detail, R.id.trade_caigou_amount));
    assertEquals("分类：提花布", text(detail, R.id.trade_caigou_cat));
    assertEquals("状态：寻找中", text(detail, R.id.trade_caigou_state));
    assertEquals(View.VISIBLE, detail.findViewById(R.id.trade_caigou_voice).getVisibility());
    detail.findViewById(R.id.trade_caigou_quote).performClick();
    Intent quote = nextStarted();
    assertEquals(UserBaoJiaActivity.class.getName(), quote.getComponent().getClassName());
    // The quote and report screens receive the itemid as a string, while the detail screen
    // receives an int.
    assertEquals("" + itemid, quote.getStringExtra("itemid"));
    detail.findViewById(R.id.trade_caigou_report).performClick();
    Intent report = nextStarted();
    assertEquals(JuBaoActivity.class.getName(), report.getComponent().getClassName());
    assertEquals("" + itemid, report.getStringExtra("itemid"));
    detail.findViewById(R.id.trade_caigou_chat).performClick();
    Intent chat = nextStarted();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals("" + buyer, chat.getStringExtra("userId"));

    logout();
    login(buyerMobile, "123456");
    // canEdit marks the request as one's own, as MyCaiGouAdaptor does; in that case the quote
    // button is gone and the header button opens the edit form.
    CaiGouXiangQingActivity own = launch(detailIntent(itemid, true));
    waitFor(() -> title.equals(text(own, R.id.trade_caigou_title)));
    assertEquals(View.GONE, own.findViewById(R.id.trade_caigou_quote).getVisibility());
    own.findViewById(R.id.head_title_right).performClick();
    Intent edit = nextStarted();
    assertEquals(CaigouEdit.class.getName(), edit.getComponent().getClassName());
    assertEquals(itemid, edit.getIntExtra("itemid", 0));
  }

  /** J60: edit a purchase request: the form loads it (getBuyDetail.php), its photo is replaced and a cropped camera photo added, its voice note re-recorded, the amount changed. */
  @Test
  public void editPurchase() throws Exception {
    newUser();
    String title = unique("编辑求购棉布");
    int itemid = purchase(title, "31");
    // The old picture id and voice path are saved so the test can show that both were replaced.
    int oldPid = buy(title).getAsJsonArray("album").get(0).getAsInt();
    String oldVoice = buy(title).get("voice_path").getAsString();

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaigouEdit.class).putExtra("itemid", itemid);
    CaigouEdit form = launch(intent);
    // Polls until getBuyDetail.php has filled the form's title.
    waitFor(() -> title.equals(text(form, R.id.nameet)));
    // the saved voice note is fetched for playback; it must have come before a new one replaces it
    waitFor(() -> !android.text.TextUtils.isEmpty(ReflectionHelpers.<String>getField(form, "voiceFilePath")));
    assertEquals("300", text(form, R.id.priceet));
    assertEquals(View.VISIBLE, form.findViewById(R.id.rl_listen_spake).getVisibility());

    LinearLayout pics = form.findViewById(R.id.pic_lay);
    // The child at index 1 of the picture row is the saved photo; clicking it opens a dialog whose
    // delete button removes it.
    pics.getChildAt(1).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.del_image_btn).performClick();
    pickPicture(form, form.findViewById(R.id.add_pic));
    // A second add click starts the camera path; the stored image is later expected to have the
    // second of the two colours, green.
    form.findViewById(R.id.add_pic).performClick();
    takePhoto(form, Color.BLUE, Color.GREEN);
    // Removing the saved note first brings the recorder back, and recordVoice asserts that it is
    // visible.
    form.findViewById(R.id.iv_listen_del).performClick();
    byte[] voice = recordVoice(form);
    ((EditText) form.findViewById(R.id.priceet)).setText("1200");
    ((EditText) form.findViewById(R.id.linkman)).setText("王先生");
    form.findViewById(R.id.publish).performClick();
    waitToast("发布成功");

    JsonObject buy = buy(title);
    assertEquals(itemid, buy.get("itemid").getAsInt());
    assertEquals(1200, buy.get("amount").getAsInt());
    // Two pictures: the newly picked one first, then the camera photo; the old one is gone.
    assertEquals(2, buy.getAsJsonArray("album").size());
    assertTrue(buy.getAsJsonArray("album").get(0).getAsInt() != oldPid);
    assertEquals(Color.GREEN, colour(image(buy.getAsJsonArray("album").get(1).getAsInt())));
    // The old image may be deleted after the success toast, so this polls the server's images
    // under its lock.
    waitFor(() -> {
      synchronized (StubServer.state()) {
        return !StubServer.state().images.containsKey(oldPid);
      }
    });
    assertFalse(oldVoice.equals(buy.get("voice_path").getAsString()));
    assertEquals(new String(voice, "ISO-8859-1"), voiceData(buy.get("voice_path").getAsString()));
  }

  /** J61: my purchases (hub → UserCaiGouActivity): mark found, search again from the found tab, then delete. */
  @Test
  public void myPurchases() throws Exception {
    newUser();
    String title = unique("我的求购麻布");
    purchase(title, "22");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaiGouManagerActivity.class);
    // The hub is given the logged-in user as its "userinfo" extra.
    intent.putExtra("userinfo", GlobleCache.getInst().getUser());
    CaiGouManagerActivity hub = launch(intent);
    // The image inside the il_caigou_manager block opens the user's own purchase list.
    hub.findViewById(R.id.il_caigou_manager).findViewById(R.id.item_image).performClick();
    UserCaiGouActivity mine = follow();
    assertEquals("我的采购", text(mine, R.id.main_head_title));

    // shownList is used because switching tabs puts a new list on top of the old one.
    View row = waitForRow(shownList(mine), item -> title.equals(((CaiGouRsDo) item).title));
    Button found = row.findViewById(R.id.btn_find);
    assertEquals("已找到", found.getText().toString());
    found.performClick();
    waitToast("修改成功");
    // Marking the request found sets typeid 1 on the server; searching again sets it back to 0.
    assertEquals(1, buy(title).get("typeid").getAsInt());

    // The second tab holds found requests, where the button reads "再次寻找".
    mine.findViewById(R.id.tab2_CaiGouFragment).performClick();
    row = waitForRow(shownList(mine), item -> title.equals(((CaiGouRsDo) item).title));
    Button again = row.findViewById(R.id.btn_find);
    assertEquals("再次寻找", again.getText().toString());
    again.performClick();
    waitToast("修改成功");
    assertEquals(0, buy(title).get("typeid").getAsInt());

    mine.findViewById(R.id.tab1_CaiGouFragment).performClick();
    row = waitForRow(shownList(mine), item -> title.equals(((CaiGouRsDo) item).title));
    row.findViewById(R.id.btn_delete).performClick();
    waitToast("删除成功");
    // Deleting keeps the row on the server and marks it with a "deleted" key.
    assertTrue(buy(title).has("deleted"));
  }

  /** J61: my purchases load their second page below the first. */
  @Test
  public void myPurchasesSecondPage() throws Exception {
    newUser();
    List<String> titles = new ArrayList<>();
    // Twenty-one requests: a full first page of 20 and exactly one more for the second page.
    for (int i = 0; i < 21; i++) {
      titles.add(unique("我的求购分页"));
      purchase(titles.get(i), "22");
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaiGouManagerActivity.class);
    intent.putExtra("userinfo", GlobleCache.getInst().getUser());
    CaiGouManagerActivity hub = launch(intent);
    hub.findViewById(R.id.il_caigou_manager).findViewById(R.id.item_image).performClick();
    UserCaiGouActivity mine = follow();
    ListView list = shownList(mine);
    waitFor(() -> adapter(list).getCount() == 20);

    // the load-more footer: its click calls the listener's onLoadMore as a pull-up does, which asks 2 s later
    list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    // Moves the looper clock by the two seconds the listener waits before asking for the next
    // page.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // Waits until the count leaves 20, which means the second page has been added.
    waitFor(() -> adapter(list).getCount() != 20);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < adapter(list).getCount(); i++) {
      shown.add(((CaiGouRsDo) adapter(list).getItem(i)).title);
    }
    // Both lists are sorted because the order is not what is checked; equal sorted lists show that
    // all 21 titles appear, none twice.
    titles.sort(null);
    shown.sort(null);
    assertEquals(titles, shown);
  }

  /** J62: after a quote, the buyer's app start (getPush.php) shows the unread mark on Mine, the hub and the row (getBuyPriceList.php); the row is deleted. */
  @Test
  public void quotesReceived() throws Exception {
    String buyerMobile = newUser();
    String title = unique("收到报价求购丝绸");
    int itemid = purchase(title, "33");
    logout();
    newUser();
    // The quote is made through the quote screen while logged in as a second user.
    quote(itemid, "66.5", "现货");
    logout();
    // The buyer logs back in, so MainActivity's start reads the pending quote through getPush.php.
    login(buyerMobile, "123456");

    MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    TextView badge = main.findViewById(R.id.tab5_message_cont);
    waitFor(() -> badge.getVisibility() == View.VISIBLE);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaiGouManagerActivity.class);
    intent.putExtra("userinfo", GlobleCache.getInst().getUser());
    CaiGouManagerActivity hub = launch(intent);
    assertEquals(View.VISIBLE, hub.findViewById(R.id.il_baojia_manger).findViewById(R.id.message_cont).getVisibility());
    // The image in the quotes block opens BaoJiaActivity with the received quotes.
    hub.findViewById(R.id.il_baojia_manger).findViewById(R.id.item_image).performClick();
    BaoJiaActivity received = follow();
    View row = waitForRow(shownList(received), item -> title.equals(((BaoJiaItemDo) item).title));
    assertEquals(View.VISIBLE, row.findViewById(R.id.pic_dot).getVisibility());

    // The row's third action button deletes the row on the buyer's side; the server keeps the
    // quote but marks it "hidden".
    row.findViewById(R.id.example_row_b_action_3).performClick();
    waitToast("删除成功");
    assertTrue(quotes(itemid).stream().allMatch(q -> q.has("hidden")));
  }

  /** J63: from the quotes received, the buyer compares the quotes on a purchase (newest, then price), chats with a quoter and views a quote's picture full screen. */
  @Test
  public void compareQuotes() throws Exception {
    String buyerMobile = newUser();
    String title = unique("比价求购化纤");
    int itemid = purchase(title, "32");
    logout();
    newUser();
    quote(itemid, "90", "便宜");
    logout();
    newUser();
    // The second quoter's userid is kept to find their row and to check the chat target.
    int dearer = GlobleCache.getInst().getUser().userid;
    quote(itemid, "150", "质量好");
    logout();
    login(buyerMobile, "123456");

    BaoJiaActivity received = launch(new Intent(RuntimeEnvironment.getApplication(), BaoJiaActivity.class));
    waitForRow(shownList(received), item -> title.equals(((BaoJiaItemDo) item).title)).findViewById(R.id.lookPrice).performClick();
    QuotedPriceDetailsActivity compare = follow();
    assertEquals("" + itemid, started.getStringExtra("itemid"));
    // The list starts newest first, so the later 150 comes before 90; prices come back with two
    // decimals.
    waitFor(() -> prices(shownList(compare)).size() == 2);
    assertEquals(Arrays.asList("150.00", "90.00"), prices(shownList(compare)));
    // Opens the sort popup; the child at index 1 of its root is the choice that leads to the label
    // and order checked below.
    compare.findViewById(R.id.relative_layout).performClick();
    PopupWindow sort = ReflectionHelpers.getField(compare, "mPopupWindow");
    ((ViewGroup) sort.getContentView().findViewById(R.id.root)).getChildAt(1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("价格从高到低", text(compare, R.id.baojia_text));
    waitFor(() -> prices(shownList(compare)).equals(Arrays.asList("90.00", "150.00")));

    // The row is chosen by quoter id, so the later clicks act on the 150 quote.
    View row = waitForRow(shownList(compare), item -> ((QuotedPriceDetails) item).userid == dearer);
    row.findViewById(R.id.relative_main).performClick();
    // The row click opens a card dialog; its IM area starts the chat with that quoter.
    Dialog card = ShadowDialog.getLatestDialog();
    card.findViewById(R.id.ll_detail_im).performClick();
    Intent chat = nextStarted();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals("" + dearer, chat.getStringExtra("userId"));

    // A second click opens a new card; the first child of its image strip opens the full-screen
    // viewer.
    row.findViewById(R.id.relative_main).performClick();
    ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_images)).getChildAt(0).performClick();
    ImageShowActivity pictures = follow();
    // The first image id on that quoter's quote; its URL must be the only entry in the viewer's
    // "imageUrl" list.
    int pid = quotes(itemid).stream().filter(q -> q.get("userid").getAsInt() == dearer).findFirst().get()
        .getAsJsonArray("images").get(0).getAsInt();
    assertEquals(Arrays.asList(StubServer.state().images.get(pid).url()), started.getStringArrayListExtra("imageUrl"));
    assertEquals(1, ((ViewPager) pictures.findViewById(R.id.picimage)).getAdapter().getCount());
  }

  /** J64: submit a quote from the purchase detail: price, note, type, a picture and a cropped camera photo (upload_price_image.php, postBuyPrice.php). */
  @Test
  public void submitQuote() throws Exception {
    newUser();
    int itemid = purchase(unique("报价求购磨毛布"), "42");
    logout();
    newUser();
    // The quoter's id must match the userid stored on the quote.
    int me = GlobleCache.getInst().getUser().userid;

    CaiGouXiangQingActivity detail = launch(detailIntent(itemid, false));
    detail.findViewById(R.id.trade_caigou_quote).performClick();
    UserBaoJiaActivity form = follow();
    ((EditText) form.findViewById(R.id.price)).setText("123.5");
    ((EditText) form.findViewById(R.id.beizhu)).setText("三天发货");
    // select2 is the quote type that the server is expected to store as typeid 1.
    form.findViewById(R.id.select2).performClick();
    pickPicture(form, form.findViewById(R.id.iv_add1));
    // After a picture is picked, its delete icon shows, which confirms the first slot is filled.
    assertEquals(View.VISIBLE, form.findViewById(R.id.iv_del1).getVisibility());
    form.findViewById(R.id.iv_add2).performClick();
    takePhoto(form, Color.BLUE, Color.GREEN);
    form.findViewById(R.id.conform).performClick();
    waitToast("报价成功");
    assertTrue(form.isFinishing());

    // Only this user quoted, so the first quote is the one just sent.
    JsonObject quote = quotes(itemid).get(0);
    assertEquals(me, quote.get("userid").getAsInt());
    // The price "123.5" comes back from the server as "123.50".
    assertEquals("123.50", quote.get("price").getAsString());
    assertEquals("三天发货", quote.get("note").getAsString());
    assertEquals(1, quote.get("typeid").getAsInt());
    assertEquals(2, quote.getAsJsonArray("images").size());
    assertEquals(Color.GREEN, colour(image(quote.getAsJsonArray("images").get(1).getAsInt())));
  }

  /** J64: logged out, a quote goes to the login screen; without a price, at 0 or on one's own purchase it is refused with the code's or the server's message. */
  @Test
  public void quoteRefused() {
    String mobile = newUser();
    int itemid = purchase(unique("自己的求购"), "41");
    logout();
    // Launched directly while logged out, with the itemid as a string, as the detail screen passes
    // it.
    UserBaoJiaActivity form = launch(new Intent(RuntimeEnvironment.getApplication(), UserBaoJiaActivity.class).putExtra("itemid", "" + itemid));
    EditText price = form.findViewById(R.id.price);
    price.setText("10");
    form.findViewById(R.id.conform).performClick();
    assertEquals(form.getString(R.string.user_not_log), ShadowToast.getTextOfLatestToast());
    // Besides the toast, the refusal starts the login screen.
    assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

    // Logging in through the helper keeps the same form, which is used for the next refusals.
    login(mobile, "123456");
    // An empty price and a price of 0 are both refused before any request is made, each with its
    // own resource message.
    price.setText("");
    form.findViewById(R.id.conform).performClick();
    assertEquals(form.getString(R.string.error_not_complte), ShadowToast.getTextOfLatestToast());
    price.setText("0");
    form.findViewById(R.id.conform).performClick();
    assertEquals(form.getString(R.string.error_msg_not_money), ShadowToast.getTextOfLatestToast());
    price.setText("10");
    form.findViewById(R.id.conform).performClick();
    // With a valid price the request reaches the server, which refuses a quote on the user's own
    // purchase; the form stays open.
    waitToast("不能给自己的采购报价");
    assertFalse(form.isFinishing());
    assertTrue(quotes(itemid).isEmpty());
  }

  /** J65: the contact card (ShowBaojiaActivity) from a purchase detail shows the buyer's phone (getUser.php) and calls it. */
  @Test
  public void contactCard() throws Exception {
    String buyerMobile = newUser();
    int itemid = purchase(unique("名片求购遮光布"), "11");
    logout();
    newUser();

    CaiGouXiangQingActivity detail = launch(detailIntent(itemid, false));
    // The buyer's mobile appears in the detail once it has loaded; only then is the contact card
    // opened.
    waitFor(() -> text(detail, R.id.trade_caigou_mobile).contains(buyerMobile));
    detail.findViewById(R.id.trade_caigou_contact).performClick();
    ShowBaojiaActivity card = follow();
    waitFor(() -> buyerMobile.equals(text(card, R.id.phonetv)));
    card.findViewById(R.id.ll_detail_phone).performClick();
    Intent call = nextStarted();
    // The phone area starts an ACTION_CALL intent whose data is "tel:" followed by the number.
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:" + buyerMobile, call.getDataString());
  }

  /** J66: report a purchase from its detail (JuBaoActivity → postReport.php). */
  @Test
  public void reportListing() throws Exception {
    newUser();
    int itemid = purchase(unique("举报求购窗纱"), "12");
    logout();
    newUser();
    int me = GlobleCache.getInst().getUser().userid;
    // A unique note lets the saved report be found among reports from other tests.
    String note = unique("虚假信息");

    CaiGouXiangQingActivity detail = launch(detailIntent(itemid, false));
    detail.findViewById(R.id.trade_caigou_report).performClick();
    JuBaoActivity report = follow();
    ((RadioButton) report.findViewById(R.id.reason3)).setChecked(true);
    ((EditText) report.findViewById(R.id.beizhu)).setText(note);
    report.findViewById(R.id.conform).performClick();
    waitToast("举报成功");
    assertTrue(report.isFinishing());
    // Reports are read as JSON and matched on the note, stored under "introduce".
    JsonObject saved = rows(StubServer.state().reports).stream().filter(r -> note.equals(r.get("introduce").getAsString())).findFirst().get();
    assertEquals(itemid, saved.get("itemid").getAsInt());
    assertEquals(me, saved.get("userid").getAsInt());
    assertEquals(2, saved.get("typeid").getAsInt());
    // The report is expected to carry mid 6 for a purchase listing.
    assertEquals(6, saved.get("mid").getAsInt());
  }

  /** J66: a report without a reason is refused with the code's own message and not sent. */
  @Test
  public void reportWithoutReasonRefused() {
    newUser();
    int itemid = purchase(unique("举报无原因"), "12");
    int before = StubServer.state().reports.size();
    JuBaoActivity report = launch(new Intent(RuntimeEnvironment.getApplication(), JuBaoActivity.class).putExtra("itemid", "" + itemid));
    // With no reason chosen, the screen refuses with a toast, stays open and sends nothing.
    report.findViewById(R.id.conform).performClick();
    assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
    assertFalse(report.isFinishing());
    assertEquals(before, StubServer.state().reports.size());
  }

  /** J71: my quotes (getBuyPriceToList.php): searching, then found once the buyer marks it; a row opens the purchase; the quote is deleted. */
  @Test
  public void myQuotes() throws Exception {
    String buyerMobile = newUser();
    String title = unique("我的报价求购绒布");
    int itemid = purchase(title, "21");
    logout();
    String quoterMobile = newUser();
    quote(itemid, "77", "可供");

    MYQuotedPriceActivity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MYQuotedPriceActivity.class));
    View row = waitForRow(shownList(mine), item -> title.equals(((BaoJiaItemDo) item).title));
    // The quoted "77" is shown as "￥77.00".
    assertEquals("￥77.00", text(row, R.id.price));
    row.findViewById(R.id.relative_layout).performClick();
    // The row starts the purchase detail with the itemid as an int.
    assertEquals(itemid, nextStarted().getIntExtra("itemid", 0));

    logout();
    login(buyerMobile, "123456");
    // The buyer marks the request found through CaiGouRequest with "1" directly, without a screen.
    call(new CaiGouRequest("" + itemid, "1"), Object.class);
    logout();
    login(quoterMobile, "123456");
    // Back as the quoter, the second tab lists quotes on requests that have been found.
    mine.findViewById(R.id.tab2_CaiGouFragment).performClick();
    row = waitForRow(shownList(mine), item -> title.equals(((BaoJiaItemDo) item).title));
    assertEquals("已找到", text(row, R.id.state));
    row.findViewById(R.id.example_row_b_action_3).performClick();
    waitToast("删除成功");
    // The quoter's delete sets "deleted", which quotes() leaves out, so the list becomes empty.
    assertTrue(quotes(itemid).isEmpty());
  }

  // ---- helpers -------------------------------------------------------------------------------

  private static String unique(String text) {
    // Appends the serial and the last five digits of the clock, for example "x" + 7 + "-" + 12345
    // gives "x7-12345".
    return text + SERIAL.incrementAndGet() + "-" + (System.currentTimeMillis() % 100000);
  }

  /**
   * Casts to TextView: a missing id raises NullPointerException, and a view of another type raises
   * ClassCastException.
   */
  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /** Waits for a toast with this text, then forgets the toasts so the next wait sees only new ones. */
  private static void waitToast(String text) {
    // Polls until the latest toast has this text; reset clears the history so an earlier identical
    // toast cannot satisfy the next wait.
    waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    ShadowToast.reset();
  }

  /** The purchase detail as the list adapters open it (MyCaiGouAdaptor adds canEdit for one's own). */
  private static Intent detailIntent(int itemid, boolean canEdit) {
    // The itemid goes in as an int; canEdit is added only for one's own request, never as false.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaiGouXiangQingActivity.class);
    intent.putExtra("itemid", itemid);
    if (canEdit) {
      intent.putExtra("canEdit", true);
    }
    return intent;
  }

  /** The list on screen: the last shown ListView of the activity (tabs and sort choices put new lists over old ones). */
  private static ListView shownList(Activity activity) {
    // Runs pending main-looper work first, so a tab or sort switch has already put its list in
    // place.
    shadowOf(Looper.getMainLooper()).idle();
    List<ListView> found = new ArrayList<>();
    collectLists(activity.getWindow().getDecorView(), found);
    assertFalse("no list shown", found.isEmpty());
    // The last list found in depth-first order is the one on top.
    return found.get(found.size() - 1);
  }

  private static void collectLists(View view, List<ListView> out) {
    // A view that is invisible or gone hides its whole subtree, so lists on hidden tabs are never
    // collected.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof ListView) {
      out.add((ListView) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectLists(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  /** Waits until the list's adapter holds a matching item, and gives that row as the adapter makes it. */
  private static View waitForRow(ListView list, Predicate<Object> match) {
    // A one-slot array carries the index out of the lambda, because captured locals must be
    // effectively final.
    int[] at = {-1};
    waitFor(() -> {
      BaseAdapter adapter = adapter(list);
      // The adapter can still be null before the screen sets it; that counts as no match yet.
      for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
        if (match.test(adapter.getItem(i))) {
          at[0] = i;
          return true;
        }
      }
      return false;
    });
    // With a null convertView the adapter builds a new row; the row is not attached to the list,
    // but its click listeners are those the adapter sets.
    return adapter(list).getView(at[0], null, list);
  }

  private static BaseAdapter adapter(ListView list) {
    Object adapter = list.getAdapter();
    // Lists with a header or footer wrap their adapter; the wrapped one holds only the data items.
    if (adapter instanceof HeaderViewListAdapter) {
      adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }
    return (BaseAdapter) adapter;
  }

  private static List<String> prices(ListView list) {
    List<String> prices = new ArrayList<>();
    BaseAdapter adapter = adapter(list);
    for (int i = 0; i < adapter.getCount(); i++) {
      // Every item is expected to be a QuotedPriceDetails; price is the formatted string as the
      // server sent it.
      prices.add(((QuotedPriceDetails) adapter.getItem(i)).price);
    }
    return prices;
  }

  /** Publishes a purchase request of the logged-in user with a picture and a voice note, through the app's request classes. */
  private static int purchase(String title, String catid) {
    try {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      // A fresh picture is encoded as PNG in memory and uploaded from those bytes.
      ImageIO.write(picture(), "png", png);
      byte[] bytes = png.toByteArray();
      ImageUrlDo image = call(new UploadPhotoRequest("album", 0, 6, 0, new ByteArrayInputStream(bytes), bytes.length, "cover.png"), ImageUrlDo.class);
      // The note file is written under the app's voice directory with a unique name, so earlier
      // notes are never overwritten.
      File voiceFile = new File(PathUtil.getInstance().getVoicePathName(), unique("note") + ".amr");
      try (FileOutputStream out = new FileOutputStream(voiceFile)) {
        // An AMR header followed by the title makes each note's bytes different.
        out.write(("#!AMR\n" + title).getBytes("UTF-8"));
      }
      VoiceDo voice = call(new UploadVoiceRequest("4", voiceFile), VoiceDo.class);
      String mobile = GlobleCache.getInst().getUser().mobile;
      // The amount "300" and the unit "米" are what purchaseDetail later expects to see; the
      // picture id and voice path tie the uploads to the request.
      PublishDo published = call(new CaiGouPublishRequest(0, title, "300", catid, 0, "7", "", "王先生", mobile, "", "米", "refresh", "0",
          "" + image.pid, voice.path), PublishDo.class);
      return published.itemid;
    } catch (IOException e) {
      // IOException is turned into AssertionError, so callers need no throws clause.
      throw new AssertionError(e);
    }
  }

  /** Quotes on a purchase as the logged-in user, with a picture, through the quote screen (UserBaoJiaActivity). */
  private void quote(int itemid, String price, String note) throws IOException {
    // Goes through the quote screen as the logged-in user, with one picked picture; it returns
    // once the success toast appears.
    UserBaoJiaActivity form = launch(new Intent(RuntimeEnvironment.getApplication(), UserBaoJiaActivity.class).putExtra("itemid", "" + itemid));
    ((EditText) form.findViewById(R.id.price)).setText(price);
    ((EditText) form.findViewById(R.id.beizhu)).setText(note);
    pickPicture(form, form.findViewById(R.id.iv_add1));
    form.findViewById(R.id.conform).performClick();
    waitToast("报价成功");
  }

  private static BufferedImage picture() {
    BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    // The red channel is serial × 40 mod 256, for example serial 3 gives 120, so consecutive
    // pictures differ.
    g.setColor(new Color(SERIAL.incrementAndGet() * 40 % 256, 120, 200));
    g.fillRect(0, 0, 320, 240);
    g.setColor(Color.WHITE);
    g.fillOval(80, 40, 160, 160);
    g.dispose();
    return image;
  }

  /** Starts the screen that the app started last. */
  private <T extends Activity> T follow() {
    // Stores the intent in started so that back and the tests' extra checks read the same intent.
    started = nextStarted();
    assertNotNull("no screen started", started);
    return launch(started);
  }

  /** Hands the result of the followed screen back to the screen that started it. */
  private void back(Activity caller, Activity callee) {
    // The callee must have finished; its result code and intent are then delivered for the request
    // in started.
    assertTrue(callee.isFinishing());
    shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
  }

  /** Puts a new picture on the SD card and picks it through the app's own picker (选取 → AddPicture). */
  private void pickPicture(Activity caller, View addButton) throws IOException {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    dir.mkdirs();
    // The serial gives each file a new name.
    File file = new File(dir, "IMG_" + SERIAL.incrementAndGet() + ".png");
    ImageIO.write(picture(), "png", file);
    // Dated a minute ahead, past any file written so far in the test; the picker's first grid item
    // is then clicked.
    file.setLastModified(System.currentTimeMillis() + 60000);

    addButton.performClick();
    // The first item of the chooser dialog opens the app's own picker, AddPicture.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    AddPicture picker = follow();
    ((GridView) picker.findViewById(R.id.add_picture_grid)).performItemClick(null, 0, 0);
    picker.findViewById(R.id.add_picture_confirm).performClick();
    back(caller, picker);
  }

  /** Records a voice note on the purchase form; MediaRecorder writes nothing here, so the note's bytes are written where the recorder records. */
  private byte[] recordVoice(CaigouEdit form) throws IOException {
    View talk = form.findViewById(R.id.btn_press_to_speak);
    assertEquals(View.VISIBLE, talk.getVisibility());
    // ACTION_DOWN on the button starts recording into the file the form's voiceRecorder names.
    talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
    VoiceRecorderUtil recorder = ReflectionHelpers.getField(form, "voiceRecorder");
    byte[] voice = ("#!AMR\n" + unique("voice")).getBytes("ISO-8859-1");
    // Writes the note's bytes to the file the recorder is recording into.
    try (FileOutputStream out = new FileOutputStream(recorder.getVoiceAbsolutePath())) {
      out.write(voice);
    }
    // the recorder's level thread sleeps on the test clock, so the clock is moved on without running the main looper
    ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    // ACTION_UP ends the recording, after which the listen row must show.
    talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    assertEquals(View.VISIBLE, form.findViewById(R.id.rl_listen_spake).getVisibility());
    return voice;
  }

  /** Registers a new account with an SMS code (sendSms.php, register.php) and logs it in. */
  private static String newUser() {
    // "147" plus eight digits from microseconds plus serial; for example 123456789012 + 5 gives
    // 56789017, so the number is 14756789017.
    String mobile = String.format("147%08d", (System.nanoTime() / 1000 + SERIAL.incrementAndGet()) % 100000000);
    Map<String, String> data = new HashMap<>();
    data.put("mobile", mobile);
    data.put("smstpl", "register");
    SendSMSRequest sms = new SendSMSRequest();
    sms.setParams(data);
    call(sms, Object.class);
    // smstpl is used only for the SMS request; registration sends mobile, password and the code.
    data.remove("smstpl");
    data.put("password", "123456");
    // The SMS code is read from the server's state instead of a message.
    data.put("verifycode", StubServer.state().smsCode(mobile));
    UserRegisterRequest register = new UserRegisterRequest();
    register.setParams(data);
    call(register, Object.class);
    login(mobile, "123456");
    return mobile;
  }

  private static void logout() {
    // Clears the cached user and destroys the token, so later calls run logged out.
    GlobleCache.getInst().logout();
    GlobleCache.getInst().tokenDestroy();
  }

  /** The server's rows of a list, read as JSON (the server's classes are not the sandbox's). */
  private static List<JsonObject> rows(List<?> list) {
    List<JsonObject> out = new ArrayList<>();
    // The copy is taken under the state's lock, and each row's toString is parsed as a JSON
    // object.
    synchronized (StubServer.state()) {
      for (Object row : list) {
        out.add(new JsonParser().parse(row.toString()).getAsJsonObject());
      }
    }
    return out;
  }

  /** The quotes on a purchase that their quoters have not deleted. */
  private static List<JsonObject> quotes(int itemid) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject q : rows(StubServer.state().quotes)) {
      // Quotes marked "deleted" by their quoters are left out; quotes the buyer marked "hidden"
      // are kept.
      if (q.get("itemid").getAsInt() == itemid && !q.has("deleted")) {
        out.add(q);
      }
    }
    return out;
  }

  /** The server's purchase request of this title (read as JSON: the server's classes are not the sandbox's). */
  private static JsonObject buy(String title) {
    synchronized (StubServer.state()) {
      for (Object b : StubServer.state().buys) {
        JsonObject o = new JsonParser().parse(b.toString()).getAsJsonObject();
        // Returns the first request with this title; unique titles make that match unambiguous.
        if (o.get("title").getAsString().equals(title)) {
          return o;
        }
      }
    }
    throw new AssertionError("no purchase request " + title);
  }

  private static String voiceData(String path) throws IOException {
    synchronized (StubServer.state()) {
      // Finds the stored voice by path and returns its bytes as an ISO-8859-1 string, matching how
      // the tests encode the notes they write.
      for (State.Voice v : StubServer.state().voices.values()) {
        if (path.equals(v.path)) {
          return new String(v.data, "ISO-8859-1");
        }
      }
    }
    throw new AssertionError("no voice note " + path);
  }
}
