package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.beldetix.client.R;

/**
 * Inflates main_content_view with no parent, using the screen's inflater. The caller adds the view
 * and sets its layout params.
 */
class MainContentFactory extends BaseContentView
{
    final MainScreen screen;

    MainContentFactory(MainScreen screen, Context context)
    {
        super(context);
        this.screen = screen;
    }

    @Override
    public View createContentView()
    {
        // Runs from the base view's constructor, before screen is set: the view's context is that
        // screen.
        return ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.main_content_view, null);
    }

}
