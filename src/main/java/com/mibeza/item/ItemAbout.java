/*
 * A plain holder for six text details about the app, each with its own getter and setter. Nothing
 * here parses, checks or defaults a value, so each setter keeps exactly what it is given, null
 * included. A field never set reads back as null.
 */
package com.mibeza.item;

/**
 * No constructor is declared, so an instance starts empty and is filled afterwards field by field
 * through the setters.
 */
public class ItemAbout {
    private String appName;
    private String appAuthor;
    private String appDescription;
    private String appEmail;
    private String appVersion;
    private String appWebsite;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppAuthor() {
        return appAuthor;
    }

    public void setAppAuthor(String appAuthor) {
        this.appAuthor = appAuthor;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppEmail() {
        return appEmail;
    }

    public void setAppEmail(String appEmail) {
        this.appEmail = appEmail;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppWebsite() {
        return appWebsite;
    }

    public void setAppWebsite(String appWebsite) {
        this.appWebsite = appWebsite;
    }
}
