package com.obletec.bplusc.logging;

/**
 * 测试埋点统计日志打印级别枚举
 * @Package com.obletec.bplusc.logging
 * @ClassName: LogLevel
 */
enum LogLevel {
    //错误日志
    CM_ERROR,
    //警告日志
    CM_WARN,
    //信息日志
    CM_INFO,
    //调试日志
    CM_DEBUG;
}
