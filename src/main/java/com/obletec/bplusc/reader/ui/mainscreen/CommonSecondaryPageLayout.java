/*
 * Builds a vertical page whose first child is a horizontal title bar: a back button, a stretching
 * title text and a bookshelf button, each given the fixed id that screens find it by. Views added
 * later go below the bar. The bar's height comes from the top_title_height dimension. The back
 * button gets no click listener here, so the activity using the page must set one. Skin drawables
 * are applied in updateUIResource, once at construction and again on each skin change if the page
 * is registered.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * A secondary page: a title bar (back button, title, bookshelf button, with the ids the screens look
 * them up by) above the page's own views, which are added after it. The activity wires the back
 * button; the bookshelf button brings the bookshelf to the front.
 */
public class CommonSecondaryPageLayout extends LinearLayout implements MainScreenCallback {

    private final LinearLayout titleLayout;

    public CommonSecondaryPageLayout(Context context) {
        this(context, null);
    }

    public CommonSecondaryPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        titleLayout = new LinearLayout(context);
        titleLayout.setId(R.id.secondary_title_layout);
        titleLayout.setOrientation(HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        Button back = new Button(context);
        back.setId(R.id.secondary_title_back_button);
        titleLayout.addView(back, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setId(R.id.secondary_title_text);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        // A width of 0 with weight 1 lets the title take all the space the two buttons leave, so
        // it stays between them.
        titleLayout.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button bookshelf = new Button(context);
        bookshelf.setId(R.id.secondary_title_bookshelf_button);
        bookshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LocalMainActivity.class);
                // REORDER_TO_FRONT brings a running bookshelf activity forward rather than
                // starting a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                v.getContext().startActivity(intent);
            }
        });
        titleLayout.addView(bookshelf, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(titleLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.top_title_height)));
        updateUIResource();
    }

    @Override
    public void updateUIResource() {
        titleLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        // The back button is found by id rather than kept in a field; this works because it is a
        // descendant of this layout.
        findViewById(R.id.secondary_title_back_button)
                .setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
    }
}
