// Stand-in for the chat library's agent bean (com.meiqia), which no registry serves: the members this project calls.
package com.meiqia.core.bean;

public class MQAgent {
    private long enterprise_id;
    private String avatar;
    private String cellphone;
    private String nickname;
    private String public_cellphone;
    private String public_email;
    private String qq;
    private String signature;
    private String telephone;
    private String weixin;
    private String id;
    private String status;
    private boolean isOnline;
    private String privilege;
    private int agentId;

    public void setEnterprise_id(long enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPublic_cellphone(String public_cellphone) {
        this.public_cellphone = public_cellphone;
    }

    public void setPublic_email(String public_email) {
        this.public_email = public_email;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }
}
