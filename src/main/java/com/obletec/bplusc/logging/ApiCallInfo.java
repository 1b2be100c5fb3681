package com.obletec.bplusc.logging;

/**
 * The server interface call a log entry is about: its name, its parameters and its result code.
 */
public class ApiCallInfo {
    public final String interfaceName;
    public final String interfaceParams;
    public final String retCode;

    public ApiCallInfo(String interfaceName, String interfaceParams, String retCode) {
        this.interfaceName = interfaceName;
        this.interfaceParams = interfaceParams;
        this.retCode = retCode;
    }
}
