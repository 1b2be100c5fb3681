package com.obletec.bplusc.database.model;

public class D2Bookshelf {
}
