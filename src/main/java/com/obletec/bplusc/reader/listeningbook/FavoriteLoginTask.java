/*
 * After login, removes the book from favorites if it is already listed there; otherwise it adds
 * it.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * 登录后收藏或取消收藏当前听书。
 */
class FavoriteLoginTask extends LoginCallback2 {
    final ListeningBookActivity activity;

    FavoriteLoginTask(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // A null favorites list or a null content id counts as not favorited, so the book is
        // added.
        if (activity.favoriteContents != null && activity.contentId != null
                && activity.favoriteContents.contains(activity.contentId)) {
            activity.requestDeleteFavorite();
        } else {
            activity.requestAddFavorite();
        }
    }
}
