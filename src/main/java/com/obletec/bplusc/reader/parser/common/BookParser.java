package com.obletec.bplusc.reader.parser.common;

public class BookParser {
}
