/*
 * A Serializable subtitle entry. It combines server metadata (title, editer, use count as text,
 * content, download url), a local download path, default and in-use flags, and the parsed lyric
 * lines. Identity rests only on the id, so two copies from the server compare equal whatever their
 * flags or lines. This lets list lookups and contains() work on copies.
 */
package com.youku.app.wanju.record.bean;

import android.text.TextUtils;

import com.youku.app.wanju.record.lyric.LyricBean;

import java.io.Serializable;
import java.util.ArrayList;

public class SubtitleData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty for a subtitle edited locally; set for one chosen from the server list.
     */
    private String id;
    private String title;
    private String editer;
    private String usedCount;
    private String content;
    private String downloadUrl;
    private String downFilePath;
    private boolean isDefault;
    private boolean isUsed;
    /**
     * Declared as ArrayList rather than List, which keeps the field Serializable, as LyricBean is
     * too.
     */
    private ArrayList<LyricBean> lyricList;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getEditer() {
        return editer;
    }
    public void setEditer(String editer) {
        this.editer = editer;
    }
    public String getUsedCount() {
        return usedCount;
    }
    public void setUsedCount(String usedCount) {
        this.usedCount = usedCount;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    /**
     * The download path can be set but has no getter here.
     */
    public void setDownFilePath(String downFilePath) {
        this.downFilePath = downFilePath;
    }
    public boolean isDefault() {
        return isDefault;
    }
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    public boolean isUsed() {
        return isUsed;
    }
    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }
    public ArrayList<LyricBean> getLyricList() {
        return lyricList;
    }
    public void setLyricList(ArrayList<LyricBean> lyricList) {
        this.lyricList = lyricList;
    }

    /**
     * Server subtitles match by id, so a copy passed through an Intent finds its list entry.
     * Subtitles without an id only match themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An empty or null id on this side fails every comparison except the identity check above,
        // so subtitles without an id never equal each other.
        if (!(o instanceof SubtitleData) || TextUtils.isEmpty(id)) {
            return false;
        }
        return id.equals(((SubtitleData) o).id);
    }

    @Override
    public int hashCode() {
        // Subtitles without an id all hash to 0; this stays consistent with equals, since they
        // only equal themselves.
        return TextUtils.isEmpty(id) ? 0 : id.hashCode();
    }
}
