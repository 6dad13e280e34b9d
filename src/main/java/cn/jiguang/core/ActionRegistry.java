/*
 * Keeps process-wide name-to-handler tables for action and action-extra plug-ins. Each register
 * call logs, makes sure the name has an ActionDispatcher that is also announced to JCoreManager,
 * then builds the plug-in from its class name by reflection and caches it. Lookups read the same
 * static maps, so every caller sees one shared set of entries. The first successful registration
 * for a name wins, and later ones for that name are ignored.
 */
package cn.jiguang.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JActionExtra;
import cn.jiguang.api.JCoreManager;

import java.util.HashMap;

public class ActionRegistry {

    /**
     * It is volatile so the double-checked read in getInstance sees a fully built object.
     */
    private static volatile ActionRegistry instance;
    /**
     * Holds one dispatcher per name, shared by registerAction and registerActionExtra, so a name
     * registered for both kinds gets a single dispatcher.
     */
    public static HashMap<String, ActionDispatcher> dispatchers;
    public static HashMap<String, JAction> actions;
    public static HashMap<String, JActionExtra> actionExtras;
    private static final Object SYNC_LOCK = new Object();

    static {
        dispatchers = new HashMap();
        actions = new HashMap();
        actionExtras = new HashMap();
    }

    private ActionRegistry() {
    }

    public static ActionRegistry getInstance() {
        if (instance == null) {
            synchronized (SYNC_LOCK) {
                if (instance == null) {
                    instance = new ActionRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a name that was never registered or whose class failed to load.
     */
    public JAction getAction(String name) {
        if (actions.containsKey(name)) {
            return actions.get(name);
        }
        return null;
    }

    public void registerAction(String name, String className) {
        String tag = StringResolver._se_v1("").intern();
        String prefix = StringResolver._se_v1("").intern();
        Logger2.verbose(tag, prefix + name + StringResolver._se_v1("").intern() + className);
        // An empty or null class name skips every step, including the dispatcher setup.
        if (!TextUtils.isEmpty(className)) {
            if (!dispatchers.containsKey(name)) {
                ActionDispatcher actionDispatcher = new ActionDispatcher();
                // JCoreManager is given the dispatcher's class name, while the map keeps this
                // instance.
                JCoreManager.addDispatchAction(name, ActionDispatcher.class.getCanonicalName());
                dispatchers.put(name, actionDispatcher);
            }
            if (!actions.containsKey(name)) {
                try {
                    // The class needs a public no-argument constructor; a missing class, a failing
                    // constructor or any other Throwable lands in the catch.
                    Object newInstance = Class.forName(className).newInstance();
                    // A class that loads but is not a JAction is dropped without a log, so later
                    // lookups for that name return null.
                    if (newInstance instanceof JAction) {
                        actions.put(name, (JAction) newInstance);
                    }
                } catch (Throwable t) {
                    Logger2.warnWithoutReport(tag, StringResolver._se_v1("").intern() + className + StringResolver._se_v1("").intern() + t);
                }
            }
        }
    }

    public JActionExtra getActionExtra(String name) {
        if (actionExtras.containsKey(name)) {
            return actionExtras.get(name);
        }
        return null;
    }

    /**
     * Follows the same steps as registerAction, but the instance must be a JActionExtra and goes
     * into actionExtras.
     */
    public void registerActionExtra(String name, String className) {
        String tag = StringResolver._se_v1("").intern();
        String prefix = StringResolver._se_v1("").intern();
        Logger2.verbose(tag, prefix + name + StringResolver._se_v1("").intern() + className);
        if (!TextUtils.isEmpty(className)) {
            if (!dispatchers.containsKey(name)) {
                ActionDispatcher actionDispatcher = new ActionDispatcher();
                JCoreManager.addDispatchAction(name, ActionDispatcher.class.getCanonicalName());
                dispatchers.put(name, actionDispatcher);
            }
            if (!actionExtras.containsKey(name)) {
                try {
                    Object newInstance = Class.forName(className).newInstance();
                    if (newInstance instanceof JActionExtra) {
                        actionExtras.put(name, (JActionExtra) newInstance);
                    }
                } catch (Throwable t) {
                    Logger2.warnWithoutReport(tag, StringResolver._se_v1("").intern() + className + StringResolver._se_v1("").intern() + t);
                }
            }
        }
    }
}
