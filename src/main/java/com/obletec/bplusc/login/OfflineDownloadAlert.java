/*
 * Activity drawn as a dialog about offline downloads, with a themed title icon, body text, a
 * no-prompt checkbox and confirm and cancel buttons. onCreate requests a title-less window, then
 * initResources prepares the inflater, the width, the preferences and the icon, and initViews
 * inflates and themes the views and attaches listeners that each receive this activity. A
 * DatabaseHelper is created after the listeners and before the content is set.
 */
package com.obletec.bplusc.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class OfflineDownloadAlert extends CMActivity {

    private LayoutInflater inflater;

    private LinearLayout contentView;

    private LinearLayout.LayoutParams contentParams;

    private TextView titleView;

    private TextView bodyView;

    private TextView checkboxText;

    CheckBox noPromptCheckBox;

    private Button confirmButton;

    private Button cancelButton;

    DatabaseHelper database;

    private Drawable icon;

    /**
     * Must run before initViews, which uses the inflater and the icon prepared here.
     */
    private void initResources() {
        inflater = LayoutInflater.from(this);
        // Width is the screen width minus a margin on each side; height wraps the content.
        contentParams = new LinearLayout.LayoutParams(getContentWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        ReaderPreferences.load(this);

        // 图标
        icon = ThemeResources.getDrawable(R.drawable.cmcc_mainmenu_mobilereader_nf);
        // Falls back to the app's own drawable when the theme supplies none, so the icon is not
        // null below.
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.cmcc_mainmenu_mobilereader_nf);
        }
        // Bounds are set because setCompoundDrawables draws with the drawable's existing bounds;
        // without them the icon would not appear.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }

    /**
     *
     * Description： 初始化界面
     */
    private void initViews() {

        contentView = (LinearLayout) inflater.inflate(
                R.layout.offline_download_remind_view, null);

        // 标题
        titleView = (TextView) contentView.findViewById(R.id.download_alert_title);
        titleView.setTextColor(ThemeResources.getColor(R.color.white));
        titleView.setCompoundDrawables(icon, null, null, null);

        bodyView = (TextView) contentView.findViewById(R.id.offline_download_body);
        bodyView.setTextColor(ThemeResources.getColor(R.color.white));

        noPromptCheckBox = (CheckBox) contentView
                .findViewById(R.id.offline_download_no_prompt);
        noPromptCheckBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.checkbox_style));

        checkboxText = (TextView) contentView.findViewById(R.id.offline_download_checkbox_text);
        checkboxText.setTextColor(ThemeResources.getColor(R.color.show_quit_description_text_color));

        //确定按钮
        confirmButton = (Button) contentView.findViewById(R.id.offline_download_remind_confirm);
        confirmButton.setTextColor(ThemeResources.getColor(R.color.white));
        confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
        // Padding is reset after the background because setting a background can apply the
        // drawable's own padding.
        confirmButton.setPadding(0, 0, 0, 0);

        //取消按钮
        cancelButton = (Button) contentView.findViewById(R.id.offline_download_remind_cancel);
        cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Light));

        // The label and the checkbox each get their own listener, so clicks on the text are
        // handled apart from checkbox changes.
        checkboxText.setOnClickListener(new ToggleDownloadListener(this));
        noPromptCheckBox.setOnCheckedChangeListener(new DownloadCheckedListener(this));
        confirmButton.setOnClickListener(new StartDownloadClickListener(this));
        cancelButton.setOnClickListener(new PauseAllClickListener(this));
    }

    /**
     *
     * Description： 得到dialog的宽
     * @return
     */
    private int getContentWidth() {
        // Example: with a 720 px screen and a 24 px margin the content is 720 - 48 = 672 px wide.
        int sideMargins = getResources().getDimensionPixelSize(R.dimen.alert_dialog_view_margin);
        return getScreenWidth() - 2 * sideMargins;
    }

    /**
     *
     * Description： 得到全屏幕宽
     * @return int
     */
    private int getScreenWidth() {
        return getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, which Android enforces.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initResources();
        initViews();
        // Assigned after the listeners are attached, so the field is still null while initViews
        // runs.
        database = new DatabaseHelper(this);
        setContentView(contentView, contentParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
