package com.obletec.bplusc.contacts;

public class PickContactsNew {
}
