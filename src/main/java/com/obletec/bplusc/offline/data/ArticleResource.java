package com.obletec.bplusc.offline.data;

public class ArticleResource {
}
