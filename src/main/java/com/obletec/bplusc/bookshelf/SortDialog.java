/*
 * A themed dialog that lets the user choose the bookshelf sort order, by time or by name. It
 * stores the choice in ReaderPreferences as sort type 1 or 3 and tells the caller through message
 * 1 on the Handler given to setHandler. On creation, the option matching the saved type gets the
 * selected colour and a check icon on its right. Clicking an option moves both to that option,
 * then saves, notifies and dismisses. setHandler must be called before any click.
 */
package com.obletec.bplusc.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class SortDialog extends AlertDialog implements View.OnClickListener{

	private Context context;
    private Handler handler;
    /**
     * Loaded once in the constructor and shared by both options. Its bounds are set there because
     * setCompoundDrawables draws a drawable only at bounds already set on it.
     */
    private Drawable checkIcon;
	
    private TextView sortByTimeText;
    private TextView sortByNameText;
    
    private LinearLayout dialogLayout;
    private LinearLayout lineLayout;
    public SortDialog(Context context) {
        super(context);
        this.context = context;
        
        //加载CheckIcon
        loadCheckIcon();
    }
    
    /**
     * 加载CheckIcon
     */
    private void loadCheckIcon()
    {
        // Preferences are loaded here, before the dialog reads the sort type in onCreate or
        // onClick.
        ReaderPreferences.load(context);        
    	checkIcon = ThemeResources.getDrawable(R.drawable.local_bookshelf_sort_selected);
        // Falls back to an app resource when the theme has no check drawable.
        if (checkIcon == null) {
            checkIcon =context.getResources().getDrawable(R.drawable.setting_item_arrow_default);
        }        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // double the icon size on 1440x2392 screens
        if ((dm.heightPixels) == 2392&&(dm.widthPixels) == 1440) {

        	checkIcon.setBounds(0, 0, checkIcon.getIntrinsicWidth()*2,checkIcon.getIntrinsicHeight()*2);
			}else{
				checkIcon.setBounds(0, 0, checkIcon.getIntrinsicWidth(),checkIcon.getIntrinsicHeight());			
			}
    }
    
    private void logEvent(String tag, String note){
    	TrackManager.getInstance().onEvent(context, tag, note);
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    @Override
    public void onClick(View v) {
        
        // Starts from the saved type, so a view id outside the two cases still saves and sends the
        // current value.
        int sortType =  ReaderPreferences.getLocalBookSortType();
        switch (v.getId()) {
        case R.id.sort_by_time: {
            logEvent("bs_menuS_byTime", "");
        	sortByNameText.setTextColor(ThemeResources.getColor(R.color.white));
            sortByNameText.setCompoundDrawables(null, null, null, null);  
        	sortByTimeText.setTextColor(ThemeResources.getColor(R.color.bookshelf_sort_txt_selected));
            sortByTimeText.setCompoundDrawables(null, null, checkIcon, null);  
        	sortType = 1;
            break;
        }
        
        case R.id.sort_by_name: {
            logEvent("bs_menuS_byName", "");
        	sortByNameText.setTextColor(ThemeResources.getColor(R.color.bookshelf_sort_txt_selected));
            sortByNameText.setCompoundDrawables(null, null, checkIcon, null);  
        	sortByTimeText.setTextColor(ThemeResources.getColor(R.color.white));
            sortByTimeText.setCompoundDrawables(null, null, null, null);
        	sortType = 3;
            break;
        }
        }
        // The type is stored and committed before message 1 is sent. BookshelfList reads this same
        // preference to choose its comparators, treating 1 as time and any other value as name.
        ReaderPreferences.setLocalBookSortType(sortType);
        ReaderPreferences.commit();
        handler.sendEmptyMessage(1);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.bookshelf_sort_dialog);
        
        dialogLayout = (LinearLayout) this.findViewById(R.id.bookshelf_sort_dialog_layout);
        dialogLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_reader_hint_dialog_background));
        
        sortByTimeText = (TextView) this.findViewById(R.id.sort_by_time);
        sortByTimeText.setTextColor(ThemeResources.getColor(R.color.white));
        sortByTimeText.setOnClickListener(this);

        sortByNameText = (TextView) this.findViewById(R.id.sort_by_name);
        sortByNameText.setTextColor(ThemeResources.getColor(R.color.white));
        sortByNameText.setOnClickListener(this);
        
        lineLayout = (LinearLayout) this.findViewById(R.id.bookshelf_sort_line);
        lineLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.show_quit_alert_line));
        
        // A stored type other than 1 or 3 leaves both options white with no check icon.
        int sortType =  ReaderPreferences.getLocalBookSortType();
        if(sortType == 1)
        {
        	sortByTimeText.setTextColor(ThemeResources.getColor(R.color.bookshelf_sort_txt_selected));
            sortByTimeText.setCompoundDrawables(null, null, checkIcon, null); 
        }
        else if(sortType == 3)
        {
        	sortByNameText.setTextColor(ThemeResources.getColor(R.color.bookshelf_sort_txt_selected));
            sortByNameText.setCompoundDrawables(null, null, checkIcon, null);  
        }
    }

}
