/*
 * Robolectric tests drive the bookshelf screen the way a user would. Each test seeds the download
 * table or the shelf bookmark table, starts LocalMainActivity through startShelf, acts on the
 * grid, the menu popup and the dialogs, and then asserts on the titles that shownTitles reads
 * back. Work that finishes later is awaited by loops that sleep in real time and idle the main
 * looper, until a condition holds or a round limit runs out. Tests that use StoreServer start it
 * on a free port and point the app at it through the bplusc.server system property. They clear
 * that property, sign-in state and the advertiser in finally blocks, so later tests start
 * unaffected.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetix.client.R;
import com.beldetix.store.StoreServer;
import com.obletec.bplusc.bookshelf.folder.FolderItem;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.layout.SignInTest;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.reader.book.OnlineBookTest;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.web.CommonWebPage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalMainActivityTest {

    /**
     * Runs ahead of every test method, so the close comes before any DatabaseHelper or
     * ShelfBookmarkDb the test sets up.
     */
    @Before
    public void freshProcess() {
        // each test is a new start of the app, with its own storage
        DatabaseHelper.close();
    }

    /** Starts the shelf as a phone does: the splash, then the new-function page, left at once. */
    public static Activity startShelf() {
        // setup() takes the activity through create, start and resume, and the ACTION_MAIN intent
        // matches a launcher start.
        Activity activity = Robolectric.buildActivity(LocalMainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Advances the simulated main-looper clock by three seconds, so delayed posts from the
        // splash run without the test waiting that long.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The page the shelf starts, if any, is answered with RESULT_CANCELED as if the user left
        // it at once. When nothing was started there is nothing to answer.
        Intent page = shadowOf(activity).getNextStartedActivity();
        if (page != null) {
            shadowOf(activity).receiveResult(page, Activity.RESULT_CANCELED, null);
        }
        // One more simulated second lets the shelf react to that result before callers read the
        // grid.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Writes into the application's files directory and overwrites any file of the same name. The
     * UTF-8 bytes keep non-ASCII text intact, and the returned file is passed to saveToDatabase or
     * checked for existence later.
     */
    public static File writeBook(String name, String text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Reads only the grid's laid-out child views, not every adapter item. Cells without a
     * book_name view, or with that view hidden or empty, add no title.
     */
    static List<String> shownTitles(Activity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.local_gridview);
        // Fails with a clear message when the shelf layout is not on screen, instead of throwing a
        // NullPointerException below.
        assertNotNull("the bookshelf grid is on screen", grid);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.book_name);
            if (name != null && name.isShown() && name.getText().length() > 0) {
                titles.add(name.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void shelfShowsTheImportedBook() throws Exception {
        // The expected title is the file name without ".txt": "Spring River.txt" must appear as
        // "Spring River".
        File book = writeBook("Spring River.txt", "第一章 开端\n春江潮水连海平\n");
        // The import has to report true; otherwise the shelf assertion below would test nothing.
        assertTrue(LocalFileUtil.saveToDatabase(book, RuntimeEnvironment.getApplication()));

        Activity activity = startShelf();

        // The whole title list is the failure message, so a miss shows what the shelf displayed
        // instead.
        assertTrue(shownTitles(activity).toString(), shownTitles(activity).contains("Spring River"));
    }

    /** A book read online, never downloaded, stands on the shelf under its name. */
    @Test
    public void shelfShowsABookReadOnline() {
        // A DatabaseHelper is constructed before the bookmark is written, the same order that the
        // other bookmark-seeded tests use.
        new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Only the name "Night Train" is checked here; the chapter and the "42.5%" progress just
        // fill in a complete bookmark row.
        ShelfBookmarkDb.getInstance(RuntimeEnvironment.getApplication()).upsertBookmark("b8", "Night Train", 1,
                "ch3", "Chapter 3", null, null, 0, "42.5%");

        Activity activity = startShelf();

        assertTrue(shownTitles(activity).toString(), shownTitles(activity).contains("Night Train"));
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals the label,
     * or null. Callers call performClick on the result directly, so a missing label ends the test
     * with a NullPointerException.
     */
    private static Button findButton(View view, String text) {
        // contentEquals compares the CharSequence text without converting it to a String first.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Holding a book offers its details; deleting it there and confirming takes it off the shelf,
     * while the imported file stays where it was (the "delete the file too" box is left unticked).
     */
    @Test
    public void deletedBookLeavesTheShelfButKeepsItsFile() throws Exception {
        File book = writeBook("Old Letters.txt", "dear friend\n");
        LocalFileUtil.saveToDatabase(book, RuntimeEnvironment.getApplication());
        Activity activity = startShelf();
        GridView grid = (GridView) activity.findViewById(R.id.local_gridview);
        // Stays -1 when no item carries the name, and the assertion below then fails. With
        // duplicate names the last position wins.
        int cell = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ShelfItem && "Old Letters".equals(((ShelfItem) item).book.bookName)) {
                cell = i;
            }
        }
        assertTrue(cell >= 0);

        // Calls the long-click listener directly, using the cell position for both position and
        // id, as a held finger on that cell would.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(cell), cell, cell);
        ShadowLooper.idleMainLooper();
        // The details dialog's delete opens a confirmation dialog, which becomes the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        // The confirm label is read from resources, so the button search matches whatever locale
        // the run uses.
        String ok = activity.getString(R.string.button_confirm);
        findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ok).performClick();
        // Polls up to 100 rounds, each a real 50 ms sleep plus 50 ms of looper time, so at most
        // about five seconds. It stops as soon as the title is gone.
        for (int i = 0; i < 100 && shownTitles(activity).contains("Old Letters"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        assertFalse(shownTitles(activity).toString(), shownTitles(activity).contains("Old Letters"));
        // The box for deleting the file was never ticked, so the written file must still be on
        // disk.
        assertTrue(book.exists());
    }

    /**
     * A book put on the shelf by reading it shows how far it was read in its details; deleted
     * there, its shelf bookmark goes too, so the shelf no longer lists it.
     */
    @Test
    public void deletedReadBookShowsItsProgressThenLeavesTheShelf() throws Exception {
        // A bare Activity hosts the dialog, so the details dialog is exercised without the shelf
        // screen around it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DatabaseHelper(activity);
        ShelfBookmarkDb.getInstance(activity).upsertBookmark("b7", "Night Train", 1, "ch3", "Chapter 3", null,
                null, 0, "42.5%");
        // as BookshelfList.loadLocalItems lists it
        ShelfItem item = new ShelfItem();
        // The type and book are filled in by hand to match what the shelf list builds. The
        // bookmark just written is the only root item, so get(0) returns it cast as DownloadData.
        item.type = 2;
        item.book = (DownloadData) BookshelfManager.getInstance(activity).loadRootItems().get(0);
        // A one-element array lets the anonymous callback set a flag, since it can only capture
        // effectively final locals.
        final boolean[] done = { false };
        BookDetailDialog details = new BookDetailDialog(activity, item, new ActionCallback() {
            public void onDismiss() {
                done[0] = true;
            }
        });
        details.show();
        // The progress view shows the stored string "42.5%" unchanged.
        assertEquals("42.5%", ((TextView) details.findViewById(R.id.progress_text)).getText().toString());

        details.findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        String ok = activity.getString(R.string.button_confirm);
        findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ok).performClick();
        // Same bounded poll as above, but waiting for onDismiss instead of for a title to vanish.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }

        assertTrue(done[0]);
        // An empty root list proves the shelf bookmark itself was removed, not just hidden from a
        // view.
        assertTrue(BookshelfManager.getInstance(activity).loadRootItems().isEmpty());
    }

    /** Menu, Clear, confirmed: the books leave the shelf grid. */
    @Test
    public void clearedShelfShowsNoBooks() throws Exception {
        LocalFileUtil.saveToDatabase(writeBook("Long Road.txt", "far\n"), RuntimeEnvironment.getApplication());
        Activity shelf = startShelf();
        assertTrue(shownTitles(shelf).contains("Long Road"));

        // A MENU key-down opens the shelf's popup menu, which tapMenu then searches.
        shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        tapMenu(shelf, 83);
        String ok = shelf.getString(R.string.button_confirm);
        findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ok).performClick();
        // idleUntil keeps idling until the title is gone; the assertion after it repeats the check
        // with the titles as its message.
        OnlineBookTest.idleUntil(() -> !shownTitles(shelf).contains("Long Road"));

        assertFalse(shownTitles(shelf).toString(), shownTitles(shelf).contains("Long Road"));
    }

    /** Taps the item of the open shelf menu that carries the action id. */
    static void tapMenu(Activity shelf, int actionId) {
        // findViewWithTag compares tags with equals, so the item's tag must be an Integer equal to
        // actionId. With no such view, item is null and the click throws.
        View item = ((LocalMainActivity) shelf).getBookShelf().popupWindow.findViewWithTag(actionId);
        item.performClick();
        // Idling runs whatever the click posted, such as opening a dialog or a submenu.
        ShadowLooper.idleMainLooper();
    }

    /** Menu, Check updates, against the store server stand-in, which names no newer client: the app is up to date. */
    @Test
    public void checkUpdatesSaysTheAppIsUpToDate() throws Exception {
        // Port 0 lets the server pick a free port, and the data directory is resolved against the
        // working directory of the test run.
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        // The property is set before the service is bound and the shelf started, so their requests
        // go to this server.
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            Activity shelf = startShelf();
            shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            tapMenu(shelf, 85);
            String upToDate = shelf.getString(R.string.help_abort_not_have_update);
            // Waits up to ten seconds of real time. The for-loop's update step is the 50 ms sleep,
            // and each round idles the looper before the latest toast is compared again.
            for (long end = System.currentTimeMillis() + 10000;
                    !upToDate.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
            }
            assertEquals(upToDate, ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so no server or property leaks into the next
            // test.
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }

    /** Menu, Check updates, answered with a code of the server's own (busy): the loading closes and says so. */
    @Test
    public void checkUpdatesAnsweredWithOtherCodeClosesTheLoadingAndSaysSo() throws Exception {
        // Every request gets the reply code "9000", whatever it asks for.
        HttpServer server = CannedServer.start(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                CannedServer.reply(exchange, "9000", null);
            }
        });
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            Activity shelf = startShelf();
            shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            tapMenu(shelf, 85);
            // Right after the tap, the latest dialog is the loading dialog that the update check
            // opens.
            Dialog loading = ShadowDialog.getLatestDialog();
            OnlineBookTest.idleUntil(() -> !loading.isShowing());
            assertFalse(loading.isShowing());
            // The toast must be the text ErrorMessages gives for that same code.
            assertEquals(ErrorMessages.getMessage("9000"), ShadowToast.getTextOfLatestToast());
        } finally {
            CannedServer.stop(server);
        }
    }

    /**
     * Menu, More, Search: the search box opens over the shelf; the word typed there lists the stored
     * books whose names hold it, and a tap opens one.
     */
    @Test
    public void searchFromTheMenuFindsTheImportedBookAndOpensIt() throws Exception {
        LocalFileUtil.saveToDatabase(writeBook("Winter Tales.txt", "snow\n"), RuntimeEnvironment.getApplication());
        Activity shelf = startShelf();
        shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The first tap opens a submenu in the same popup, and the second tap picks its item from
        // there.
        tapMenu(shelf, 84);
        tapMenu(shelf, 88);
        // The search box is the latest popup window the application has shown.
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) box.findViewById(R.id.keyword_text)).setText("Winter");
        box.findViewById(R.id.search_button).performClick();

        // The search screen is built from the intent the shelf started, so the keyword reaches it
        // only through that intent.
        LocalSearchActivity search = Robolectric.buildActivity(LocalSearchActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        // Only the one imported book has "Winter" in its name, so exactly one result is expected.
        assertEquals(1, search.adapter.getCount());
        // A null convertView and a null parent make the adapter build a fresh cell.
        View cell = search.adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.book_item_layout).getVisibility());
        // The listener is called directly for position 0; a started activity afterwards shows that
        // the tap opened the book.
        new SearchResultClickListener(search).onItemClick(null, cell, 0, 0);
        assertNotNull(shadowOf(search).getNextStartedActivity());
    }

    /**
     * In edit mode, ticking two of three books leaves the bar in its partial state, and Classify
     * files just those two into the new folder.
     */
    @Test
    public void twoTickedBooksGoToTheFolderFromTheBottomBar() throws Exception {
        // Three books are stored, so ticking two leaves one unticked.
        for (String name : new String[] { "Ash", "Birch", "Cedar" }) {
            LocalFileUtil.saveToDatabase(writeBook(name + ".txt", name + "\n"), RuntimeEnvironment.getApplication());
        }
        Activity shelf = startShelf();
        LocalBookShelf2 shelfList = ((LocalMainActivity) shelf).getBookShelf().shelfList;
        // Idling after entering edit mode lets the grid lay out its cells with their edit state
        // before they are clicked.
        shelfList.enterEditMode();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        int ticked = 0;
        // Ticks the first two ShelfItem cells among the laid-out children and skips other cells.
        // The loop stops at two.
        for (int i = 0; i < grid.getChildCount() && ticked < 2; i++) {
            if (grid.getAdapter().getItem(i) instanceof ShelfItem) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                ticked++;
            }
        }
        ShadowLooper.idleMainLooper();

        LocalBookShelfBottomBar bar = shelfList.bottomBar;
        // The bar's view with id 1 must be shown once some, but not all, books are ticked.
        assertTrue(bar.findViewById(1).isShown());
        bar.findViewById(3).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog after the bar click is the one that asks for the folder name.
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.folder_name)).setText("Trees");
        named.findViewById(R.id.save).performClick();
        int inFolder = -1;
        // Each round builds a new BookshelfList and reloads from storage, so the check reads
        // stored data rather than the grid. inFolder takes the book count of the last FolderItem
        // found.
        for (int i = 0; i < 100 && inFolder < 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (Object item : new BookshelfList(shelf).reload()) {
                if (item instanceof FolderItem) {
                    inFolder = ((FolderItem) item).books.size();
                }
            }
        }
        assertEquals(2, inFolder);
    }

    /** A link tapped outside the app reaches the entry the package manager picks for it, which opens a page. */
    private static Intent openFromOutside(String link) throws Exception {
        // The BROWSABLE category is what a browser adds to a tapped link. MATCH_DEFAULT_ONLY
        // limits the match to activities that also declare the DEFAULT category, and a link
        // nothing handles leaves entry null.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Making the intent explicit ensures the activity built next receives exactly the intent
        // it was resolved for.
        view.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        // The resolved class is loaded by name, and asSubclass fails fast if it is not an
        // Activity.
        Activity wakeup = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class),
                view).setup().get();
        Intent page = shadowOf(wakeup).getNextStartedActivity();
        // The first activity the entry starts must be the web page.
        assertEquals(CommonWebPage.class.getName(), page.getComponent().getClassName());
        // The page must still be open after setup with that intent; a page that finishes at once
        // fails here.
        assertFalse(Robolectric.buildActivity(CommonWebPage.class, page).setup().get().isFinishing());
        return page;
    }

    /** With the shelf open, an SMS's book link and a shared page's link each open their page. */
    @Test
    public void linksFromOutsideOpenTheirPages() throws Exception {
        // The shelf is started first, so the links arrive while it is open.
        startShelf();

        // The book link comes out as a different page address that keeps the same bid, b42.
        assertEquals("http://wap.reader.example/rbc/l/v.jsp?vt=3&bid=b42",
                openFromOutside("http://wap.example.com/viewbook.a?type=1&bid=b42").getStringExtra("URL"));
        assertEquals("http://wap.example.com/news/7",
                openFromOutside("com.beldetix.client://share?url=wap.example.com/news/7").getStringExtra("URL"));
    }

    /** With the shelf open, an SMS's event link opens its page when it is on the store's web site; one elsewhere opens none. */
    @Test
    public void eventLinksOpenOnlyTheStoresPages() throws Exception {
        startShelf();
        assertEquals("http://wap.bookstore.example/act/huodong.a?id=5",
                openFromOutside("http://wap.bookstore.example/act/huodong.a?id=5").getStringExtra("URL"));

        // This intent is sent straight to SMS_wakeup rather than resolved, so the check covers
        // what that activity does with a link to another host.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://elsewhere.example/act/huodong.a?id=5"))
                .setClass(RuntimeEnvironment.getApplication(), SMS_wakeup.class);
        // A null next intent means the activity started nothing.
        assertNull(shadowOf(Robolectric.buildActivity(SMS_wakeup.class, view).setup().get()).getNextStartedActivity());
    }

    /** Menu, Cloud shelf, then the dialog's choice (R.id.cloud_bak or R.id.cloud_sync), till the shelf has the reply. */
    private static void cloudShelf(Activity shelf, int choice) throws Exception {
        shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        tapMenu(shelf, 82);
        // Clearing the toasts first means the wait below sees only the reply to this choice, not
        // an earlier toast.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Up to 200 rounds, about ten seconds, until any toast appears.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the shelf's reply", ShadowToast.getLatestToast());
    }

    /**
     * Signed in against the store stand-in, the shelf with its free book and a TXT imported by hand is backed up; the
     * book deleted, syncing the cloud shelf brings it back.
     */
    @Test
    public void cloudShelfBringsBackTheDeletedBook() throws Exception {
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            // Signing in comes before the bookmark and the import are stored, and before the shelf
            // starts.
            SignInTest.signIn("reader09", "secret9");
            new DatabaseHelper(RuntimeEnvironment.getApplication());
            ShelfBookmarkDb shelfBooks = ShelfBookmarkDb.getInstance(RuntimeEnvironment.getApplication());
            // The bookmark uses content id "1002", a book the server's data directory serves.
            shelfBooks.upsertBookmark("1002", "Garden Notes", 1, "g2", "Summer", null, null, 0, "10%");
            LocalFileUtil.saveToDatabase(writeBook("Pond Diary.txt", "frogs\n"), RuntimeEnvironment.getApplication());
            Activity shelf = startShelf();

            // The backup is taken while both the bookmarked book and the imported TXT are on the
            // shelf.
            cloudShelf(shelf, R.id.cloud_bak);
            // The bookmark is removed directly, and refreshData makes the grid show its absence
            // before the sync.
            shelfBooks.removeBookmark("1002");
            ((LocalMainActivity) shelf).getBookShelf().refreshData();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(shownTitles(shelf).contains("Garden Notes"));
            // The sync must bring back the bookmark that the backup held.
            cloudShelf(shelf, R.id.cloud_sync);

            assertEquals(shelf.getString(R.string.local_bookshelf_sync_success), ShadowToast.getTextOfLatestToast());
            assertTrue(shownTitles(shelf).toString(), shownTitles(shelf).contains("Garden Notes"));
        } finally {
            LoginModel.reset(); // signed out, as a new start of the app
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }

    /**
     * A downloaded store book, backed up to the cloud shelf and deleted with its file, comes back on sync under its
     * name; tapped, the shelf offers to download its file again.
     */
    @Test
    public void cloudShelfBringsBackADeletedDownloadUnderItsName() throws Exception {
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            SignInTest.signIn("reader09", "secret9");
            DownloadData book = new DownloadData(); // the row a finished download of the store's 1002 leaves
            book.contentId = "1002";
            // The chained assignment gives name and contentName the same value.
            book.name = book.contentName = "Garden Notes";
            book.contentType = "1";
            // The state is stored as the ordinal of DOWNLOAD_FINISH, which marks the row as a
            // finished download.
            book.state = DownloadState.DOWNLOAD_FINISH.ordinal();
            book.filePath = writeBook("1002.meb", "meb").getPath();
            new DatabaseHelper(RuntimeEnvironment.getApplication()).insert(book);
            Activity shelf = startShelf();

            cloudShelf(shelf, R.id.cloud_bak);
            BookshelfManager.getInstance(shelf).removeItem(book); // as the shelf's delete takes a download off
            cloudShelf(shelf, R.id.cloud_sync);

            // The title of the tapped item must be the name the sync restored.
            assertEquals("Garden Notes", tapFirstBook(shelf).book.title);
            // Tapping a book whose file is gone opens a dialog with the file-lost message.
            assertEquals(shelf.getString(R.string.download_complete_file_lost_alert_msg),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogText)).getText().toString());
            // its cover comes too: the shelf is told once it is stored
            for (int i = 0; i < 200 && !coverStored(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertTrue(coverStored());
        } finally {
            LoginModel.reset();
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }

    /** Taps the shelf's first book, as a reader does to open it; the book tapped. */
    static ShelfItem tapFirstBook(Activity shelf) {
        // Returns the item that was clicked, so callers can check which book it was.
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        int cell = 0;
        // Skips leading cells that are not ShelfItem, such as folders.
        while (!(grid.getAdapter().getItem(cell) instanceof ShelfItem)) {
            cell++;
        }
        // The child at the same index as the adapter position is clicked, so the chosen cell must
        // be among the laid-out children.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        return (ShelfItem) grid.getAdapter().getItem(cell);
    }

    private static boolean coverStored() {
        // Scans every broadcast the application has sent during the test, not only recent ones.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("action_localbookshelf_update_imagecom.beldetix.client".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** A shelf book's volume list reply opens the volume screen; a volume with no name shows its id. */
    @Test
    public void volumeListReplyOpensTheVolumeScreen() {
        Activity activity = startShelf();
        // The downloader is given a content with id "c1" before the reply is delivered.
        BookshelfDownloader downloader = new BookshelfDownloader(activity);
        downloader.content = new DownloadData();
        downloader.content.contentId = "c1";
        Bundle data = new Bundle();
        // The parsed reply holds one volume, f7, with the fee "2 yuan" and no name. It travels
        // under the "doc" key as a Serializable.
        data.putSerializable("doc", new DocumentParser().parse("<Response><GetFascicleListRsp><totalRecordCount>1"
                + "</totalRecordCount><FascicleInfoList><FascicleInfo><fascicleID>f7</fascicleID><productID>p1"
                + "</productID><feeDescription>2 yuan</feeDescription><isOrdered>false</isOrdered></FascicleInfo>"
                + "</FascicleInfoList></GetFascicleListRsp></Response>"));
        // The message carries what code 23 and targets the downloader's handler. handleMessage is
        // called directly, so nothing goes through the queue.
        Message msg = Message.obtain(downloader.handler, 23);
        msg.setData(data);
        downloader.handler.handleMessage(msg);

        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LocalBookShelfFascicleList.class, next).setup().get();
        // The list is the last child of the root view inside the screen's content frame.
        ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) page.getChildAt(page.getChildCount() - 1);
        // With no name given, the entry shows the id, two spaces, then the fee.
        assertEquals("f7  2 yuan", list.getAdapter().getItem(0));
    }

    /**
     * Signed in from the shelf's store button, the two recommendations of the store stand-in (1002 of
     * priority 1, then 1001 of priority 2) take turns in the shelf's header, the higher first: a tap on it
     * opens 1001's page.
     */
    @Test
    public void shelfHeaderShowsTheRecommendationsByPriority() throws Exception {
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.register(RuntimeEnvironment.getApplication());
            Activity shelf = startShelf();
            // The store button starts the sign-in, after which the recommendations load into the
            // header.
            shelf.findViewById(R.id.title_online_book_store_btn).performClick();
            // The header is the grandparent of the recommendation picture.
            View header = (View) shelf.findViewById(R.id.recommend_picture).getParent().getParent();
            // Waits up to ten seconds of real time, advancing the looper 200 ms per round, until
            // the header is shown.
            for (long end = System.currentTimeMillis() + 10000; !header.isShown() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }

            assertTrue(header.isShown());
            header.performClick();
            // nextStarted skips the activities started earlier, such as the ones the sign-in
            // opened.
            assertTrue(nextStarted(shelf, SMS_wakeup.class).getStringExtra("URL").endsWith("bid=1001"));
        } finally {
            server.stop();
            System.clearProperty("bplusc.server");
            // The advertiser is reset so that recommendations fetched here do not carry over to
            // later tests.
            BookshelfAdvertiser.reset();
        }
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) {
        // Drains the queue of started intents and discards those for other classes. Intents
        // drained this way are gone for later calls, and null means none matched.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
