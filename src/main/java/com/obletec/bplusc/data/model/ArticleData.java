package com.obletec.bplusc.data.model;

public class ArticleData {
}
