// Stand-in for the chat library's notification bean (com.meiqia), which no registry serves: the members this project calls.
package com.meiqia.core.bean;

public class MQNotificationMessage {
    private final String title;
    private final String content;
    private final String url;
    private final long id;
    private final long conversationId;
    private final long updatedOn;
    private final long senderId;

    public MQNotificationMessage(String title, String content, String url, long id, long conversationId, long updatedOn, long senderId) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.id = id;
        this.conversationId = conversationId;
        this.updatedOn = updatedOn;
        this.senderId = senderId;
    }
}
