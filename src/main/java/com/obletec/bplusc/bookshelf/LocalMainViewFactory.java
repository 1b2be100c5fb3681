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
	 * The activity supplies the inflater service; the context goes only to the base view.
	 */
	LocalMainViewFactory(LocalMainActivity activity,Context context) {
		super(context);
		this.activity = activity;
	}
	
    @Override
    public View createView(){
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(R.layout.local_main, null);
        return contentView;
    }

}
