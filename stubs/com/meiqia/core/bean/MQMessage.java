// Stand-in for the chat library's message bean (com.meiqia), which no registry serves: the members this project calls.
package com.meiqia.core.bean;

import java.util.ArrayList;
import java.util.List;

public class MQMessage {
    public static final String FROM_TYPE_ROBOT = "robot";
    // the robot sub types this stand-in knows: none
    public static final List<String> ALL_SUB_TYPE = new ArrayList<>();

    private String content_type;
    private long enterprise_id;
    private String agent_id;
    private long id;
    private long created_on;
    private String content;
    private String from_type;
    private String track_id;
    private String agent_nickname;
    private String avatar;
    private String extra;
    private long conversation_id;
    private String type;
    private String media_url;
    private int read_status;
    private String content_robot;
    private String sub_type;
    private long question_id;

    public MQMessage(String contentType) {
        this.content_type = contentType;
    }

    public boolean isRobot() {
        return FROM_TYPE_ROBOT.equals(from_type);
    }

    public long getId() {
        return id;
    }

    public String getExtra() {
        return extra;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setEnterprise_id(long enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreated_on(long created_on) {
        this.created_on = created_on;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public void setTrack_id(String track_id) {
        this.track_id = track_id;
    }

    public void setAgent_nickname(String agent_nickname) {
        this.agent_nickname = agent_nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setConversation_id(long conversation_id) {
        this.conversation_id = conversation_id;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setRead_status(int read_status) {
        this.read_status = read_status;
    }

    public void setContent_robot(String content_robot) {
        this.content_robot = content_robot;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public void setQuestion_id(long question_id) {
        this.question_id = question_id;
    }
}
