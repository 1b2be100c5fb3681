package com.obletec.bplusc.logging;

/**
 * The columns of the download table, in the table's order: the row id at index 0, the name at 1
 * and the content id at 5.
 */
public final class BookColumns {

    public static final String[] PROJECTION = {
            "_id",
            "name",
            "type",
            "size",
            "uri",
            "content_id",
            "content_name",
            "download_time",
            "path",
            "send_url",
            "download_size",
            "image_path",
            "charge_mode",
            "content_type",
            "chapter_id",
            "speed",
            "image_uri",
            "chapter_name",
            "page",
            "desc",
            "initial",
            "update_order",
            "mime_type",
            "read_progress",
            "is_ordered",
            "is_update",
            "book_mark_id",
            "folder_id" };

    /** Same as {@link #PROJECTION}. */
    public static final String[] projection = PROJECTION;

    private BookColumns() {
    }
}
