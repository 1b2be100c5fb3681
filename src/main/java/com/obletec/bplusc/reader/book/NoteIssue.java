/*
 * Lets the user write a new note or edit or delete an existing one for a piece of content, and
 * optionally share it afterwards. Intent extras decide the mode and the prefilled text, and
 * initViews builds the screen from them. Click and touch listeners trigger submitNote, the delete
 * confirmation and the share toggles. Each request goes through a presenter bound to the shared
 * handler, and results come back to handleResponse keyed by an integer type. The static instance
 * field, the four share flags and noteText are shared across these steps, so a successful save can
 * become a share prompt before the activity finishes.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.config.UserSettings;
import com.obletec.bplusc.httpservice.network.NetworkStatus;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.presenter.AddUserNotePresenter;
import com.obletec.bplusc.presenter.DeleteUserNotesPresenter;
import com.obletec.bplusc.presenter.ShareContentWiboPresenter;
import com.obletec.bplusc.presenter.UpdateUserNotePresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.reader.ui.CommonDialog;
import com.obletec.bplusc.reader.ui.ShareWeiboActivity;
import com.obletec.bplusc.reader.ui.SkinManager;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.util.LogUtil;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * note issue class
 * 
 */
public class NoteIssue extends CMActivity {

    private final String logTag = "NoteIssue";

    /**
     * Points at the newest created activity; onCreate finishes any older one, and the presenters
     * and dialogs are built with this reference.
     */
    static NoteIssue instance;

    float dragStartY = 0;
    float dragEndY = 0;
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    private int pageState = 0;

    /**
     * If any of the four share flags is true when a save succeeds, the share prompt is shown
     * instead of finishing the screen.
     */
    boolean sinaChecked = false;
    boolean tencentChecked = false;
    boolean renrenChecked = false;
    boolean shuokeChecked = false;

    /**
     * Text handed in through the intent: it fills the editor and, in update mode, is compared with
     * the edited text when back is pressed.
     */
    private String originalContent = "";

    /**
     * Either "update" or a value normalised by readIntentExtras, where a missing or empty extra
     * becomes "-1", so equals calls on it do not meet null while the activity is alive.
     */
    private String updateFlag;
    private String spaceNoteFlag;
    String contentId;
    String noteId = "";

    private TextView titleView;
    private Button saveButton;

    private LinearLayout shareBlogLayout;
    ImageView sinaLogo;
    ImageView tencentLogo;
    ImageView renrenLogo;
    ImageView shuokeLogo;
    private LinearLayout deleteLayout;
    private boolean dialogShown = false;

    EditText contentEdit;
    ImageView deleteButton;

    int dragEndScrollY = 0;

    private boolean backPressed = false;

    private LoadingDialog progressDialog;
    private SessionErrorDialog sessionErrorDialog;
    ShareContentWiboPresenter sharePresenter;
    DeleteUserNotesPresenter deletePresenter;
    private UpdateUserNotePresenter updatePresenter;
    private AddUserNotePresenter addPresenter;

    /**
     * Presenters receive this handler when they are created, so their replies are posted back
     * through it.
     */
    Handler handler = new NoteIssueHandler(this);
    /**
     * Passed to ShareWeiboActivity.getShareTargetNames to build the names shown in the share
     * prompt.
     */
    String shareType = "2";
    /**
     * The text submitted by submitNote; it is read from this field, not from the editor, so it
     * must be set before submitNote is called.
     */
    String noteText;

    /**
     * 显示加载窗口
     */
    final void showProgressDialog() {

        // Each call creates a new dialog and replaces the reference; dismissProgressDialog only
        // closes the one stored last.
        progressDialog = LoadingDialogs.createLoadingDialog(this);
        String strInfo = getString(R.string.modify_to_server);
        progressDialog.setMessageText(strInfo);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Clearing the reference after dismissing makes repeat calls no-ops, which matters because
     * several result branches call it twice.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * 检查网络是否OK，如果NOK提示
     */
    final boolean checkNetworkError() {
        // Returns true when the network is in error, after showing the same message that
        // handleResponse shows for code "-2"; false means the request may go ahead.
        boolean result = false;

        NetworkStatus hcd = NetworkStatus.getInstance(this);
        if (hcd.isNetworkError(this)) {

            String errorStr = ErrorMessages.getMessage("-2");
            Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
            result = true;
        }
        return result;
    }

    /**
     * All listeners are built with this activity during field initialisation, before onCreate
     * runs, and are attached to views in initViews.
     */
    private View.OnClickListener saveListener = new SubmitClickListener(this);

    private View.OnClickListener sinaClickListener = new SinaShareClickListener(this);

    private View.OnClickListener tencentClickListener = new TencentShareClickListener(this);

    private View.OnClickListener renrenClickListener = new RenrenShareClickListener(this);

    private View.OnClickListener shuokeClickListener = new ShuokeShareClickListener(this);

    private View.OnTouchListener deleteTouchListener = new ButtonTouchListener(this);

    private View.OnTouchListener contentTouchListener = new ScrollTouchListener(this);

    final void submitNote() {

        String content = noteText;
        // Texts of 512 or more characters are cut to their first 511; for example 600 characters
        // become 511, and a 300-character note is sent unchanged.
        if (content.length() >= 512) {
            content = content.substring(0, 511);
        }

        // Update mode with a real note id sends an update; update mode whose note id became "-1"
        // in readIntentExtras falls through to an add, as does any other mode.
        if (updateFlag.equals("update") && !noteId.equalsIgnoreCase("-1")) {
            LogUtil.debug(logTag, "send request update note");
            // The presenter is created just before the send, because the send methods silently
            // skip the request when their presenter is null.
            updatePresenter = new UpdateUserNotePresenter(instance, handler);
            sendUpdateNoteRequest(contentId, noteId, content);
        } else {
            LogUtil.debug(logTag, "send request add note");
            addPresenter = new AddUserNotePresenter(instance, handler);
            sendAddNoteRequest(contentId, content);
        }
    }

    /**
     * 显示删除确认对话框
     */
    final void showDeleteConfirm() {

        // The confirm button gets a listener built with this activity, and the cancel listener is
        // handed the dialog itself so it can close it.
        CommonDialog detailDialog = new CommonDialog(instance, 0, 2);
        detailDialog.setMessage(R.string.note_manager_delete_alert3)
                        .setPositiveButton(R.string.button_confirm,
                                new NoteIssueSendClickListener(this))
                        .setNegativeButton(R.string.button_cancel,
                                new DismissClickListener(this, detailDialog)).show();
    }

    /**
     * Back时显示信息是否保存对话框
     */
    private void showBackConfirm() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.alert_dialog_no_title, null);
        TextView text = (TextView) layout.findViewById(R.id.alert_text);
        String okStr = null;
        String backTextStr = null;
        if (UserSettings.isNightMode()||SkinManager.isCustomSkin()) {
        	text.setTextColor(getResources().getColor(R.color.dialog_message_color));
        }
        // 修改笔记时，Back的提示不同
        if (updateFlag.equals("update")) {
            okStr = getResources().getString(R.string.button_confirm);
            text.setText(getResources().getString(R.string.note_issue_back_alert2));
            backTextStr = getResources().getString(R.string.note_issue_back_alert2);
        } else {
            okStr = getResources().getString(R.string.note_issue_button_verify);
            text.setText(getResources().getString(R.string.note_issue_back_alert));
            backTextStr = getResources().getString(R.string.note_issue_back_alert);
        }

        // In update mode, if the trimmed editor text equals the original text, the screen closes
        // with result 6 and no prompt; this check runs after the strings are chosen, so those
        // lookups are simply dropped.
        if (updateFlag.equals("update")
                        && contentEdit.getText().toString().trim().equals(originalContent)) {
            setResult(6, getIntent());
            finish();
            return;
        }

        // The dialog message is backTextStr; its confirm text differs between update and add mode.
        CommonDialog detailDialog = new CommonDialog(instance, 0, 2);
        detailDialog.setMessage(backTextStr)
                        .setPositiveButton(okStr, new ResultOkClickListener(this))
                        .setNegativeButton(R.string.button_cancel, new BackDismissClickListener(this, detailDialog)).show();
    }

    /**
     * Shows the progress dialog only when a share presenter exists, so no spinner is left waiting
     * for a reply that was never requested; the log line is written either way.
     */
    final void sendShareContentRequest(String noteText, String noteTitle, String shareType) {
        Bundle bundle = new Bundle();
        bundle.putString("contentID", noteText);
        bundle.putString("content", noteTitle);
        bundle.putString("weiboList", shareType);
        if (sharePresenter != null) {
            this.showProgressDialog();
            sharePresenter.sendRequest(bundle);
        }

        LogUtil.info(logTag, "sendShareContentWiboRequest");
    }

    /**
     * The bundle carries the contentId field and the given note text; nothing is sent unless
     * submitNote has already created addPresenter.
     */
    private void sendAddNoteRequest(String contentId, String noteText) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", this.contentId);
        bundle.putString("noteContent", noteText);
        if (addPresenter != null) {
            addPresenter.sendRequest(bundle);
        }

        LogUtil.info(logTag, "sendGetAddUserNoteRequest");

    }

    /**
     * Sends only if deletePresenter has been assigned; the type value is forwarded to the
     * presenter in the bundle unchanged.
     */
    void sendDeleteNoteRequest(int type, String contentId, String noteId) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("contentId", this.contentId);
        bundle.putString("noteId", noteId);
        if (deletePresenter != null) {
            deletePresenter.sendRequest(bundle);
        }
        LogUtil.info(logTag, "sendGetDeleteUserNoteRequest");
    }

    /**
     * Uses the contentId field together with the given note id and text; nothing is sent unless
     * updatePresenter exists.
     */
    public void sendUpdateNoteRequest(String contentId, String noteId, String noteText) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", this.contentId);
        bundle.putString("noteId", noteId);
        bundle.putString("noteContent", noteText);
        if (updatePresenter != null) {
            updatePresenter.sendRequest(bundle);
        }
        LogUtil.info(logTag, "sendGetUpdateUserNoteRequest");
    }

    /**
     * 解析用户信息中的参数列表
     */
    protected Hashtable parseParameterList(ResponseData data) {

        // Entries with a null name or value are skipped, and a repeated name keeps the last value,
        // as Hashtable.put replaces it. Example: one Parameter with name "bindSinawibo" and value
        // "1" gives {bindSinawibo=1}.
        Hashtable result = null;

        try {
            result = new Hashtable();
            ArrayList paramList = data.getItems("Response.GetUserInfoRsp.UserInfo.ParameterList.Parameter");
            // No matching items leaves the table empty rather than null, so callers can call get
            // on it directly.
            if (paramList != null && paramList.size() > 0) {
                for (int i = 0; i < paramList.size(); i++) {
                    ResponseItem temp = (ResponseItem) paramList.get(i);
                    if (temp != null) {
                        ArrayList name = temp.getChildren("name");
                        ArrayList value = temp.getChildren("value");
                        // An item without a name or value child throws here; the catch below then
                        // returns the entries collected so far.
                        String nameStr = ((ResponseItem) name.get(0)).getValue();
                        String valueStr = ((ResponseItem) value.get(0)).getValue();
                        if (nameStr != null && valueStr != null) {
                            result.put(nameStr, valueStr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Because the table is created first, a failure still returns a non-null, possibly
            // partial table, alongside a network-error toast.
            e.printStackTrace();
            Toast.makeText(this, this.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                            .show();
        }
        return result;
    }

    protected void handleResponse(String responseCode, int type, ResponseData data) {
        // Type 0 is ignored completely, without even dismissing the progress dialog.
        if (type == 0) {
        } else {
            LogUtil.debug(logTag, "handleResult ResponseCode status is :" + responseCode);
            // Codes "-1" and "7071" take the session-error path for every request type, before any
            // type-specific handling.
            if (responseCode != null
                            && (responseCode.equalsIgnoreCase("-1") || responseCode.equalsIgnoreCase("7071"))) {
                this.dismissProgressDialog();
                // Checking for an open session dialog keeps a second one from stacking when
                // several replies fail together.
                if (!SessionErrorDialog.isDialogShowing(this)) {
                    // The listener is given the request type, so the session dialog's callback
                    // knows which request the failure belonged to.
                    new SessionErrorDialog(this).handleSessionError(true, responseCode, new ResendLoginListener(this, type));
                }
            } else if (responseCode != null
                            && responseCode.equals("-2")) {
                this.dismissProgressDialog();
                String errorStr = ErrorMessages.getMessage(responseCode);
                Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
            } else {
                // Any other code, success included, is handled per request type below; unknown
                // types do nothing.
                switch (type) {
                    // 保存笔记的结果
                    case 89: {
                        // Result of the note save under type 89; on success the reader's note list
                        // is refreshed before the screen closes or turns into the share prompt.
                        dismissProgressDialog();
                        if (responseCode != null && responseCode.equalsIgnoreCase("0")) {
                            try {

                                // BookReader may not be alive, so the refresh is skipped when
                                // getInstance returns null.
                                if (BookReader.getInstance() != null) {
                                    BookReader.getInstance().refreshNoteList();
                                }

                                this.dismissProgressDialog();

                                // With a share flag set, the activity stays open and shows the
                                // share prompt instead of finishing.
                                if (sinaChecked || tencentChecked || renrenChecked || shuokeChecked) {
                                    showShareResultDialog(noteText, type);
                                } else {
                                    Toast.makeText(this,
                                                    R.string.note_issue_success_no_share,
                                                    Toast.LENGTH_LONG).show();
                                    finish();
                                }

                            } catch (Exception e) {
                                this.dismissProgressDialog();
                                sessionErrorDialog = new SessionErrorDialog(this);
                                sessionErrorDialog.showErrorMessage(false);
                                e.printStackTrace();
                                return;
                            }
                        } else if (responseCode != null
                                        && responseCode.equalsIgnoreCase("7103")) {
                            // Code "7103" always shows its message, while other failures show one
                            // only when a non-empty message exists.
                            Toast.makeText(this,
                                            ErrorMessages.getMessage(responseCode),
                                            Toast.LENGTH_SHORT).show();
                        } else {
                            if (ErrorMessages.getMessage(responseCode) != null
                                            && !"".equals(ErrorMessages.getMessage(responseCode))) {
                                Toast.makeText(this,
                                                ErrorMessages.getMessage(responseCode),
                                                Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }

                    // 保存笔记的结果
                    case 88: {
                        // Result of the note save under type 88; unlike type 89 it does not
                        // refresh the reader list.
                        dismissProgressDialog();
                        if (responseCode != null && responseCode.equalsIgnoreCase("0")) {
                            this.dismissProgressDialog();
                            try {
                                if (sinaChecked || tencentChecked || renrenChecked
                                                || shuokeChecked) {
                                    showShareResultDialog(noteText, type);
                                } else {
                                    Toast.makeText(this,
                                                    R.string.note_issue_success_no_share,
                                                    Toast.LENGTH_LONG).show();
                                    // Result code 6 is set only in update mode before finishing;
                                    // in add mode the screen finishes without setting a result
                                    // here.
                                    if (updateFlag.equals("update")) {
                                        setResult(6, getIntent());
                                    }
                                    finish();
                                }
                            } catch (Exception e) {
                                this.dismissProgressDialog();
                                sessionErrorDialog = new SessionErrorDialog(this);
                                sessionErrorDialog.showErrorMessage(false);
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            if (ErrorMessages.getMessage(responseCode) != null
                                            && !"".equals(ErrorMessages.getMessage(responseCode))) {
                                Toast.makeText(this,
                                                ErrorMessages.getMessage(responseCode),
                                                Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    }

                    // 删除笔记的结果
                    case 90: {
                        // Delete result: success always sets result 6 and finishes, whatever the
                        // mode.
                        dismissProgressDialog();
                        if (responseCode != null && responseCode.equalsIgnoreCase("0")) {
                            this.dismissProgressDialog();
                            Toast.makeText(this,
                                            R.string.note_manager_delete_success3,
                                            Toast.LENGTH_LONG).show();
                            if (updateFlag.equals("update")) {
                                if (!spaceNoteFlag.equals("space")) {

                                }
                            }
                            setResult(6, getIntent());
                            finish();
                        } else {
                            if (ErrorMessages.getMessage(responseCode) != null
                                            && !"".equals(ErrorMessages.getMessage(responseCode))) {
                                Toast.makeText(this,
                                                ErrorMessages.getMessage(responseCode),
                                                Toast.LENGTH_LONG).show();
                                // The progress dialog was already dismissed at the top of this
                                // case, so this extra check finds nothing to close.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                        break;
                    }

                    // 分享的结果
                    case 64: {
                        // Share result: success finishes with result 6, while code "9006" shows
                        // the prompt again with type 64, which uses the bind-confirmation wording.
                        dismissProgressDialog();
                        if (responseCode != null && responseCode.equalsIgnoreCase("0")) {
                            Toast.makeText(this,
                                            R.string.sharewibo_success,
                                            Toast.LENGTH_SHORT).show();
                            setResult(6, getIntent());
                            finish();
                        } else if (responseCode.equalsIgnoreCase("9006")) {

                            showShareResultDialog(noteText, type);
                        } else {
                            Toast.makeText(this,
                                            ErrorMessages.getMessage(responseCode),
                                            Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    // 获取用户信息的结果
                    case 17: {
                        try {
                            // A null payload only closes the spinner; the stored binding setting
                            // stays as it was.
                            if (data == null) {
                                this.dismissProgressDialog();
                                return;
                            }
                            Hashtable paramList = this.parseParameterList(data);
                            // Value "1" marks the binding true and any other value false; if the
                            // key is missing nothing is changed or saved.
                            if (paramList.get("bindSinawibo") != null) {
                                if(((String) paramList.get("bindSinawibo")).equals("1")){
                                    UserSettings.setSinaWeiboBound(true);
                                }
                                else{
                                    UserSettings.setSinaWeiboBound(false);
                                }
                                UserSettings.save();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Must run after readIntentExtras, because it reads updateFlag and originalContent.
     */
    private void initViews() {

        titleView = (TextView) findViewById(R.id.note_issue_title);

        saveButton = (Button) findViewById(R.id.note_issue_save);

        shareBlogLayout = (LinearLayout) findViewById(R.id.note_issue_shareblog_layout);
        sinaLogo = (ImageView) findViewById(R.id.note_issue_sina_logo);
        tencentLogo = (ImageView) findViewById(R.id.note_issue_tencent_logo);
        renrenLogo = (ImageView) findViewById(R.id.note_issue_renren_logo);
        shuokeLogo = (ImageView) findViewById(R.id.note_issue_shuoke_logo);
        deleteLayout = (LinearLayout) findViewById(R.id.note_issue_delete_layout);
        deleteButton = (ImageView) findViewById(R.id.note_issue_delete);

        contentEdit = (EditText) findViewById(R.id.note_issue_info);

        titleView.setText(R.string.note_issue_title);

        saveButton.setText(R.string.note_issue_button_save);
        saveButton.setFocusable(false);
        saveButton.setOnClickListener(saveListener);

        shareBlogLayout.setVisibility(View.VISIBLE);
        sinaLogo.setOnClickListener(sinaClickListener);
        tencentLogo.setOnClickListener(tencentClickListener);
        renrenLogo.setOnClickListener(renrenClickListener);
        shuokeLogo.setOnClickListener(shuokeClickListener);

        // The delete area is made visible only in update mode, although its touch listener below
        // is attached in every mode.
        if (updateFlag.equals("update")) {
            deleteLayout.setVisibility(View.VISIBLE);
        }

        deleteLayout.setOnTouchListener(deleteTouchListener);

        contentEdit.setText(originalContent);
        // Puts the cursor after the last character of the prefilled text.
        contentEdit.setSelection(contentEdit.getText().length());
        contentEdit.setHeight((int) (getResources().getDimension(R.dimen.CommentIssue2_Edit_SizeY)));

        // In landscape the landscape height replaces the one set just above.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            contentEdit.setHeight((int) (getResources().getDimension(R.dimen.CommentIssue_Edit_LANDSCAPE_SizeY)));
        }
        contentEdit.setOnTouchListener(contentTouchListener);

        // Runs last because it styles titleView, saveButton and contentEdit, which must already be
        // looked up.
        updateUIResource();
    }

    private void readIntentExtras() {
        // Empty and missing extras are both turned into "-1", so later comparisons with "update"
        // and "space" work the same for both.
        updateFlag = this.getIntent().getStringExtra("mIsUpdateFlag");
        if (updateFlag == null || updateFlag.equals("")) {
            updateFlag = "-1";
        }

        spaceNoteFlag = this.getIntent().getStringExtra("mIsSpaceNoteFlag");
        if (spaceNoteFlag == null || spaceNoteFlag.equals("")) {
            spaceNoteFlag = "-1";
        }

        if (updateFlag.equals("update")) {
            contentId = this.getIntent().getStringExtra("CONTENT_ID_TAG");
            noteId = this.getIntent().getStringExtra("NOTE_ID_TAG");
            // Only update mode gives noteId the default "-1"; in add mode it keeps its initial
            // empty string.
            if (noteId == null || noteId.equals("")) {
                noteId = "-1";
            }
            originalContent = this.getIntent().getStringExtra("NOTE_CONTENT_ID");
        } else {
            contentId = this.getIntent().getStringExtra("CONTENT_ID_TAG");
            originalContent = this.getIntent().getStringExtra("NOTE_CONTENT_ID");
        }
    }

    private void showShareResultDialog(String noteTitle, int type) {
        String messageStr = "";
        // Type 64 means the prompt follows a share reply; any other type means it follows a
        // successful save.
        if (type == 64) {

            messageStr = getString(R.string.platform_bind_affirm1)
                            + ShareWeiboActivity.getShareTargetNames(instance, shareType)
                            + getString(R.string.platform_bind_affirm2);
        } else {

            messageStr = getString(R.string.note_issue_success1)
                            + ShareWeiboActivity.getShareTargetNames(instance, shareType)
                            + getString(R.string.note_issue_success2);
        }

        CommonDialog dialog = new CommonDialog(
                        instance, 0, 2);

        dialog.setMessage(messageStr)
                        .setPositiveButton(R.string.button_confirm, new ShareClickListener(this, type))
                        .setNegativeButton(R.string.button_cancel, new FinishClickListener(this, type))
                        .show();
        // Once the prompt has been shown, releasing the back key finishes the activity directly.
        dialogShown = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title request has to happen before setContentView, since Android rejects window
        // features after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_issue);

        // An older instance still open is finished so that only the newest screen stays
        // referenced.
        if ((instance != null) && (instance != this)) {
            instance.finish();
            instance = null;
        }

        instance = this;

        pageState = 1;

        // Intent extras are read before the views are built, because initViews depends on the mode
        // and the original text.
        readIntentExtras();
        initViews();

        // Registered here and unregistered in onDestroy; the receiver is built with this activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        registerReceiver(skinSwitchReceiver, intentFilter);
    }

    private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);

    @Override
    public void onDestroy() {
        super.onDestroy();

        // An older instance destroyed late must not clear the reference to a newer one, so it is
        // cleared only when it still points here.
        if (instance == this) {
            instance = null;
        }
        shareBlogLayout = null;
        sinaLogo = null;
        tencentLogo = null;
        renrenLogo = null;
        shuokeLogo = null;
        contentEdit = null;
        deleteLayout = null;
        deleteButton = null;
        // Closing the spinner here keeps a dialog from outliving its activity when the screen goes
        // away mid-request.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (sessionErrorDialog != null) {
            sessionErrorDialog.release();
            sessionErrorDialog = null;
        }
        pageState = 0;
        contentId = null;
        noteId = null;
        originalContent = null;
        noteText = null;
        updateFlag = null;
        spaceNoteFlag = null;
        // Pairs with registerReceiver in onCreate; the receiver is registered once per activity,
        // and this removes it.
        unregisterReceiver(skinSwitchReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed on key-down and only recorded, so the decision is made on
        // key-up; other keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backPressed = true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            // After the share prompt has appeared, back closes the screen without asking about
            // unsaved text.
            if (dialogShown) {
                finish();
                return true;
            }

            // A key-up is acted on only when this activity saw the matching key-down, and the flag
            // is reset so one press is handled once.
            if (backPressed) {

                backPressed = false;
                // Text that is empty after trimming finishes with result 6 at once; anything else
                // goes to the save confirmation.
                String inputStr = contentEdit.getText().toString().trim();
                if (inputStr != null && inputStr.length() > 0) {
                    showBackConfirm();
                } else {
                    setResult(6, getIntent());
                    finish();
                }
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks twice to hide the soft keyboard tied to the editor's window so it does not stay
        // open after the screen is left.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromInputMethod(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
	@Override
	public void updateUIResource() {
		// Called once from initViews and overridable from CMActivity; it restyles the backgrounds,
		// title, save button, share caption and editor from the current SkinManager values.
		LinearLayout noteLayout = (LinearLayout) findViewById(R.id.note_issue_linearlayout);
		noteLayout.setBackgroundColor(SkinManager.getSkinColor(R.color.background_color_oct));

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.note_issue_title_relativelayout);
		titleLayout.setBackgroundDrawable(SkinManager.getSkinDrawable(R.drawable.title_bar_bg));
		titleView.setTextColor(SkinManager.getSkinColor(R.color.Title_MainTitle_Text));
		saveButton.setBackgroundDrawable(SkinManager.getSkinDrawable(R.drawable.issue_button_background));
		saveButton.setTextColor(SkinManager.getSkinColor(R.color.Title_MainTitle_Text));
		TextView shareBlogDesc = (TextView) findViewById(R.id.note_issue_shareblog_desc);
		shareBlogDesc.setTextColor(SkinManager.getSkinColor(R.color.Unite_Black_Text));
		contentEdit.setBackgroundDrawable(SkinManager.getSkinDrawable(R.drawable.search_block_editview_style));
	}
}
