/*
 * Holds seven values that all share the single type parameter T: cover, file URL, audio URL, name,
 * millisecond, axis and status. A caller mixing text and numbers must therefore pick a broad T
 * such as Object. The empty constructor leaves every field null until a setter fills it.
 */
package com.yj.common.network.bean;

public class EffectItem<T> {
    private T cover;
    private T fileUrl;
    private T audioUrl;
    private T name;
    private T milliSecond;
    private T axis;
    private T status;

    public EffectItem() {
    }

    /**
     * Arguments follow the field order, not the order of the getters below. Every parameter is T,
     * so swapping two arguments still compiles and goes unnoticed.
     */
    public EffectItem(T cover, T fileUrl, T audioUrl, T name, T milliSecond, T axis, T status) {
        this.cover = cover;
        this.fileUrl = fileUrl;
        this.audioUrl = audioUrl;
        this.name = name;
        this.milliSecond = milliSecond;
        this.axis = axis;
        this.status = status;
    }

    public T getStatus() {
        return status;
    }

    public void setStatus(T status) {
        this.status = status;
    }

    public T getAxis() {
        return axis;
    }

    public void setAxis(T axis) {
        this.axis = axis;
    }

    public T getMilliSecond() {
        return milliSecond;
    }

    public void setMilliSecond(T milliSecond) {
        this.milliSecond = milliSecond;
    }

    public T getCover() {
        return cover;
    }

    public void setCover(T cover) {
        this.cover = cover;
    }

    public T getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(T fileUrl) {
        this.fileUrl = fileUrl;
    }

    public T getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(T audioUrl) {
        this.audioUrl = audioUrl;
    }

    public T getName() {
        return name;
    }

    public void setName(T name) {
        this.name = name;
    }
}
