package com.obletec.bplusc.database;

public class ReaderUriConstants {
}
