package com.obletec.bplusc.reader.parser.txt;

public class TxtParser {
}
