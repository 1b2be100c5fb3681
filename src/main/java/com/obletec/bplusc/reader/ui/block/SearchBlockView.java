/*
 * Builds a search bar view: a keyword box with clear, voice and search buttons, a row of three
 * radio-style category options (all, name, author), and a super search button shown only for key
 * type 47. The constructors normalise the key type and the starting search type. initView then
 * loads the default keywords, looks up the views through updateUIResource and wires the listener
 * classes, which read and write package-visible fields such as searchType and keyWordEdit.
 * doSearch saves the entitybook search type in preferences and starts the search result activity
 * with the keyword and search type. The block most recently constructed is kept in a static field
 * for getInstance until it is released.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.database.SearchKeywordStore;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.view.BaseView;
import com.beldetix.client.R;

public class SearchBlockView extends BaseView implements AdapterView.OnItemSelectedListener {
    public EditText keyWordEdit;
    /**
     * After construction this is one of 1, 2, 3, 5, 47 or 99, or else 0, which covers null or
     * blank input. 47 shows the super search layout and selects the new roundup; release sets it
     * to null.
     */
    public String keyType = "0";
    /**
     * The category default chosen in initView, replaced by the trimmed box text on each search.
     */
    private String keyword;
    public ImageButton clearButton;
    private ImageView voiceButton;
    private LinearLayout searchClassLayout;

    private View rootView;

    // for different book search category
    private String categoryKeyBook;     // 作品
    private String categoryKeyAuthor;   // 作者
    private String categoryKeyPublisher;    // 出版社
    private String categoryKeyTag;      // 标签
    private String categoryKeyDesc;     // 描述
    private String categoryKeyOther;    // 其他默认

    private String bookValue;           // 默认关键字
    private String authorValue;
    private String publisherValue;
    private String defaultValue;
    private String tagValue;
    private String descValue;
    private String otherValue;

    private LinearLayout allClassLayout;
    ImageView allClassImage;
    private TextView allClassText;
    private LinearLayout nameClassLayout;
    ImageView nameClassImage;
    private TextView nameClassText;
    private LinearLayout authorClassLayout;
    ImageView authorClassImage;
    private TextView authorClassText;

    private Button superSearchButton;
    private ImageView searchIcon;
    private String hint = ""; // 自定义搜索提示语
    /**
     * Sent with each search. The class options set one of the SEARCHTYPE constants, while a
     * constructor passes any non-zero value through unchanged.
     */
    public int searchType;
    private String lastKeyword = null;
    /**
     * Used for preferences, default keywords, the input method manager and voice search.
     */
    Context context;

    public SearchBlockView(final Context context, final String aKeyType, final int aSearchType, final String useMode,
                           final String aMyHint, final boolean aHideClassView) {
        super(context, null, false);
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registered before the views exist, so getInstance returns the newest block even while it
        // is still being built.
        mSearchBlockView = this;
        // A non-blank value outside the allowed set falls back to 0; for example, "7" becomes "0".
        if (null != aKeyType && aKeyType.trim().length() != 0) {
            if (aKeyType.equals("1") || aKeyType.equals("2") || aKeyType.equals("3") 
                    || aKeyType.equals("5") || aKeyType.equals("47")
                    || "99".equals(aKeyType)) {
                this.keyType = aKeyType;
            } else {
                this.keyType = "0";
            }
        }

        this.source = useMode;
        this.hint = aMyHint;

        // This test uses the raw argument. Example: key type 47 with search type 0 gives
        // SEARCHTYPE_NEW_ROUNDUP (3); key type 1 with 0 gives SEARCHTYPE_ROUNDUP (6); a non-zero
        // type such as 2 is kept.
        if (0 == aSearchType) {
            if ("47".equals(aKeyType)) {
                this.searchType = SEARCHTYPE_NEW_ROUNDUP;
            } else {
                this.searchType = SEARCHTYPE_ROUNDUP;
            }
        } else {
            this.searchType = aSearchType;
        }

        // Must be set before initView, since bindClickListeners reads it to show or hide the
        // category row.
        this.hideClassView = aHideClassView;
        initView();
    }

    public SearchBlockView(final Context context, final String aKeyType, String useMode , String myHint) {
        // Four-argument form: default search type, with the category row hidden.
        this(context, aKeyType, 0, useMode, myHint, true);
        this.context = context;
    }

    public SearchBlockView(final Context context, final String aKeyType, final String aUseMode) {
        // Three-argument form: default search type, no custom hint, with the category row shown.
        this(context, aKeyType, 0, aUseMode, "", false);
        this.context = context;
    }
    
    /**
     * These initialisers run right after the super call and before the rest of the constructor
     * body, so the constructor's assignments to hideClassView and source are not overwritten.
     */
    public Boolean hideClassView = false;
    String source = "";

    /**
     * Get mSearchBlockView
     *
     * @return SearchBlockView
     */
    public static SearchBlockView getInstance() {
        // Returns null before any block exists and after that block has been released.
        return mSearchBlockView;
    }

    private static SearchBlockView mSearchBlockView = null;

    /**
     * SearchKeywordStore.load runs first because chooseKeyword reads the stored keys and keywords.
     */
    private void initView() {
        // 读取默认搜索关键字
        SearchKeywordStore.load(context);

        // 根据选择的分类，选择显示关键字
        keyword = chooseKeyword(keyType);

        // updateUIResource assigns keyWordEdit, clearButton, voiceButton and the class views, so
        // it has to run before any of them is used below.
        updateUIResource();

        // The clear button starts visible only if the box already holds text.
        if(!"".equalsIgnoreCase(keyWordEdit.getText().toString())) {
            clearButton.setVisibility(View.VISIBLE);
        }else {
            clearButton.setVisibility(View.GONE);
        }
        clearButton.setOnClickListener(new ClearTextClickListener(this));

        voiceButton.setOnClickListener(new VoiceSearchClickListener(this));

        if( null != hint && !hint.equals(""))
            keyWordEdit.setHint(hint);

        // input box
        keyWordEdit.setFocusable(false);
        // The box starts unfocusable, so the first tap goes to SearchClickListener, which makes
        // the box focusable and opens the keyboard. A long press does the same through
        // SearchLongClickListener.
        keyWordEdit.setOnFocusChangeListener(new SearchFocusListener(this));
        keyWordEdit.setOnClickListener(new SearchClickListener(this));
        keyWordEdit.setOnLongClickListener(new SearchLongClickListener(this));
        // Enter only hides the keyboard and is consumed (see SearchKeyListener); it does not start
        // a search.
        keyWordEdit.setOnKeyListener(new SearchKeyListener(this));

        // Add text change listener
        TextWatcher watcher = new SearchTextWatcher(this);
        keyWordEdit.addTextChangedListener(watcher);

        // search button
        ImageView btnSearch = (ImageView) rootView.findViewById(R.id.search);
        btnSearch.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_selector));
        btnSearch.setClickable(true);
        btnSearch.setFocusable(false);
        btnSearch.setOnClickListener(new SearchBoxFocusListener(this));

        // Runs after the views are found; it reads searchType to choose which radio image starts
        // checked.
        bindClickListeners();

        // 超搜按钮
        LinearLayout superRelativeLayout = (LinearLayout) rootView.findViewById(R.id.super_search_layout);
        superSearchButton.setClickable(true);
        superSearchButton.setFocusable(false);
        // superSearchButton comes from updateUIResource, while the layout around it is looked up
        // here and shown only for key type 47.
        superSearchButton.setOnClickListener(new EntityBookClickListener(this));
        
        if("47".equals(keyType)) {
            superRelativeLayout.setVisibility(View.VISIBLE);
        }else {
            superRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set keyword into the edit box and move the cursor to its end.
     *
     * @param aKeyword
     */
    public void setKeyword(String aKeyword) {
        // Does nothing after release, when keyWordEdit is null. The text is also kept in
        // mPresetKeyword, which hideKeyboardAndSearch requires to be non-empty. The cursor goes
        // after the last character, for example index 5 for "hello".
        if (null != keyWordEdit) {
            mPresetKeyword = aKeyword;
            keyWordEdit.setText(aKeyword);
            keyWordEdit.setSelection(keyWordEdit.getText().length());
        }
    }

    /**
     * Trims the box text and stores it as keyword; blank text such as "   " only shows a toast.
     * Otherwise entitybook is saved as the search type (load, set, commit), which makes later
     * all-category taps pick the new roundup. The search result activity is then started through
     * the inherited activity, with KEYWORD and SEARCHTYPE extras.
     */
    protected void doSearch(EditText editText) {
        keyword = editText.getText().toString().trim();
        if (keyword.equalsIgnoreCase("")) {
            Toast.makeText(activity, R.string.search_block_edit_box_blank, Toast.LENGTH_SHORT).show();
        }else {
            ReaderPreferences.load(context);
            ReaderPreferences.setSearchType("entitybook");
            ReaderPreferences.commit();
            Intent searchIntent = new Intent(rootView.getContext(), PhySearchResult.class);
            searchIntent.putExtra("KEYWORD", keyword);
            searchIntent.putExtra("SEARCHTYPE", searchType);
            activity.startActivity(searchIntent);
        }
    }
    
    
    /*====================================搜索分类start===============================*/
    static final int SEARCHTYPE_ROUNDUP = 6; //超搜
    /**
     * These values travel as the SEARCHTYPE extra. None of them is 0, because a constructor takes
     * 0 to mean "choose a default".
     */
    static final int SEARCHTYPE_BOOKNAME= 1;  //书名搜索
    static final int SEARCHTYPE_AUTHOR = 2; //作者搜索
    static final int SEARCHTYPE_NEW_ROUNDUP = 3; //新的超搜
    
    /**
     * Makes each category's layout, image and text clickable, sets the starting radio images from
     * searchType, attaches one listener per category, and hides the category row when
     * hideClassView is true.
     */
    public void bindClickListeners() {
            allClassLayout.setClickable(true);
            allClassImage.setClickable(true);
            allClassText.setClickable(true);
            
            nameClassLayout.setClickable(true);
            nameClassImage.setClickable(true);
            nameClassText.setClickable(true);
            
            authorClassLayout.setClickable(true);
            authorClassImage.setClickable(true);
            authorClassText.setClickable(true);
            
            // Example: searchType 2 (author) checks only the author image, while 3 and 6 both fall
            // through to the last branch and check the all option.
            if (searchType == SEARCHTYPE_BOOKNAME) {
                this.allClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
                this.nameClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
                this.authorClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
            } else if (searchType == SEARCHTYPE_AUTHOR) {
                this.allClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
                this.nameClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
                this.authorClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
            } else {
                this.allClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
                this.nameClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
                this.authorClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_not_checked));
            }
            
            // One listener instance per option is shared by its layout, image and text, so a tap
            // on any of the three has the same effect.
            AllClassClickListener allClassListener = new AllClassClickListener(this);
            allClassLayout.setOnClickListener(allClassListener);
            allClassImage.setOnClickListener(allClassListener);
            allClassText.setOnClickListener(allClassListener);
            
            NameClassClickListener nameClassListener = new NameClassClickListener(this);
            nameClassLayout.setOnClickListener(nameClassListener);
            nameClassImage.setOnClickListener(nameClassListener);
            nameClassText.setOnClickListener(nameClassListener);
            
            AuthorClassClickListener authorClassListener = new AuthorClassClickListener(this);
            authorClassLayout.setOnClickListener(authorClassListener);
            authorClassImage.setOnClickListener(authorClassListener);
            authorClassText.setOnClickListener(authorClassListener);

            if (hideClassView) {
                searchClassLayout.setVisibility(View.GONE);
            }else {
                searchClassLayout.setVisibility(View.VISIBLE);
            }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 gives plain roundup, 1 gives book name and 3 gives new roundup; position 2
        // and any other position leave searchType unchanged.
        switch(position) {
        case 0: 
            searchType = SEARCHTYPE_ROUNDUP;
            break;
        case 1: 
            searchType = SEARCHTYPE_BOOKNAME;
            break;
        case 3:
            searchType = SEARCHTYPE_NEW_ROUNDUP;
            break;
        default :
            return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /*====================================搜索分类end===============================*/

    /** Same as {@link #getKeyWordEdit()}. */
    public EditText getSearchEditText() {
        return getKeyWordEdit();
    }

    /** Searches with the text in the box. */
    public void search() {
        // Does nothing after release, when keyWordEdit has been cleared.
        if (keyWordEdit != null) {
            doSearch(keyWordEdit);
        }
    }

    /**
     * Get the edit box
     * @return The edit box
     */
    public EditText getKeyWordEdit() {
        return keyWordEdit;
    }

    @Override
    protected void inflateContentView() {
        // Inflated without a parent; updateUIResource later finds the search views inside this
        // contentView.
        contentView = (LinearLayout) layoutInflater.inflate(R.layout.search_block_view, null);
    }

    @Override
    public void onRefresh() {
    	
    }
    
    @Override
    public void release() {
        // The shared instance is cleared only if it still points to this block, so releasing an
        // older block leaves a newer one registered. Afterwards, setKeyword, search and
        // hideKeyboardAndSearch do nothing.
        super.release();
        rootView = null;
        keyword = null;
        keyType = null;
        source = null;
        keyWordEdit = null;
        if (mSearchBlockView == this) {
            mSearchBlockView = null;
        }
    }

    /**
     * Starts empty, which keeps hideKeyboardAndSearch from searching until setKeyword has preset a
     * keyword.
     */
    private String mPresetKeyword = "";
    public void hideKeyboardAndSearch() {
        // The keyboard is hidden through both token calls before the search starts. The search
        // uses the box's current text, not mPresetKeyword, so edits made after the preset are
        // included.
        if (null != keyWordEdit && !"".equals(mPresetKeyword)) {
            keyWordEdit.requestFocus();
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(keyWordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            im.hideSoftInputFromInputMethod(keyWordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            doSearch(keyWordEdit);
        }
    }

    /**
     * Get the root view
     * @return
     */
    public View getRootView() {
        // Null until updateUIResource finds it, and again after release.
        return rootView;
    }

    private int pendingIndex = 0;

    /**
     * Maps a search category to its default keyword.
     */
    public String chooseKeyword(String category) {
        // All keys and keywords are reread from SearchKeywordStore on every call, so load must
        // already have run. The category is then compared, ignoring case, with the book, author,
        // publisher, tag, description and other keys in that order; the first match wins, and no
        // match gives the default keyword. The result is also stored in keyword.
        categoryKeyBook = SearchKeywordStore.getBookKey();
        categoryKeyAuthor = SearchKeywordStore.getAuthorKey();
        categoryKeyPublisher = SearchKeywordStore.getPublisherKey();
        categoryKeyTag = SearchKeywordStore.getTagKey();
        categoryKeyDesc = SearchKeywordStore.getDescKey();

        bookValue = SearchKeywordStore.getBookKeyword();
        authorValue = SearchKeywordStore.getAuthorKeyword();
        publisherValue = SearchKeywordStore.getPublisherKeyword();
        defaultValue = SearchKeywordStore.getDefaultKeyword();
        tagValue = SearchKeywordStore.getTagKeyword();
        descValue = SearchKeywordStore.getDescKeyword();
        otherValue = SearchKeywordStore.getOtherKeyword();

        // Null becomes empty so that equalsIgnoreCase can be called on it.
        if (null == category) {
            category = "";
        }

        if (category.equalsIgnoreCase(categoryKeyBook)) {
            keyword = bookValue;
        }else if (category.equalsIgnoreCase(categoryKeyAuthor)) {
            keyword = authorValue;
        }else if (category.equalsIgnoreCase(categoryKeyPublisher)) {
            keyword = publisherValue;
        }else if (category.equalsIgnoreCase(categoryKeyTag)) {
            keyword = tagValue;
        }else if (category.equalsIgnoreCase(categoryKeyDesc)) {
            keyword = descValue;
        }else if (category.equalsIgnoreCase(categoryKeyOther)) {
            keyword = otherValue;
        }else {
            keyword = defaultValue;
        }

        return keyword;
    }

    @Override
    public void updateUIResource() {
        // If contentView is null, every lookup below is skipped and the view fields keep their
        // earlier values.
        super.updateUIResource();
        if (null != contentView) {
            // Every view is found through rootView. The layout must therefore contain
            // search_block_view_layout and, inside it, search_class_view_layout with the three
            // option rows; a missing id returns null and fails on the next call.
            rootView = contentView.findViewById(R.id.search_block_view_layout);
            rootView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            
            superSearchButton = (Button) rootView.findViewById(R.id.super_search);
            superSearchButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            superSearchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
            superSearchButton.setPadding(0, 0, 0, 0);

            searchIcon = (ImageView) rootView.findViewById(R.id.search);
            searchIcon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_selector));

            keyWordEdit = (EditText) rootView.findViewById(R.id.key_word);
            keyWordEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_search_input));
            keyWordEdit.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));

            clearButton = (ImageButton) rootView.findViewById(R.id.clean_alltext_button);
            clearButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.background_searchblock_alldelete));

            voiceButton = (ImageView) rootView.findViewById(R.id.voice_button);
            voiceButton.setImageDrawable(ThemeResources.getDrawable(R.drawable.voice_entrance));

            searchClassLayout = (LinearLayout) rootView.findViewById(R.id.search_class_view_layout);
            
            // All class
            allClassLayout = (LinearLayout) searchClassLayout.findViewById(R.id.all_class_view_layout);
            allClassImage = (ImageView) allClassLayout.findViewById(R.id.all_class_image_view);
            // All three radio images get the checked drawable here. The single checked image is
            // set afterwards by bindClickListeners or a class listener.
            allClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
            allClassText = (TextView) allClassLayout.findViewById(R.id.all_class_text_view);
            allClassText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            
            // Name  class
            nameClassLayout = (LinearLayout) searchClassLayout.findViewById(R.id.name_class_view_layout);
            nameClassImage = (ImageView) nameClassLayout.findViewById(R.id.name_class_image_view);
            nameClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
            nameClassText = (TextView) nameClassLayout.findViewById(R.id.name_class_text_view);
            nameClassText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            
            
            // Author class
            authorClassLayout = (LinearLayout) searchClassLayout.findViewById(R.id.author_class_view_layout);
            authorClassImage = (ImageView) authorClassLayout.findViewById(R.id.author_class_image_view);
            authorClassImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.radiobutton_checked));
            authorClassText = (TextView) authorClassLayout.findViewById(R.id.author_class_text_view);
            authorClassText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        }
    }
}
