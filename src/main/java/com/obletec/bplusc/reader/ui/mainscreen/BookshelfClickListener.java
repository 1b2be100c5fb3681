/*
 * Opens the bookshelf activity from the title's context, flagged to come back as a return.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

/** The title's bookshelf button goes back to the bookshelf. */
class BookshelfClickListener implements View.OnClickListener {

    final TopTitleView view;

    BookshelfClickListener(TopTitleView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(view.context, LocalMainActivity.class);
        // Brings a bookshelf activity that is already running to the front instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("return_local_bookshelf", true);
        view.context.startActivity(intent);
    }
}
