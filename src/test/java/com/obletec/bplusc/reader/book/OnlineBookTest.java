package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetix.client.R;

import com.beldetix.store.StoreServer;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.layout.SignInTest;
import com.obletec.bplusc.login.KindlyRemindDialog;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ui.PresentBook;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** An online book of the store server stand-in's data (stubs/server/data/content/1001), read in the book reader. */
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

    /** Idles the main looper until the condition holds, at most ten seconds; whether it came to hold. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        boolean held = done.call();
        for (long end = System.currentTimeMillis() + 10000; !held && System.currentTimeMillis() < end; held = done.call()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return held;
    }

    /** The text of the page the reader lays out; null until it has one. */
    public static String shownPageText(BookReader reader) {
        return reader.currentPage == null ? null : reader.currentPage.getPageText();
    }

    /** As the chapter list opens a chapter of the online book. */
    private static BookReader open(String chapterId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReader.class);
        intent.putExtra("CONTENT_ID_TAG", "1001");
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", "Sea Stories");
        return Robolectric.buildActivity(BookReader.class, intent).setup().get();
    }

    /** A finger put down on the reader at x, y[0], moved through the other heights and lifted at the last. */
    private static void drag(BookReader reader, float x, float... ys) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            reader.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(start, start + 30 * i, action, x, ys[i], 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The slide between the page and the chapter list runs to its end, frame by frame as the screen draws it. */
    private static void settle(BookReader reader) {
        View window = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            window.draw(canvas);
        }
    }

    /** A bookmark pulled down on a page shows in the chapter list's bookmark tab by its chapter name; its row turns back there. */
    @Test
    public void pulledBookmarkShowsInTheBookmarkTabAndOpensItsPage() throws Exception {
        SignInTest.signIn("reader08", "secret8");
        final BookReader reader = open("ch2");
        // the page settles once the reader's own bookmarks, asked for as the chapter opens, have come and been handled
        assertTrue(idleUntil(() -> reader.currentPage != null && reader.bookmarksLoaded && !reader.isFetchingBookmarks));
        shadowOf(Looper.getMainLooper()).idle();
        reader.flipBackward();
        final int marked = reader.currentOffset();
        drag(reader, reader.pageLayout.getWidth() / 2f, 10, 100, 200, 300, 400, 500, 600, 600);
        final String added = reader.getString(R.string.abstract_addbookmark_from_bs_successed);
        idleUntil(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(added, ShadowToast.getTextOfLatestToast());
        reader.flipForward();
        assertEquals(0, reader.currentOffset());

        reader.toolsBar.switchShowing();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toolsBar.findViewWithTag(ReaderButton.CHAPTERANDBOOKMARK).performClick();
        settle(reader);
        assertTrue(reader.contentLayout.isOpened());
        reader.chapterListView.findViewById(R.id.bookmark).performClick();
        final ListView list = (ListView) reader.chapterListView.findViewById(R.id.bookmark_list);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("The Lighthouse", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        String shown = ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
        assertTrue(shown, shown.contains("the keeper fell ill"));
        list.performItemClick(row, 0, 0);
        settle(reader);
        idleUntil(() -> reader.currentOffset() == marked);
        assertEquals("ch2", reader.chapterPresenter.getChapterId());
        assertEquals(marked, reader.currentOffset());
    }

    /** A finger held on the text selects it; the selection bar's Note opens the note page with that text, and it saves. */
    @Test
    public void longPressSelectsTextWhoseNoteSaves() throws Exception {
        SignInTest.signIn("reader08", "secret8");
        final BookReader reader = open("ch2");
        assertTrue(idleUntil(() -> reader.currentPage != null));
        float x = reader.pageLayout.getWidth() / 2f;
        float y = reader.pageLayout.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        View window = reader.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        String selected = reader.contentView.getSelectedText();
        assertTrue(selected, selected.trim().length() > 0 && reader.chapterPresenter.getContent().contains(selected));
        View bar = reader.findViewById(R.id.reader_sharetoolbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.note_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final NoteIssue note = Robolectric.buildActivity(NoteIssue.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals(selected, ((EditText) note.findViewById(R.id.note_issue_info)).getText().toString());
        note.findViewById(R.id.note_issue_save).performClick();
        idleUntil(note::isFinishing);
        assertEquals(note.getString(R.string.note_issue_success_no_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeChapterShowsItsTextFromTheStore() throws Exception {
        final BookReader reader = open("ch2");
        idleUntil(() -> reader.currentPage != null);

        assertNotNull(reader.currentPage);
        assertEquals("ch2", reader.chapterPresenter.getChapterId());
        assertTrue(reader.chapterPresenter.getContent(), reader.chapterPresenter.getContent().contains("The lighthouse stood on a rock"));
    }

    /** The charged chapter opens its product page; buying it is refused (billing answers unpaid). */
    @Test
    public void chargedChapterShowsTheProductAndBuyingIsRefused() throws Exception {
        final BookReader reader = open("ch4");
        final Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(reader).getNextStartedActivity()) != null));
        assertEquals(ChapterProductRichInfo.class.getName(), next[0].getComponent().getClassName());

        final ChapterProductRichInfo product = Robolectric.buildActivity(ChapterProductRichInfo.class, next[0]).setup().get();
        idleUntil(() -> page(product.getWindow().getDecorView()) != null);
        String page = page(product.getWindow().getDecorView());
        assertTrue(page, page != null && page.contains("The Return, 20 fen"));

        // the page's pay button, as its script reports the tap
        ((JsObserver) product).onBtnClicked("btn_product_pay");
        final String refused = product.getString(R.string.server_response_2049);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(refused));
    }

    /** A book left in a charged chapter, opened from its shelf row: the reader and its gift page have its name. */
    @Test
    public void shelfRowGivesTheBookNameToTheReaderAndItsGiftPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.close(); // a new start of the app, with its own storage
        new DatabaseHelper(app);
        // as the reader keeps a book put on the shelf
        ShelfBookmarkDb.getInstance(app).upsertBookmark("1001", "Sea Stories", 1, "ch4", "The Return", null, null, 0, "0%");
        Activity shelf = LocalMainActivityTest.startShelf();
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ShelfItem && "1001".equals(((ShelfItem) item).book.contentId)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        final BookReader reader = Robolectric.buildActivity(BookReader.class, SignInTest.started(BookReader.class)).setup().get();
        SignInTest.started(ChapterProductRichInfo.class); // the charged chapter's product page
        assertEquals("Sea Stories", reader.bookName);

        reader.toolsBar.switchShowing();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toolsBar.toolbarListener.onItemClick(ReaderButton.MOREBUTTON);
        shadowOf(Looper.getMainLooper()).idle();
        reader.moreView.findViewWithTag(ReaderButton.PRESENTBUTTON).performClick();
        // the gift asks for a login: an account registered through the app signs in
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, SignInTest.started(LoginActivity.class)).setup().get();
        SignInTest.registerAccount("reader08", "secret8");
        ((EditText) login.findViewById(R.id.login_account)).setText("reader08");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret8");
        login.findViewById(R.id.login_button).performClick();
        // cancelled, the reminder to bind a phone number ends the sign-in
        Robolectric.buildActivity(KindlyRemindDialog.class, SignInTest.started(KindlyRemindDialog.class)).setup().get().findViewById(R.id.kindly_remind_cancel).performClick();
        PresentBook gift = Robolectric.buildActivity(PresentBook.class, SignInTest.started(PresentBook.class)).setup().get();
        assertTrue(texts(gift.getWindow().getDecorView()).contains("Sea Stories"));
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
