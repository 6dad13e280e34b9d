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

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public void setPros(Map<String, Object> pros) {
        this.pros = pros;
    }

    public void setCheckTag(String checkTag) {
        this.checkTag = checkTag;
    }

    public void setTagCheckStateResult(boolean result) {
        tagCheckStateResult = result;
    }

    public void setTagCheckOperator(boolean operator) {
        tagCheckOperator = operator;
    }
}
