// Stand-in for the chat library's enterprise settings bean (com.meiqia), which no registry serves: the members this
// project calls.
package com.meiqia.core.bean;

import org.json.JSONArray;

public class MQEnterpriseConfig {
    public String avatar;
    public String public_nickname;
    public String ent_welcome_message;
    public boolean isVideoMsgOpen;
    public final TicketConfig ticketConfig = new TicketConfig();
    public final ServiceEvaluationConfig serviceEvaluationConfig = new ServiceEvaluationConfig();
    public final RobotSettings robotSettings = new RobotSettings();
    public final Survey survey = new Survey();
    public final Form form = new Form();
    public final QueueingSetting queueingSetting = new QueueingSetting();

    public static class TicketConfig {
        private String intro;
        private String contactRule;
        private String defaultTemplateContent;
        private String email;
        private String qq;
        private String tel;
        private String wechat;
        private String name;
        private String content_fill_type;
        private String content_placeholder;
        private String content_title;
        private boolean captcha;
        private boolean category;
        private boolean sdkEnabled;
        private JSONArray custom_fields;

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setContactRule(String contactRule) {
            this.contactRule = contactRule;
        }

        public void setDefaultTemplateContent(String defaultTemplateContent) {
            this.defaultTemplateContent = defaultTemplateContent;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setContent_fill_type(String content_fill_type) {
            this.content_fill_type = content_fill_type;
        }

        public void setContent_placeholder(String content_placeholder) {
            this.content_placeholder = content_placeholder;
        }

        public void setContent_title(String content_title) {
            this.content_title = content_title;
        }

        public void setCaptcha(boolean captcha) {
            this.captcha = captcha;
        }

        public void setCategory(boolean category) {
            this.category = category;
        }

        public void setSdkEnabled(boolean sdkEnabled) {
            this.sdkEnabled = sdkEnabled;
        }

        public void setCustom_fields(JSONArray custom_fields) {
            this.custom_fields = custom_fields;
        }
    }

    public static class ServiceEvaluationConfig {
        private String prompt_text;

        public void setPrompt_text(String prompt_text) {
            this.prompt_text = prompt_text;
        }
    }

    public static class RobotSettings {
        private boolean show_switch;
        private String response_eval_switch;

        public void setShow_switch(boolean show_switch) {
            this.show_switch = show_switch;
        }

        public void setResponse_eval_switch(String response_eval_switch) {
            this.response_eval_switch = response_eval_switch;
        }
    }

    public static class Survey {
        private boolean has_submitted_form;
        private String status;

        public void setHas_submitted_form(boolean has_submitted_form) {
            this.has_submitted_form = has_submitted_form;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    public static class Form {
        private String form_def;

        public void setForm_def(String form_def) {
            this.form_def = form_def;
        }
    }

    public static class QueueingSetting {
        private String intro;
        private String ticket_intro;

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setTicket_intro(String ticket_intro) {
            this.ticket_intro = ticket_intro;
        }
    }
}
