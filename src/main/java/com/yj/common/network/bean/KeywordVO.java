/*
 * Mirrors EffectVO but carries keyTerm where EffectVO has termId. Lists of it are the argument of
 * addKeyword in MineContract and PreviewContract.
 */
package com.yj.common.network.bean;

public class KeywordVO {
    private String keyTerm;
    private String fileCloudId;
    private String userId;

    public KeywordVO() {
    }

    /**
     * The order is keyTerm, fileCloudId, userId. Every parameter is a String, so swapped arguments
     * compile without error.
     */
    public KeywordVO(String keyTerm, String fileCloudId, String userId) {
        this.keyTerm = keyTerm;
        this.fileCloudId = fileCloudId;
        this.userId = userId;
    }

    public String getKeyTerm() {
        return keyTerm;
    }

    public void setKeyTerm(String keyTerm) {
        this.keyTerm = keyTerm;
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
