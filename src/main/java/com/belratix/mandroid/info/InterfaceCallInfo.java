package com.belratix.mandroid.info;

/**
 * The server interface call a log entry is about: its name, what it was sent and what it answered.
 */
public class InterfaceCallInfo {
    private final String interfaceName;
    private final String inputPara;
    private final String rspCode;

    public InterfaceCallInfo(String interfaceName, String inputPara, String rspCode) {
        this.interfaceName = interfaceName;
        this.inputPara = inputPara;
        this.rspCode = rspCode;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getInputPara() {
        return inputPara;
    }

    public String getRspCode() {
        return rspCode;
    }
}
