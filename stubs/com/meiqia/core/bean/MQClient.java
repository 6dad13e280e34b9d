// Stand-in for the chat library's client bean (com.meiqia), which no registry serves: the members this project calls.
package com.meiqia.core.bean;

public class MQClient {
    private String appKey;
    private String trackId;
    private String visitPageId;
    private String visitId;
    private String enterpriseId;
    private String aesKey;
    private String browserId;
    private String bindUserId;

    public String getAppKey() {
        return appKey;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setVisitPageId(String visitPageId) {
        this.visitPageId = visitPageId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setAESKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void setBrowserId(String browserId) {
        this.browserId = browserId;
    }

    public void setBindUserId(String bindUserId) {
        this.bindUserId = bindUserId;
    }
}
