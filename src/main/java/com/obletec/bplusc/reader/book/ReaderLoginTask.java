/*
 * Login callback for loading the displayed chapter. On success it fetches that chapter online at
 * the stored page index and character offset. On cancel or a failed login it dismisses dialogs and
 * closes the reader if no chapter was loaded yet.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback2;

class ReaderLoginTask extends LoginCallback2 {

	final BookReader reader;
	
	ReaderLoginTask(BookReader reader) {
		this.reader = reader;
	}

	@Override
    public void execute() {
        // showDialogIfNeeded is called only when a chapter presenter exists; the online fetch
        // below runs in both cases.
        if (reader.chapterPresenter != null) {
            reader.showDialogIfNeeded();
        }
        reader.fetchChapterDataOnline(reader.displayChapterId, reader.displayPageIndex,
                reader.charOffset, true);
    }

	@Override
    public void onCancel() {
        reader.dismissDialogs();
        if (reader.chapterPresenter == null) {
            // This chapter is first to load
            reader.finish();
        }
    }

	@Override
    public void onLoginFail(String desc) {
        // The base class handles the failure first, then the same cleanup as onCancel follows.
        super.onLoginFail(desc);
        reader.dismissDialogs();
        if (reader.chapterPresenter == null) {
            // This chapter is first to load
            reader.finish();
        }
    }

}
