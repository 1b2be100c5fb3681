package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldetix.client.R;

import com.beldetix.store.StoreServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.presenter.ChapterInfo2Presenter;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.web.JsObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** An online book of the store server stand-in's data (stubs/server/data/content/c1), read in the book reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineBookTest {

    private StoreServer server;

    @Before
    public void startServer() throws Exception {
        server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        Application app = RuntimeEnvironment.getApplication();
        MainServiceBinding.bind(app);
        StorageUtils.setContext(app);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("bplusc.server");
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** As the chapter list opens a chapter of the online book. */
    private static BookReader open(String chapterId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", "Sea Stories");
        return Robolectric.buildActivity(BookReader.class, intent).setup().get();
    }

    @Test
    public void freeChapterShowsItsTextFromTheStore() throws Exception {
        final BookReader reader = open("ch2");
        idleUntil(() -> reader.currentPage != null);

        assertNotNull(reader.currentPage);
        assertEquals("ch2", reader.chapterPresenter.getChapterId());
        assertTrue(reader.chapterPresenter.getContent(), reader.chapterPresenter.getContent().contains("The lighthouse stood on a rock"));
    }

    /** The charged chapter's product page (as the reader opens it on 2016) shows the product; buying it is refused. */
    @Test
    public void chargedChapterShowsTheProductAndBuyingIsRefused() throws Exception {
        // the reader's request for the chapter, answered with 2016 and the product
        final Message[] reply = new Message[1];
        Bundle args = new Bundle();
        args.putString("contentId", "c1");
        args.putString("chapterId", "ch4");
        new ChapterInfo2Presenter(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        }).sendWithArgs(args);
        idleUntil(() -> reply[0] != null);
        assertEquals(2016, reply[0].arg1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterProductRichInfo.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("CHAPTER_ID_TAG", "ch4");
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        intent.putExtra("REQUEST_TAG", 14);
        intent.putExtra("BOOKNAME_TAG", "Sea Stories");
        intent.putExtra("CONTENT_PRODUCT_INFO", (ContentProductInfo) reply[0].obj);
        final ChapterProductRichInfo product = Robolectric.buildActivity(ChapterProductRichInfo.class, intent).setup().get();
        idleUntil(() -> page(product.getWindow().getDecorView()) != null);
        String page = page(product.getWindow().getDecorView());
        assertTrue(page, page != null && page.contains("The Return, 20 fen"));

        // the page's pay button, as its script reports the tap
        ((JsObserver) product).onBtnClicked("btn_product_pay");
        final String refused = product.getString(R.string.server_response_2049);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(refused));
    }

    /** The HTML the product page shows, or null before it has any. */
    private static String page(View view) {
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            return loaded == null ? null : loaded.data;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = page(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
