package com.obletec.bplusc.presenter.model;

public class ChapterInfo3 {
}
