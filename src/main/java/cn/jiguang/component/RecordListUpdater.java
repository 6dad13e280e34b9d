/*
 * Rebuilds a list of action and category entries parsed from a string by dropping one entry that
 * matches the given pair and, depending on actionStatus, appending a fresh entry for it, so a kept
 * pair always ends up last.
 */
package cn.jiguang.component;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.config.IntentTarget;
import cn.jiguang.log3.Logger2;

import java.util.ArrayList;
import java.util.List;

public class RecordListUpdater
{
    /**
     * Removes the last entry matching action and category from the parsed list,
     * then appends a new entry for them when actionStatus is 1.
     */
    public static List<IntentTarget> updateRecords(String listString, String action, String category, int actionStatus)
    {
        List<IntentTarget> list = null;
        IntentTarget component = new IntentTarget();
        component.action = action;
        component.category = category;
        // Only a non-empty string is parsed; a null or empty one leaves list null, and it becomes
        // an empty list below.
        if (listString != null && !TextUtils.isEmpty(listString))
        {
            list = PushServiceHelper.parseEntries(listString);
            String message = StringResolver.resolve("").intern() + list;
            Logger2.debug(StringResolver.resolve("").intern(), message);
        }
        if (list != null && !list.isEmpty())
        {
            for (int i = list.size() - 1; i >= 0; i--)
            {
                if ((list.get(i)).action.equals(action)
                        && (list.get(i)).category.equals(category))
                {
                    list.remove(i);
                    break;
                }
            }
        }
        if (list == null)
        {
            list = new ArrayList<IntentTarget>();
        }
        // For entries [A/x, B/y, A/x] with action A and category x, the loop removes index 2;
        // status 1 then gives [A/x, B/y, new A/x], and any other status gives [A/x, B/y].
        if (actionStatus == 1)
        {
            list.add(component);
        }
        return list;
    }
}
