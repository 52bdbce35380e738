/*
 * Plain bean holding three strings that describe a version: its number, a package URL and an intro
 * text, each null until set.
 */
package com.example.merchants.entity;

public class VersionInfo {
    private String versionNumber;
    private String appPkgUrl;
    private String coreIntro;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getAppPkgUrl() {
        return appPkgUrl;
    }

    public void setAppPkgUrl(String appPkgUrl) {
        this.appPkgUrl = appPkgUrl;
    }

    public String getCoreIntro() {
        return coreIntro;
    }

    public void setCoreIntro(String coreIntro) {
        this.coreIntro = coreIntro;
    }
}
