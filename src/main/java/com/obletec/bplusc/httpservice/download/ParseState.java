package com.obletec.bplusc.httpservice.download;

/**
 * Where MultipartParser stands in a multipart body: looking for a boundary, reading a part's
 * headers, or reading its data.
 */
public enum ParseState {
    PARSE_BOUNDARY,
    PARSE_HEADS,
    PARSE_DATA
}
