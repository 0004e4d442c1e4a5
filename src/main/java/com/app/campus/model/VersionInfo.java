/*
 * Update-check model describing one app version: package and download urls, version code and name,
 * summary, platform, mandatory flag, update time and an md5 value, on top of the shared flags.
 */
package com.app.campus.model;

public class VersionInfo extends BaseModel {
    private String androidApkUrl; //更新包路径
    /**
     * None of these fields has a default, so each starts null and must be checked before use.
     */
    private String id;
    /**
     * Boxed Integer, so unboxing it while it is null throws NullPointerException.
     */
    private Integer versionCode;
    private String updateSummary;
    private String platformType;
    /**
     * The mandatory flag is kept as a String, not a boolean, so its meaning rests on the text the
     * server sends.
     */
    private String mandatoryFlag;
    /**
     * Plain text; no time parsing is done here.
     */
    private String updateTime;
    private String updateDownUrl; //下载路径
    private String versionName; //版本名
    /**
     * Stored as received; nothing in this class checks it against a file.
     */
    private String md5;

    public String getAndroidApkUrl() {
        return androidApkUrl;
    }

    public void setAndroidApkUrl(String androidApkUrl) {
        this.androidApkUrl = androidApkUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateSummary() {
        return updateSummary;
    }

    public void setUpdateSummary(String updateSummary) {
        this.updateSummary = updateSummary;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getMandatoryFlag() {
        return mandatoryFlag;
    }

    public void setMandatoryFlag(String mandatoryFlag) {
        this.mandatoryFlag = mandatoryFlag;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateDownUrl() {
        return updateDownUrl;
    }

    public void setUpdateDownUrl(String updateDownUrl) {
        this.updateDownUrl = updateDownUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
