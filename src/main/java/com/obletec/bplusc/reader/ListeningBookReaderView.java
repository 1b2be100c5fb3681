/*
 * Shows the fixed cover for the listening-book reader: each constructor inflates the
 * listening_book layout into this layout, sets the themed bookshelf cover image and attaches a
 * click listener to the inflated view.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * 听书阅读器的封面View
 */
public class ListeningBookReaderView extends LinearLayout {
	/**
	 * The view returned by inflate; with this view as the root, it is this view itself, so the
	 * listener is set on the whole cover.
	 */
	private View coverView;
    //  构造函数
    public ListeningBookReaderView(Context context) {
        // Used when the view is created in code, without XML attributes.
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverView = inflater.inflate(R.layout.listening_book, this);
        final ImageView imageView = (ImageView) coverView.findViewById(R.id.listeningbook_cover);
        imageView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_cover));
        coverView.setOnClickListener(new ListeningViewNoopClickListener(this));

    }

    /**
     * Used when the view is inflated from XML; it repeats the setup of the first constructor.
     */
    public ListeningBookReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverView = inflater.inflate(R.layout.listening_book, this);
        final ImageView imageView = (ImageView) coverView.findViewById(R.id.listeningbook_cover);
        imageView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_cover));
        coverView.setOnClickListener(new ListeningViewNoopClickListener2(this));
    }

    /**
     * Used when a default style is also given; the setup is the same as in the other two.
     */
    public ListeningBookReaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverView = inflater.inflate(R.layout.listening_book, this);
        final ImageView imageView = (ImageView) coverView.findViewById(R.id.listeningbook_cover);
        imageView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_bookshelf_cover));
        coverView.setOnClickListener(new ListeningViewNoopClickListener3(this));
    }
}
