/*
 * Shows the shopping cart as either a scrolling list of item views or an empty-cart screen, each
 * wrapped in a pull-to-refresh layout. refresh and pull-to-refresh go through handleCartOperation,
 * which checks the network and then requests the signed-in user's cart or sends the locally stored
 * guest cart, with replies going to cartHandler. loadCart turns a cart response into cartItems,
 * and refreshCartView chooses which view to show. Static fields share the scroll offset, item
 * views and resume flags across instances and helper classes, and a skin change rebuilds every
 * view through updateUIResource.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.BookCart4GuestPresenter;
import com.obletec.bplusc.presenter.BookCartPresenter;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.presenter.ClearUserCartPresenter;
import com.obletec.bplusc.presenter.parser.CartContentItem;
import com.obletec.bplusc.presenter.parser.CartContentParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.ActivityLifecycle;
import com.obletec.bplusc.reader.ui.mainscreen.ErrorCallback;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenBaseView;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.view.ToolbarMenu;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShoppingCartPanel extends MainScreenBaseView implements PullRefreshListener {
  /**
   * Saved from the scroll view in onPause and restored by refreshCartView after the list is
   * rebuilt.
   */
  public static int savedScrollY = 0;

  public static int cartState = 0;

  /**
   * Each constructor overwrites this, so getInstance returns the most recently built panel, or
   * null before any is built.
   */
  private static ShoppingCartPanel instance;

  private LayoutInflater inflater;

  private LinearLayout cartContentLayout;

  /**
   * Stays null until loadCart gets a non-empty result; clearing a guest cart empties it in place.
   */
  ArrayList cartItems = null;

  /**
   * Maps keys "cartcontent_0", "cartcontent_1", and so on to item views; it is rebuilt by
   * populateCart, and dispatchKeyEvent forwards every key event to each entry.
   */
  public static HashMap cartContentViews;

  private ScrollView cartScrollView;

  /**
   * Holds the last item view built by populateCart, so context-menu and lifecycle calls go to that
   * one item; it stays null until populateCart runs.
   */
  private ActivityLifecycle cartMenu = null;

  /**
   * Set by CartRefreshCallback when loading is cancelled and cleared on each onResume.
   */
  boolean pendingRefresh = false;

  /**
   * Filled by the constructor with the two pull layouts and loadingHint; updateUIResource re-skins
   * each non-null entry.
   */
  protected List updateListeners = new ArrayList();
  protected final WindowManager windowManager;
  public static boolean suppressLoading = false;
  /**
   * Set by onPause when the panel is on screen, then consumed by the next onResume to skip one
   * reload.
   */
  public static boolean skipResume = false;
  public static boolean wasShown = true;
  private LoadingDialog refreshDialog;
  private CartContentParser cartLoader;

  /**
   * Passed to both loading hint variants so that cancelling either one runs
   * CartRefreshCallback.onCancel.
   */
  private ErrorCallback loadingCallback = new CartRefreshCallback(this);

  /**
   * Package-visible so CartRefreshCallback can check whether the empty screen is showing.
   */
  View emptyCartView;
  private LinearLayout emptyCartLayout;

  private Button emptyCartButton;

  private PullRefreshLayout cartListView;
  PullRefreshLayout emptyView;
  /**
   * Set by the menu refresh, pull-to-refresh and onPause to choose the full loading hint;
   * handleCartOperation resets it.
   */
  boolean needsReload = false;

  LoginCallback2 loginListener = new LoginRefreshListener(this);

  /** Menu */
  CenterMenuPanel menuPopup;
  private WindowManager menuWindowManager;
  private WindowManager.LayoutParams menuLayoutParams;
  private ToolbarMenu menuConfig;
  /**
   * Chosen in showMenu from the login option and skin mode, and passed to ToolbarMenu.loadMenu.
   */
  private int menuType;

  protected View.OnClickListener menuClickListener = new CartMenuClickListener(this);

  /**
   * Receives update-check results from CheckUpdatePresenter; cartHandler receives results from the
   * cart presenters.
   */
  Handler presenterHandler = new CartMessageHandler(this);
  Handler cartHandler = new ToolbarAnimationListener(this);

  /**
   * Written by CartMessageHandler from the update response and sent to the upgrade screen by
   * openUpgradeDialog.
   */
  String updateUrl;
  CheckUpdatePresenter presenter;
  LoadingDialog loadingHint;

  /**
   * The static view map and resume flags are reset for the new panel. initViews must run before
   * addUpdateListener, because it creates cartListView and emptyView; otherwise nulls would be
   * registered and skipped on re-skin.
   */
  public ShoppingCartPanel(SuperAbstractActivity activity, HashMap data) {
    super(activity, activity);
    instance = this;
    cartMenu = null;
    skipResume = false;
    wasShown = true;
    cartContentViews = new HashMap();
    this.windowManager = (WindowManager) mParent.getSystemService(Context.WINDOW_SERVICE);
    inflater = LayoutInflater.from(activity);
    loadingHint = new LoadingDialog(mParent, false);
    loadingHint.setMessage(mParent.getString(R.string.shoppingcart_loading_dialog));
    loadingHint.setCancelable(false);
    initViews();
    addUpdateListener(cartListView);
    addUpdateListener(emptyView);
    addUpdateListener(loadingHint);
  }

  public static ShoppingCartPanel getInstance() {
    return instance;
  }

  public static void setScrollPosition(int y) {
    savedScrollY = y;
  }

  /**
   * Parses the response with CartContentParser and reads the items back from its static
   * getCartItems. An empty result leaves any earlier cartItems in place.
   */
  void loadCart(ResponseData responseData) {
    cartLoader = new CartContentParser(responseData, 4);
    cartLoader.parse();
    cartLoader = null;
    if (CartContentParser.getCartItems().size() != 0) {
      cartItems = CartContentParser.getCartItems();
    }
  }

  private void addUpdateListener(MainScreenCallback listener) {
    updateListeners.add(listener);
  }

  public static void setSuppressLoading(boolean value) {
    suppressLoading = value;
  }

  /**
   * Returns true only for code "-2", after clearing the hints, stopping the refresh indicators and
   * showing the error toast; null or any other code returns false and does nothing.
   */
  boolean handleSessionError(String resultCode) {
    boolean result = false;
    if (resultCode != null && resultCode.equals("-2")) {
      hideLoadingHint();
      setViewsEnabled(false);
      hideLogionLoadingHintView();
      Toast.makeText(mParent, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
      result = true;
    }
    return result;
  }

  /**
   * This is null-safe and dismisses the most recent dialog from showRefreshDialog only if it is
   * still showing.
   */
  final void hideRefreshDialog() {
    if (refreshDialog != null && refreshDialog.isShowing()) {
      refreshDialog.dismiss();
    }
  }

  /**
   * Menu-key down builds a fresh menu panel and adds it to the window if it is not attached. Every
   * key event is passed to each cart item view, and Back also hides the login loading hint. The
   * method always returns false, so this view never consumes the event.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (KeyEvent.KEYCODE_MENU == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
      showMenu();
      if (menuPopup.getParent() == null) {
        menuWindowManager.addView(menuPopup, menuLayoutParams);
      }
    }

    if (cartContentViews != null) {
      Iterator it = cartContentViews.values().iterator();
      while (it.hasNext()) {
        ((CartItemView) it.next()).dispatchKeyEvent(event);
      }
    }
    if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
      hideLogionLoadingHintView();
    }
    return false;
  }

  @Override
  public boolean handleResult(int resultCode) {
    return false;
  }

  /**
   * This delegates to the last item view from populateCart, so it needs the cart to have been
   * populated at least once.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    cartMenu.onContextItemSelected(item);
    return true;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    cartMenu.onCreateContextMenu(menu, v, menuInfo);
  }

  /**
   * Resets the static loading flag, releases the menu panel and config, and forwards destroy to
   * the last item view.
   */
  @Override
  public void onDestroy() {
    setSuppressLoading(false);
    if (menuPopup != null) {
      menuPopup.removeAllViews();
      menuPopup.release();
      menuPopup = null;
    }
    if (menuConfig != null) {
      menuConfig.clear();
      menuConfig = null;
    }
    if (null != cartMenu) cartMenu.onDestroy();
  }

  /**
   * skipResume becomes true only when the panel is shown while paused, so the next resume keeps
   * the current list. The scroll offset is saved so it can be restored later. needsReload makes
   * the next refresh use the full loading hint.
   */
  @Override
  public void onPause() {
    super.onPause();
    skipResume = false;
    if (isShown() && wasShown) skipResume = true;
    wasShown = true;
    savedScrollY = cartScrollView.getScrollY();
    if (null != cartMenu) cartMenu.onPause();
    needsReload = true;
  }

  /**
   * Clears both hints and the refresh indicators first. For example, pausing while shown sets
   * skipResume, so this resume only consumes the flag, and the following one reloads. With no
   * items loaded yet, all views are removed and the cancel view is shown before the request goes
   * out.
   */
  @Override
  public void onResume() {
    super.onResume();
    hideLoadingHint();
    setViewsEnabled(false);
    hideLogionLoadingHintView();
    pendingRefresh = false;
    if (skipResume) {
      skipResume = false;
    } else {
      setSuppressLoading(true);
      if (cartItems == null) {
        removeAllViews();
        showCancelView();
        refresh();
      } else {
        refresh();
      }
      if (null != cartMenu) cartMenu.onResume();
    }
  }

  @Override
  public void onStop() {
  }

  /**
   * needsReload makes handleCartOperation show the full loading hint for a pull gesture.
   */
  @Override
  public void pullRefreshStart() {
    needsReload = true;
    refresh();
  }

  /**
   * Operation 60 selects the fetch branch of handleCartOperation; the base refresh runs after the
   * request is sent.
   */
  @Override
  public void refresh() {
    handleCartOperation(60);
    super.refresh();
  }

  /**
   * Inflates the empty and main layouts, colours them from ThemeResources, and wraps each in a
   * PullRefreshLayout that reports to this panel. It ends by showing the login loading hint with
   * loadingCallback.
   */
  private void initViews() {
    emptyCartView = inflater.inflate(R.layout.shoppingcart_empty, null);

    ((ImageView) emptyCartView.findViewById(R.id.shoppingcart_content_imageview))
        .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.shoppingcart_empty));
    emptyCartView.findViewById(R.id.shoppingcart_content_imageview_line).setBackgroundColor(
        ThemeResources.getColor(R.color.version_ohter_text_color));

    emptyCartLayout = (LinearLayout) emptyCartView.findViewById(R.id.loading_data_cancel_view_layout);
    emptyCartLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    emptyCartButton = (Button) emptyCartLayout.findViewById(R.id.data_empty2);
    emptyCartButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
    emptyCartButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

    cartScrollView = (ScrollView) inflater.inflate(R.layout.shoppingcart_main, null)
        .findViewById(R.id.order_info_scrollview);
    cartScrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    cartContentLayout = (LinearLayout) cartScrollView.findViewById(R.id.shoppingcart_framelayout_content);
    cartContentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

    cartListView = new PullRefreshLayout(mParent, cartScrollView, this);
    emptyView = new PullRefreshLayout(mParent, emptyCartView, this);

    emptyCartButton.setOnClickListener(new EmptyCartJumpListener(this));

    showLogionLoadingHintView(loadingCallback);
  }

  /**
   * Because tmp has exactly cartItems.size() slots, toArray fills and returns tmp itself, so
   * sorting that array sorts tmp; for example, ids 12, 3 and 7 come out as 3, 7, 12. Any
   * exception, such as null cartItems or a non-numeric id, returns cartItems unsorted, which may
   * be null.
   */
  private ArrayList sortedCartItems() {
    ArrayList list = new ArrayList();
    try {
      CartContentItem[] tmp = new CartContentItem[cartItems.size()];
      Comparator comparator = new CartItemComparator(this);
      Arrays.sort(cartItems.toArray(tmp), comparator);
      for (CartContentItem content : tmp) {
        list.add(content);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return cartItems;
    }
    return list;
  }

  /**
   * The layout and the static map are cleared before rebuilding so no stale item views remain.
   * Each item gets its list index, and cartMenu ends as the last view. A null list leaves the
   * screen unchanged.
   */
  private void populateCart() {
    ArrayList list = sortedCartItems();
    if (list != null) {
      cartContentLayout.removeAllViews();
      cartContentViews.clear();
      for (int i = 0; i < list.size(); i++) {
        cartMenu = new CartItemView(mParent, this, null, (CartContentItem) list.get(i), cartContentLayout, i);
        cartContentViews.put("cartcontent_" + i, cartMenu);
        cartContentLayout.setOrientation(LinearLayout.VERTICAL);
        cartContentLayout.addView((View) cartMenu, CartLayoutParams.itemLayoutParams);
      }
      requestLayout();
      cartContentLayout.invalidate();
    }
  }

  /**
   * A new panel is built on every call, replacing the previous reference. Login and logout options
   * each pick one of two menu types by skin mode, and any other option keeps the previous
   * menuType. Item 0 is always enabled for these two options, and item 2 is enabled only when the
   * cart has items. The window params place the panel at the bottom centre, using the panel's own
   * width and a transparent format.
   */
  private void showMenu() {
    if (menuPopup != null) menuPopup = null;
    if (menuPopup == null) {

      switch (LoginHelper.getLoginOption()) {
        case OPTION_LOGIN:
          if (ReaderPreferences.getSkinMode().equals("default")) {
            menuType = 5;
          } else {
            menuType = 81;
          }
          break;
        case OPTION_LOGOUT:
          if (ReaderPreferences.getSkinMode().equals("default")) {
            menuType = 46;
          } else {
            menuType = 82;
          }
          break;
      }

      menuConfig = new ToolbarMenu();
      menuConfig.loadMenu(menuType);
      menuPopup = new CenterMenuPanel(mParent, menuConfig.getIcons(), menuConfig.getTitles(),
          menuConfig.getActionIds());
      menuPopup.setVisibility(View.VISIBLE);
      switch (LoginHelper.getLoginOption()) {
        case OPTION_LOGIN:
          menuPopup.enableItem(0);
          break;
        case OPTION_LOGOUT:
          menuPopup.enableItem(0);
          break;
      }

      if (cartItems == null || cartItems.size() == 0) {
        menuPopup.disableItem(2);
      } else {
        menuPopup.enableItem(2);
      }

      menuWindowManager = mParent.getWindowManager();
      menuPopup.setWindowManager(menuWindowManager);
      menuLayoutParams = new WindowManager.LayoutParams(menuPopup.getMenuWidth(mParent), WindowManager.LayoutParams.WRAP_CONTENT,
          0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
              | WindowManager.LayoutParams.FLAG_DITHER, PixelFormat.TRANSPARENT);
      menuLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      menuPopup.setOnItemClickListener(menuClickListener);
    }
  }

  /**
   * Creates a new non-cancellable dialog on each call; hideRefreshDialog closes only the latest
   * one.
   */
  final void showRefreshDialog() {
    refreshDialog = new LoadingDialog(mParent, false);
    refreshDialog.setCancelable(false);
    refreshDialog.show();
  }

  /**
   * Rebuilds both views with the current skin's resources, using EmptyCartButtonListener for the
   * button. It then redraws through refreshCartView and re-skins each registered listener.
   */
  @Override
  public void updateUIResource() {
    emptyCartView = inflater.inflate(R.layout.shoppingcart_empty, null);

    ((ImageView) emptyCartView.findViewById(R.id.shoppingcart_content_imageview))
        .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.shoppingcart_empty));
    emptyCartView.findViewById(R.id.shoppingcart_content_imageview_line).setBackgroundColor(
        ThemeResources.getColor(R.color.version_ohter_text_color));

    emptyCartLayout = (LinearLayout) emptyCartView.findViewById(R.id.loading_data_cancel_view_layout);
    emptyCartLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    emptyCartButton = (Button) emptyCartLayout.findViewById(R.id.data_empty2);
    emptyCartButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
    emptyCartButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

    cartScrollView = (ScrollView) inflater.inflate(R.layout.shoppingcart_main, null)
        .findViewById(R.id.order_info_scrollview);
    cartScrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    cartContentLayout = (LinearLayout) cartScrollView.findViewById(R.id.shoppingcart_framelayout_content);
    cartContentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

    cartListView = new PullRefreshLayout(mParent, cartScrollView, this);
    emptyView = new PullRefreshLayout(mParent, emptyCartView, this);

    emptyCartButton.setOnClickListener(new EmptyCartButtonListener(this));

    refreshCartView();
    for (MainScreenCallback callback : (List<MainScreenCallback>) updateListeners) {
      if (callback != null) callback.updateUIResource();
    }
  }

  /**
   * A null or empty cart shows the empty pull layout. Otherwise the item views are rebuilt, the
   * list layout is shown, and the list is scrolled back to savedScrollY.
   */
  public void refreshCartView() {
    if (cartItems == null || cartItems.size() == 0) {
      removeAllViews();
      hideCancelView();
      addView(emptyView);
    } else {
      removeAllViews();
      populateCart();
      hideCancelView();
      addView(cartListView);
      cartScrollView.scrollTo(0, savedScrollY);
    }
  }

  /**
   * When offline, it hides the hints, shows a toast and returns before any request. Operation 55
   * shows loadingHint only for a valid session. Other operations pick the full or login loading
   * hint by needsReload, then reset it.
   */
  protected void handleCartOperation(int operation) {
    if (!NetworkManager.getInstance(mParent).isNetworkAvailable()) {
      hideLoadingHint();
      setViewsEnabled(false);
      hideLogionLoadingHintView();
      Toast.makeText(mParent, mParent.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
      return;
    }
    if (operation == 55) {
      if (LoginModel.isSessionValid()) loadingHint.show();
    } else {
      hideLogionLoadingHintView();
      if (true == needsReload) {
        showLoadingHint(loadingCallback);
      } else {
        showLogionLoadingHintView(loadingCallback);
      }

      needsReload = false;
    }
    switch (operation) {
      case 60:
        // A valid session fetches the server cart; a guest's locally stored books are serialized
        // into the "content" bundle entry for the guest presenter.
        if (LoginModel.isSessionValid()) {
          BookCartPresenter getBookCart = new BookCartPresenter(mParent, cartHandler);
          getBookCart.sendWithArgs((Bundle) null);
        } else {

          DatabaseManager.log("d", "getbookcart");

          Bundle bundle = new Bundle();
          BookCart4GuestPresenter getGuestBookCart = new BookCart4GuestPresenter(mParent, cartHandler);
          bundle
              .putString("content", DatabaseManager
                  .toCartContent(DatabaseManager.getCartBooks()));
          getGuestBookCart.sendWithArgs(bundle);
        }
        break;
      case 55:
        // The local cart is cleared in both cases. A signed-in user also sends the clear request,
        // while a guest's list is emptied and redrawn immediately.
        if (LoginModel.isSessionValid()) {
          DatabaseManager.clearCart();
          DatabaseManager.log("d", "clearuserCart");
          ClearUserCartPresenter clearCart = new ClearUserCartPresenter(mParent, cartHandler);
          clearCart.sendWithArgs((Bundle) null);
        } else {
          DatabaseManager.clearCart();
          DatabaseManager.log("d", "clearuserCart");
          Toast.makeText(mParent, mParent.getString(R.string.shoppingcart_delete_success), Toast.LENGTH_LONG).show();
          if (cartItems != null) cartItems.clear();
          refreshCartView();
        }
        break;
    }
  }

  /**
   * Sets the refreshing indicator on both pull layouts; passing false stops them.
   */
  public void setViewsEnabled(boolean enabled) {
    if (cartListView != null) cartListView.setRefreshing(enabled);
    if (emptyView != null) emptyView.setRefreshing(enabled);
  }

  public ScrollView getScrollView() {
    return cartScrollView;
  }

  /**
   * Opened from the menu's clear action; both button listeners receive the panel and the dialog.
   */
  public void showClearHistoryDialog() {
    final ReaderDialog dialog = new ReaderDialog(mParent, 0, 2);
    dialog.setMessage(R.string.book_store_delete_all_history).setPositiveButton(R.string.shoppingcart_button_ok,
        new ClearCartConfirmListener(this, dialog)).setNegativeButton(
        R.string.bookstore_reserve_cancel, new ClearCartCancelListener(this, dialog)).show();
  }

  @Override
  public void sendRequest() {
  }

  /**
   * CartMessageHandler passes 1 for a forced upgrade and 3 otherwise, and the stored updateUrl
   * goes along with it.
   */
  void openUpgradeDialog(final int flag) {
    Intent intent = new Intent(mParent, UpgradeDialog.class);
    intent.putExtra(UpgradeDialog.DIALOG_TYPE_KEY, flag);
    intent.putExtra("update_url", updateUrl);
    mParent.startActivity(intent);
  }
}
