package com.obletec.bplusc.reader.parser.umd;

public class UmdParser {
}
