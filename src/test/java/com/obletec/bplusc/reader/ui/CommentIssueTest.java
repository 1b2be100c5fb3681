/*
 * Exercises the comment screen's submit path against canned servers whose result code decides the
 * outcome. One test answers the share call with "9006", taps through two prompts, and follows the
 * started intent into BSView to check the page's address. Another toggles the Renren option on and
 * off and expects a success toast and the screen finishing. A third answers everything with "9000"
 * and expects the screen to stay open with the code in a toast. Each test binds the main service
 * first and stops its server in finally.
 */
package com.obletec.bplusc.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.beldetix.client.R;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.web.BSView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

/** A book comment shared to a microblog the user has not bound yet; feedback the store turns down. */
@RunWith(RobolectricTestRunner.class)
public class CommentIssueTest {

    /**
     * Runs for about 1.5 s of wall time: each pass advances the main looper by 100 ms and sleeps
     * 50 ms, so roughly 30 passes let both the HTTP threads and delayed main-thread work finish.
     */
    private static void await() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Depth-first; the loop stops at the first WebView found, and null comes back when there is
     * none.
     */
    private static WebView webOf(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = webOf(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** The bind prompt's confirm opens the share page, which stays open on the share's address. */
    @Test
    public void unboundMicroblogShareOpensTheSharePage() throws Exception {
        // the comment is taken; the share answers "microblog not bound"
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the share call gets "9006"; the comment submission and anything else get
                // "0", all with the same body.
                boolean share = exchange.getRequestURI().getPath().endsWith("/shareContentWibo");
                CannedServer.reply(exchange, share ? "9006" : "0", "<Response><SubmitCommentRsp/></Response>");
            }
        });
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            CommentIssue issue = Robolectric.buildActivity(CommentIssue.class,
                    new Intent().putExtra("CONTENTID", "b7")).setup().get();
            // Chooses the Sina share before submitting, which is what leads to the share prompt.
            issue.findViewById(R.id.comment_issue_sina).performClick();
            ((EditText) issue.findViewById(R.id.comment_issue_content)).setText("A fine sea story");
            issue.findViewById(R.id.comment_issue_submit).performClick();
            await();
            ((ReaderDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick(); // share it
            await();
            ((ReaderDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick(); // bind first

            // The bind confirm is expected to start BSView rather than share directly, and that
            // intent then builds the page.
            Intent next = shadowOf(issue).getNextStartedActivity();
            assertEquals(BSView.class.getName(), next.getComponent().getClassName());
            BSView page = Robolectric.buildActivity(BSView.class, next).setup().get();
            assertFalse(page.isFinishing());
            String shown = shadowOf(webOf(page.getWindow().getDecorView())).getLastLoadedUrl();
            // The comment text must arrive percent-encoded in the share address, with spaces as
            // %20.
            assertTrue(shown.startsWith("http://wap.books.example/bbc/p/share.jsp?"));
            assertTrue(shown.contains("&weibo=2&content=A%20fine%20sea%20story"));
        } finally {
            CannedServer.stop(server);
        }
    }

    /** Renren chosen and then unchosen again: the posted comment is only reported, and the screen closes with no share offer. */
    @Test
    public void commentWithRenrenUnchosenClosesWithoutShareOffer() throws Exception {
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                CannedServer.reply(exchange, "0", "<Response><SubmitCommentRsp/></Response>");
            }
        });
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            CommentIssue issue = Robolectric.buildActivity(CommentIssue.class,
                    new Intent().putExtra("CONTENTID", "b7")).setup().get();
            issue.findViewById(R.id.comment_issue_renren).performClick();
            // The second click unchooses Renren, so no share prompt is expected after submit.
            issue.findViewById(R.id.comment_issue_renren).performClick();
            ((EditText) issue.findViewById(R.id.comment_issue_content)).setText("A fine sea story");
            issue.findViewById(R.id.comment_issue_submit).performClick();
            await();

            assertTrue(issue.isFinishing());
            // Only the success toast is shown, and the screen finishes without a dialog.
            assertEquals(issue.getString(R.string.comment_issue_success), ShadowToast.getTextOfLatestToast());
        } finally {
            CannedServer.stop(server);
        }
    }

    /** Feedback the store turns down is not reported as sent: the refusal is shown and the text stays to send again. */
    @Test
    public void refusedFeedbackKeepsTheScreenOpen() throws Exception {
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every request is refused with "9000" and no body.
                CannedServer.reply(exchange, "9000", null);
            }
        });
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            // Built without a CONTENTID extra, unlike the comment tests.
            CommentIssue issue = Robolectric.buildActivity(CommentIssue.class).setup().get();
            ((EditText) issue.findViewById(R.id.comment_issue_content)).setText("Pages turn slowly");
            issue.findViewById(R.id.comment_issue_submit).performClick();
            await();

            assertFalse(issue.isFinishing());
            // The toast text is also the assert message, so a mismatch shows what was displayed.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("9000"));
        } finally {
            CannedServer.stop(server);
        }
    }
}
