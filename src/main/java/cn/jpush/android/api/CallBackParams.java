package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

// A tag, alias or property request of the app, kept until its answer: protoType 0 tag+alias, 1 tags, 2 alias, 3 properties.
public class CallBackParams implements Serializable {
    public int action;
    public int protoType;
    public long sequence;
    public String alias;
    public Set<String> tags;
    public Map<String, Object> pros;
    public transient TagAliasCallback tagAliasCallBack;
    private final long createTime = System.currentTimeMillis();

    public boolean isTimeOut(long timeout) {
        return System.currentTimeMillis() - createTime > timeout;
    }
}
