package com.ixmenia.kuaibu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.activities.AddPicture;
import com.ixmenia.kuaibu.activities.BoutiqueActivity;
import com.ixmenia.kuaibu.activities.GuidePageActivity;
import com.ixmenia.kuaibu.activities.LeiMuActivity;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.ProductDetailActivity;
import com.ixmenia.kuaibu.activities.ProductsActivity;
import com.ixmenia.kuaibu.activities.SearchResultActivity;
import com.ixmenia.kuaibu.activities.SearchShopsActivity;
import com.ixmenia.kuaibu.activities.ShangChangSearchActivity;
import com.ixmenia.kuaibu.activities.ShopsActivity;
import com.ixmenia.kuaibu.activities.TopCategoryListActivity;
import com.ixmenia.kuaibu.activities.UploadImgActivity;
import com.ixmenia.kuaibu.activities.YhShangChengOne;
import com.ixmenia.kuaibu.activities.ZuiJinSearchActivity;
import com.ixmenia.kuaibu.activities.purchase.CaiGouXiangQingActivity;
import com.ixmenia.kuaibu.activities.purchase.CaigouPublish;
import com.ixmenia.kuaibu.activities.supply.GongYingXiangQingActivity;
import com.ixmenia.kuaibu.fragments.SearchMainFragment;
import com.ixmenia.kuaibu.network.model.chanping.ChanPingItemDo;
import com.ixmenia.kuaibu.network.model.publish.CaiGouPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.GongYingPublishRequest;
import com.ixmenia.kuaibu.network.model.publish.PublishDo;
import com.ixmenia.kuaibu.views.ZuiJinDataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.function.Predicate;

import stubs.server.State;
import stubs.server.StubServer;

/** Search jobs J21, J27-J34: from the app's start, on a keyword, a category and a picture the test makes. */
public class SearchJobsTest extends AppTestBase {

  /** J21: a hot category lists its products; the drop-down picks a subcategory; a row opens the product. */
  @Test
  public void j21HotCategoryToProduct() {
    MainActivity main = start();
    click(root(main), "沙发布");
    TopCategoryListActivity list = open(TopCategoryListActivity.class);
    waitFor(() -> titles(list, R.id.tv_category_name).equals(products(inCategory("沙发布"))));
    ViewGroup menu = list.findViewById(R.id.lv_menu);
    // the drop-down opens only once getCategory.php has given the menu its items
    waitFor(() -> {
      menu.getChildAt(0).performClick();
      return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
    });
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    choose((ListView) popup.getContentView(), "麻布");
    waitFor(() -> titles(list, R.id.tv_category_name).equals(products(inCategory("麻布"))));
    String title = products(inCategory("麻布")).first();
    click(root(list), title);
    ProductDetailActivity detail = open(ProductDetailActivity.class);
    shows(detail, title);
  }

  /** J27: the shop list searched by a shop's name shows that shop alone; it opens the shop. */
  @Test
  public void j27SearchShopsByName() {
    JsonObject shop = user("13800000005");
    ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class).setup().get();
    waitFor(() -> shownTexts(root(shops), R.id.title1, R.id.title2, R.id.title3).equals(shops(u -> true)));
    tap(shops, R.id.search_shops_layout);
    SearchShopsActivity search = open(SearchShopsActivity.class);
    String name = shop.get("company").getAsString();
    ((EditText) search.findViewById(R.id.search_edit_text)).setText(name);
    shadowOf(Looper.getMainLooper()).idle();
    View results = search.getFragmentManager().findFragmentById(R.id.shops_frame).getView();
    waitFor(() -> find(results, name) != null);
    assertEquals(shops(u -> describes(u, name)), shownTexts(results, R.id.title1, R.id.title2, R.id.title3));
    click(results, name);
    YhShangChengOne page = open(YhShangChengOne.class);
    waitFor(() -> text(page, R.id.mine_name).equals(name));
  }

  /** J27: the boutique search (from the home page's coliseum) with no matching shop shows its "few results" text. */
  @Test
  public void j27BoutiqueSearchWithoutMatch() {
    MainActivity main = start();
    main.findViewById(R.id.shop_viewpager).findViewById(R.id.iv_banner).performClick();
    BoutiqueActivity boutique = open(BoutiqueActivity.class);
    tap(boutique, R.id.search_shops_layout);
    SearchShopsActivity search = open(SearchShopsActivity.class);
    ((EditText) search.findViewById(R.id.search_edit_text)).setText("无此店铺" + System.nanoTime());
    waitFor(() -> search.findViewById(R.id.tv_result_less).isShown());
    assertTrue(!search.findViewById(R.id.listView).isShown());
  }

  /** J28: the hot keywords show; a typed keyword lists the matching products; the filter lists a subcategory's products. */
  @Test
  public void j28KeywordSearchToProducts() {
    MainActivity main = start();
    tap(main, R.id.index_search_text_view);
    ZuiJinSearchActivity search = open(ZuiJinSearchActivity.class);
    shows(search, hotKeyword());
    ((EditText) search.findViewById(R.id.search_keyword)).setText("沙发布");
    tap(search, R.id.btn_cancel);
    ProductsActivity products = open(ProductsActivity.class);
    waitFor(() -> titles(products, R.id.search_product_title).equals(products(p -> isProduct(p) && title(p).contains("沙发布"))));
    tap(products, R.id.head_title_right);
    LeiMuActivity leiMu = open(LeiMuActivity.class);
    pick(leiMu, "服装面料", "棉布");
    ProductsActivity filtered = open(ProductsActivity.class);
    waitFor(() -> titles(filtered, R.id.search_product_title).equals(products(p -> isProduct(p) && inCategory("棉布").test(p))));
  }

  /** J28: a keyword searched (by the keyboard's action) shows in the history next time; clearing it empties the SQLite table. */
  @Test
  public void j28ClearHistory() {
    MainActivity main = start();
    tap(main, R.id.index_search_text_view);
    ZuiJinSearchActivity search = open(ZuiJinSearchActivity.class);
    EditText field = search.findViewById(R.id.search_keyword);
    field.setText("窗纱");
    field.onEditorAction(0);
    next(ProductsActivity.class);
    tap(main, R.id.index_search_text_view);
    ZuiJinSearchActivity again = open(ZuiJinSearchActivity.class);
    assertNotNull(find(again.findViewById(R.id.linearlayout_zuijin_search), "窗纱"));
    tap(again, R.id.btn_qingkong);
    assertTrue(again.findViewById(R.id.txt_empty).isShown());
    assertNull(find(again.findViewById(R.id.linearlayout_zuijin_search), "窗纱"));
    ZuiJinDataHelper db = new ZuiJinDataHelper(again);
    assertEquals(0, db.get().size());
    db.close();
  }

  /** J29: a picture like a product's finds that product, which opens; a quite different one finds none and offers to publish a purchase. */
  @Test
  public void j29SearchByPicture() throws Exception {
    JsonObject product = state("products").get(0);
    File like = new File(Environment.getExternalStorageDirectory(), "like.png");
    Files.write(like.toPath(), StubServer.state().images.get(product.getAsJsonArray("album").get(0).getAsInt()).data);
    File unlike = new File(Environment.getExternalStorageDirectory(), "unlike.png");
    Bitmap black = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    black.eraseColor(Color.BLACK);
    try (OutputStream out = new FileOutputStream(unlike)) {
      black.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    byte[] likeBytes = Files.readAllBytes(like.toPath());
    byte[] unlikeBytes = Files.readAllBytes(unlike.toPath());
    MainActivity main = start();
    tap(main, R.id.tab3);
    tap(main, R.id.iv_search_by_pic);
    UploadImgActivity upload = open(UploadImgActivity.class);
    tap(upload, R.id.upload_pic_btn);
    pickPicture(upload, like);
    SearchResultActivity result = open(SearchResultActivity.class);
    waitFor(() -> result.findViewById(R.id.result_left_img) != null);
    tap(result, R.id.result_left_img);
    shows(open(ProductDetailActivity.class), title(product));
    tap(result, R.id.reupload_btn);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    pickPicture(result, unlike);
    waitFor(() -> result.findViewById(R.id.ll_result_error).isShown());
    tap(result, R.id.result_not_found);
    shows(open(CaigouPublish.class), "发布采购");
    // The searched pictures are shrunk as copies; the picked files stay as they were.
    assertArrayEquals(likeBytes, Files.readAllBytes(like.toPath()));
    assertArrayEquals(unlikeBytes, Files.readAllBytes(unlike.toPath()));
  }

  /** J30: the mall search finds shops by a keyword on the store tab, and products by the keyword and a category on the product tab. */
  @Test
  public void j30MallSearch() {
    ShangChangSearchActivity search = Robolectric.buildActivity(ShangChangSearchActivity.class).setup().get();
    waitFor(() -> !shownTexts(root(search), R.id.title1, R.id.title2, R.id.title3).isEmpty()); // its first page
    enterKeyword(search, "沙发布");
    tap(search, R.id.truetv);
    waitFor(() -> shownTexts(root(search), R.id.title1, R.id.title2, R.id.title3).equals(shops(u -> describes(u, "沙发布"))));
    tap(search, R.id.search_product);
    waitFor(() -> !titles(search, R.id.search_product_title).isEmpty());
    tap(search, R.id.search_sub_category);
    Intent category = next(LeiMuActivity.class);
    LeiMuActivity leiMu = launch(category);
    pick(leiMu, "沙发布", "绒布");
    shadowOf(search).receiveResult(category, shadowOf(leiMu).getResultCode(), shadowOf(leiMu).getResultIntent());
    waitFor(() -> titles(search, R.id.search_product_title)
        .equals(products(p -> isProduct(p) && title(p).contains("沙发布") && inCategory("绒布").test(p))));
  }

  /** J30: the mall search's product tab, searched by a keyword matching 21 products, loads its second page the same way. */
  @Test
  public void j30MallSearchSecondPage() {
    String word = "分页布" + System.nanoTime();
    List<String> titles = addProducts(word, 21);
    ShangChangSearchActivity search = Robolectric.buildActivity(ShangChangSearchActivity.class).setup().get();
    tap(search, R.id.search_product);
    waitFor(() -> !titles(search, R.id.search_product_title).isEmpty());
    enterKeyword(search, word);
    tap(search, R.id.truetv);
    assertEquals(titles, twoPages(search, word));
  }

  /** J31: the Search tab finds purchases by keyword, then by category too; a row opens the purchase. */
  @Test
  public void j31SearchPurchases() {
    login("13800000001", "123456");
    String word = "寻布" + System.nanoTime();
    call(new CaiGouPublishRequest(0, word + "棉", "100", catId("棉布"), 0, "7", "", "", "", "", "米", "", "0", "", ""), PublishDo.class);
    call(new CaiGouPublishRequest(0, word + "丝", "100", catId("丝绸"), 0, "7", "", "", "", "", "米", "", "0", "", ""), PublishDo.class);
    MainActivity main = start();
    tap(main, R.id.tab2);
    tap(main, R.id.search_caigou);
    waitFor(() -> !titles(main, R.id.title).isEmpty()); // the tab's first page, before the search replaces it
    enterKeyword(main, word);
    waitFor(() -> titles(main, R.id.title).equals(new TreeSet<>(List.of(word + "棉", word + "丝"))));
    tap(main, R.id.search_sub_category);
    Intent category = next(LeiMuActivity.class);
    LeiMuActivity leiMu = launch(category);
    pick(leiMu, "服装面料", "棉布");
    shadowOf(main).receiveResult(category, shadowOf(leiMu).getResultCode(), shadowOf(leiMu).getResultIntent());
    waitFor(() -> titles(main, R.id.title).equals(new TreeSet<>(List.of(word + "棉"))));
    click(root(main), word + "棉");
    CaiGouXiangQingActivity detail = open(CaiGouXiangQingActivity.class);
    shows(detail, word + "棉");
  }

  /** J32: the supplies tab finds supplies by keyword; a row opens the supply. */
  @Test
  public void j32SearchSupplies() {
    login("13800000002", "123456");
    String word = "现货布" + System.nanoTime();
    call(new GongYingPublishRequest(0, word, "20", catId("窗纱"), 0, "7", "", "", "", "", "米", "", 0, 0, "0", "", ""), PublishDo.class);
    MainActivity main = start();
    tap(main, R.id.tab2);
    tap(main, R.id.search_supply);
    waitFor(() -> !titles(main, R.id.title).isEmpty());
    ((EditText) main.findViewById(R.id.search_keyword)).setText(word);
    tap(main, R.id.search_button);
    waitFor(() -> titles(main, R.id.title).equals(new TreeSet<>(List.of(word))));
    click(root(main), word);
    GongYingXiangQingActivity detail = open(GongYingXiangQingActivity.class);
    shows(detail, word);
  }

  /** J33: the shops tab finds shops by keyword and category; a shop opens; a keyword with no match lists none. */
  @Test
  public void j33SearchShops() {
    MainActivity main = start();
    tap(main, R.id.tab2);
    tap(main, R.id.search_store);
    waitFor(() -> !shownTexts(root(main), R.id.title1, R.id.title2, R.id.title3).isEmpty());
    ((EditText) main.findViewById(R.id.search_keyword)).setText("有限公司");
    tap(main, R.id.search_button);
    waitFor(() -> shownTexts(root(main), R.id.title1, R.id.title2, R.id.title3).equals(shops(u -> describes(u, "有限公司"))));
    tap(main, R.id.search_sub_category);
    Intent category = next(LeiMuActivity.class);
    LeiMuActivity leiMu = launch(category);
    pick(leiMu, "床品面料", "磨毛布");
    shadowOf(main).receiveResult(category, shadowOf(leiMu).getResultCode(), shadowOf(leiMu).getResultIntent());
    TreeSet<String> expected = shops(u -> describes(u, "有限公司") && userInCategory(u, "磨毛布"));
    waitFor(() -> shownTexts(root(main), R.id.title1, R.id.title2, R.id.title3).equals(expected));
    click(root(main), expected.first());
    YhShangChengOne page = open(YhShangChengOne.class);
    waitFor(() -> text(page, R.id.mine_name).equals(expected.first()));
    ((EditText) main.findViewById(R.id.search_keyword)).setText("无此店铺" + System.nanoTime());
    tap(main, R.id.search_button);
    waitFor(() -> shownTexts(root(main), R.id.title1, R.id.title2, R.id.title3).isEmpty());
  }

  /** J34: the products tab finds products by keyword; a product opens; a keyword with no match lists nothing. */
  @Test
  public void j34SearchProducts() {
    MainActivity main = start();
    tap(main, R.id.tab2);
    tap(main, R.id.search_product);
    waitFor(() -> !titles(main, R.id.search_product_title).isEmpty());
    ((EditText) main.findViewById(R.id.search_keyword)).setText("四件套");
    tap(main, R.id.search_button);
    waitFor(() -> titles(main, R.id.search_product_title).equals(products(p -> isProduct(p) && title(p).contains("四件套"))));
    String title = products(p -> isProduct(p) && title(p).contains("四件套")).first();
    click(root(main), title);
    ProductDetailActivity detail = open(ProductDetailActivity.class);
    shows(detail, title);
    ((EditText) main.findViewById(R.id.search_keyword)).setText("无此产品" + System.nanoTime());
    tap(main, R.id.search_button);
    waitFor(() -> titles(main, R.id.search_product_title).isEmpty());
  }

  /** J34: a keyword matching 21 products lists 20; load more adds the 21st below them, each product once. */
  @Test
  public void j34SearchProductsSecondPage() {
    String word = "分页布" + System.nanoTime();
    List<String> titles = addProducts(word, 21);
    MainActivity main = start();
    tap(main, R.id.tab2);
    tap(main, R.id.search_product);
    waitFor(() -> !titles(main, R.id.search_product_title).isEmpty());
    ((EditText) main.findViewById(R.id.search_keyword)).setText(word);
    tap(main, R.id.search_button);
    assertEquals(titles, twoPages(main, word));
  }

  // ---- the app ----------------------------------------------------------------------------------

  /** The app from its start: the splash, the first-run guide to its last page, then the main screen's home tab. */
  static MainActivity start() {
    // a fresh process: the main screen's and the Search tab's static state at their first values
    ReflectionHelpers.setStaticField(MainActivity.class, "type", 0);
    ReflectionHelpers.setStaticField(SearchMainFragment.class, "returnWhere", 1);
    launch(new Intent().setClassName("com.ixmenia.kuaibu", "com.ixmenia.kuaibu.activities.LoadAppActivity"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    GuidePageActivity guide = open(GuidePageActivity.class);
    ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2, false);
    shadowOf(Looper.getMainLooper()).idle();
    tap(guide, R.id.btn_guide_enter);
    MainActivity main = open(MainActivity.class);
    waitFor(() -> ((GridView) main.findViewById(R.id.hot_block_grad)).getChildCount() > 0);
    return main;
  }

  /** The last started activity of this type (the others started since are dropped). */
  static Intent next(Class<?> type) {
    Intent found = null;
    for (Intent i = nextStarted(); i != null; i = nextStarted()) {
      if (i.getComponent().getClassName().equals(type.getName()) && found == null) {
        found = i;
      }
    }
    assertNotNull("not started: " + type.getSimpleName(), found);
    return found;
  }

  static <T extends Activity> T open(Class<T> type) {
    return launch(next(type));
  }

  /** Types the keyword in the keyword screen (ZuiJinSearchActivity) that the host's keyword field opens, and hands it back. */
  static void enterKeyword(Activity host, String word) {
    tap(host, R.id.search_keyword);
    Intent request = next(ZuiJinSearchActivity.class);
    ZuiJinSearchActivity keyword = launch(request);
    ((EditText) keyword.findViewById(R.id.search_keyword)).setText(word);
    tap(keyword, R.id.btn_cancel);
    shadowOf(host).receiveResult(request, shadowOf(keyword).getResultCode(), shadowOf(keyword).getResultIntent());
  }

  /** In the category picker: a category on the left, then one of its subcategories on the right. */
  static void pick(LeiMuActivity leiMu, String category, String subcategory) {
    ListView categories = leiMu.findViewById(R.id.search_lv_category);
    waitFor(() -> categories.getAdapter().getCount() > 0);
    choose(categories, category);
    choose(leiMu.findViewById(R.id.search_lv_subcategory), subcategory);
  }

  /** In the picture picker that the host opened: selects the picture, confirms, and hands the result to the host. */
  static void pickPicture(Activity host, File picture) {
    Intent request = next(AddPicture.class);
    AddPicture picker = launch(request);
    GridView grid = picker.findViewById(R.id.add_picture_grid);
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      if (grid.getAdapter().getItem(i).equals(picture.getAbsolutePath())) {
        grid.performItemClick(grid.getChildAt(i), i, i);
      }
    }
    tap(picker, R.id.add_picture_confirm);
    shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
  }

  // ---- views ------------------------------------------------------------------------------------

  /** Clicks the view and lets the main looper run what the click posted (fragment transactions). */
  static void tap(Activity activity, int id) {
    View view = shown(root(activity), id);
    assertNotNull("not shown: " + activity.getResources().getResourceEntryName(id), view);
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The first shown view with this id (hidden tabs hold views with the same ids), or null. */
  static View shown(View root, int id) {
    if (!root.isShown()) {
      return null;
    }
    if (root.getId() == id) {
      return root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = shown(((ViewGroup) root).getChildAt(i), id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Picks the row of an adapter view (a list whose rows may not be laid out) whose item reads text. */
  static void choose(AdapterView<?> list, String text) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
        list.performItemClick(null, i, i);
        return;
      }
    }
    fail("no row " + text);
  }

  static View root(Activity activity) {
    return activity.getWindow().getDecorView();
  }

  /** The shown TextView under root whose text is exactly text, or null. */
  static TextView find(View root, String text) {
    if (!root.isShown()) {
      return null;
    }
    if (root instanceof TextView && !(root instanceof EditText) && ((TextView) root).getText().toString().equals(text)) {
      return (TextView) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = find(((ViewGroup) root).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static void shows(Activity activity, String text) {
    waitFor(() -> find(root(activity), text) != null);
  }

  /** Taps the shown text: the nearest view that listens for clicks, or the list row holding it. */
  static void click(View root, String text) {
    View view = find(root, text);
    assertNotNull("not shown: " + text, view);
    while (true) {
      if (view.hasOnClickListeners()) {
        view.performClick();
        return;
      }
      if (view.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        return;
      }
      if (!(view.getParent() instanceof View)) {
        fail("nothing to click: " + text);
      }
      view = (View) view.getParent();
    }
  }

  /** The texts of the shown views with these ids. */
  static TreeSet<String> shownTexts(View root, int... ids) {
    TreeSet<String> texts = new TreeSet<>();
    if (!root.isShown()) {
      return texts;
    }
    for (int id : ids) {
      if (root.getId() == id && root instanceof TextView) {
        texts.add(((TextView) root).getText().toString());
      }
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i), ids));
      }
    }
    return texts;
  }

  static TreeSet<String> titles(Activity activity, int id) {
    return shownTexts(root(activity), id);
  }

  /** The titles (sorted) in the shown product list: its first page of 20 on the keyword, then also the page its load-more footer adds. */
  static List<String> twoPages(Activity activity, String keyword) {
    waitFor(() -> rows(activity).size() == 20 && rows(activity).stream().allMatch(t -> t.contains(keyword)));
    ListView list = (ListView) shown(root(activity), R.id.listView);
    // the footer's click calls onLoadMore as a pull-up does, which asks 2 s later
    list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    waitFor(() -> rows(activity).size() != 20);
    List<String> rows = rows(activity);
    rows.sort(null);
    return rows;
  }

  /** The titles of the shown product list's items, laid out or not. */
  static List<String> rows(Activity activity) {
    Adapter adapter = ((ListView) shown(root(activity), R.id.listView)).getAdapter();
    if (adapter instanceof HeaderViewListAdapter) {
      adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      rows.add(((ChanPingItemDo) adapter.getItem(i)).title);
    }
    return rows;
  }

  // ---- the server stand-in's state --------------------------------------------------------------

  /** A list of the server stand-in's state ("products", "users", ...), read as JSON. */
  static List<JsonObject> state(String name) {
    String json;
    synchronized (StubServer.state()) {
      try {
        json = String.valueOf(State.class.getField(name).get(StubServer.state()));
      } catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
    }
    List<JsonObject> rows = new ArrayList<>();
    for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
      rows.add(e.getAsJsonObject());
    }
    return rows;
  }

  /**
   * Adds n products titled word 0, word 1, ... to the server stand-in and returns their titles, sorted. Each is a copy of
   * a seed product (made on the server's side: its gson is not the test's) with a new id, no shop, no pictures (the
   * picture search finds none), category 化纤 (no test lists products by it) and the oldest time (they list last).
   */
  static List<String> addProducts(String word, int n) {
    String category = catId("化纤"); // asked before the lock: the server takes it to answer
    List<String> titles = new ArrayList<>();
    synchronized (StubServer.state()) {
      @SuppressWarnings("unchecked")
      List<Object> products = (List<Object>) (List<?>) StubServer.state().products;
      Object seed = products.get(0);
      for (int i = 0; i < n; i++) {
        Object p = ReflectionHelpers.callInstanceMethod(seed, "deepCopy");
        int id = ReflectionHelpers.callInstanceMethod(StubServer.state(), "nextId", ClassParameter.from(String.class, "products"));
        ReflectionHelpers.callInstanceMethod(p, "remove", ClassParameter.from(String.class, "album"));
        for (Object[] kv : new Object[][] {{"itemid", id}, {"title", word + " " + i}, {"typeid", 0}, {"userid", 0},
            {"catid", category}, {"edittime", 0}}) {
          ReflectionHelpers.callInstanceMethod(p, "addProperty", ClassParameter.from(String.class, kv[0]),
              kv[1] instanceof String ? ClassParameter.from(String.class, kv[1]) : ClassParameter.from(Number.class, kv[1]));
        }
        products.add(p);
        titles.add(word + " " + i);
      }
    }
    titles.sort(null);
    return titles;
  }

  static JsonObject user(String mobile) {
    for (JsonObject u : state("users")) {
      if (u.get("mobile").getAsString().equals(mobile)) {
        return u;
      }
    }
    throw new AssertionError("no user " + mobile);
  }

  static String title(JsonObject post) {
    return post.get("title").getAsString();
  }

  static String company(JsonObject user) {
    return user.get("company").getAsString();
  }

  /** Whether a shop's name, contact or business (what a shop search looks in) mentions the keyword. */
  static boolean describes(JsonObject user, String keyword) {
    return (company(user) + " " + user.get("truename").getAsString() + " " + user.get("business").getAsString()).contains(keyword);
  }

  static boolean isProduct(JsonObject product) {
    return product.get("typeid").getAsInt() == 0;
  }

  static TreeSet<String> products(Predicate<JsonObject> which) {
    return products(which, "title");
  }

  static TreeSet<String> products(Predicate<JsonObject> which, String field) {
    TreeSet<String> out = new TreeSet<>();
    for (JsonObject p : state("products")) {
      if (which.test(p)) {
        out.add(p.get(field).getAsString());
      }
    }
    return out;
  }

  /** The companies of the shops (suppliers and VIP shops) that match. */
  static TreeSet<String> shops(Predicate<JsonObject> which) {
    TreeSet<String> out = new TreeSet<>();
    for (JsonObject u : state("users")) {
      if (u.get("groupid").getAsInt() >= 6 && which.test(u)) {
        out.add(company(u));
      }
    }
    return out;
  }

  /** Posts whose category (a subcategory id) is the named category or one of its subcategories. */
  static Predicate<JsonObject> inCategory(String name) {
    List<String> ids = catIds(name);
    return p -> ids.contains(p.get("catid").getAsString());
  }

  /** A user whose categories (top or sub) take in the named subcategory. */
  static boolean userInCategory(JsonObject user, String subcategory) {
    for (String c : user.get("catid").getAsString().split(",")) {
      if (catIds(name(c)).contains(catId(subcategory))) {
        return true;
      }
    }
    return false;
  }

  /** The server's category tree (getCategory.php). */
  static List<JsonObject> categories() {
    try (InputStream in = new URL("http://www.shop.example/app/getCategory.php").openStream()) {
      String json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
      List<JsonObject> out = new ArrayList<>();
      for (JsonElement e : new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("data")) {
        out.add(e.getAsJsonObject());
      }
      return out;
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  static String catId(String name) {
    return catIds(name).get(0);
  }

  static String name(String catId) {
    for (JsonObject top : categories()) {
      if (top.get("catid").getAsString().equals(catId)) {
        return top.get("catname").getAsString();
      }
      for (JsonElement sub : top.getAsJsonArray("subcate")) {
        if (sub.getAsJsonObject().get("catid").getAsString().equals(catId)) {
          return sub.getAsJsonObject().get("catname").getAsString();
        }
      }
    }
    throw new AssertionError("no category " + catId);
  }

  /** The id of the named category, then those of its subcategories. */
  static List<String> catIds(String name) {
    List<String> ids = new ArrayList<>();
    for (JsonObject top : categories()) {
      boolean isTop = top.get("catname").getAsString().equals(name);
      if (isTop) {
        ids.add(top.get("catid").getAsString());
      }
      for (JsonElement sub : top.getAsJsonArray("subcate")) {
        if (isTop || sub.getAsJsonObject().get("catname").getAsString().equals(name)) {
          ids.add(sub.getAsJsonObject().get("catid").getAsString());
        }
      }
    }
    assertTrue("no category " + name, !ids.isEmpty());
    return ids;
  }

  /** The hot keyword of the supply module that the server ranks first. */
  static String hotKeyword() {
    JsonObject best = null;
    for (JsonObject k : state("keywords")) {
      if (k.get("moduleid").getAsInt() == 5 && (best == null || k.get("hits").getAsInt() > best.get("hits").getAsInt())) {
        best = k;
      }
    }
    return best.get("keyword").getAsString();
  }
}
