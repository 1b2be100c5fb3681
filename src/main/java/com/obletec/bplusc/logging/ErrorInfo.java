package com.obletec.bplusc.logging;

/**
 * 错误类型信息
 * @Package com.obletec.bplusc.logging
 * @ClassName: ErrorInfo
 */
public class ErrorInfo {

    public String type;
    public String errorCode;
    public String url;

    /**
     * 错误信息构造函数
     * @param error  错误类型
     * @param errCode 错误码
     * @param requestUrl 错误对应请求信息
     */
    public ErrorInfo(String error, String errCode, String requestUrl) {
        super();
        // Any value other than "System" (case-insensitive), null included, becomes "Service".
        this.type = ("System".equalsIgnoreCase(error) ? "System" : "Service");
        this.errorCode = errCode;
        this.url = requestUrl;
    }

}
