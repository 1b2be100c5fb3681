package com.obletec.bplusc.presenter.parser;

public class ChapterInfoParser {
}
