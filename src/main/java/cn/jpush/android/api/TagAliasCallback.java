package cn.jpush.android.api;

import java.util.Set;

// The app's callback for the result of a tag or alias request.
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
