/*
 * Shows one timed subtitle cue as a TextView placed inside a RelativeLayout. Create must succeed
 * first: it builds the hidden TextView and an empty SpannableStringBuilder. Each AddText call
 * styles a segment with spans, appends it and repositions the view from that segment's alignment.
 * Display and Hide toggle visibility, and CleanText empties the text. Destroy detaches the view
 * and nulls its parts, after which these calls do nothing. The start and end timestamps are only
 * stored here; SubtitleController compares them with its current time.
 */
package com.obletec.bplusc.reader.playmedia;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SubtitleView {
	private static final String TAG="SubtitleView";
	private Activity activity=null;
	private RelativeLayout rl=null;
	private RelativeLayout.LayoutParams layoutParams=null;
	private TextView textView=null;
	private SpannableStringBuilder stringBuilder=null;
	private int startTS=0;
	private int endTS=0;
	
    /**
     * Everything starts null or zero, so until Create runs, every method that touches the view
     * does nothing.
     */
    public SubtitleView()
    {
    	activity=null;
    	rl=null;
    	layoutParams=null;
    	textView=null;
    	stringBuilder=null;
    	startTS=0;
    	endTS=0;
    }
    
	/**
	 * Returns false and stores nothing when either argument is null. The TextView is added already
	 * GONE, so the cue stays invisible until Display.
	 */
	public boolean Create(PEPlayerActivity ac, RelativeLayout relativeLayout)
    {
    	boolean ret = true;
    	
    	if(ac==null)
    	{
    		ret = false;
    	}else
    	if(relativeLayout==null)
    	{
    		ret = false;
    	}else
    	{
    		activity=ac;
    		rl=relativeLayout;
    		layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		textView=new TextView(activity);
    		textView.setVisibility(View.GONE);
    		textView.setLayoutParams(layoutParams);
    		
    		rl.addView(textView);
    		stringBuilder = new SpannableStringBuilder("");
    		textView.setText(stringBuilder);
    	    Log.d(TAG, "Create");
    	}
    	return ret;
    }

	public void Destroy()
	{
		// The guard makes a second call harmless; rl and activity are kept.
		if(layoutParams!=null && stringBuilder!=null && textView!=null)
		{
			rl.removeView(textView);
			textView=null;
			layoutParams=null;
			stringBuilder=null;
			Log.d(TAG, "SubtitleView Destroy");
		}
	}

	/**
	 * Null is ignored. Only the stored reference changes: the TextView stays where it was added,
	 * while Destroy and the margin math in SetAlign use the new layout.
	 */
	public void UpdateRelativeLayout(RelativeLayout relativeLayout)
	{
		if(relativeLayout!=null)
		{
			rl=relativeLayout;
		}
	}

	/**
	 * The one layoutParams object is reused for every segment. Each case therefore first clears
	 * the competing rules with 0, then sets its own with -1, the value RelativeLayout treats as
	 * true. Unknown codes leave the rules as they were.
	 */
	private void SetAlign(CharStyle charStyle)
	{
		if(layoutParams!=null)
		{
	        switch (charStyle.align.horizontal) {
            case 1:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                break;
            case 2:
            	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            	// leftMargin is a percentage of the layout width, with integer division: 10 with a
            	// width of 1280 gives 128 px.
            	layoutParams.leftMargin=charStyle.leftMargin*rl.getWidth()/100;
                break;
            case 3:
            	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            	// Right alignment negates the same leftMargin value: -10 with a width of 1280
            	// gives a right margin of 128 px.
            	layoutParams.rightMargin=-1*charStyle.leftMargin*rl.getWidth()/100;
                break;
	        }
			switch(charStyle.align.vertical)
			{
            case 1:
            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            	layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            	break;
            case 4:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        	    // topMargin is a percentage of the layout height: 5 with a height of 720 gives 36
        	    // px.
        	    layoutParams.topMargin=charStyle.topMargin*rl.getHeight()/100;
                break;
            case 5:
            	layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            	// Bottom alignment negates topMargin: -5 with a height of 720 gives a bottom
            	// margin of 36 px.
            	layoutParams.bottomMargin=-1*charStyle.topMargin*rl.getHeight()/100;
            	break;
			}
			// Assigning the params again makes the new rules and margins take effect.
			textView.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Each span covers the whole segment with SPAN_EXCLUSIVE_EXCLUSIVE, so text appended after it
	 * into the builder does not take on its style.
	 */
	private void SetSpan(SpannableString ss, CharStyle charStyle)
	{
  		// Only the five listed colors produce a background span; any other value leaves none.
  		switch(charStyle.bgColor)
 		{
		case Color.BLACK:
			ss.setSpan(new BackgroundColorSpan(charStyle.bgColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case Color.BLUE:
			ss.setSpan(new BackgroundColorSpan(charStyle.bgColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case 0xFF008000: // dark green is shown as bright green
			ss.setSpan(new BackgroundColorSpan(Color.GREEN), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case Color.RED:
			ss.setSpan(new BackgroundColorSpan(Color.RED), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case Color.WHITE:
			ss.setSpan(new BackgroundColorSpan(charStyle.bgColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		}

		// The same five-color rule applies to the text color; other values keep the TextView's
		// default color.
		switch(charStyle.fgColor)
 		{
		case Color.BLACK:
			ss.setSpan(new ForegroundColorSpan(charStyle.fgColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case Color.BLUE:
			ss.setSpan(new ForegroundColorSpan(charStyle.fgColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case 0xFF008000: // dark green is shown as bright green
			ss.setSpan(new ForegroundColorSpan(Color.GREEN), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case Color.RED:
			ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case Color.WHITE:
			ss.setSpan(new ForegroundColorSpan(charStyle.fgColor), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		}

		if(charStyle.underline!=0)
		{
	        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if(charStyle.strikethrough!=0)
		{
	       ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
                        
        // Bold and italic combine into one StyleSpan; with neither set, no style span is added.
        if(charStyle.bold!=0 && charStyle.italic!=0)
        {
        	ss.setSpan(new StyleSpan(Typeface. BOLD_ITALIC), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else
        if(charStyle.bold==0 && charStyle.italic!=0)
        {
        	ss.setSpan(new StyleSpan(Typeface. ITALIC), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else
        if(charStyle.bold!=0 && charStyle.italic==0)
        {
        	ss.setSpan(new StyleSpan(Typeface. BOLD), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When both subscript and superscript are set, neither span is applied.
        if(charStyle.subscript!=0 && charStyle.superscript==0)
        {
	        ss.setSpan(new SubscriptSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else
        if(charStyle.subscript==0 && charStyle.superscript!=0)
        {
	        ss.setSpan(new SuperscriptSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Typeface codes 1 to 3 pick a font family; any other value keeps the default.
        switch(charStyle.typeface)
        {
        case 1:
            ss.setSpan(new TypefaceSpan("monospace"), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	break;
        case 2:
            ss.setSpan(new TypefaceSpan("serif"), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	break;
        case 3:
            ss.setSpan(new TypefaceSpan("sans-serif"), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	break;
        }
        // Applied to every segment: 1.5 draws the text at one and a half times the base size.
        ss.setSpan(new RelativeSizeSpan(charStyle.relativeSize), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                        
        // Alignment is set per segment, so the last segment added decides where the whole view
        // sits.
        SetAlign(charStyle);
	}

	public void AddText(CharSequence text, CharStyle charStyle)
	{
		// Ignored before Create and after Destroy. The whole builder is set again each time, so
		// the TextView shows every segment added so far.
		if(stringBuilder!=null && textView!=null)
		{
			SpannableString ss=new SpannableString(text);
			SetSpan(ss, charStyle);

			stringBuilder.append(ss);
			textView.setText(stringBuilder);
		}
	}
	
	public void CleanText()
    {
    	// Only the text is cleared; the view, its alignment and its visibility stay.
    	if(stringBuilder!=null && textView!=null)
    	{
    		stringBuilder.clear();
    		textView.setText(null);
    	}
    }

	public void Display()
	{
		if(textView!=null)
		{
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * GONE, unlike INVISIBLE, also frees the space the view took in the layout.
	 */
	public void Hide()
	{
		if(textView!=null)
		{
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Timestamps are stored without checks; the controller removes the cue once its current time
	 * reaches endTS.
	 */
	public int getEndTS() 
	{
		return endTS;
	}

	public int getStartTS() 
	{
		return startTS;
	}

	public void setEndTS(int endTS) 
	{
		this.endTS = endTS;
	}

	public void setStartTS(int startTS) 
	{
		this.startTS = startTS;
	}
}
