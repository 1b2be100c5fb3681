/*
 * Checks that the monthly ticket page, opened with a content id, a ticket code and a price text as
 * extras, shows the price and stays open. It also checks that tapping buy with nobody logged in
 * starts the login activity, read from the application's shadow after the main looper is idled.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.layout.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyMonthticketTest {

    /**
     * The reader's ticket dialog opens the monthly ticket page with the book's ticket; buying needs
     * a logged-in user, so with nobody logged in the tap opens the login screen first.
     */
    @Test
    public void buyingTicketAsksForLoginFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("TICKETCODE", "t1");
        intent.putExtra("PRICEDESC", "1 ticket a month");
        BuyMonthticket page = Robolectric.buildActivity(BuyMonthticket.class, intent).setup().get();

        assertFalse(page.isFinishing());
        assertEquals("1 ticket a month", ((TextView) page.findViewById(R.id.price_info)).getText().toString());

        // Idling the main looper after the click lets any work the click posted run before the
        // started activity is read.
        page.findViewById(R.id.buy_monthticket_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if no activity was started, which the assertNotNull below reports as the
        // login screen not opening.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the login screen opens", login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
