package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.obletec.bplusc.web.MainWebPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's bottom tab bar: the channel's kinds of page (recommend, classification, rank ...).
 * Its state value is the selected tab's tag. A tab stands for its store page's address; the
 * newspaper tabs are the config keys of their catalogs, and the printed-books tabs are the
 * catalogs of its native pages, named by the tab itself.
 */
public class BottomNavigationView extends TabBarView {

    /** Channel, tab and the page the tab stands for, in the order the tabs show. */
    private static final String[][] PAGES = {
            {"1", "TAB_TAG_RECOMMEND", MainWebPage.BOOK_RECOMMEND_BOUTIQUE_URL},
            {"1", "TAB_TAG_CLASSIFICATION", MainWebPage.BOOK_CLASSIFY_URL},
            {"1", "TAB_TAG_RANK", MainWebPage.BOOK_RANK_URL},
            {"1", "TAB_TAG_MONTH", MainWebPage.BOOK_MEMBER_URL},
            {"2", "TAB_TAG_RECOMMEND", MainWebPage.COMIC_RECOMMEND},
            {"2", "TAB_TAG_CLASSIFICATION", MainWebPage.COMIC_CLASSIFY},
            {"2", "TAB_TAG_RANK", MainWebPage.COMIC_RANK},
            {"2", "TAB_TAG_MONTH", MainWebPage.COMIC_CATALOG},
            {"3", "TAB_TAG_MAGAZINE_FOCUS", MainWebPage.MAGZINE_FOCUS_URL},
            {"3", "TAB_TAG_CLASSIFICATION", MainWebPage.MAGZINE_CLASSIFY_URL},
            {"3", "TAB_TAG_RANK", MainWebPage.MAGZINE_RANK_URL},
            {"5", "TAB_TAG_RECOMMEND", MainWebPage.LISTEN_RECOM},
            {"5", "TAB_TAG_CLASSIFICATION", MainWebPage.LISTEN_CLASSIFY},
            {"5", "TAB_TAG_RANK", MainWebPage.LISTEN_RANK},
            {"5", "TAB_TAG_MONTH", MainWebPage.LISTEN_CATALOG},
            {"6", "pub_foci_catalog_id", MainWebPage.PAPER_FOCUS},
            {"6", "pub_subscription_catalog_id", MainWebPage.PAPER_SUB_CENTER},
            {"6", "pub_topic_catalog_id", MainWebPage.PAPER_TOP_EDIT_TOP},
            {"6", "pub_picture_catalog_id", MainWebPage.PAPER_PIC_HOT_PIC},
            {"7", "TAB_TAG_RECOMMEND", MainWebPage.PICTURE_RECOMMEND},
            {"7", "TAB_TAG_CLASSIFICATION", MainWebPage.PICTURE_CLASSIFY},
            {"7", "TAB_TAG_RANK", MainWebPage.PICTURE_RANK},
            {"7", "TAB_TAG_MONTH", MainWebPage.PICTURE_CATALOG},
            {"47", "TAB_TAG_RECOMMEND", "TAB_TAG_RECOMMEND"},
            {"47", "TAB_TAG_CLASSIFICATION", "TAB_TAG_CLASSIFICATION"},
            {"47", "TAB_TAG_RANK", "TAB_TAG_RANK"},
            {"47", "TAB_TAG_SHOPPINGCART", "TAB_TAG_SHOPPINGCART"},
            {"CHANNEL_TAG_MYSPACE", "TAB_TAG_INFO", MainWebPage.MY_PERSON_SPACE}};

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the channel's tabs with the given one selected (the first when null). */
    public void selectTab(String channelTag, String tabTag) {
        List<String> tabs = new ArrayList<String>();
        for (String[] page : PAGES) {
            if (page[0].equals(channelTag)) {
                tabs.add(page[1]);
            }
        }
        showTabs(channelTag, tabs.toArray(new String[tabs.size()]), tabTag);
    }

    /** The selected tab's tag. */
    public String getBottomView() {
        return selectedTab;
    }

    /** The top section shown for a tab of the current channel: its page's address. */
    public String getTopView(String tabTag) {
        return getTabValue(tabTag);
    }

    /** The catalog section shown for a tab of the current channel. */
    public String getCatalogTopView(String tabTag) {
        return getTabValue(tabTag);
    }

    /** The page a tab of the current channel stands for, or null where it has none. */
    public String getTabValue(String tabTag) {
        for (String[] page : PAGES) {
            if (page[0].equals(channelTag) && page[1].equals(tabTag)) {
                return page[2];
            }
        }
        return null;
    }
}
