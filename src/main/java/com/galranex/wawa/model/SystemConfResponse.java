/*
 * Carries a server reply wrapping one SystemInfo configuration object. Its field is
 * package-visible as well as exposed through accessors.
 */
package com.galranex.wawa.model;

/**
 * Description： 服务端提供的系统配置反馈体
 */

public class SystemConfResponse extends ServerResponse {

    //除了水印外的其他
    SystemInfo systemInfo;


    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }
}
