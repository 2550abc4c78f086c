/*
 * Mutable holder for app version update data: a release version, a support version and a store
 * URL. All three are plain strings that stay null until their setters run, and nothing here parses
 * or compares versions.
 */
package com.quarivo.mobilepro.model;

public class VersionUpdateModel {
    private String releaseVersion;
    private String supportVersion;
    private String storeUrl;

    public VersionUpdateModel() {
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getSupportVersion() {
        return supportVersion;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public void setStoreUrl(String storeUrl) {
        this.storeUrl = storeUrl;
    }

    public void setSupportVersion(String supportVersion) {
        this.supportVersion = supportVersion;
    }
}
