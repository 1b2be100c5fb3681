/*
 * Shows a local book's table of contents in pages of 200 chapters, with a page indicator at the
 * bottom and a loading text until chapters arrive. setChapters copies the list, computes the page
 * count and posts message 1 to a ChapterListHandler. refreshPage cuts the current page out of the
 * list and hands it to the LocalBookChapterListBlock. nextPage, previousPage and selectChapter all
 * move through currentPage and pageStart, which refreshPage and currentPageIndex share. Opening a
 * chapter builds an intent for LocalBookReader, so the context must be one.
 */
package com.obletec.bplusc.reader.localbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.pager.PageIndicatorView;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.reader.parser.toc.ChapterLoader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.widget.PageNavigationListener;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

public class LocalBookChapterListPage extends RelativeLayout 
{

    private static final String TAG = "LocalBookChapterList";
   
    private final int startPage = 1;

    /**
     * While true, setChapters stores the list but computes no pages and posts nothing.
     */
    boolean chaptersPending;

    private PageNavigationListener pageChangeListener = new ReaderScrollListener(this);

    Context context;

    List chapters;

    LocalBookChapterListBlock chapterListBlock;
    private int totalChapters = 0;

    TextView chapterListTab;
    

    private ChapterListener chapterSelectListener = new ChapterSelectListener(this);
    
    private RelativeLayout mainPage;
    
    private RelativeLayout titleBarLayout;
    
    private DisplayMetrics metrics;
    
    
    private View.OnClickListener storeClickListener = new ReaderToolbarClickListener(this);
    
    
    private Button storeButton;
    
    private TextView loadingText;
    
    public LocalBookChapterListPage(Context context)
    {
        super(context);
        this.context = context;
        initViews();

    }

    /**
     * Returns a view of chapters from fromIndex up to but not including toIndex, or null when
     * chapters is unset or the range is empty or out of bounds.
     */
    private List chaptersInRange(int fromIndex, int toIndex)
    {
        if (chapters == null || fromIndex < 0 || toIndex > chapters.size() || toIndex <= fromIndex)
        {
            return null;
        }
        return chapters.subList(fromIndex, toIndex);
    }

    /**
     * One-based page number; startPage is 1 and pageCount is the last page.
     */
    int currentPage = startPage;

    public void onCurrentPageChanged(int page)
    {
    }

    /**
     * Refreshes only when the page actually changes, so selecting a chapter on the page already
     * shown does not rebuild the list.
     */
    void setCurrentPage(int currentPage)
    {
        if (this.currentPage != currentPage)
        {
            this.currentPage = currentPage;
            refreshPage();
        }
    }

    
  
    private Handler handler = new ChapterListHandler(this);

    private PageIndicatorView pageView;

    LinearLayout contentLayout;

    public void refreshLoader()
    {
        if (chapterLoader != null)
            chapterLoader.setStopped(true);
    }

    /**
     * When clearHref is set, the entry's own title is blanked before it goes into the intent, so
     * the change stays on the entry. The context is cast to LocalBookReader, which gets
     * onReaderAction and then the intent.
     */
    void openChapter(BookmarkItem entry)
    {
        if (clearHref)
            entry.title = "";
        Intent intent = new Intent(context, LocalBookReader.class);
        intent.putExtra("from", "LocalBookChapterListBlock");
        intent.putExtra(LocalBookReader.EXTRA_HREF, entry.href);
        intent.putExtra(LocalBookReader.EXTRA_CHAPTER_OFFSET, entry.chapterOffset);
        intent.putExtra(LocalBookReader.EXTRA_TITLE, entry.title);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        AppLogger.info(TAG, "LocalBookChapterList startLocalBookReader mTocEntry.href=" + entry.href);
        AppLogger.info(TAG, "LocalBookChapterList startLocalBookReader mTocEntry.chapterOffset=" + entry.chapterOffset);
        ((LocalBookReader) context).onReaderAction();
        ((LocalBookReader) context).onReaderActionWithIntent(intent);
        AppLogger.info(TAG, " startLocalBookReader");
    }

    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.readlocal_chapter_main_page, this);
       
        // Set before any chapters arrive, so the first refreshPage decides whether the pager and
        // bottom text are shown.
        firstLoad = true;
        
        metrics = new DisplayMetrics();
        
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mainPage = (RelativeLayout) findViewById(R.id.localbook_chapterlist_main_page);

        scrollView = (ScrollView) findViewById(R.id.localbook_chapterlist_page_scrollview);
        contentLayout = (LinearLayout) findViewById(R.id.localbook_chapterlist_page_layout);

        chapterListTab = (TextView) findViewById(R.id.read_chapter_list);
        chapterListTab.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tab_select_bar));

        bottomText = (TextView) findViewById(R.id.localbook_chapterlist_page_bottom);

        chapterListBlock = new LocalBookChapterListBlock(context);

        chapterListBlock.setChapterListener(chapterSelectListener);

        pageView = new PageIndicatorView(context, pageChangeListener);
        pageView.setEditable(false);
        pageView.setPageText("1");

        LayoutParams params = new LayoutParams(pageView.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainPage.addView(pageView, params);
        
        mainPage.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
        
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            pageView.setScreenOrientation(2);
        }
        else
        {
            pageView.setScreenOrientation(1);
        }
        pageView.setScreenMetrics(metrics.widthPixels, metrics.density);
		
		pageView.setVisibility(View.INVISIBLE);
		
		titleBarLayout = (RelativeLayout)findViewById(R.id.title_bar_layout);
		
		storeButton = (Button) findViewById(R.id.title_online_book_store_btn);
		
		storeButton.setOnClickListener(storeClickListener);
		
		loadingText = (TextView)findViewById(R.id.localbook_chapterlist_loading_text);
		
		loadingText.setVisibility(View.VISIBLE);
		
    }

    /**
     * On page 1 only the second arrow is enabled, on the last page only the first, and elsewhere
     * both.
     */
    private void updatePageArrows()
    {
        if (pageView != null)
        {
            if (currentPage <= startPage)
            {
                pageView.setArrowsEnabled(false, true);
            }
            else if (currentPage == pageCount)
            {
                pageView.setArrowsEnabled(true, false);
            }
            else
            {
                pageView.setArrowsEnabled(true, true);
            }
        }
    }

    final void nextPage()
    {
        if (currentPage != pageCount)
        {
            currentPage++;
            refreshPage();
        }
    }

    final void previousPage()
    {
        if (currentPage != startPage)
        {
            currentPage--;
            refreshPage();
        }
    }

    /**
     * Runs only once chapters is set. With 450 chapters on page 3: pageStart is 400 and pageEnd is
     * min(600, 450) = 450, so 50 chapters go to the block and the indicator gets 400, 50, 3.
     */
    final void refreshPage()
    {
        if (chapters != null)
        {

            // Pager visibility is decided once per load: more than one page shows the pager and
            // bottom text, otherwise both stay hidden.
            if (firstLoad)
            {
                if (pageCount <= 1)
                {
                    pageView.setVisibility(View.INVISIBLE);
                    bottomText.setVisibility(View.GONE);
                }
                else
                {
                    pageView.setVisibility(View.VISIBLE);
                    bottomText.setVisibility(View.VISIBLE);
                }
                firstLoad = false;
            }
            pageView.setPageCount(pageCount);

            pageStart = (currentPage - 1) * pageSize;
            pageEnd = pageStart + pageSize < chapters.size() ? pageStart + pageSize : chapters.size();
            List pageChapters = chaptersInRange(pageStart, pageEnd);

            if (currentPage == startPage)
            {
                chapterListBlock.firstPage = true;
            }
            else
            {
                chapterListBlock.firstPage = false;
            }
            chapterListBlock.setChapters(pageChapters);

            pageView.setPageRange(pageStart, pageEnd - pageStart, currentPage);

            updatePageArrows();

            scrollView.scrollTo(0, 0);

        }
    }

    /**
     * Turns the chapter index in pageStart into a one-based page by rounding (pageStart + 1) /
     * pageSize up. Index 450 gives 451 / 200 = 2 with remainder 51, so page 3; index 0 gives page
     * 1.
     */
    private int currentPageIndex()
    {
        int index = (pageStart + 1) / pageSize;
        if ((pageStart + 1) % pageSize != 0)
        {
            index++;
        }
        return index;
    }

    private int pageCount = 0;

    private int pageStart = 0, pageEnd = 0;

    /**
     * Rounds chapters.size() / pageSize up and keeps the size in totalChapters: 450 chapters give
     * 2 pages with 50 left over, so 3; an empty list gives 0.
     */
    private int computePageCount()
    {
        if (chapters == null)
        {
            return 0;
        }
        totalChapters = chapters.size();
        int pageNum = totalChapters / pageSize;
        if (totalChapters % pageSize != 0)
        {
            pageNum++;
        }
        return pageNum;
    }

    private final int pageSize = 200;


    private TextView bottomText;


    /**
     * This initializer runs before the constructor body, where initViews sets the field to true.
     */
    private boolean firstLoad = false;


    

    private ScrollView scrollView;

    private ChapterLoader chapterLoader;

    boolean clearHref;

    private boolean listLoaded;

    private Dialog loadingDialog;

    /**
     * Each call builds a new LoadingDialog with a ChapterListCancelListener and replaces the
     * stored reference.
     */
    final void showLoadingDialog()
    {
        loadingDialog = new LoadingDialog(context);
        ((LoadingDialog) loadingDialog).setCancelListener(new ChapterListCancelListener(this));
        loadingDialog.show();
    }

    /**
     * Dismisses the dialog only if it is still showing, then drops the reference, so a second call
     * does nothing.
     */
    final void dismissLoadingDialog()
    {
        if (loadingDialog != null)
        {
            if (loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    private String pageTitle = null, subTitle = null, chapterTitle = null;

    /**
     * Marks the chapter at the given index of the table of contents as the one being read.
     */
    public void setCurrentChapter(int chapterIndex)
    {
        if (chapters != null && chapterIndex >= 0 && chapterIndex < chapters.size())
        {
            selectChapter((BookmarkItem) chapters.get(chapterIndex));
        }
    }

    /**
     * Moves the pager to the page that holds the entry. Its list index becomes pageStart, the page
     * count is recomputed and currentPageIndex picks the page; the block then highlights the
     * entry.
     */
    public void selectChapter(BookmarkItem entry)
    {

        if (chapterListBlock != null)
        {
            if (chapters != null)
            {
                pageStart = chapters.indexOf(entry);
                pageCount = computePageCount();
                setCurrentPage(currentPageIndex());
                chapterListBlock.setCurrentEntry(entry);
            }
        }
    }

    /**
     * Copies into a new ArrayList, so later changes to the caller's list do not show here; null
     * gives an empty list. The page comes from the existing pageStart, which is 0 on a first load
     * and so gives page 1.
     */
    public void setChapters(List chaps)
    {

            if (loadingText != null)
            {
                loadingText.setVisibility(View.GONE);
            }
            chapters = new ArrayList();
            if (chaps != null) {
            	chapters.addAll(chaps);
            }
            if (!chaptersPending)
            {
                listLoaded = true;
                pageCount = computePageCount();
                currentPage = currentPageIndex();
                handler.sendEmptyMessage(1);
            }
    }

    /**
     * The argument is not read; applyTheme takes the theme from the preferences.
     */
    public void setNightMode(boolean nightMode)
    {
        applyTheme();
    }

    /**
     * Night colours apply only when the night preference is on and ThemeResources supports night
     * mode; the divider colour follows through setDarkMode.
     */
    public void applyTheme()
    {
        if (storeButton != null)
        {
        	storeButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.reader_title_back_left));
        }
        if (ReaderPreferences.isNightTheme() && ThemeResources.supportsNightMode())
        {
            mainPage.setBackgroundColor(0xff111111);
            chapterListBlock.setDarkMode(true);
        }
        else
        {
            mainPage.setBackgroundColor(0xfff3f3f3);
            chapterListBlock.setDarkMode(false);
        }
    }

    /**
     * Puts the page back into its loading state and sets firstLoad so the next load decides pager
     * visibility again. pageStart and currentPage are kept, so the next setChapters opens on the
     * same page.
     */
    public void clearChapters()
    {
       
        if (loadingText != null)
        {
            loadingText.setVisibility(View.VISIBLE);
        }
        if (chapters != null)
        {
            chapters.clear();
            chapters = null;
            
        }
        if (chapterListBlock != null)
        {
            chapterListBlock.clear();
        }
        listLoaded = false;
        firstLoad = true;
        pageView.setVisibility(View.INVISIBLE);

    }
}
