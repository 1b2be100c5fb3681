package com.neusoft.html.layout.nodes;

/**
 * 页锚点标记接口。
 */
public interface PageAnchor {

}
