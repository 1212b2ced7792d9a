/*
 * Holds one play-list entry as parsed from a script call's data array. The constructor sets every
 * field except userInfo, which the list reader sets afterwards through its setter; screenScale and
 * index are stored, but no getter here reads them.
 */
package com.dorrobex.module.tiny.bean;

import org.json.JSONObject;

/**
 * One entry of the play list as script gives it.
 */
public class VideoInfoModel {
    private String title;
    private String thumb;
    private String url;
    /**
     * Stamped by the list reader that built the entry, not read from the entry's own data.
     */
    private boolean isLive;
    private int screenScale;
    private String index;
    private String vid;
    private String uid;
    /**
     * Null until setUserInfo runs, and still null when the entry has no userInfo object.
     */
    private JSONObject userInfo;

    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale, String index, String vid, String uid) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.isLive = isLive;
        this.screenScale = screenScale;
        this.index = index;
        this.vid = vid;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }
}
