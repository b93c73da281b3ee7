/*
 * Carries three String identifiers as one mutable object, built empty and filled by setters or
 * built in one constructor call. A list of these is the argument of
 * MainContract.Presenter.updateKeywordEffect.
 */
package com.yj.common.network.bean;

public class EffectVO {
    private String termId;
    private String fileCloudId;
    private String userId;

    public EffectVO() {
    }

    /**
     * The order is termId, fileCloudId, userId. All three are String, so the compiler cannot catch
     * swapped arguments.
     */
    public EffectVO(String termId, String fileCloudId, String userId) {
        this.termId = termId;
        this.fileCloudId = fileCloudId;
        this.userId = userId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getFileCloudId() {
        return fileCloudId;
    }

    public void setFileCloudId(String fileCloudId) {
        this.fileCloudId = fileCloudId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
