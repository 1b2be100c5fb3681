package com.obletec.bplusc.database.entity;

public class BookmarkInfo {
}
