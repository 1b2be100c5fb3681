package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obletec.bplusc.reader.ui.mainscreen.BaseContentView;
import com.beldetix.client.R;

/**
 * Content view that inflates the local main layout.
 */
class LocalMainViewFactory extends BaseContentView {
	
	final LocalMainActivity activity;

	/**
	 * The context, the activity itself, goes to the base view, which inflates the layout.
	 */
	LocalMainViewFactory(LocalMainActivity activity,Context context) {
		super(context);
		this.activity = activity;
	}
	
    @Override
    public View createView(){
		// Runs from the base view's constructor, before the activity field is set, so the inflater
		// comes from the view's context, which is that activity.
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.local_main, null);
    }

}
