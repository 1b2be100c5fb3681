package com.obletec.bplusc.reader.recentlyread;

/**
 * <p>
 * 枚举类型：Notification类型枚举
 * </p>
 */
public enum NotificationType {
    /**
     * 下载类型
     */
    NOTIFICATION_DOWNLOAD,
    /**
     * 留言类型
     */
    NOTIFICATION_MYSPACEMESSAGE,
    /**
     * 预留类型
     */
    NOTIFICATION_MYSPACERESERVE,
    /**
     * 下载插件
     */
    NOTIFICATION_DOWNLOAD_PLUGIN
}
