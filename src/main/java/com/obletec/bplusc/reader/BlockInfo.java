/*
 * Holds one template block's settings, filled in by TemplateParser.parseBlock and parseLogo.
 */
package com.obletec.bplusc.reader;

import java.util.HashMap;

class BlockInfo {
    String type = "'";

    boolean border;
    String title = "";
    String imageSrc = "";
    String logoText = "";
    String linkText = "";
    String linkHref = "";
    HashMap buttons = new HashMap();
}
