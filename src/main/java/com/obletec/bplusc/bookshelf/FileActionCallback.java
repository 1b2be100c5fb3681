package com.obletec.bplusc.bookshelf;

import java.io.File;

/** The list's add/remove buttons put a file on the shelf or take it off. */
class FileActionCallback implements FileActionListener {

    final LocalFileActivity activity;

    FileActionCallback(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isAdded(String path) {
        return activity.isImported(path);
    }

    @Override
    public void addFile(File file) {
        if (LocalFileUtil.saveToDatabase(file, activity.context)) {
            activity.markImported(file.getAbsolutePath());
        }
        activity.updateButtonVisibility();
    }

    @Override
    public void removeFile(File file) {
        if (LocalFileUtil.deleteFromDatabase(file, activity.context)) {
            activity.unmarkImported(file.getAbsolutePath());
        }
        activity.updateButtonVisibility();
    }
}
