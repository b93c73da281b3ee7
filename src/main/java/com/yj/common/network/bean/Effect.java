/*
 * Holds one effect entry: an int id and status, plus cover, file and audio URLs, a file name,
 * milliSecond and axis, all as Strings. Pager and KeywordItem carry lists of it.
 */
package com.yj.common.network.bean;

public class Effect {
    private int id;
    private String coverUrl;
    private String fileUrl;
    private String audioFileUrl;
    private String fileName;
    /**
     * Stored as text, not a number, so any duration arithmetic must parse it first.
     */
    private String milliSecond;
    /**
     * The only field that has a getter but no setter.
     */
    private String axis;
    /**
     * Defaults to 0 when never set.
     */
    private int status;

    public Effect() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getAudioFileUrl() {
        return audioFileUrl;
    }

    public void setAudioFileUrl(String audioFileUrl) {
        this.audioFileUrl = audioFileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMilliSecond() {
        return milliSecond;
    }

    public void setMilliSecond(String milliSecond) {
        this.milliSecond = milliSecond;
    }

    public String getAxis() {
        return axis;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
