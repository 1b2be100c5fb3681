package com.obletec.bplusc.web;

/**
 * The browser page under the name the share and bind screens open it by: the BSRechargeView
 * page (LOADING_URL_TAG the address, CONTINUE_SHARE_TAG and BIND_FROM_TAG where it came from).
 */
public class BSView extends BSRechargeView {
}
