package com.obletec.bplusc.contacts;

/**
 * The contact picker the web pages open on the oldest platform; it works as PickContactsNew20.
 */
public class PickContactsNew extends PickContactsNew20 {
}
