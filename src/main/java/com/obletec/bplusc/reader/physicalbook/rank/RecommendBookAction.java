/*
 * A LoginCallback2 whose execute opens the RecommendBook screen from the owner's activity, passing
 * recommend_style 1. It holds no state besides the owning RankMainView.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.RecommendBook;

class RecommendBookAction extends LoginCallback2 {
    private final RankMainView owner;

    RecommendBookAction(RankMainView owner) {
        this.owner = owner;
    }
    @Override
    public void execute() {
        final Intent intent = new Intent(this.owner.activity, RecommendBook.class);
        intent.putExtra("recommend_style", 1);
        this.owner.activity.startActivity(intent);
    }
}
