package com.obletec.bplusc.file;

public class BookFileReader {
}
