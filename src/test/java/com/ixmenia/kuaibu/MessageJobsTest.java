/*
 * Drives the app's message screens under Robolectric against StubServer data and the chat manager.
 * Each test seeds a system message, a purchase or a chat, then builds MainActivity and taps its
 * message icon to reach MessageShowActivity. Each later screen is opened with
 * launch(nextStarted()) on the intent the previous tap started. Rows are found by scanning a
 * list's children for a matching message_title text. sysCount reads the unread system count from
 * the app's local database entry named "syslist".
 */
package com.ixmenia.kuaibu;

import static com.ixmenia.kuaibu.AccountJobsTest.serverCall;
import static com.ixmenia.kuaibu.ShopJobsTest.newUser;
import static com.ixmenia.kuaibu.ShopJobsTest.restart;
import static com.ixmenia.kuaibu.ShopJobsTest.row;
import static com.ixmenia.kuaibu.ShopJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.MessageShowActivity;
import com.ixmenia.kuaibu.activities.ShopDetailsActivity;
import com.ixmenia.kuaibu.activities.SysMessageDetails;
import com.ixmenia.kuaibu.activities.SystemMessageActivity;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.ddactivity.BuyListMessage;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.MessageCount;
import com.ixmenia.kuaibu.network.model.publish.CaiGouPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.PublishDo;
import com.ixmenia.kuaibu.network.model.tupian.ImageUrlDo;
import com.ixmenia.kuaibu.network.model.tupian.UploadPhotoRequest;
import com.ixmenia.kuaibu.wxapi.AppRegister;
import com.ixmenia.kuaibu.wxapi.WXEntryActivity;
import com.lidroid.xutils.db.sqlite.Selector;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** Message jobs J77-J80: message centre, system messages, chat, WeChat callbacks. */
public class MessageJobsTest extends AppTestBase {

  /** J77: the message centre shows the pushed system messages, business recommendations and chats with unread counts. */
  @Test
  public void messageCentreShowsSystemBusinessAndChats() {
    newUser();
    // The nanoTime suffix keeps the title unique, so the assertions cannot match a message another
    // test added to the shared server state.
    String title = "系统通知 " + System.nanoTime();
    StubServer.state().addSystemMessage(title);
    // The message is added before restart, so it already exists on the server when the app starts
    // again.
    restart();
    // A received text from sender "4" is handed straight to the chat manager, so the centre should
    // show one unread chat from that sender.
    EMMessage incoming = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
    incoming.setFrom("4");
    incoming.addBody(new TextMessageBody("有现货吗"));
    EMChatManager.getInstance().receiveMessage(incoming);

    MessageShowActivity centre = openMessageCentre(Robolectric.buildActivity(MainActivity.class).setup().get());
    // Both rows are awaited together because the list fills asynchronously and either one may
    // appear first.
    waitFor(() -> item(centre, "系统消息") != null && item(centre, "赵六") != null);
    View system = item(centre, "系统消息");
    assertEquals(title, field(system, R.id.message_info));
    // message_cont holds the unread count; for this fresh user it should equal every system
    // message on the server, so a second queued message would make it "2".
    assertEquals(String.valueOf(StubServer.state().sysmsgs.size()), field(system, R.id.message_cont));
    assertTrue(item(centre, "商机推荐") != null);
    View chat = item(centre, "赵六");
    assertEquals("有现货吗", field(chat, R.id.message_info));
    // One received message and no reply gives the count "1".
    assertEquals("1", field(chat, R.id.message_cont));
  }

  /**
   * J77: the business recommendations (BuyListMessage) load a purchase's picture also when a purchase without one comes
   * first: ImageClient's serial tasks do not retry an empty address forever.
   */
  @Test
  public void businessRecommendationsShowPicturesAfterOneWithout() throws IOException {
    login("13800000001", "123456");
    String word = "商机" + System.nanoTime();
    // The first purchase leaves its picture argument empty and is published first, so it lists
    // before the pictured one.
    call(new CaiGouPublishRequest(0, word + "无图", "100", "13", 0, "7", "", "", "", "", "米", "", "0", "", ""), PublishDo.class);
    // A 60x60 PNG is encoded in memory and uploaded; the returned pid becomes the second
    // purchase's picture argument.
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", png);
    int pid = call(new UploadPhotoRequest("album", 0, 6, 0, new ByteArrayInputStream(png.toByteArray()), png.size(), "cover.png"),
        ImageUrlDo.class).pid;
    call(new CaiGouPublishRequest(0, word + "有图", "100", "13", 0, "7", "", "", "", "", "米", "", "0", "" + pid, ""), PublishDo.class);
    // A fresh user views the list, so the seller's own session does not shape what is shown.
    newUser();
    // only this category's purchases are listed (postUser.php sets the user's categories), each row's picture loaded in turn
    serverCall("postUser.php", "token", GlobleCache.getInst().getToken(), "catid", "13");

    MessageShowActivity centre = openMessageCentre(Robolectric.buildActivity(MainActivity.class).setup().get());
    waitFor(() -> item(centre, "商机推荐") != null);
    item(centre, "商机推荐").performClick();
    BuyListMessage buys = launch(nextStarted());
    ViewGroup list = (ViewGroup) buys.findViewById(R.id.dd_message_buylist);
    View pictured = item(buys, R.id.dd_message_buylist, word + "有图");
    // This checks the order of the rows: the pictureless row comes first, so picture loading must
    // get past it.
    assertTrue(list.indexOfChild(item(buys, R.id.dd_message_buylist, word + "无图")) < list.indexOfChild(pictured));
    ImageView picture = (ImageView) pictured.findViewById(R.id.message_img);
    // Passes only once the second row's drawable is set; waitFor times out if loading stalls on
    // the empty first address.
    waitFor(() -> picture.getDrawable() != null);
  }

  /** J78: a pushed system message is unread in the system messages (from the message centre), opens in its detail, and "全部已读" clears the count. */
  @Test
  public void systemMessagesOpenAndMarkAllRead() throws Exception {
    newUser();
    String title = "系统通知 " + System.nanoTime();
    StubServer.state().addSystemMessage(title);
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    // The badge count is read only after it turns positive, and that value is the baseline for the
    // later checks.
    waitFor(() -> sysCount() > 0);
    int unread = sysCount();

    MessageShowActivity centre = openMessageCentre(main.get());
    waitFor(() -> item(centre, "系统消息") != null);
    item(centre, "系统消息").performClick();
    SystemMessageActivity messages = launch(nextStarted());
    View row = row(messages, title);
    assertEquals(title, field(row, R.id.message_title));
    assertEquals(View.VISIBLE, row.findViewById(R.id.message_unread_dot).getVisibility());
    // Tapping the body marks one message read, so the count drops by exactly one, and it also
    // starts the detail screen.
    row.findViewById(R.id.ll_sys_message_body).performClick();
    assertEquals(unread - 1, sysCount());
    SysMessageDetails details = launch(nextStarted());
    assertEquals(title, text(details, R.id.trade_sys_message_content));

    // head_title_right marks all messages read: the count must reach 0 and the row's dot become
    // INVISIBLE, not GONE.
    messages.findViewById(R.id.head_title_right).performClick();
    assertEquals(0, sysCount());
    assertEquals(View.INVISIBLE, row(messages, title).findViewById(R.id.message_unread_dot).getVisibility());
    // The home screen is paused and resumed before its red dot is checked.
    main.pause().resume();
    assertEquals(View.INVISIBLE, main.get().findViewById(R.id.iv_message_reddot).getVisibility());
  }

  /** J79: a chat opened from a shop's contact screen sends two texts, shown in the chat and in the message centre. */
  @Test
  public void chatFromShopContactSendsTexts() {
    newUser();
    restart();
    // The shop is chosen through the "userid" extra, the same id the chat conversation is keyed by
    // below.
    ShopDetailsActivity shop = launch(new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class).putExtra("userid", 4));
    // Waiting for the company name ensures the details have loaded before the contact button is
    // tapped.
    waitFor(() -> text(shop, R.id.company).equals("佛山赵家面料有限公司"));
    shop.findViewById(R.id.ll_detail_im).performClick();
    ChatActivity chat = launch(nextStarted());
    send(chat, "你好，请问有现货吗");
    send(chat, "要100米咖啡色");
    ListView list = (ListView) chat.findViewById(R.id.trade_chat_list);
    // An adapter count of 2 means exactly the two sent texts are shown and nothing received.
    assertEquals(2, list.getAdapter().getCount());
    assertTrue(row(chat, "你好，请问有现货吗") != null && row(chat, "要100米咖啡色") != null);
    // Both texts are stored in the conversation keyed by "4".
    assertEquals(2, EMChatManager.getInstance().getConversation("4").getAllMessages().size());

    MessageShowActivity centre = openMessageCentre(Robolectric.buildActivity(MainActivity.class).setup().get());
    waitFor(() -> item(centre, "赵六") != null);
    // The centre row shows the text of the latest message, not the first.
    assertEquals("要100米咖啡色", field(item(centre, "赵六"), R.id.message_info));
  }

  /** J80: the WeChat callback screen opens and closes on the stand-in's answer; AppRegister takes WeChat's refresh broadcast. */
  @Test
  public void weChatCallbacks() {
    // setup() runs the activity's start-up, and the activity is expected to be finishing right
    // afterwards.
    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    assertTrue(entry.isFinishing());
    Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
    // The check on the registered receivers comes before the broadcast is sent.
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).stream()
        .anyMatch(r -> r instanceof AppRegister));
    RuntimeEnvironment.getApplication().sendBroadcast(refresh);
    // Idling the main looper delivers the queued broadcast within the test; the test passes if
    // AppRegister handles it without throwing.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static MessageShowActivity openMessageCentre(MainActivity main) {
    main.findViewById(R.id.index_messsage_image_view).performClick();
    return launch(nextStarted());
  }

  private static void send(ChatActivity chat, String text) {
    ((EditText) chat.findViewById(R.id.trade_chat_input)).setText(text);
    // One tap sends whatever the input currently holds, so each call adds exactly one message.
    chat.findViewById(R.id.trade_chat_send).performClick();
  }

  /** The message centre's row titled so, or null. */
  private static View item(Activity centre, String title) {
    return item(centre, R.id.message_list, title);
  }

  /** The row titled so in the screen's list of message rows, or null. */
  private static View item(Activity screen, int list, String title) {
    ViewGroup rows = (ViewGroup) screen.findViewById(list);
    // A list that is not inflated yet gives null rather than an exception, so waitFor can keep
    // polling.
    for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
      if (title.equals(field(rows.getChildAt(i), R.id.message_title))) {
        return rows.getChildAt(i);
      }
    }
    return null;
  }

  private static String field(View row, int id) {
    TextView view = (TextView) row.findViewById(id);
    // A hidden TextView reads as "", so a hidden field and an empty one compare the same; a row
    // without that id throws instead.
    return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
  }

  /** The unread system messages count the home screen's badge reads. */
  private static int sysCount() {
    try {
      // If no "syslist" row exists, count is null and reading .count throws; the catch then turns
      // that into an AssertionError.
      MessageCount count = glApplication.getDbUtils().findFirst(Selector.from(MessageCount.class).where("name", "=", "syslist"));
      return count.count;
    } catch (Exception e) {
      // Every failure surfaces as an unchecked AssertionError, so sysCount can be called inside
      // waitFor lambdas.
      throw new AssertionError(e);
    }
  }
}
