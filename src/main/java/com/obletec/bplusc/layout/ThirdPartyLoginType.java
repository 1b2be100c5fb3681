/*
 * Declares two constants for third-party login kinds, with ordinals 0 and 1.
 */
package com.obletec.bplusc.layout;

/**
 * 第三方登录类型
 */
public enum ThirdPartyLoginType {
    QQ, Sina
}
