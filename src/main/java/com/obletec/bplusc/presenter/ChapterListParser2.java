package com.obletec.bplusc.presenter;

public class ChapterListParser2 {
}
