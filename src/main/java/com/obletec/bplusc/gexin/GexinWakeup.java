/*
 * Invisible activity started by PushDispatcher: onCreate turns the jump flag in its intent into an
 * intent for the target screen, then finishes at once. If LocalMainActivity reports a live
 * instance, the target starts directly; otherwise LocalMainActivity is started and handed the
 * target through its SMS extras.
 */
package com.obletec.bplusc.gexin;

import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.SimpleWebPage;

public class GexinWakeup extends CMActivity {
    private final String tag = "GexinWakeup";

    /**
     * Nothing starts when the intent carries none of the three jump flags.
     */
    private void dispatchIntent(Intent intent) {
        Intent wakeupIntent = buildJumpIntent(intent);
        if (wakeupIntent != null) {
            if (LocalMainActivity.getInstance() != null) {
                AppLogger.debug("GexinWakeup", "LocalMainActivity.Instance() != null");
                startActivity(wakeupIntent);
                return;
            }
            AppLogger.debug("GexinWakeup", "LocalMainActivity.Instance() == null");
            launchMainWithWakeup(wakeupIntent);
        }
    }

    private void launchMainWithWakeup(Intent wakeup) {
        Intent intent = new Intent(this, LocalMainActivity.class);
        // REORDER_TO_FRONT brings an existing LocalMainActivity forward instead of stacking a new
        // one; the SMS flag and the SMS_wakeupintent extra carry the target intent to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("SMS", true);
        intent.putExtra("SMS_wakeupintent", wakeup);
        startActivity(intent);
    }

    /**
     * Flags are tried in a fixed order, jump_information, then jump_push_inf, then
     * JUMP_MUL_NEWSPAPER, so an intent with several flags uses the first one; returns null when
     * none is set.
     */
    private Intent buildJumpIntent(Intent intent) {
        Intent wakeupIntent = null;
        if (intent.getBooleanExtra("jump_information", false)) {
            wakeupIntent = new Intent(this, SimpleWebPage.class);
            wakeupIntent.putExtra("URL", intent.getStringExtra("URL"));
            wakeupIntent.putExtra("SIMPLE_PAGE_CLOSE_TAG", "true");
        } else if (intent.getBooleanExtra("jump_push_inf", false)) {
            wakeupIntent = new Intent(this, CommonWebPage.class);
            wakeupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wakeupIntent.putExtra("isFromNotice", true);
            wakeupIntent.putExtra("isPushInf", true);
            wakeupIntent.putExtra("GexinItemData", intent.getSerializableExtra("GexinItemData"));
            wakeupIntent.putExtra("URL", intent.getStringExtra("URL"));
        } else if (intent.getBooleanExtra("JUMP_MUL_NEWSPAPER", false)) {
            wakeupIntent = new Intent(this, GexinMulNewsPaperActivity.class);
            wakeupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wakeupIntent.putExtra("GexinItemData", intent.getSerializableExtra("GexinItemData"));
        }
        return wakeupIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug("GexinWakeup", "onCreate");
        dispatchIntent(getIntent());
        // Finishing right after dispatch keeps this activity off the back stack.
        finish();
    }
}
