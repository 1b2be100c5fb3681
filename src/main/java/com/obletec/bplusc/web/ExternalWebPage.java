package com.obletec.bplusc.web;

/**
 * A page outside the store (LOADING_URL_TAG its address), shown in the browser page without the
 * client's token and headers.
 */
public class ExternalWebPage extends BSRechargeView {
}
