package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.speech.tts.TextToSpeech;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ReaderButton;
import com.iflytek.record.PcmPlayer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The online book reader as its callers open it, against a tiny local server (bplusc.server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {

    /** A free chapter: sixty numbered paragraphs, so that each page starts with other words. */
    static String chapter(String id, String prev, String next, String words) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            text.append("<p>" + paragraph(words, i) + "</p>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetChapterInfoRsp><ChapterInfo><chapterID>" + id
                + "</chapterID><chapterName>Chapter " + id + "</chapterName><chargeMode>0</chargeMode>"
                + (prev == null ? "" : "<prevChapterId>" + prev + "</prevChapterId>")
                + "<nextChapterId>" + next + "</nextChapterId><PageList><Page><start>0</start><length>" + text.length()
                + "</length></Page></PageList><content><![CDATA[<html><body>" + text
                + "</body></html>]]></content></ChapterInfo></GetChapterInfoRsp></Response>";
    }
    static String paragraph(String words, int i) {
        return words + " " + i + " rest while the tide turns and the gulls call.";
    }

    /** A chapter's text as the reader counts it. */
    static String text(String words) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            text.append(paragraph(words, i));
        }
        return text.toString();
    }

    /** The price of the charged chapter ch3 (code 2016). */
    static final String PRICE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetChapterInfoRsp>"
            + "<ContentProductInfo><productId>p3</productId><chargeMode>1</chargeMode><price>20</price>"
            + "<productType>1</productType></ContentProductInfo><BatchProduct><displayOrder>2</displayOrder>"
            + "<productId>p3v</productId><content>All charged chapters, 60 fen</content></BatchProduct>"
            + "</GetChapterInfoRsp></Response>";
    /** The answer to adding a bookmark where the server already holds one (code 3124). */
    private static final String BOOKMARK_EXISTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>"
            + "<AddUserBookmarkRsp><Bookmark><bookmarkID>b7</bookmarkID></Bookmark></AddUserBookmarkRsp></Response>";

    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        DatabaseHelper.close(); // each test is a new start of the app, with its own storage
        server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = CannedServer.readAll(exchange.getRequestBody());
                requests.add(exchange.getRequestURI().getPath() + " " + body);
                String op = exchange.getRequestURI().getPath().replace("/portalapi/", "");
                String code = "0";
                String reply = "<Response/>";
                if (op.equals("addUserBookmark")) {
                    code = "3124";
                    reply = BOOKMARK_EXISTS;
                } else if (op.equals("getChapterInfo2") || op.equals("getReloadChapterInfo")) {
                    if (body.contains(">ch1<")) {
                        reply = chapter("ch1", null, "ch2", "Boats");
                    } else if (body.contains(">ch2<")) {
                        reply = chapter("ch2", "ch1", "ch3", "Lamps");
                    } else {
                        code = "2016";
                        reply = PRICE;
                    }
                } else if (op.equals("authenticate4")) {
                    reply = "<Response><sessionToken>t1</sessionToken></Response>"; // no reminder to bind a number
                } else if (op.startsWith("subscribeContent")) {
                    code = "2049"; // balance not enough: nothing is sold here
                }
                CannedServer.reply(exchange, code, reply);
            }
        });
    }

    @After
    public void tearDown() {
        CannedServer.stop(server);
    }

    /** The program's start binds the presenters to the main service and names the storage context. */
    private BookReader open(String chapterId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainServiceBinding.bind(app);
        StorageUtils.setContext(app);

        // as the chapter list opens a chapter of an online book
        Intent intent = new Intent(app, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", "Sea Stories");
        return show(intent, chapterId);
    }

    /** Builds the reader the intent starts and waits until it shows the chapter, its cover opened. */
    private static BookReader show(Intent intent, String chapterId) throws Exception {
        BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        waitForChapter(reader, chapterId);
        return reader;
    }

    private static void waitForChapter(BookReader reader, String chapterId) throws Exception {
        for (int i = 0; i < 100 && (reader.currentPage == null
                || !chapterId.equals(reader.chapterPresenter.getChapterId())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger on the screen: down at the first point, moving through the others, up at the last. */
    private static void touch(BookReader reader, float y, float... xs) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + 20 * i, action, xs[i], y, 0);
            reader.dispatchTouchEvent(event);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The reader as a shelf tap starts it, from the shelf's own row for a book read online. */
    @Test
    public void shelfTapOpensTheOnlineBookWithNoOrderedToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainServiceBinding.bind(app);
        new DatabaseHelper(app);
        // as the reader keeps where a book read online was left
        BookmarkDao.getInstance(app).saveProgress("c1", "Sea Stories", 1, "ch1", "Chapter ch1", null, null, 0, "0%");
        Activity shelf = LocalMainActivityTest.startShelf();
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        int cell = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ShelfItem && "c1".equals(((ShelfItem) item).book.contentId)) {
                cell = i;
            }
        }
        assertTrue(cell >= 0);

        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        BookReader reader = show(shadowOf(shelf).getNextStartedActivity(), "ch1");

        assertEquals("c1", reader.contentId);
        assertEquals(0, reader.currentOffset());
        assertFalse(reader.isFinishing());
        assertNotEquals(app.getString(R.string.boutique_reserve_success), ShadowToast.getTextOfLatestToast());
    }

    /** A chapter of an online book comes from the server and is shown; the user pages on and back. */
    @Test
    public void showsOnlineChapterAndPagesOnAndBack() throws Exception {
        BookReader reader = open("ch2");

        boolean asked = false;
        for (String request : requests) {
            asked |= request.startsWith("/portalapi/getChapterInfo2 ") && request.contains("ch2");
        }
        assertTrue(requests.toString(), asked);
        assertEquals("ch2", reader.chapterPresenter.getChapterId());
        assertNotNull(reader.currentPage);
        assertEquals(0, reader.currentOffset());

        // a swipe to the left turns on, a tap on a right corner turns on again, a tap on a left
        // corner and a swipe to the right turn back
        float w = reader.pageLayout.getWidth();
        float h = reader.pageLayout.getHeight();
        touch(reader, h / 2, w * 0.8f, w * 0.6f, w * 0.4f, w * 0.2f);
        int second = reader.currentOffset();
        assertTrue("second page starts after the first: " + second, second > 0);
        touch(reader, h - 5, w - 5, w - 5);
        int third = reader.currentOffset();
        assertTrue("third page starts after the second: " + third, third > second);
        touch(reader, h - 5, 5, 5);
        assertEquals(second, reader.currentOffset());
        touch(reader, h / 2, w * 0.2f, w * 0.4f, w * 0.6f, w * 0.8f);
        assertEquals(0, reader.currentOffset());
        // back from a chapter's first page: the last page of the chapter before
        touch(reader, h - 5, 5, 5);
        waitForChapter(reader, "ch1");
        assertEquals(text("Boats").length(), reader.currentPage.getEndOffset());
        assertTrue(reader.currentOffset() > 0);

        // a bookmark the server already holds here (3124) is deleted by the id it answers with
        reader.addBookmark();
        boolean deleted = false;
        for (int i = 0; i < 100 && !deleted; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (String request : requests.toArray(new String[0])) {
                deleted |= request.startsWith("/portalapi/deleteBookmark ") && request.contains("b7");
            }
        }
        assertTrue(requests.toString(), deleted);
    }

    /**
     * The user turns to the second page, shows the tools bar and taps "read aloud" (asked once
     * before): the speech player starts at the page shown.
     */
    @Test
    public void readsPageAloudFromToolsBar() throws Exception {
        BookReader reader = open("ch1");
        float w = reader.pageLayout.getWidth();
        touch(reader, reader.pageLayout.getHeight() - 5, w - 5, w - 5);
        String text = text("Boats");
        int shown = reader.currentOffset();
        assertTrue(shown > 0);
        String pageStart = text.substring(shown, shown + 8);
        ReaderPreferences.setTtsFirstRead(false);
        ReaderPreferences.commit();

        reader.toolsBar.switchShowing();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toolsBar.toolbarListener.onItemClick(ReaderButton.TTSBUTTON);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(reader.toolsBar.isPopupShowing());
        assertTrue(reader.ttsPlaying);
        assertEquals(PcmPlayer.PLAY_STATE.BUFFERING, reader.ttsPlayer.getState());

        // the platform's speech engine starts and begins the page's first sentence
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(PcmPlayer.PLAY_STATE.PLAYING, reader.ttsPlayer.getState());
        assertTrue(engine.getLastSpokenText(), engine.getLastSpokenText().startsWith(pageStart));

        // the page stays while it is read; the next one is shown once its last words are spoken
        int next = reader.currentPage.getEndOffset();
        for (int i = 0; i < 100 && reader.currentOffset() == shown; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(next, reader.currentOffset());
        assertTrue(engine.getLastSpokenText(), text.substring(shown, next).endsWith(engine.getLastSpokenText()));
        String last = engine.getLastSpokenText();
        for (int i = 0; i < 100 && last.equals(engine.getLastSpokenText()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(engine.getLastSpokenText(), engine.getLastSpokenText().startsWith(text.substring(next, next + 8)));
    }

    /**
     * The progress panel's buttons go to the next and the previous chapter; the charged third
     * chapter opens its product page, where buying is refused and the reader stays at the second.
     */
    @Test
    public void chapterButtonsTurnChaptersAndAChargedOneOpensItsProductPage() throws Exception {
        BookReader reader = open("ch1");
        reader.toolsBar.switchShowing();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toolsBar.toolbarListener.onItemClick(ReaderButton.PROGRESSBUTTON);
        shadowOf(Looper.getMainLooper()).idle();

        reader.progressBarListener.onProgressButtonClick(ReaderButton.NEXTBUTTON);
        waitForChapter(reader, "ch2");
        assertEquals("ch2", reader.chapterPresenter.getChapterId());
        reader.progressBarListener.onProgressButtonClick(ReaderButton.PREBUTTON);
        waitForChapter(reader, "ch1");
        assertEquals("ch1", reader.chapterPresenter.getChapterId());
        reader.progressBarListener.onProgressButtonClick(ReaderButton.NEXTBUTTON);
        waitForChapter(reader, "ch2");
        reader.progressBarListener.onProgressButtonClick(ReaderButton.NEXTBUTTON);
        Intent product = null;
        for (int i = 0; i < 100 && product == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            product = shadowOf(reader).getNextStartedActivity();
        }
        assertEquals(ChapterProductRichInfo.class.getName(), product.getComponent().getClassName());
        assertEquals("ch3", product.getStringExtra("CHAPTER_ID_TAG"));
        assertFalse(reader.isFinishing());

        // the page's pay button, as its script reports the tap: the server refuses, no chapter comes
        Robolectric.buildActivity(ChapterProductRichInfo.class, product).setup().get().onBtnClicked("btn_product_pay");
        boolean asked = false;
        for (int i = 0; i < 100 && !asked; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            for (String request : requests.toArray(new String[0])) {
                asked |= request.startsWith("/portalapi/subscribeContent2 ") && request.contains(">ch3<");
            }
        }
        assertTrue(requests.toString(), asked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ch2", reader.chapterPresenter.getChapterId());

        assertEquals("ch2", reader.chapterPresenter.getChapterId());
    }

    /** The pay button of the page's batch offer subscribes the offer's own product, which the server refuses. */
    @Test
    public void batchOfferPayButtonSubscribesTheOffersProduct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainServiceBinding.bind(app);
        StorageUtils.setContext(app);
        Intent intent = new Intent(app, BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "c1");
        intent.putExtra("CHAPTER_ID_TAG", "ch3");
        BookReader reader = Robolectric.buildActivity(BookReader.class, intent).setup().get();
        Intent product = null;
        for (int i = 0; i < 100 && product == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            product = shadowOf(reader).getNextStartedActivity();
        }
        assertEquals(ChapterProductRichInfo.class.getName(), product.getComponent().getClassName());

        // the page's script reports the tap on the first (only) batch offer's button
        Robolectric.buildActivity(ChapterProductRichInfo.class, product).setup().get().onBtnClicked("btn_batch_pay_0");
        String sent = null;
        for (int i = 0; i < 100 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            for (String request : requests.toArray(new String[0])) {
                sent = request.startsWith("/portalapi/subscribeContent ") ? request : sent;
            }
        }
        assertTrue(requests.toString(), sent != null && sent.contains(">p3v<") && !sent.contains(">p3<"));
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int pageLength(BookReader reader) {
        return reader.currentPage.getEndOffset() - reader.currentPage.getStartOffset();
    }

    /** A+ in the display panel makes the text larger (a page holds less), A- smaller again; kept on reopening. */
    @Test
    public void fontButtonsChangeTheTextSizeAndTheChoiceIsKept() throws Exception {
        BookReader reader = open("ch1");
        int normal = pageLength(reader);
        reader.toolsBar.switchShowing();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toolsBar.toolbarListener.onItemClick(ReaderButton.DISPLAYBUTTON);
        shadowOf(Looper.getMainLooper()).idle();

        button(reader.readerDisplaySettingView, "A+").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int larger = pageLength(reader);
        assertTrue(normal + " > " + larger, larger < normal);
        assertEquals(0, reader.currentOffset());

        reader.finish();
        BookReader again = open("ch1");
        assertEquals(larger, pageLength(again));

        again.toolsBar.switchShowing();
        shadowOf(Looper.getMainLooper()).idle();
        again.toolsBar.toolbarListener.onItemClick(ReaderButton.DISPLAYBUTTON);
        shadowOf(Looper.getMainLooper()).idle();
        button(again.readerDisplaySettingView, "A-").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(normal, pageLength(again));
    }

    /** Each theme chosen in the display panel is the one marked when the book is reopened; a first open marks sheepskin. */
    @Test
    public void displayPanelMarksTheThemeChosen() throws Exception {
        ReaderButton[] themes = { ReaderButton.THEMEWHITE, ReaderButton.THEMEGREEN, ReaderButton.THEMESHEEPSKIN,
                ReaderButton.THEMEPINK, ReaderButton.THEMEDARK };
        ReaderButton chosen = ReaderButton.THEMESHEEPSKIN;
        for (int i = 0; i <= themes.length; i++) {
            BookReader reader = open("ch1");
            reader.toolsBar.switchShowing();
            shadowOf(Looper.getMainLooper()).idle();
            reader.toolsBar.toolbarListener.onItemClick(ReaderButton.DISPLAYBUTTON);
            shadowOf(Looper.getMainLooper()).idle();
            for (ReaderButton theme : themes) {
                assertEquals(chosen + " chosen, " + theme, theme == chosen,
                        reader.readerDisplaySettingView.findViewWithTag(theme).isSelected());
            }
            if (i < themes.length) {
                chosen = themes[i];
                reader.readerDisplaySettingView.findViewWithTag(chosen).performClick();
            }
            reader.finish();
        }
    }

    /** With the system's brightness on automatic, the reader leaves the screen's brightness to the system. */
    @Test
    public void readerFollowsTheSystemsAutomaticBrightness() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        BookReader reader = open("ch1");
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                reader.getWindow().getAttributes().screenBrightness, 0f);
    }

    private static void assertToast(String text) throws Exception {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The title bar's favourite button, tapped signed out, signs in and adds the book; tapped again, removes it. */
    @Test
    public void favouriteButtonAddsTheBookThenRemovesIt() throws Exception {
        BookReader reader = open("ch1");
        reader.toolsBar.switchShowing();
        shadowOf(Looper.getMainLooper()).idle();
        View favourite = reader.toolsBar.titleBar.findViewById(R.id.collect);
        favourite.performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("reader01");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        assertToast(reader.getString(R.string.abstract_favoriate_toast) + reader.getString(R.string.success));
        assertTrue(reader.bookshelfIds.contains("c1"));

        favourite.performClick();
        assertToast(reader.getString(R.string.abstract_delete_favoriate_toast) + reader.getString(R.string.success));
        assertFalse(reader.bookshelfIds.contains("c1"));
        assertTrue(requests.toString(), requests.toString().contains("/portalapi/deleteFavorite "));
    }

    /**
     * The user opens the progress bar, drags it to the middle of the chapter, then taps reset:
     * the reader goes back to where reading was.
     */
    @Test
    public void progressBarSeeksAndResetReturns() throws Exception {
        BookReader reader = open("ch2");
        reader.toolsBar.switchShowing();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toolsBar.toolbarListener.onItemClick(ReaderButton.PROGRESSBUTTON);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.toolsBar.isPopupShowing());

        reader.progressBarListener.onProgressChanged(50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        int middle = reader.currentOffset();
        assertTrue("seeked into the chapter: " + middle, middle > 0);
        assertEquals(ReaderButton.SEEKBAR, reader.mPendingTool);

        reader.progressBarListener.onProgressButtonClick(ReaderButton.RESETBUTTON);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reader.currentOffset());
    }
}
