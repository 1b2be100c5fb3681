/*
 * Exercises the local book reader under Robolectric with native graphics. Helpers write TXT and
 * EPUB files into the app's files directory, and UMD files through UmdParserTest.writeUmd. Books
 * are opened in one of two ways: as a VIEW intent carrying a file URI, or from the shelf with
 * EXTRA_FROM and EXTRA_FILE_PATH after LocalFileUtil.saveToDatabase. The reader is then driven by
 * key events, tool-bar clicks and text-to-speech shadow callbacks. Every step is followed by
 * settle(), which alternates looper idling with real sleeps so the parsing thread can post its
 * pages. Tests read fields such as currentChapter, toolsBar, progressBar, settingView and flipMode
 * directly. Several reopen the same intent to check what the previous activity stored.
 */
package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.KeyEvent;

import com.beldetix.client.R;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ChapterProductDialog;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.parser.umd.UmdParserTest;
import com.obletec.bplusc.reader.ui.ReaderDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookReaderTest {

    /** The intent that opens the book's file in the local reader, as a file manager sends it. */
    private static Intent opening(File book) {
        // No extras are set, so the reader has only the file URI and the explicit component to go
        // by.
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(book), RuntimeEnvironment.getApplication(), LocalBookReader.class);
    }

    /**
     * Writes the given number of numbered paragraphs as UTF-8, each ending in CRLF. With 0
     * paragraphs the file is created empty, which emptyFileIsRefused relies on; 400 paragraphs
     * span many pages.
     */
    private static File writeBook(String name, int paragraphs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        for (int i = 1; i <= paragraphs; i++) {
            out.write("Paragraph " + i + ". The quick brown fox jumps over the lazy dog, again and again.\r\n");
        }
        out.close();
        return file;
    }

    /** The reader parses the book on a thread and posts its pages: let both run. */
    private static void settle() {
        // Twenty rounds of idling plus a 50 ms real sleep give the parsing thread about one
        // second. The final idle runs whatever it posted during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls onKeyUp directly with a new ACTION_UP event whose down and event times are both now
     * and whose repeat count is 0. It then settles so the turned page is in place.
     */
    private static void key(LocalBookReader reader, int code) {
        long t = SystemClock.uptimeMillis();
        reader.onKeyUp(code, new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
        settle();
    }

    /**
     * Another app opens a TXT file in the reader; the user pages on and back. Each page knows where
     * it starts in the book, so its progress grows and the way back lands on the first page.
     */
    @Test
    public void opensTxtFileAndPagesOnAndBack() throws Exception {
        File book = writeBook("novel.txt", 400);
        Intent intent = opening(book);
        LocalBookReader reader = Robolectric.buildActivity(LocalBookReader.class, intent).setup().get();
        settle();

        // index is where the page starts in the book. The next page starts at first.count, so
        // count is how far the first page reaches. A count between 0 and the file length proves
        // the book spans more than one page.
        PageEntry first = reader.currentChapter;
        assertEquals(0, first.index);
        assertTrue(first.count > 0 && first.count < book.length());

        // In this reader DPAD_LEFT turns forward. The next page begins where the first ended, so
        // its index equals first.count, and its progress note is no longer 0%.
        key(reader, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(first.count, reader.currentChapter.index);
        assertNotEquals("0%", reader.currentChapter.getNote());

        // DPAD_RIGHT turns back. The first page must be laid out again with the same start and the
        // same count.
        key(reader, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, reader.currentChapter.index);
        assertEquals(first.count, reader.currentChapter.count);
    }

    /** The chapter product menu opens over the reader at the foot of the screen, and closes again. */
    @Test
    public void chapterProductMenuShowsOverTheReader() throws Exception {
        LocalBookReader reader = Robolectric.buildActivity(LocalBookReader.class, opening(writeBook("menu.txt", 40))).setup().get();
        settle();

        // The menu is an anonymous subclass with no overrides, built straight over the reader. The
        // test checks that its window sits at bottom gravity and that dismissMenu hides it.
        ChapterProductDialog menu = new ChapterProductDialog(reader) {};
        menu.show();
        settle();
        assertTrue(menu.isShowing());
        assertEquals(Gravity.BOTTOM, menu.getWindow().getAttributes().gravity);

        menu.dismissMenu();
        assertFalse(menu.isShowing());
    }

    /** An empty file is refused: the reader says so and closes. */
    @Test
    public void emptyFileIsRefused() throws Exception {
        File book = writeBook("empty.txt", 0);
        Intent intent = opening(book);
        // Only create() runs. The refusal must already have raised the toast and begun finishing
        // before start or resume.
        LocalBookReader reader = Robolectric.buildActivity(LocalBookReader.class, intent).create().get();

        assertEquals(reader.getString(R.string.open_empty_file), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    /**
     * Writes one UTF-8 zip entry. Entries land in call order, so mimetype is first, as the EPUB
     * container layout expects.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /**
     * An EPUB opens at its first chapter; turning past its end goes on to the second chapter.
     * Left there, the book reopens from the shelf in that chapter.
     */
    @Test
    public void opensEpubAndTurnsIntoNextChapter() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "days.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
        put(zip, "mimetype", "application/epub+zip");
        // container.xml points at OEBPS/content.opf. Its spine orders c1 then c2, and toc.ncx
        // labels them Morning and Evening, the titles the test reads back.
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>Morning</text></navLabel><content src=\"one.xhtml\"/></navPoint>"
                + "<navPoint id=\"p2\" playOrder=\"2\"><navLabel><text>Evening</text></navLabel><content src=\"two.xhtml\"/></navPoint>"
                + "</navMap></ncx>");
        put(zip, "OEBPS/one.xhtml", "<html><body><p>Sun rises</p></body></html>");
        put(zip, "OEBPS/two.xhtml", "<html><body><p>Moon sets</p></body></html>");
        zip.close();
        // The shelf record is needed for the reopen at the end, which comes in by EXTRA_FILE_PATH
        // and must land in the saved chapter.
        assertTrue(LocalFileUtil.saveToDatabase(book, RuntimeEnvironment.getApplication()));
        Intent intent = opening(book);
        ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class, intent).setup();
        LocalBookReader reader = controller.get();
        settle();
        assertEquals("Morning", reader.currentChapter.getTitle());

        // Each chapter is a single short paragraph, so one forward turn crosses into the second
        // chapter, at offset 0 of its own text.
        key(reader, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Evening", reader.currentChapter.getTitle());
        assertEquals(0, reader.currentChapter.index);

        // Only pause() runs on the first reader before the second is built from the shelf intent.
        // Whatever the reader stores by then must place the new reader in Evening.
        controller.pause();
        Intent shelf = new Intent(RuntimeEnvironment.getApplication(), LocalBookReader.class);
        shelf.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.FROM_LOCAL_IMPORT);
        shelf.putExtra(LocalBookReader.EXTRA_FILE_PATH, book.getPath());
        reader = Robolectric.buildActivity(LocalBookReader.class, shelf).setup().get();
        settle();
        assertEquals("Evening", reader.currentChapter.getTitle());
    }

    /**
     * The shelf's intent carries no data URI, only the FROM_LOCAL_IMPORT marker and the book's
     * path.
     */
    private static Intent fromShelf(File book) {
        Intent shelf = new Intent(RuntimeEnvironment.getApplication(), LocalBookReader.class);
        shelf.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.FROM_LOCAL_IMPORT);
        shelf.putExtra(LocalBookReader.EXTRA_FILE_PATH, book.getPath());
        return shelf;
    }

    /**
     * A book reopened from the shelf at its saved page; another book, with no saved page, then
     * opened in the same reader starts at its first page.
     */
    @Test
    public void bookOpenedOverASavedOneStartsAtItsFirstPage() throws Exception {
        File saved = writeBook("saved.txt", 400);
        assertTrue(LocalFileUtil.saveToDatabase(saved, RuntimeEnvironment.getApplication()));
        ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class, fromShelf(saved)).setup();
        settle();
        // Two forward turns leave the first page, so the reopened reader's saved place has a
        // nonzero index.
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        controller.pause();
        controller = Robolectric.buildActivity(LocalBookReader.class, fromShelf(saved)).setup();
        settle();
        assertNotEquals(0, controller.get().currentChapter.index);

        // newIntent hands the unsaved book to the same activity, which still holds the first
        // book's saved offset. The loop below then waits for the new first page.
        controller.newIntent(fromShelf(writeBook("unsaved.txt", 400)));
        settle();
        // the new book is parsed on its own thread: its first page may come later in real time
        for (int i = 0; i < 100 && controller.get().currentChapter.index != 0; i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals(0, controller.get().currentChapter.index);
    }

    /**
     * Completes the activity's setup, settles, then toggles the tool bar once so the voice,
     * button1 and button2 views can be clicked.
     */
    private static LocalBookReader showToolsBar(ActivityController<LocalBookReader> controller) {
        LocalBookReader reader = controller.setup().get();
        settle();
        reader.toolsBar.switchShowing();
        settle();
        return reader;
    }

    /**
     * Taps "read aloud" and lets the phone's speech engine say each sentence until the second
     * chapter's third line; answers the line numbers heard, in order.
     */
    private static List<String> readAloud(File book) {
        Intent intent = opening(book);
        ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class, intent);
        LocalBookReader reader = showToolsBar(controller);
        // The first-read flag is cleared and committed before the tap, so the voice button reads
        // at once. The dialog path is covered by the last test.
        ReaderPreferences.setTtsFirstRead(false);
        ReaderPreferences.commit();
        reader.findViewById(R.id.button_voice).performClick();
        settle();
        // The reader's engine is the last TextToSpeech created. Reporting SUCCESS to its init
        // listener lets reading begin.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        StringBuilder heard = new StringBuilder();
        for (int i = 0; i < 5000 && heard.indexOf("Line 2-3 ") < 0; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                SystemClock.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            heard.setLength(0);
            for (String said : engine.getSpokenTextList()) {
                heard.append(said);
            }
        }
        // The reader is torn down before the text is parsed, so each call starts from a fresh
        // activity.
        controller.pause().stop().destroy();
        List<String> lines = new ArrayList<String>();
        // Only the x-y number of each "Line x-y " is kept, so headings and the fox sentence drop
        // out. The list is then the lines heard, in order, with any repeats.
        for (Matcher m = Pattern.compile("Line (\\d-\\d+) ").matcher(heard); m.find();) {
            lines.add(m.group(1));
        }
        return lines;
    }

    /**
     * A UMD and a TXT book, each of two chapters of forty lines (several pages each), are read
     * aloud from their first page: every line once, in order, on into the second chapter.
     */
    @Test
    public void readAloudGoesOnPageAfterPageIntoTheNextChapter() throws Exception {
        List<String> expected = new ArrayList<String>();
        String[] umdText = new String[2];
        StringBuilder txt = new StringBuilder();
        for (int c = 1; c <= 2; c++) {
            StringBuilder chapter = new StringBuilder();
            txt.append("Chapter " + c + "\r\n");
            for (int i = 1; i <= 40; i++) {
                String line = "Line " + c + "-" + i + " the quick brown fox jumps over the lazy dog.";
                // UMD chapter text ends each line with U+2029, the paragraph separator. The TXT
                // copy uses CRLF and opens each chapter with a "Chapter c" line.
                chapter.append(line + "\u2029");
                txt.append(line + "\r\n");
                if (c == 1 || i <= 3) {
                    expected.add(c + "-" + i);
                }
            }
            umdText[c - 1] = chapter.toString();
        }
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // writeUmd builds the file from a title, two chapter titles and the two texts. Both
        // formats must yield the same 43 lines.
        File umd = UmdParserTest.writeUmd(new File(dir, "fox.umd"), "Fox", new String[] {"One", "Two"}, umdText);
        assertEquals(expected, readAloud(umd));

        File book = new File(dir, "fox.txt");
        Writer out = new OutputStreamWriter(new FileOutputStream(book), "UTF-8");
        out.write(txt.toString());
        out.close();
        assertEquals(expected, readAloud(book));
    }

    /** The progress panel's ">" goes on to the next chapter of a TXT book from the shelf, its "<" back to the first. */
    @Test
    public void progressPanelChapterButtonsTurnChapters() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "two.txt");
        Writer out = new OutputStreamWriter(new FileOutputStream(book), "UTF-8");
        for (int c = 1; c <= 2; c++) {
            out.write("Chapter " + c + "\r\n");
            for (int i = 1; i <= 40; i++) {
                out.write("Line " + c + "-" + i + " the quick brown fox jumps over the lazy dog.\r\n");
            }
        }
        out.close();
        assertTrue(LocalFileUtil.saveToDatabase(book, RuntimeEnvironment.getApplication()));
        LocalBookReader reader = showToolsBar(Robolectric.buildActivity(LocalBookReader.class, fromShelf(book)));
        String first = reader.currentChapter.getTitle();
        // button1 opens the progress panel, whose next and previous buttons are found by their
        // ReaderButton tags.
        reader.findViewById(R.id.button1).performClick();
        settle();

        assertTrue(reader.progressBar.findViewWithTag(ReaderButton.NEXTBUTTON).isEnabled());
        reader.progressBar.findViewWithTag(ReaderButton.NEXTBUTTON).performClick();
        settle();
        String second = reader.currentChapter.getTitle();
        assertNotEquals(first, second);
        // The TXT headings are Chapter 1 and Chapter 2, so the second title must contain 2. The
        // assertion message shows the title on failure.
        assertTrue(second, second.contains("2"));
        assertTrue(reader.progressBar.findViewWithTag(ReaderButton.PREBUTTON).isEnabled());
        reader.progressBar.findViewWithTag(ReaderButton.PREBUTTON).performClick();
        settle();
        assertEquals(first, reader.currentChapter.getTitle());
    }

    /** The page-turn mode chosen in the display panel is the one marked when the book is reopened. */
    @Test
    public void displayPanelMarksThePageTurnModeChosen() throws Exception {
        Intent intent = opening(writeBook("modes.txt", 50));
        ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class, intent);
        LocalBookReader reader = showToolsBar(controller);
        // button2 opens the display panel. Picking the simulated flip sets flipMode to 1 at once,
        // with no settling.
        reader.findViewById(R.id.button2).performClick();
        reader.settingView.findViewWithTag(ReaderButton.FLIPSIMULATE).performClick();
        assertEquals(1, reader.flipMode);
        controller.pause().stop().destroy();

        // The same intent reopens the same file, so the mode marked here must have been stored by
        // the destroyed reader.
        reader = showToolsBar(Robolectric.buildActivity(LocalBookReader.class, intent));
        reader.findViewById(R.id.button2).performClick();
        assertTrue(reader.settingView.findViewWithTag(ReaderButton.FLIPSIMULATE).isSelected());
        assertFalse(reader.settingView.findViewWithTag(ReaderButton.FLIPSMOOTH).isSelected());
    }

    /** Each theme chosen in the display panel is the one marked when the book is reopened; a first open marks sheepskin. */
    @Test
    public void displayPanelMarksTheThemeChosen() throws Exception {
        Intent intent = opening(writeBook("themes.txt", 50));
        ReaderButton[] themes = { ReaderButton.THEMEWHITE, ReaderButton.THEMEGREEN, ReaderButton.THEMESHEEPSKIN,
                ReaderButton.THEMEPINK, ReaderButton.THEMEDARK };
        ReaderButton chosen = ReaderButton.THEMESHEEPSKIN;
        // The loop runs once more than there are themes. Round 0 checks the default, sheepskin,
        // and picks white. Each later round checks the theme picked in the round before, and the
        // last round only checks dark. In every round exactly one theme may be marked.
        for (int i = 0; i <= themes.length; i++) {
            ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class, intent);
            LocalBookReader reader = showToolsBar(controller);
            reader.findViewById(R.id.button2).performClick();
            for (ReaderButton theme : themes) {
                assertEquals(chosen + " chosen, " + theme, theme == chosen, reader.settingView.findViewWithTag(theme).isSelected());
            }
            if (i < themes.length) {
                chosen = themes[i];
                reader.settingView.findViewWithTag(chosen).performClick();
            }
            controller.pause().stop().destroy();
        }
    }

    /** The first read aloud, through the first-read dialog's "Read aloud", begins with the page shown. */
    @Test
    public void firstReadAloudThroughTheDialogBeginsWithThePageShown() throws Exception {
        Intent intent = opening(writeBook("first.txt", 400));
        ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class, intent);
        LocalBookReader reader = showToolsBar(controller);
        // The first-read flag is left as it is, so the voice tap brings up the first-read dialog,
        // and its positive button starts reading.
        assertEquals(0, reader.currentChapter.index);
        reader.findViewById(R.id.button_voice).performClick();
        settle();
        ReaderDialog dialog = (ReaderDialog) ShadowDialog.getLatestDialog();
        dialog.getPositiveButton().performClick();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Up to 100 settles, each about a second, wait for the first utterance. It must begin with
        // "Paragraph 1." and the page must not have moved.
        for (int i = 0; i < 100 && engine.getSpokenTextList().isEmpty(); i++) {
            settle();
        }
        assertTrue(engine.getSpokenTextList().toString(), engine.getSpokenTextList().get(0).startsWith("Paragraph 1."));
        assertEquals(0, reader.currentChapter.index);
        controller.pause().stop().destroy();
    }
}
