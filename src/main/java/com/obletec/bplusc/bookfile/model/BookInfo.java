package com.obletec.bplusc.bookfile.model;

public class BookInfo {
}
