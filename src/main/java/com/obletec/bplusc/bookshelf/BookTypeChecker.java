package com.obletec.bplusc.bookshelf;

/** Which shelf books the cloud backup leaves out. */
final class BookTypeChecker {

    private BookTypeChecker() {
    }

    /**
     * Books without a store content type (imported from the card) and newspaper issues (type "7")
     * are not backed up.
     */
    static boolean isExcludedType(String contentType) {
        return contentType == null || contentType.length() == 0 || "7".equals(contentType);
    }
}
