/*
 * Tracks pending tag, alias and property requests by sequence number and turns their broadcast
 * replies into callback calls or JPushMessage objects. A caller stores a CallBackParams under its
 * sequence with addCallback, which first expires entries that have been pending for more than 20
 * seconds. register installs one receiver, guarded by the registered flag. When a reply arrives,
 * handleResponse sends it to dispatchError or dispatchResponse depending on the intent action, and
 * each of these removes the params from the shared map before acting. handleResponse then calls
 * unregister, which drops the receiver once no requests remain pending. buildMessage uses the same
 * lookup-and-remove step but returns a message object instead of invoking a callback.
 */
package cn.jpush.android.tagalias;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.receiver.ReceiverHelper;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.TagAliasReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Process-wide singleton: the pending map, the receiver and the flag live in the one instance, so
 * callers must reach it through getInstance.
 */
public class TagAliasManager {
    /**
     * volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile TagAliasManager instance;
    private static final Object lock = new Object();
    private TagAliasReceiver receiver;
    /**
     * Pending requests keyed by sequence; a concurrent map because addCallback, removeParams and
     * getParams run without the instance lock while register and unregister hold it.
     */
    private ConcurrentHashMap<Long, CallBackParams> callbacks = new ConcurrentHashMap<Long, CallBackParams>();
    /**
     * True only after a registration attempt succeeded; unregister clears it again.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);

    private TagAliasManager() {
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static TagAliasManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TagAliasManager();
                }
            }
        }
        return instance;
    }

    private String firstTag(CallBackParams callBackParams) {
        String str = StringResolver._se_v1("").intern();
        if (callBackParams == null) {
            Logger.w(str, StringResolver._se_v1("").intern());
            return null;
        }
        try {
            // toArray()[0] takes whichever element the collection iterates first; once tags has
            // been replaced by a HashSet, that is not necessarily the first tag the caller
            // supplied.
            if (callBackParams.tags != null && callBackParams.tags.size() > 0) {
                return (String) callBackParams.tags.toArray()[0];
            }
            return null;
        } catch (Throwable th) {
            Logger.d(str, StringResolver._se_v1("").intern() + th);
            return null;
        }
    }

    /**
     * Handles a failed or expired request; tagCheckState is always passed as false, and the error
     * code goes to the callback unchanged.
     */
    private void dispatchError(Context context, int i, long j) {
        String str = StringResolver._se_v1("").intern();
        String message;
        if (i == JPushInterface.ErrorCode.TIMEOUT) {
            StringBuilder stringBuilder;
            stringBuilder = new StringBuilder();
            stringBuilder.append(StringResolver._se_v1("").intern());
            stringBuilder.append(j);
            message = stringBuilder.toString();
        } else {
            message = StringResolver._se_v1("").intern();
        }
        Logger.v(str, message);
        CallBackParams params = getParams(j);
        // A missing entry means the sequence was never stored, was already answered, or already
        // expired, so the error is only logged.
        if (params == null) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(StringResolver._se_v1("").intern());
            stringBuilder2.append(j);
            Logger.w(str, stringBuilder2.toString());
            return;
        }
        // Removing before invoking means a later reply or timeout sweep for the same sequence
        // finds nothing and cannot deliver a second result.
        removeParams(j);
        invokeCallback(context, params, i, false);
    }

    /**
     * Copies reply data into the stored params before the callback runs, so the callback sees the
     * server's view. Example: action 5, protoType 1 and a reply list ["a","b"] replace params.tags
     * with the set {a, b}.
     */
    private void dispatchResponse(Context context, int i, long j, Intent intent) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringResolver._se_v1("").intern());
        stringBuilder.append(i);
        stringBuilder.append(StringResolver._se_v1("").intern());
        stringBuilder.append(j);
        String str = StringResolver._se_v1("").intern();
        Logger.v(str, stringBuilder.toString());
        CallBackParams params = getParams(j);
        if (params == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(j);
            Logger.w(str, sb.toString());
            return;
        }
        // getInstance() is this same singleton, so this removes from this.callbacks.
        getInstance().removeParams(j);
        boolean booleanExtra = false;
        if (intent != null) {
            try {
                int i2 = params.action;
                int i3 = params.protoType;
                if (i2 != 5) {
                    if (i2 == 6) {
                        booleanExtra = intent.getBooleanExtra("", false);
                    }
                } else if (i3 == 1) {
                    ArrayList stringArrayListExtra = intent.getStringArrayListExtra("");
                    // A missing list leaves the tags the caller originally sent.
                    if (stringArrayListExtra != null) {
                        params.tags = new HashSet(stringArrayListExtra);
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append(params.tags);
                        Logger.d(str, stringBuilder2.toString());
                    }
                } else if (i3 == 2) {
                    params.alias = intent.getStringExtra("");
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(params.tags);
                    Logger.d(str, stringBuilder3.toString());
                }
            } catch (Throwable th) {
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append(StringResolver._se_v1("").intern());
                stringBuilder4.append(th);
                Logger.d(str, stringBuilder4.toString());
            }
        }
        invokeCallback(context, params, i, booleanExtra);
    }

    private void invokeCallback(Context context, CallBackParams params, int errorCode, boolean tagCheckState) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringResolver._se_v1("").intern());
        stringBuilder.append(errorCode);
        stringBuilder.append(StringResolver._se_v1("").intern());
        stringBuilder.append(params);
        String TAG = StringResolver._se_v1("").intern();
        Logger.d(TAG, stringBuilder.toString());
        // Only protoType 0 reaches the legacy TagAliasCallback; params of any other type are
        // logged and not delivered here.
        if (params.protoType == 0) {
            TagAliasCallback tagAliasCallBack = params.tagAliasCallBack;
            if (tagAliasCallBack != null) {
                tagAliasCallBack.gotResult(errorCode, params.alias, params.tags);
            }
            return;
        }
        Logger.w(TAG, StringResolver._se_v1("").intern());
    }

    /**
     * Expires every pending request older than 20 seconds by sending it a TIMEOUT error.
     */
    private void checkTimeouts(Context context) {
        if (callbacks != null && !callbacks.isEmpty()) {
            // Keys are gathered in a first pass and dispatched in a second, so entries are not
            // removed while the entry set is being walked.
            ArrayList arrayList = new ArrayList();
            for (Map.Entry entry : callbacks.entrySet()) {
                // callbacks pending for more than 20 seconds count as timed out
                if (((CallBackParams) entry.getValue()).isTimeOut(20000L)) {
                    arrayList.add(entry.getKey());
                }
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Long l = (Long) it.next();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(StringResolver._se_v1("").intern());
                stringBuilder.append(l);
                Logger.w(StringResolver._se_v1("").intern(), stringBuilder.toString());
                // dispatchError removes the entry and runs its callback, so each expired request
                // is reported once.
                dispatchError(context, JPushInterface.ErrorCode.TIMEOUT, l.longValue());
            }
        }
    }

    /**
     * Returns null for an unknown sequence; callers treat that as a reply with no matching
     * request.
     */
    public CallBackParams getParams(long sequence) {
        return (CallBackParams) this.callbacks.get(Long.valueOf(sequence));
    }

    /**
     * Builds the result object for a reply intent instead of calling a callback. A missing
     * sequence extra becomes -1, which normally matches no entry, and a missing error code becomes
     * 0.
     */
    public JPushMessage buildMessage(Context context, Intent intent) {
        long longExtra = intent.getLongExtra(StringResolver._se_v1("").intern(), -1L);
        int intExtra = intent.getIntExtra(StringResolver._se_v1("").intern(), 0);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringResolver._se_v1("").intern());
        stringBuilder.append(intExtra);
        stringBuilder.append(StringResolver._se_v1("").intern());
        stringBuilder.append(longExtra);
        String TAG = StringResolver._se_v1("").intern();
        Logger.v(TAG, stringBuilder.toString());
        CallBackParams params = getParams(longExtra);
        if (params == null) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(StringResolver._se_v1("").intern());
            stringBuilder2.append(longExtra);
            Logger.w(TAG, stringBuilder2.toString());
            return null;
        }
        getInstance().removeParams(longExtra);
        boolean z = false;
        // Reply data is read only when the error code is 0; failed replies keep the values from
        // the original request.
        if (intExtra == 0) {
            try {
                int i = params.action;
                int i2 = params.protoType;
                if (i != 5) {
                    if (i == 6) {
                        z = intent.getBooleanExtra(StringResolver._se_v1("").intern(), false);
                    }
                } else if (i2 == 1) {
                    ArrayList stringArrayList = intent.getStringArrayListExtra(StringResolver._se_v1("").intern());
                    if (stringArrayList != null) {
                        params.tags = new HashSet(stringArrayList);
                        StringBuilder stringBuilder3 = new StringBuilder();
                        stringBuilder3.append(StringResolver._se_v1("").intern());
                        stringBuilder3.append(params.tags);
                        Logger.d(TAG, stringBuilder3.toString());
                    }
                } else if (i2 == 2) {
                    params.alias = intent.getStringExtra(StringResolver._se_v1("").intern());
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append(StringResolver._se_v1("").intern());
                    stringBuilder4.append(params.tags);
                    Logger.d(TAG, stringBuilder4.toString());
                }
            } catch (Throwable th) {
                StringBuilder stringBuilder5 = new StringBuilder();
                stringBuilder5.append(StringResolver._se_v1("").intern());
                stringBuilder5.append(th);
                Logger.d(TAG, stringBuilder5.toString());
            }
        }
        JPushMessage jpushMessage = new JPushMessage();
        jpushMessage.setErrorCode(intExtra);
        jpushMessage.setSequence(params.sequence);
        int protoType = params.protoType;
        // For protoType 1, action 6 is a tag check: the message carries the first stored tag, the
        // boolean from the reply, and a flag marking it as a check result. Other actions carry the
        // tag set.
        if (protoType == 1) {
            if (params.action == 6) {
                jpushMessage.setCheckTag(firstTag(params));
                jpushMessage.setTagCheckStateResult(z);
                jpushMessage.setTagCheckOperator(true);
            } else {
                jpushMessage.setTags(params.tags);
            }
        } else if (protoType == 3) {
            try {
                // A JSON object string such as {"k":1} becomes a map holding key k with the value
                // JSONObject.get returns; an empty or missing string keeps the properties stored
                // with the request.
                String stringExtra = intent.getStringExtra(StringResolver._se_v1("").intern());
                if (TextUtils.isEmpty(stringExtra)) {
                    jpushMessage.setPros(params.pros);
                } else {
                    HashMap<String, Object> propertiesMap = new HashMap<>();
                    JSONObject jSONObject = new JSONObject(stringExtra);
                    Iterator<String> keys = jSONObject.keys();
                    while (keys.hasNext()) {
                        String str = keys.next();
                        propertiesMap.put(str, jSONObject.get(str));
                    }
                    jpushMessage.setPros(propertiesMap);
                }
            } catch (Throwable th2) {
                StringBuilder stringBuilder6 = new StringBuilder();
                stringBuilder6.append(StringResolver._se_v1("").intern());
                stringBuilder6.append(th2);
                Logger.d(TAG, stringBuilder6.toString());
                jpushMessage.setPros(params.pros);
            }
        } else {
            // Any other protoType, including 0 and 2, yields the alias.
            jpushMessage.setAlias(params.alias);
        }
        return jpushMessage;
    }

    /**
     * Synchronized with unregister so the flag check and the receiver change cannot interleave.
     * The filter matches the app's package name as a category plus two actions, and registration
     * adds a permission string built from the package name.
     */
    public synchronized void register(Context context) {
        if (this.registered.get()) {
            Logger.d(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        } else {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addCategory(context.getPackageName());
                intentFilter.addAction(StringResolver._se_v1("").intern());
                intentFilter.addAction(StringResolver._se_v1("").intern());
                // An existing receiver object is reused; unregister sets it to null after removing
                // it, so the next registration creates a fresh one.
                if (this.receiver == null) {
                    this.receiver = new TagAliasReceiver();
                }
                ReceiverHelper.registerReceiver(context, this.receiver, intentFilter,
                        context.getPackageName() + StringResolver._se_v1("").intern(), null);
                // Set only after registration returns; if it throws, the flag stays false and a
                // later call tries again.
                this.registered.set(true);
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(StringResolver._se_v1("").intern());
                stringBuilder.append(e.getMessage());
                Logger.e(StringResolver._se_v1("").intern(), stringBuilder.toString());
            }
        }
    }

    /**
     * intent must be non-null because its action chooses between the error path and the data path.
     */
    public void handleResponse(Context context, long sequence, int errorCode, Intent intent) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringResolver._se_v1("").intern());
        stringBuilder.append(sequence);
        stringBuilder.append(StringResolver._se_v1("").intern());
        stringBuilder.append(getInstance().getCallbacks());
        Logger.v(StringResolver._se_v1("").intern(), stringBuilder.toString());
        if (StringResolver._se_v1("").intern().equals(intent.getAction())) {
            dispatchError(context, errorCode, sequence);
        } else {
            dispatchResponse(context, errorCode, sequence, intent);
        }
        // Called after every reply, but the receiver is dropped only when no other requests are
        // still pending.
        unregister(context);
    }

    /**
     * Sweeps stale entries on every new request, then stores the new one; reusing a key replaces
     * the earlier params without notifying them.
     */
    public void addCallback(Context context, Long key, CallBackParams params) {
        checkTimeouts(context);
        this.callbacks.put(key, params);
    }

    /**
     * Returns the live map, so changes made by the caller alter the pending state directly.
     */
    public ConcurrentHashMap<Long, CallBackParams> getCallbacks() {
        return this.callbacks;
    }

    public void removeParams(long sequence) {
        this.callbacks.remove(Long.valueOf(sequence));
    }

    /**
     * Runs the timeout sweep first so expired entries do not keep the receiver alive, then
     * unregisters only when registered and nothing is pending.
     */
    public synchronized void unregister(Context context) {
        checkTimeouts(context);
        if (this.registered.get() && this.callbacks != null && this.callbacks.isEmpty()) {
            try {
                if (this.receiver != null) {
                    context.unregisterReceiver(this.receiver);
                    this.receiver = null;
                }
            } catch (IllegalArgumentException e) {
                Logger.ww(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), e);
            } catch (Exception e2) {
                Logger.ww(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern(), e2);
            }
            // The flag is cleared even when unregistering threw, so the next register call
            // registers again instead of assuming a receiver is active.
            this.registered.set(false);
            Logger.v(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        } else {
            Logger.v(StringResolver._se_v1("").intern(), StringResolver._se_v1("").intern());
        }
    }
}
