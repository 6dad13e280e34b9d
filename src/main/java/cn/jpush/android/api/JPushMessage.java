package cn.jpush.android.api;

import java.util.Map;
import java.util.Set;

// The result of a tag, alias or property request, as the app's receiver gets it.
public class JPushMessage {
    private int errorCode;
    private long sequence;
    private String alias;
    private Set<String> tags;
    private Map<String, Object> pros;
    private String checkTag;
    private boolean tagCheckStateResult;
    private boolean tagCheckOperator;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public Map<String, Object> getPros() {
        return pros;
    }

    public void setPros(Map<String, Object> pros) {
        this.pros = pros;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public void setCheckTag(String checkTag) {
        this.checkTag = checkTag;
    }

    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    public void setTagCheckStateResult(boolean result) {
        tagCheckStateResult = result;
    }

    public boolean isTagCheckOperator() {
        return tagCheckOperator;
    }

    public void setTagCheckOperator(boolean operator) {
        tagCheckOperator = operator;
    }
}
