/*
 * Response type that adds one VersionInfo field, appsVersion, to BaseResponse, with a plain getter
 * and setter.
 */
package com.example.merchants.entity;

public class LogoResponse extends BaseResponse {
    private VersionInfo appsVersion;

    public VersionInfo getAppsVersion() {
        return appsVersion;
    }

    public void setAppsVersion(VersionInfo appsVersion) {
        this.appsVersion = appsVersion;
    }
}
