package com.obletec.bplusc.reader.ui.mainscreen;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the store's screens. It keeps the screen's navigation views by name and which tag each
 * shows (the navigation state); for each state it asks the screen once for the content page
 * (createTabViews) and shows that page in the screen's content container. Over the content lies a
 * popup layer with the loading hint, the login-loading hint, the error view and a cancel button,
 * which the pages show and hide through this activity.
 */
public abstract class SuperAbstractActivity extends CMActivity {

    private static final List<SuperAbstractActivity> storeActivities = new ArrayList<SuperAbstractActivity>();

    /** The content page made for each navigation state. */
    protected HashMap<HashMap, View> contentViews = new HashMap<HashMap, View>();

    /** The content page being shown. */
    protected View currentView;

    private final LinkedHashMap<String, View> tabViews = new LinkedHashMap<String, View>();

    private HashMap navigationViewState = new HashMap();

    private final List<SkinView> skinViews = new ArrayList<SkinView>();

    private FrameLayout popupView;

    private View loadingHintView;

    private View loginLoadingHintView;

    private View errorView;

    private Button cancelButton;

    private ErrorCallback errorCallback;

    /** Makes the content page for a navigation state and puts it into contentViews. */
    protected abstract void createTabViews(HashMap navigationState);

    /** The container the content page is shown in. */
    protected abstract ViewGroup getContentView();

    /** Finishes every store screen, e.g. to go back to the bookshelf. */
    public static void finishAllActivities() {
        List<SuperAbstractActivity> all = new ArrayList<SuperAbstractActivity>(storeActivities);
        for (SuperAbstractActivity activity : all) {
            activity.finish();
        }
        storeActivities.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        storeActivities.remove(this);
        super.onDestroy();
    }

    /** Keeps a navigation view under its name (e.g. "TOP_NAVIGATION_VIEW"). */
    public void registerTabView(String name, View view) {
        tabViews.put(name, view);
    }

    public View getTabView(String name) {
        return tabViews.get(name);
    }

    /**
     * The tag each navigation view shows, by view name. Callers change a copy of it and hand it to
     * refreshNavigation.
     */
    public HashMap getNavigationViewState() {
        return new HashMap(navigationViewState);
    }

    /**
     * Shows the content page of the navigation state, making it on first use. Each navigation
     * view that shows a selected tag gives its entry; the page shown is handed the state.
     */
    public void refreshNavigation(HashMap state) {
        HashMap key = new HashMap(state);
        for (Map.Entry<String, View> e : tabViews.entrySet()) {
            String tag = e.getValue() instanceof ChannelNavigationView
                    ? ((ChannelNavigationView) e.getValue()).getSelectedChannel()
                    : e.getValue() instanceof TabBarView ? ((TabBarView) e.getValue()).selectedTab : null;
            if (tag != null) {
                key.put(e.getKey(), tag);
            }
        }
        navigationViewState = key;
        View page = contentViews.get(key);
        if (page == null) {
            createTabViews(key);
            page = contentViews.get(key);
        }
        ViewGroup container = getContentView();
        if (container == null) {
            return;
        }
        if (currentView instanceof ActivityLifecycle) {
            ((ActivityLifecycle) currentView).savePageVariables();
            ((ActivityLifecycle) currentView).setResumed(false);
            ((ActivityLifecycle) currentView).onPause();
        }
        if (page != currentView) {
            container.removeAllViews();
            currentView = page;
            if (page != null) {
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (page instanceof ActivityLifecycle) {
            ((ActivityLifecycle) page).updatePageVariables(key);
            ((ActivityLifecycle) page).setResumed(true);
            ((ActivityLifecycle) page).onResume();
        }
    }

    /** Registers a page for skin changes. */
    public void registerSkinView(SkinView view) {
        if (view != null) {
            skinViews.add(view);
        }
    }

    @Override
    public void updateUIResource() {
        super.updateUIResource();
        for (SkinView view : skinViews) {
            view.updateUIResource();
        }
    }

    // ---- the popup layer

    /** The layer over the content holding the hints; made on first use. */
    public View getPopupView() {
        if (popupView == null) {
            popupView = new FrameLayout(this);
            popupView.setVisibility(View.GONE);

            loadingHintView = hint(getString(R.string.loading_data));
            loginLoadingHintView = hint(getString(R.string.loading_inprocess));

            TextView error = new TextView(this);
            error.setText(R.string.button_retry);
            error.setGravity(Gravity.CENTER);
            error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorView();
                    if (currentView instanceof MainScreenBaseView) {
                        ((MainScreenBaseView) currentView).refresh();
                    }
                }
            });
            errorView = error;
            errorView.setVisibility(View.GONE);

            cancelButton = new Button(this);
            cancelButton.setText(android.R.string.cancel);
            cancelButton.setVisibility(View.GONE);

            FrameLayout.LayoutParams full = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupView.addView(loadingHintView, full);
            popupView.addView(loginLoadingHintView, new FrameLayout.LayoutParams(full));
            popupView.addView(errorView, new FrameLayout.LayoutParams(full));
            popupView.addView(cancelButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            addContentView(popupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return popupView;
    }

    private View hint(String text) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(this));
        TextView label = new TextView(this);
        label.setText(text);
        layout.addView(label);
        layout.setVisibility(View.GONE);
        return layout;
    }

    private void updatePopup() {
        boolean shown = loadingHintView.getVisibility() == View.VISIBLE
                || loginLoadingHintView.getVisibility() == View.VISIBLE
                || errorView.getVisibility() == View.VISIBLE
                || cancelButton.getVisibility() == View.VISIBLE;
        popupView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void show(View view, boolean visible) {
        getPopupView();
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        updatePopup();
    }

    public View getLoadingHintView() {
        getPopupView();
        return loadingHintView;
    }

    public View getLoginLoadingHintView() {
        getPopupView();
        return loginLoadingHintView;
    }

    /** Shows "loading"; the callback hears of a cancel (back key) or a failed load. */
    public void showLoadingHint(ErrorCallback callback) {
        errorCallback = callback;
        show(getLoadingHintView(), true);
    }

    public void hideLoadingHint() {
        show(getLoadingHintView(), false);
    }

    public void showLoginLoadingHint(ErrorCallback callback) {
        errorCallback = callback;
        show(getLoginLoadingHintView(), true);
    }

    public void hideLoginLoadingHint() {
        show(getLoginLoadingHintView(), false);
    }

    public void showErrorView() {
        getPopupView();
        show(errorView, true);
    }

    public void hideErrorView() {
        getPopupView();
        show(errorView, false);
    }

    public Button getCancelButton() {
        getPopupView();
        return cancelButton;
    }

    public void showCancelButton() {
        show(getCancelButton(), true);
    }

    public void hideCancelButton() {
        show(getCancelButton(), false);
    }

    /** Back while a hint shows cancels the load it stands for. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && popupView != null && (loadingHintView.getVisibility() == View.VISIBLE
                        || loginLoadingHintView.getVisibility() == View.VISIBLE)) {
            hideLoadingHint();
            hideLoginLoadingHint();
            if (errorCallback != null) {
                errorCallback.onCancel();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
