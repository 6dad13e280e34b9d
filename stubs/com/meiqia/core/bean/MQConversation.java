// Stand-in for the chat library's conversation bean (com.meiqia), which no registry serves: the members this project calls.
package com.meiqia.core.bean;

public class MQConversation {
    private int assignee;
    private long enterprise_id;
    private long created_on;
    private long id;

    public void setAssignee(int assignee) {
        this.assignee = assignee;
    }

    public void setEnterprise_id(long enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public void setCreated_on(long created_on) {
        this.created_on = created_on;
    }

    public void setId(long id) {
        this.id = id;
    }
}
