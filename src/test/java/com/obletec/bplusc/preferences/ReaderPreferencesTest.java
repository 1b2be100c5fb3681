/*
 * Checks that ReaderPreferences.load moves account credentials stored under the channel cipher key
 * to the local key when a migration is flagged. The test loads once to read the channel key,
 * writes encrypted values straight into the shared preferences file, sets the static flag and
 * loads again. Because the flag is static, the After method clears it so it cannot leak into other
 * tests.
 */
package com.obletec.bplusc.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.obletec.bplusc.httpservice.crypto.Crypto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderPreferencesTest {

    @After
    public void noPendingMigration() {
        ReaderPreferences.pendingCredentialMigration = false;
    }

    /** After a database upgrade, credentials stored under the channel's key are moved to the local key once. */
    @Test
    public void credentialsUnderTheChannelKeyAreMigratedOnLoad() {
        Context context = RuntimeEnvironment.getApplication();
        ReaderPreferences.load(context);
        byte[] channelKey = ReaderPreferences.getCipherKeyForChannel().getBytes();
        context.getSharedPreferences("CMReader", Context.MODE_PRIVATE).edit()
                .putString("eptAccountnumber", Crypto.encrypt("reader01", channelKey))
                .putString("eptPassword", Crypto.encrypt("secret1", channelKey))
                .commit();
        ReaderPreferences.pendingCredentialMigration = true;

        ReaderPreferences.load(context);

        // load itself must clear the flag, and the getters must then return the plain values that
        // were written above under the channel key.
        assertFalse(ReaderPreferences.pendingCredentialMigration);
        assertEquals("reader01", ReaderPreferences.getEptAccountNumber());
        assertEquals("secret1", ReaderPreferences.getEptPassword());
    }
}
