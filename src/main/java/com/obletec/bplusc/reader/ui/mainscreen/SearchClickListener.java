/*
 * A click on the title's search button opens the web page activity at the title view's search URL.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.web.CommonWebPage;

/** The title's search button opens the store's search page. */
class SearchClickListener implements View.OnClickListener {

    final TopTitleView view;

    SearchClickListener(TopTitleView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(view.context, CommonWebPage.class);
        // The URL is read at click time, so later changes to searchUrl take effect.
        intent.putExtra("URL", view.searchUrl);
        view.context.startActivity(intent);
    }
}
