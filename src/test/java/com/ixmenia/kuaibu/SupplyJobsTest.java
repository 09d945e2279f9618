/*
 * Robolectric tests drive the supply and seller screens end to end. Each test logs in, seeds posts
 * through the same request classes the app sends, taps through the real activities, and checks
 * both the shown text and the records read from StubServer.state(). Screens are chained by taking
 * the next started Intent and launching it. Pickers hand their result back to the caller with
 * returnResult, which must run only after the callee has finished itself. Asynchronous loads are
 * awaited with waitFor conditions, and the text and list lookups idle the main looper first.
 * Titles carry System.nanoTime(), so the checks find this run's posts among any others the server
 * holds.
 */
package com.ixmenia.kuaibu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.activities.AddPicture;
import com.ixmenia.kuaibu.activities.BuyerWaitActivity;
import com.ixmenia.kuaibu.activities.InputTitleName;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.MyGongYingActivity;
import com.ixmenia.kuaibu.activities.MyRenZhengActivity;
import com.ixmenia.kuaibu.activities.ProductManagerActivity;
import com.ixmenia.kuaibu.activities.ProductSellerManagerActivity;
import com.ixmenia.kuaibu.activities.SelectPublishCycle;
import com.ixmenia.kuaibu.activities.SellerShopInfoActivity;
import com.ixmenia.kuaibu.activities.SellerWaitActivity;
import com.ixmenia.kuaibu.activities.ShopAuthActivity;
import com.ixmenia.kuaibu.activities.ShopManagerActivity;
import com.ixmenia.kuaibu.activities.ShowBaojiaActivity;
import com.ixmenia.kuaibu.activities.TuanGouActivity;
import com.ixmenia.kuaibu.activities.YhRenzheng;
import com.ixmenia.kuaibu.activities.YhShangChengOne;
import com.ixmenia.kuaibu.activities.supply.GongYingActivity;
import com.ixmenia.kuaibu.activities.supply.GongYingXiangQingActivity;
import com.ixmenia.kuaibu.activities.supply.SupplyEdit;
import com.ixmenia.kuaibu.activities.supply.SupplyManagerActivity;
import com.ixmenia.kuaibu.activities.supply.SupplyPublish;
import com.ixmenia.kuaibu.hx.chatui.activity.ChatActivity;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.network.model.chanping.ChanPingItemDo;
import com.ixmenia.kuaibu.network.model.gongying.RsDo;
import com.ixmenia.kuaibu.network.model.publish.GongYingPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.PublishDo;
import com.ixmenia.kuaibu.network.model.tupian.ImageUrlDo;
import com.ixmenia.kuaibu.network.model.tupian.UploadPhotoRequest;
import com.ixmenia.kuaibu.network.model.user.SendSMSRequest;
import com.ixmenia.kuaibu.network.model.user.UserLoginResponed;
import com.ixmenia.kuaibu.network.model.user.UserRegisterRequest;
import com.ixmenia.kuaibu.views.wheelView2.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** Supply and seller jobs J23, J26, J67-J70, J72-J76. */
public class SupplyJobsTest extends AppTestBase {

  /** J23: promotions list from the home menu, narrowed by a category picked in LeiMuActivity, opens the supply's detail. */
  @Test
  public void promotionsWithCategoryFilter() {
    login("13800000005", "123456");
    String title = "促销测试" + System.nanoTime();
    // The nanoTime suffix makes the title unique, so the later findText checks cannot match a post
    // left by another test.
    publishSupply(title, "22", 2, "");
    publishSupply(title + "其他类目", "31", 2, "");

    TuanGouActivity promotions = follow(homeMenu(1));
    waitFor(() -> findText(promotions, title) != null);
    // The header's right button opens the category picker; its Intent is captured next so the
    // picker's result can be returned to this activity.
    promotions.findViewById(R.id.head_title_right).performClick();
    Intent pick = nextStarted();
    LeiMuActivity leimu = launch(pick);
    ListView categories = (ListView) leimu.findViewById(R.id.search_lv_category);
    waitFor(() -> categories.getCount() > 1);
    click(categories, "沙发布");
    click((ListView) leimu.findViewById(R.id.search_lv_subcategory), "麻布");
    returnResult(promotions, pick, leimu);
    // The filtered list lives in the fragment placed in R.id.container, so the search is scoped to
    // that fragment's view rather than the whole window.
    View filtered = promotions.getFragmentManager().findFragmentById(R.id.container).getView();
    // Both halves must hold at once: the matching post is shown and the post from the other
    // category is gone, which proves the pick narrowed the list.
    waitFor(() -> findText(filtered, title) != null && findText(filtered, title + "其他类目") == null);

    row(findText(filtered, title)).performClick();
    GongYingXiangQingActivity detail = follow(nextStarted());
    waitFor(() -> title.equals(text(detail, R.id.trade_supply_title)));
    // The seeded typeid 2 is expected to show as this state label on the detail screen.
    assertEquals("状态：促销", text(detail, R.id.trade_supply_state));
  }

  /** J26: latest supplies from the home menu list the newest post of any type first; its row opens the detail. */
  @Test
  public void latestSupplies() {
    login("13800000005", "123456");
    String title = "最新供应" + System.nanoTime();
    publishSupply(title, "41", 1, "");

    // The latest-supplies entry sits at a different menu position from the promotions entry used
    // above.
    GongYingActivity latest = follow(homeMenu(7));
    waitFor(() -> findText(latest, title) != null);
    row(findText(latest, title)).performClick();
    GongYingXiangQingActivity detail = follow(nextStarted());
    waitFor(() -> title.equals(text(detail, R.id.trade_supply_title)));
    // A typeid of 1 is expected to read as this state, and catid "41" as this category label.
    assertEquals("状态：预定", text(detail, R.id.trade_supply_state));
    assertEquals("分类：四件套面料", text(detail, R.id.trade_supply_cat));
  }

  /** J67: a seller publishes from the home menu with a picture and a cropped camera photo, title, category, type, cycle and 显示联系方式 ticked, then sees it in my supplies. */
  @Test
  public void publishSupplyToMySupplies() throws IOException {
    login("13800000002", "123456");
    int posts = sells();
    String title = "发布供应" + System.nanoTime();
    String photo = picture("publish", Color.RED);

    // External storage is marked mounted before the form opens, since the camera path in takePhoto
    // needs it.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    SupplyPublish form = follow(homeMenu(5));
    form.findViewById(R.id.add_pic).performClick();
    pickPicture(form, photo);
    // Tapping add_pic again brings up the picture source a second time, now for the camera instead
    // of the gallery.
    form.findViewById(R.id.add_pic).performClick();
    takePhoto(form, Color.BLUE, Color.GREEN);
    enterTitle(form, title);
    form.findViewById(R.id.sort_rl).performClick();
    pickCategory(form, "床品面料", "磨毛布");
    form.findViewById(R.id.state3).performClick();
    form.findViewById(R.id.timeet).performClick();
    Intent request = nextStarted();
    SelectPublishCycle cycle = launch(request);
    click((ListView) cycle.findViewById(R.id.trade_cycle_list), "15天");
    returnResult(form, request, cycle);
    // The checkbox's label is read from the next sibling in its parent row, which proves this box
    // is the 显示联系方式 one before it is ticked.
    View box = form.findViewById(R.id.is_hide_info);
    ViewGroup boxRow = (ViewGroup) box.getParent();
    assertEquals("显示联系方式", ((TextView) boxRow.getChildAt(boxRow.indexOfChild(box) + 1)).getText().toString());
    box.performClick();
    form.findViewById(R.id.publish).performClick();

    waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
    // A successful publish starts the user's own supply list, which must then show the new title.
    MyGongYingActivity mine = follow(nextStarted());
    waitFor(() -> findText(mine, title) != null);
    JsonObject post = sell(title);
    assertEquals(posts + 1, sells());
    assertEquals(2, post.get("userid").getAsInt());
    // The category pair 床品面料 / 磨毛布 picked above is expected to be stored as catid "42".
    assertEquals("42", post.get("catid").getAsString());
    assertEquals(2, post.get("typeid").getAsInt());
    assertEquals(15, post.get("today").getAsInt());
    assertEquals(0, post.get("is_hide_info").getAsInt());
    assertEquals(2, post.getAsJsonArray("album").size());
    // Album order follows the order of adding: the gallery picture (red) comes first.
    assertEquals(Color.RED, colour(image(post.getAsJsonArray("album").get(0).getAsInt())));
    // The second picture is expected to carry the second colour passed to takePhoto, so it is the
    // cropped result that gets uploaded, not the raw shot.
    assertEquals(Color.GREEN, colour(image(post.getAsJsonArray("album").get(1).getAsInt())));
  }

  /** J67: publishing refuses each missing field with the form's own message, in the form's order, and sends nothing. */
  @Test
  public void publishRefusesMissingFields() {
    login("13800000005", "123456");
    int posts = sells();
    SupplyPublish form = launch(new Intent(RuntimeEnvironment.getApplication(), SupplyPublish.class));
    View publish = form.findViewById(R.id.publish);

    // With nothing filled in, the first check to fail is the title; each later step fills one more
    // field so the next message in the form's order appears.
    publish.performClick();
    assertEquals("请填写名称", ShadowToast.getTextOfLatestToast());
    enterTitle(form, "缺项" + System.nanoTime());
    publish.performClick();
    assertEquals("请填写分类", ShadowToast.getTextOfLatestToast());
    form.findViewById(R.id.sort_rl).performClick();
    pickCategory(form, "窗帘布", "遮光布");
    ((EditText) form.findViewById(R.id.linkman)).setText("");
    publish.performClick();
    assertEquals("请填写联系人", ShadowToast.getTextOfLatestToast());
    ((EditText) form.findViewById(R.id.linkman)).setText("孙经理");
    publish.performClick();
    // The last missing item is a picture, and the form still sends nothing.
    assertEquals("图片不允许为空", ShadowToast.getTextOfLatestToast());
    // No screen was started and the server count is unchanged, so no rejected attempt reached the
    // server.
    assertNull(nextStarted());
    assertEquals(posts, sells());
  }

  /** J68: one's own supply, opened from my supplies, offers editing; another user sees the contact and reaches the seller. */
  @Test
  public void supplyDetailEditAndContact() {
    login("13800000005", "123456");
    String title = "详情" + System.nanoTime();
    // typeid 0 and catid "33" are arbitrary here; only the itemid returned by the publish call is
    // used to check the edit Intent.
    int itemid = publishSupply(title, "33", 0, "");

    MyGongYingActivity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyGongYingActivity.class));
    waitFor(() -> findText(mine, title) != null);
    ((View) findText(mine, title).getParent()).performClick();
    GongYingXiangQingActivity own = follow(nextStarted());
    waitFor(() -> title.equals(text(own, R.id.trade_supply_title)));
    // For the owner, the header's right button leads to SupplyEdit with the same itemid.
    own.findViewById(R.id.head_title_right).performClick();
    Intent edit = nextStarted();
    assertEquals(SupplyEdit.class.getName(), edit.getComponent().getClassName());
    assertEquals(itemid, edit.getIntExtra("itemid", 0));

    // Switching to another account makes the same post appear as someone else's, so the edit
    // button must be hidden.
    login("13800000003", "123456");
    GongYingXiangQingActivity other = launch(new Intent(RuntimeEnvironment.getApplication(), GongYingXiangQingActivity.class)
        .putExtra("itemid", itemid));
    waitFor(() -> title.equals(text(other, R.id.trade_supply_title)));
    assertFalse(other.findViewById(R.id.head_title_right).isShown());
    assertEquals("联系电话：13800000005", text(other, R.id.trade_supply_mobile));
    other.findViewById(R.id.trade_supply_contact).performClick();
    ShowBaojiaActivity contact = follow(nextStarted());
    // The contact screen fills phonetv asynchronously, so the wait checks that the view exists
    // before reading it.
    waitFor(() -> contact.findViewById(R.id.phonetv) != null && "13800000005".equals(text(contact, R.id.phonetv)));
    other.findViewById(R.id.trade_supply_chat).performClick();
    Intent chat = nextStarted();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    // The chat is opened with the poster's user id as a string, "5" for account 13800000005.
    assertEquals("5", chat.getStringExtra("userId"));
  }

  /** J68: a supply published with hidden contact shows its phone to the owner only; others get no contact card (and, no price given, "面议"). */
  @Test
  public void supplyDetailHidesContact() {
    login("13800000005", "123456");
    String title = "隐藏联系" + System.nanoTime();
    // This publish differs from publishSupply in an empty third argument and "1" where
    // publishSupply passes "0"; the test expects a hidden contact and the price shown as 面议.
    int itemid = call(new GongYingPublishRequest(1, title, "", "33", 0, "7", "", "", "", "", "米", "refresh", 0, 0, "1", "", ""),
        PublishDo.class).itemid;
    // The base Intent is kept unchanged: the owner opens a copy with canEdit set, and the other
    // user opens the plain one.
    Intent own = new Intent(RuntimeEnvironment.getApplication(), GongYingXiangQingActivity.class).putExtra("itemid", itemid);
    GongYingXiangQingActivity owner = launch(new Intent(own).putExtra("canEdit", true));
    waitFor(() -> "联系电话：13800000005".equals(text(owner, R.id.trade_supply_mobile)));

    login("13800000003", "123456");
    GongYingXiangQingActivity other = launch(own);
    waitFor(() -> title.equals(text(other, R.id.trade_supply_title)));
    assertEquals("联系电话：已隐藏", text(other, R.id.trade_supply_mobile));
    // For another user the contact card is not shown at all, not merely blanked.
    assertFalse(other.findViewById(R.id.trade_supply_contact).isShown());
    assertEquals("价格：面议", text(other, R.id.trade_supply_price));
  }

  /** J69: SupplyEdit loads the post, keeps its picture, adds a new one and a cropped camera photo, and saves a new title. */
  @Test
  public void editSupply() throws IOException {
    login("13800000005", "123456");
    String title = "编辑前" + System.nanoTime();
    String first = picture("before", Color.BLUE);
    // The picture is uploaded first and its pid is passed as the post's picture list, so the edit
    // form starts with one existing picture.
    int itemid = publishSupply(title, "12", 1, String.valueOf(upload(first)));
    String added = picture("added", Color.GREEN);

    // Storage is mounted before the edit form opens, as the camera step needs it.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    SupplyEdit form = launch(new Intent(RuntimeEnvironment.getApplication(), SupplyEdit.class).putExtra("itemid", itemid));
    waitFor(() -> title.equals(text(form, R.id.nameet)));
    // typeid 1 is expected to show as 窗纱 and the cycle value "7" from publishSupply to load
    // unchanged.
    assertEquals("窗纱", text(form, R.id.typeet));
    assertEquals("7", text(form, R.id.timeet));
    form.findViewById(R.id.add_pic).performClick();
    pickPicture(form, added);
    form.findViewById(R.id.add_pic).performClick();
    takePhoto(form, Color.RED, Color.MAGENTA);
    enterTitle(form, title + "已改");
    form.findViewById(R.id.publish).performClick();

    // A successful save finishes the form; the toast is read only after that.
    waitFor(form::isFinishing);
    assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    JsonObject post = sell(title + "已改");
    // The same itemid proves the edit updated the post in place rather than creating a new one.
    assertEquals(itemid, post.get("itemid").getAsInt());
    assertEquals(1, post.get("typeid").getAsInt());
    assertEquals("12", post.get("catid").getAsString());
    // The kept picture plus two new ones give three album entries.
    assertEquals(3, post.getAsJsonArray("album").size());
    // The original picture is compared byte for byte, so it must be kept as it was, not re-encoded
    // or re-uploaded.
    assertArrayEquals(Files.readAllBytes(new File(first).toPath()), image(post.getAsJsonArray("album").get(0).getAsInt()));
    assertEquals(Color.MAGENTA, colour(image(post.getAsJsonArray("album").get(2).getAsInt())));
  }

  /** J70: in my supplies the older post's refresh puts it on top, and delete removes the other from the list and the server. */
  @Test
  public void mySuppliesRefreshAndDelete() {
    login("13800000005", "123456");
    String older = "较早" + System.nanoTime();
    String newer = "较新" + System.nanoTime();
    // The two posts are published in order, so the list is expected to show the newer one first
    // until the refresh.
    publishSupply(older, "21", 0, "");
    publishSupply(newer, "21", 0, "");

    MyGongYingActivity mine = launch(new Intent(RuntimeEnvironment.getApplication(), MyGongYingActivity.class));
    AbsListView list = (AbsListView) mine.findViewById(R.id.listView);
    waitFor(() -> position(list, newer) >= 0 && position(list, newer) < position(list, older));
    // The second action button on the older post's row refreshes it.
    row(findText(mine, older)).findViewById(R.id.example_row_b_action_2).performClick();
    waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));

    // A fresh activity is launched so the order comes from a new load rather than the list already
    // on screen.
    MyGongYingActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), MyGongYingActivity.class));
    AbsListView list2 = (AbsListView) again.findViewById(R.id.listView);
    waitFor(() -> position(list2, older) >= 0 && position(list2, older) < position(list2, newer));
    // The third action button on the newer post's row deletes it.
    row(findText(again, newer)).findViewById(R.id.example_row_b_action_3).performClick();
    waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
    // The row must be gone from the same list without reopening the screen.
    assertEquals(-1, position(list2, newer));
    // The server keeps the deleted post with a "deleted" mark, which is why sell() can still find
    // it.
    assertTrue(sell(newer).has("deleted"));
    assertFalse(sell(older).has("deleted"));
  }

  /** J72: the goods hub refuses a supplier below the VIP group; a VIP shop opens its goods and its samples. */
  @Test
  public void goodsHubNeedsVip() {
    login("13800000005", "123456");
    ProductManagerActivity hub = follow(sellerPageEntry(R.id.ll_buy_manger));
    hub.findViewById(R.id.ll_product_manger).performClick();
    // Both entries refuse the same way for this account, and neither starts a screen.
    assertEquals("请加入VIP开通商城", ShadowToast.getTextOfLatestToast());
    // Resetting the toast record makes the second assertion prove a new toast was shown, not the
    // first one read again.
    ShadowToast.reset();
    hub.findViewById(R.id.ll_sample_manger).performClick();
    assertEquals("请加入VIP开通商城", ShadowToast.getTextOfLatestToast());
    assertNull(nextStarted());

    login("13800000003", "123456");
    ProductManagerActivity vip = launch(new Intent(RuntimeEnvironment.getApplication(), ProductManagerActivity.class)
        .putExtra("userinfo", GlobleCache.getInst().getUser()));
    vip.findViewById(R.id.ll_product_manger).performClick();
    ProductSellerManagerActivity goods = follow(nextStarted());
    AbsListView goodsList = (AbsListView) goods.findViewById(R.id.listView);
    // The goods screen must list every item of user 3 on the server; typeid -1 means no type
    // filter.
    waitFor(() -> productTitles(goodsList).equals(products(3, -1)));
    vip.findViewById(R.id.ll_sample_manger).performClick();
    SupplyManagerActivity samples = follow(nextStarted());
    AbsListView sampleList = (AbsListView) samples.findViewById(R.id.listView);
    // The samples screen must list only the items of type 1.
    waitFor(() -> productTitles(sampleList).equals(products(3, 1)));
    // The type-1 set must be smaller than the full set, otherwise the two list checks above could
    // not tell filtered from unfiltered.
    assertTrue(products(3, 1).size() < products(3, -1).size());
  }

  /** J73: shop management opens the shop profile, and the own storefront for a VIP shop only. */
  @Test
  public void shopManagement() {
    login("13800000003", "123456");
    ShopManagerActivity shop = follow(sellerPageEntry(R.id.ll_shop_manger));
    shop.findViewById(R.id.shopview_layout).performClick();
    Intent storefront = nextStarted();
    assertEquals(YhShangChengOne.class.getName(), storefront.getComponent().getClassName());
    // The storefront is opened for the logged-in user's own id, 3 for account 13800000003.
    assertEquals(3, storefront.getIntExtra("userid", 0));
    shop.findViewById(R.id.shopinfo_layout).performClick();
    assertEquals(SellerShopInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

    login("13800000005", "123456");
    ShopManagerActivity supplier = launch(new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class)
        .putExtra("userinfo", GlobleCache.getInst().getUser()));
    supplier.findViewById(R.id.shopview_layout).performClick();
    // For a shop that is not VIP, the storefront entry shows this string resource instead of
    // opening a screen.
    assertEquals(supplier.getString(R.string.mine_no_promise_product), ShadowToast.getTextOfLatestToast());
    assertNull(nextStarted());
  }

  /** J74: every field of the shop profile is changed (texts, category, area wheels, banner) and read back after a new start. */
  @Test
  public void editShopProfile() throws IOException {
    // A fresh account is used so every field starts empty and each edit can be checked against
    // this one user record.
    String mobile = register();
    ShopManagerActivity shop = launch(new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class)
        .putExtra("userinfo", GlobleCache.getInst().getUser()));
    shop.findViewById(R.id.shopinfo_layout).performClick();
    SellerShopInfoActivity info = follow(nextStarted());
    editField(info, mobile, R.id.username, "truename", "测试店主");
    editField(info, mobile, R.id.company, "company", "测试布业" + mobile);
    editField(info, mobile, R.id.phone, "telephone", "057188886666");
    editField(info, mobile, R.id.address, "address", "柯桥区中国轻纺城" + mobile);
    editField(info, mobile, R.id.tv_introduce, "introduce", "专营沙发布");
    editField(info, mobile, R.id.chanpin, "business", "荷兰绒");
    info.findViewById(R.id.sort_rl).performClick();
    pickCategory(info, "沙发布", "绒布");
    // The category pair 沙发布 / 绒布 is expected to be stored as catid "21"; the save is asynchronous,
    // so the server is polled.
    waitFor(() -> "21".equals(user(mobile).get("catid").getAsString()));
    info.findViewById(R.id.region).performClick();
    WheelView province = (WheelView) info.findViewById(R.id.id_province);
    // The province wheel is set inside the wait and retried until the position sticks, since the
    // wheel's data may not be loaded on the first try.
    waitFor(() -> {
      province.setCurrentItem(1);
      return province.getCurrentItem() == 1;
    });
    ((WheelView) info.findViewById(R.id.id_city)).setCurrentItem(1);
    info.findViewById(R.id.text_select_region_complete).performClick();
    // The test expects this areaid for the province and city positions picked above.
    waitFor(() -> user(mobile).get("areaid").getAsInt() == 320200);
    String banner = picture("banner", Color.MAGENTA);
    info.findViewById(R.id.iv_banner).performClick();
    pickPicture(info, banner);
    Intent crop = nextStarted();
    // After a banner is picked the form asks for a crop, and the test answers in place of the crop
    // screen.
    assertEquals("com.android.camera.action.CROP", crop.getAction());
    // The crop result carries a 320×320 bitmap in the "data" extra, scaled from the picked file so
    // its colour survives.
    Intent cropped = new Intent().putExtra("data", Bitmap.createScaledBitmap(BitmapFactory.decodeFile(banner), 320, 320, true));
    shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped);
    // The banner counts as saved once the user's thumb points to an uploaded file.
    waitFor(() -> user(mobile).get("thumb").getAsString().contains("/uploads/"));

    // Logging in again refreshes the cached user, so the second screen loads the profile as saved
    // rather than as edited in memory.
    login(mobile, "123456");
    SellerShopInfoActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), SellerShopInfoActivity.class));
    editField(again, mobile, R.id.address, "address", "柯桥区新地址" + mobile);
    // A third login and a new screen make the checks below read values that have come back from
    // the server.
    login(mobile, "123456");
    SellerShopInfoActivity read = launch(new Intent(RuntimeEnvironment.getApplication(), SellerShopInfoActivity.class));
    assertEquals("测试店主", text(read, R.id.username));
    assertEquals("测试布业" + mobile, text(read, R.id.company));
    assertEquals("057188886666", text(read, R.id.phone));
    assertEquals("柯桥区新地址" + mobile, text(read, R.id.address));
    assertEquals("专营沙发布", text(read, R.id.tv_introduce));
    assertEquals("荷兰绒", text(read, R.id.chanpin));
    // The chosen subcategory name is expected in tv_attention, and the region in the form
    // "province city".
    assertEquals("绒布", text(read, R.id.tv_attention));
    assertEquals("江苏 无锡", text(read, R.id.region));
    String thumb = user(mobile).get("thumb").getAsString();
    assertEquals(thumb, GlobleCache.getInst().getUser().getThumb());
    // The pid is taken from the thumb path as the digits before the extension; for example
    // "/uploads/a/57.jpg" gives 57, and that image must be the magenta banner.
    assertEquals(Color.MAGENTA, colour(image(Integer.parseInt(thumb.replaceAll(".*/(\\d+)\\.\\w+$", "$1")))));
  }

  /**
   * J75: authentication and verification show the user's state: a supplier (group 6) is told he is authenticated but is
   * not verified and may apply; a VIP shop (group 7) is verified.
   */
  @Test
  public void authenticationAndVerificationState() {
    login("13800000005", "123456");
    ShopAuthActivity auth = follow(sellerPageEntry(R.id.ll_shop_auth));
    auth.findViewById(R.id.supplier_auth).performClick();
    // The dialog's whole decor view is searched, since the message is not known by id.
    Dialog told = ShadowDialog.getLatestDialog();
    assertNotNull(findText(told.getWindow().getDecorView(), "您已通过认证"));
    assertNull(nextStarted());
    // The verification screen is started through its static helper from the auth screen, and its
    // Intent is captured like any other.
    MyRenZhengActivity.startActivity(auth);
    MyRenZhengActivity state = follow(nextStarted());
    assertEquals("未认证", text(state, R.id.qiye));
    state.findViewById(R.id.company_auth).performClick();
    assertEquals(YhRenzheng.class.getName(), nextStarted().getComponent().getClassName());

    login("13800000003", "123456");
    MyRenZhengActivity vip = launch(new Intent(RuntimeEnvironment.getApplication(), MyRenZhengActivity.class));
    assertEquals("已认证", text(vip, R.id.qiye));
    // For a verified shop the apply entry is not clickable.
    assertFalse(vip.findViewById(R.id.company_auth).isClickable());
  }

  /** J75: a user not yet a supplier is sent to the shop profile form, and applies for company verification with a licence. */
  @Test
  public void newUserAppliesForVerification() throws IOException {
    String mobile = register();
    ShopAuthActivity auth = launch(new Intent(RuntimeEnvironment.getApplication(), ShopAuthActivity.class));
    auth.findViewById(R.id.supplier_auth).performClick();
    // A user who is not yet a supplier is sent to the shop profile form instead of getting the
    // dialog.
    assertEquals(SellerShopInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

    MyRenZhengActivity.startActivity(auth);
    MyRenZhengActivity state = follow(nextStarted());
    state.findViewById(R.id.company_auth).performClick();
    YhRenzheng form = follow(nextStarted());
    form.findViewById(R.id.trade_renzheng_submit).performClick();
    // Submitting an empty form fails first on the company name.
    assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
    ((EditText) form.findViewById(R.id.trade_renzheng_company)).setText("认证公司" + mobile);
    ((EditText) form.findViewById(R.id.trade_renzheng_linkman)).setText("认证人");
    ((EditText) form.findViewById(R.id.trade_renzheng_phone)).setText("057100001111");
    form.findViewById(R.id.trade_renzheng_submit).performClick();
    // With the text fields filled, the licence picture is the remaining check.
    assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
    String licence = picture("licence", Color.YELLOW);
    form.findViewById(R.id.trade_renzheng_license).performClick();
    pickPicture(form, licence);
    form.findViewById(R.id.trade_renzheng_submit).performClick();

    // A successful submit finishes the form; the server record must then hold the entered company,
    // contact name and telephone.
    waitFor(form::isFinishing);
    assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
    JsonObject user = user(mobile);
    assertEquals("认证公司" + mobile, user.get("company").getAsString());
    assertEquals("认证人", user.get("truename").getAsString());
    assertEquals("057100001111", user.get("telephone").getAsString());
  }

  /** J76: the buyer's and the seller's "coming soon" pages open from Mine, take the user's banner as header, and close. */
  @Test
  public void comingSoonPages() {
    login("13800000003", "123456");
    MainActivity main = mine();
    main.findViewById(R.id.ll_coming).performClick();
    BuyerWaitActivity buyer = follow(nextStarted());
    // The header background becomes a BitmapDrawable only once the user's banner has loaded, so
    // the test waits for that.
    waitFor(() -> buyer.findViewById(R.id.trade_buyer_wait_top).getBackground() instanceof BitmapDrawable);
    buyer.findViewById(R.id.trade_buyer_wait_back).performClick();
    assertTrue(buyer.isFinishing());

    // The seller page is looked up on its own, because main.findViewById would find the buyer
    // page's ll_coming first.
    sellerPage(main).findViewById(R.id.ll_coming).performClick();
    SellerWaitActivity seller = follow(nextStarted());
    waitFor(() -> seller.findViewById(R.id.rl_seller_wait_top).getBackground() instanceof BitmapDrawable);
    assertNotNull(findText(seller, "正在审核中，请耐心等待"));
    seller.findViewById(R.id.ll_back).performClick();
    assertTrue(seller.isFinishing());
  }

  // ---- helpers -------------------------------------------------------------------------------

  /** A supply post of the logged-in user, published as SupplyPublish sends it (pids: its pictures); returns its itemid. */
  private static int publishSupply(String title, String catid, int typeid, String pids) {
    // The sixth argument "7" is the cycle that editSupply later reads back, and the third argument
    // "12" is what supplyDetailHidesContact empties to get 面议.
    return call(new GongYingPublishRequest(1, title, "12", catid, typeid, "7", "", "", "", "", "米", "refresh", 0, 0, "0", "",
        pids), PublishDo.class).itemid;
  }

  /** Uploads a picture file as the publish forms do; returns its pid. */
  private static int upload(String path) throws IOException {
    // The whole file is read into memory so the request gets both a stream and its exact length.
    byte[] data = Files.readAllBytes(new File(path).toPath());
    return call(new UploadPhotoRequest("album", 0, 5, 0, new ByteArrayInputStream(data), data.length, path), ImageUrlDo.class).pid;
  }

  /** A new account, registered with its SMS code as RegisterFragment does, and logged in; returns its phone number. */
  private static String register() {
    // The number is "139" plus the last eight digits of nanoTime, zero-padded; for example
    // 1234567890123 % 100000000 = 67890123 gives 13967890123.
    String mobile = "139" + String.format("%08d", System.nanoTime() % 100000000L);
    Map<String, String> sms = new HashMap<>();
    sms.put("mobile", mobile);
    sms.put("smstpl", "register");
    SendSMSRequest smsRequest = new SendSMSRequest();
    smsRequest.setParams(sms);
    // The SMS must be requested first, because the code passed at registration is read back from
    // the server state for this number.
    call(smsRequest, BaseDo.class);
    Map<String, String> data = new HashMap<>();
    data.put("mobile", mobile);
    data.put("password", "123456");
    data.put("verifycode", StubServer.state().smsCode(mobile));
    UserRegisterRequest request = new UserRegisterRequest();
    request.setParams(data);
    // Registration runs through the request classes directly, and the login afterwards puts the
    // new user in the cache that the screens read.
    call(request, UserLoginResponed.class);
    login(mobile, "123456");
    return mobile;
  }

  /** The app from its main screen: taps the home menu's entry once the menu has come from the server. */
  private static Intent homeMenu(int position) {
    MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    GridView menu = (GridView) main.findViewById(R.id.menu_grid);
    // The menu arrives from the server, so the wait ends only once the adapter holds an entry at
    // this position.
    waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > position);
    // The click passes the position as both position and id and uses the child view at that index,
    // so the entry must already be laid out.
    menu.performItemClick(menu.getChildAt(position), position, position);
    return nextStarted();
  }

  /** The main screen on its Mine tab (the buyer's page). */
  private static MainActivity mine() {
    MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .putExtra(MainActivity.TAB, R.id.tab5));
    // Idling the looper lets the tab switch run before callers look up views on the Mine page.
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  /** Mine's seller page (switched to from the buyer's page), tapping one of its entries. */
  private static Intent sellerPageEntry(int entry) {
    sellerPage(mine()).findViewById(entry).performClick();
    return nextStarted();
  }

  /** Switches Mine from the buyer's to the seller's page; returns the seller's page. */
  private static View sellerPage(MainActivity main) {
    main.findViewById(R.id.rl_my_buyer).performClick();
    // Two seconds of looper time are run, so any delayed or animated switch to the seller page
    // completes before lookups.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    View page = main.findViewById(R.id.rl_my_seller);
    // The walk climbs from the seller page's marker view up to the direct child of
    // fl_mine_container, so the result holds the whole seller page and lookups stay inside it.
    while (((View) page.getParent()).getId() != R.id.fl_mine_container) {
      page = (View) page.getParent();
    }
    return page;
  }

  /**
   * Fails with a clear message when no screen was started, rather than launching a null Intent;
   * the activity type is taken from the assignment target.
   */
  private static <T extends Activity> T follow(Intent intent) {
    assertNotNull("no screen started", intent);
    return launch(intent);
  }

  /** Hands the finished callee's result to the caller's onActivityResult, as the system does. */
  private static void returnResult(Activity caller, Intent request, Activity callee) {
    // The callee must have finished itself; otherwise it never set the result that is passed on.
    assertTrue(callee.isFinishing());
    shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    // Idling the looper makes the caller's onActivityResult effects visible to the next step.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The form's picture entry asked for a source ("选取" or a picker started at once): picks the file in AddPicture. */
  private static void pickPicture(Activity form, String path) {
    Intent request = nextStarted();
    // A null request means the form showed a source dialog instead of starting the picker; its
    // first item then starts the picker.
    if (request == null) {
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
      request = nextStarted();
    }
    assertEquals(AddPicture.class.getName(), request.getComponent().getClassName());
    AddPicture picker = launch(request);
    // Grid items are matched by their string form, which must equal the file path.
    click((GridView) picker.findViewById(R.id.add_picture_grid), path);
    picker.findViewById(R.id.add_picture_confirm).performClick();
    returnResult(form, request, picker);
  }

  /** The form's title row was tapped: types the title in InputTitleName and confirms. */
  private static void enterTitle(Activity form, String title) {
    form.findViewById(R.id.namerl).performClick();
    Intent request = nextStarted();
    InputTitleName input = launch(request);
    ((EditText) input.findViewById(R.id.trade_input_title_edit)).setText(title);
    // The header's right button confirms the title and finishes the input screen, which
    // returnResult checks.
    input.findViewById(R.id.head_title_right).performClick();
    returnResult(form, request, input);
  }

  /** The form's category row was tapped: picks the category and subcategory in LeiMuActivity. */
  private static void pickCategory(Activity form, String category, String subcategory) {
    Intent request = nextStarted();
    LeiMuActivity leimu = launch(request);
    ListView categories = (ListView) leimu.findViewById(R.id.search_lv_category);
    // Categories load asynchronously, and more than one row means the list has arrived.
    waitFor(() -> categories.getCount() > 1);
    click(categories, category);
    // The subcategory list is filled by the category click, and choosing a subcategory finishes
    // the picker.
    click((ListView) leimu.findViewById(R.id.search_lv_subcategory), subcategory);
    returnResult(form, request, leimu);
  }

  /** Taps a profile field, enters the value in the edit dialog, submits, and waits for the server to hold it. */
  private static void editField(Activity info, String mobile, int field, String key, String value) {
    info.findViewById(field).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.getWindow().findViewById(R.id.info_edit)).setText(value);
    // The toast record is cleared before submit so the wait sees this field's success toast, not
    // the one from the previous edit.
    ShadowToast.reset();
    dialog.getWindow().findViewById(R.id.btn_submit).performClick();
    waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
    // The value must then be stored under the given key on this user's server record.
    assertEquals(value, user(mobile).get(key).getAsString());
  }

  /** Clicks the list row showing the text. */
  private static void click(AbsListView list, String text) {
    for (int i = 0; i < list.getCount(); i++) {
      // Items are compared by their string form, so the adapter's items must print as their shown
      // text.
      if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
        // The child index is shifted by the first visible position because the list holds only
        // views for visible rows.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        return;
      }
    }
    // No matching row fails the test at once rather than clicking nothing.
    throw new AssertionError("no row " + text);
  }

  /** Position of the supply titled so in the list, -1 when absent. */
  private static int position(AbsListView list, String title) {
    // Idling first lets pending adapter updates land before the items are read.
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < list.getCount(); i++) {
      Object item = list.getItemAtPosition(i);
      // Only RsDo items are matched, so any other rows are skipped; the first match wins.
      if (item instanceof RsDo && title.equals(((RsDo) item).title)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Collects the titles of the ChanPingItemDo rows, sorted, so comparison with products() ignores
   * the order shown.
   */
  private static List<String> productTitles(AbsListView list) {
    shadowOf(Looper.getMainLooper()).idle();
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      Object item = list.getItemAtPosition(i);
      if (item instanceof ChanPingItemDo) {
        titles.add(((ChanPingItemDo) item).title);
      }
    }
    // A null comparator sorts the strings in natural order.
    titles.sort(null);
    return titles;
  }

  /** Titles of the user's mall items on the server (typeid -1: all), sorted. */
  private static List<String> products(int userid, int typeid) {
    List<String> titles = new ArrayList<>();
    synchronized (StubServer.state()) {
      for (Object o : StubServer.state().products) {
        JsonObject p = json(o);
        // A negative typeid means any type; otherwise the item's typeid must match exactly.
        if (p.get("userid").getAsInt() == userid && (typeid < 0 || p.get("typeid").getAsInt() == typeid)) {
          titles.add(p.get("title").getAsString());
        }
      }
    }
    titles.sort(null);
    return titles;
  }

  /** The list row holding the view. */
  private static View row(View view) {
    // The view must sit inside an AbsListView; the walk stops at the ancestor whose parent is the
    // list.
    while (!(view.getParent() instanceof AbsListView)) {
      view = (View) view.getParent();
    }
    return view;
  }

  /**
   * Reads the text of a view that must exist and be a TextView.
   */
  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** The shown TextView with exactly this text under the activity's window, or null. */
  private static TextView findText(Activity activity, String text) {
    return findText(activity.getWindow().getDecorView(), text);
  }

  private static TextView findText(View view, String text) {
    // The looper is idled before the search so views added by pending work are included.
    shadowOf(Looper.getMainLooper()).idle();
    return find(view, text);
  }

  /**
   * Depth-first search in child order; returns the first match, and skips a hidden view along with
   * all its children.
   */
  private static TextView find(View view, String text) {
    if (!view.isShown()) {
      return null;
    }
    // contentEquals compares the characters of any CharSequence, so styled text still matches.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  // ---- the server stand-in's state (its JSON objects are read as copies) ------------------------

  private static JsonObject json(Object serverJson) {
    // Parsing the string form gives a separate JsonObject the test can read.
    return new JsonParser().parse(serverJson.toString()).getAsJsonObject();
  }

  /** The supply post with this title on the server, deleted ones too. */
  private static JsonObject sell(String title) {
    // The loop holds the state object's monitor, excluding any other code that synchronizes on the
    // same object while the list is read.
    synchronized (StubServer.state()) {
      for (Object o : StubServer.state().sells) {
        JsonObject p = json(o);
        if (title.equals(p.get("title").getAsString())) {
          return p;
        }
      }
    }
    // No matching post fails the test instead of returning null.
    throw new AssertionError("no supply post " + title);
  }

  /** How many supply posts the server holds. */
  private static int sells() {
    // Counts every held post, including ones marked deleted.
    synchronized (StubServer.state()) {
      return StubServer.state().sells.size();
    }
  }

  /**
   * Finds the server's user record by phone number; fails the test when no user has it.
   */
  private static JsonObject user(String mobile) {
    synchronized (StubServer.state()) {
      for (Object o : StubServer.state().users) {
        JsonObject u = json(o);
        if (mobile.equals(u.get("mobile").getAsString())) {
          return u;
        }
      }
    }
    throw new AssertionError("no user " + mobile);
  }

}
