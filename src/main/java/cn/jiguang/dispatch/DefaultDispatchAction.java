package cn.jiguang.dispatch;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.dispatch2.ActionRouter;
import cn.jiguang.startup.CoreBootstrap;

// The core's own JDispatchAction (scheduler.ChannelManager registers it; dispatch2.DataDispatcher falls back to it):
// data queries by action id go to dispatch2.ActionRouter; the other callbacks keep JDispatchAction's answers.
public class DefaultDispatchAction extends JDispatchAction {

    @Override
    public String getSdkVersion(String name) {
        return CoreBootstrap.sdkTag;
    }

    @Override
    public Object getDataByAction(Context context, String name, String action, Bundle bundle, Object defaultValue) {
        // an Object[] carries the router's arguments one by one (e.g. a batch's bundles and values)
        Object[] args = defaultValue instanceof Object[] ? (Object[]) defaultValue : new Object[]{defaultValue};
        return ActionRouter.dispatch(context, action, bundle, args);
    }
}
