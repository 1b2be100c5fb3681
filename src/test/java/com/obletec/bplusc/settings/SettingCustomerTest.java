/*
 * Tests the SettingCustomer activity. Switches are written to the "CMReader" shared preferences at
 * once. A download quality is kept only when the presenter is told "0", and a refused one falls
 * back to the stored quality. The brightness dialog keeps a confirmed value and returns to it on
 * cancel, restoring defaults needs a confirmation, and Back closes the page when the storage card
 * is gone. The server's answer is delivered by calling onResult on the private presenter field,
 * taken by reflection, so no server runs. The main looper is idled after each step so posted work
 * has finished before the asserts.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.beldetix.client.R;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.ModifyUserInfoPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingCustomerTest {

    private static SettingCustomer open() {
        return Robolectric.buildActivity(SettingCustomer.class).setup().get();
    }

    /** The user switches "WLAN first" on: the setting is stored at once. */
    @Test
    public void switchingWlanFirstIsStored() {
        SettingCustomer activity = open();
        // The current value is read first so the test flips it whichever way it starts; false
        // applies only when the key is absent.
        boolean before = activity.getSharedPreferences("CMReader", Context.MODE_PRIVATE).getBoolean("wlan_first", false);

        // Clicks the button for the opposite of the current value.
        activity.findViewById(before ? R.id.setting_wlan_first_off : R.id.setting_wlan_first_on).performClick();

        // The fallback here is the old value, so a key that was never written fails the check
        // instead of passing by default.
        assertEquals(!before, activity.getSharedPreferences("CMReader", Context.MODE_PRIVATE).getBoolean("wlan_first", before));
    }

    /** The server accepts a new download quality: it is stored as the quality, and the account is left alone. */
    @Test
    public void acceptedDownloadQualityIsStoredUnderItsOwnKey() {
        SettingCustomer activity = open();
        // An account is stored first so the test can show that accepting a quality leaves it
        // unchanged.
        ReaderPreferences.setEptAccountNumber("reader01");
        ReaderPreferences.commit();

        ((Spinner) activity.findViewById(R.id.listen_book_download_quility)).setSelection(1);
        // Idling delivers the spinner's selection; item 1 sets downloadCodeRate to 64 before the
        // server's answer arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(64, activity.downloadCodeRate);
        ((ModifyUserInfoPresenter) ReflectionHelpers.getField(activity, "presenter")).onResult("0", null);
        shadowOf(Looper.getMainLooper()).idle();

        // Only after the "0" answer is 64 stored as the quality, while the account stays
        // "reader01".
        assertEquals(64, ReaderPreferences.getListenbookDownloadQuility());
        assertEquals("reader01", ReaderPreferences.getEptAccountNumber());
        // The label under the spinner then shows item 1's text.
        assertEquals(activity.downloadQualityItems.get(1), activity.downloadQualityResult.getText().toString());
    }

    /** The server refuses it: the choice falls back to the stored quality, which stays. */
    @Test
    public void refusedDownloadQualityFallsBackToTheStoredOne() {
        SettingCustomer activity = open();

        ((Spinner) activity.findViewById(R.id.listen_book_download_quility)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((ModifyUserInfoPresenter) ReflectionHelpers.getField(activity, "presenter")).onResult("-1", null);
        shadowOf(Looper.getMainLooper()).idle();

        // The choice falls back to 32, which is also what the preferences still report, and the
        // spinner returns to position 0.
        assertEquals(32, activity.downloadCodeRate);
        assertEquals(32, ReaderPreferences.getListenbookDownloadQuility());
        assertFalse(activity.downloadQualityResult.getText().toString().equals(activity.downloadQualityItems.get(2)));
        assertTrue(activity.downloadQualitySpinner.getSelectedItemPosition() == 0);
    }

    /** The brightness chosen on the dialog's bar is kept on confirm; a later cancel goes back to it. */
    @Test
    public void confirmedBrightnessIsKeptAndCancelReturnsToIt() {
        SettingCustomer activity = open();

        // The brightness row opens a ReaderDialog whose content, from dialogHelper.getView, is the
        // SeekBar.
        activity.findViewById(R.id.screen_light_Setting).performClick();
        ReaderDialog dialog = (ReaderDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) activity.dialogHelper.getView()).setProgress(200);
        ((Button) ReflectionHelpers.getField(dialog, "positiveButton")).performClick();
        // Confirming stores the bar's 200 as the night setting.
        assertEquals(200, ReaderPreferences.getSettingNight());

        activity.findViewById(R.id.screen_light_Setting).performClick();
        ((SeekBar) activity.dialogHelper.getView()).setProgress(40);
        // Moving the bar to 40 dims the window at once; that value is kept to compare after the
        // cancel.
        float dimmed = activity.getWindow().getAttributes().screenBrightness;
        ((Button) ReflectionHelpers.getField(dialog, "negativeButton")).performClick();

        assertEquals(200, ReaderPreferences.getSettingNight());
        // The confirmed 200 is applied as round(200 / 255 * 225) = 176, then 176 / 255 ≈ 0.690
        // window brightness.
        assertEquals(Math.round(200 / 255f * 225f) / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(dimmed < activity.getWindow().getAttributes().screenBrightness);
    }

    /** Restoring the defaults, once confirmed, stores them over the user's switches. */
    @Test
    public void confirmedRestoreStoresTheDefaults() {
        SettingCustomer activity = open();
        // Each switch is first set against its restored default (offline download off, continue
        // play on, WLAN first on), so the restore visibly changes it; a button is clicked only
        // when the field shows the switch is not already there.
        if (activity.offlineDownload) {
            activity.findViewById(R.id.offline_download_off).performClick();
        }
        if (!activity.continuePlay) {
            activity.findViewById(R.id.continueplay_on).performClick();
        }
        if (!activity.wlanFirst) {
            activity.findViewById(R.id.setting_wlan_first_on).performClick();
        }
        // The clicks are stored at once, before any restore.
        assertFalse(ReaderPreferences.getOfflineDownload());
        assertTrue(ReaderPreferences.getContinuePlay());

        // Restoring asks for confirmation, and the defaults are written only on the positive
        // button.
        activity.findViewById(R.id.default_Setting).performClick();
        ReaderDialog dialog = (ReaderDialog) ShadowDialog.getLatestDialog();
        ((Button) ReflectionHelpers.getField(dialog, "positiveButton")).performClick();

        assertFalse(dialog.isShowing());
        // The preferences are loaded again from the activity before the defaults are checked,
        // including a screen-off timeout of 60000.
        ReaderPreferences.load(activity);
        assertTrue(ReaderPreferences.getOfflineDownload());
        assertFalse(ReaderPreferences.getContinuePlay());
        assertFalse(ReaderPreferences.getWlanFirst());
        assertEquals(60000, ReaderPreferences.getScreenOffTimeout());
    }

    /** Books were kept on the card, which is gone: a changed setting is saved and Back closes the page. */
    @Test
    public void backClosesThePageWhenTheStoredCardIsGone() {
        // The storage position is set to the card and the card marked removed before the activity
        // opens, so the page starts with books on a missing card.
        ReaderPreferences.init(RuntimeEnvironment.getApplication());
        ReaderPreferences.setStoragePosition("sdcard");
        ReaderPreferences.commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SettingCustomer activity = open();

        // One switch is flipped so there is a changed setting to save when Back is pressed.
        activity.findViewById(activity.wlanFirst ? R.id.setting_wlan_first_off : R.id.setting_wlan_first_on).performClick();
        // Both the down and up events of Back are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
    }
}
