/*
 * Turns crash and ANR throwables into nested org.json payloads for reporting, plus smaller header,
 * message and SDK-info objects. buildCrashReportJson drives the main path: buildReportArray
 * converts the throwable into one object per CrashReport, and buildStackJson adds other threads'
 * stacks for AnrTask input. Both share appendStackInfo and appendFrame to flatten StackTraceInfo
 * and StackFrame data. Every JSON key comes from StringResolver.resolve(...).intern(), and null
 * fields are skipped rather than written. Each crash build that gets past its empty check stores a
 * fresh UuidWrapper in the static lastUuid, which buildSdkInfoJson(true) reads, so the crash
 * payload must be built first for the SDK info to carry that id.
 */
package cn.jiguang.report7;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.appinfo2.AppInfoHelper;
import cn.jiguang.appinfo3.DateUtils;
import cn.jiguang.identity3.ClientIdProvider;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.log2.Logger2;
import cn.jiguang.startup.CoreBootstrap;
import cn.jiguang.uuid.CrashReport;
import cn.jiguang.uuid.ReportInfo;
import cn.jiguang.uuid.ErrorContext;
import cn.jiguang.uuid.StackFrame;
import cn.jiguang.uuid.StackTraceInfo;
import cn.jiguang.uuid.ThreadReport;
import cn.jiguang.uuid.UuidWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers whose only shared state is lastUuid; JSON failures are logged through
 * Logger2.debugFileTrace and turned into a null result or an unchanged parent rather than thrown.
 */
public class ReportJson {

    /**
     * Id attached to the most recent crash payload; null until the first buildCrashReportJson call
     * that finds a non-empty report array, and replaced by each such call afterwards.
     */
    public static UuidWrapper lastUuid;

    /**
     * Returns thread stacks only for AnrTask input; any other Throwable, a null or empty
     * collection, or a collection whose entries all produce empty objects yields null.
     */
    private static JSONArray buildStackJson(Throwable th) {
        List<ThreadReport> threadReport;
        JSONArray arr;
        try {
            if (th instanceof AnrTask) {
                AnrTask anrTask = (AnrTask) th;
                StackTraceConverter converter = new StackTraceConverter();
                ThreadStackCollector collector = new ThreadStackCollector(converter);
                List<Long> needExcludesspThreadIds = new ArrayList<>();
                // The list handed to ThreadStackCollector.collect holds exactly one id, that of
                // the thread returned by anrTask.getThread().
                needExcludesspThreadIds.add(anrTask.getThread().getId());
                threadReport = collector.collect(needExcludesspThreadIds);
                if (threadReport != null && threadReport.size() > 0) {
                    arr = new JSONArray();
                    for (int i = 0, len = threadReport.size(); i < len; i++) {
                        JSONObject tobj = new JSONObject();
                        ThreadReport report = threadReport.get(i);
                        // Null entries are skipped; for the rest each non-null field becomes one
                        // key in a fixed order, and appendStackInfo nests the stack under its own
                        // key.
                        if (report != null) {
                            if (report.getThreadId() != null) {
                                tobj.put(StringResolver.resolve("").intern(), report.getThreadId());
                            }
                            if (report.getThreadName() != null) {
                                tobj.put(StringResolver.resolve("").intern(), report.getThreadName());
                            }
                            if (report.getState() != null) {
                                tobj.put(StringResolver.resolve("").intern(), report.getState());
                            }
                            if (report.getPriority() != null) {
                                tobj.put(StringResolver.resolve("").intern(), report.getPriority());
                            }
                            if (report.getCrashed() != null) {
                                tobj.put(StringResolver.resolve("").intern(), report.getCrashed());
                            }
                            if (report.getCurrent() != null) {
                                tobj.put(StringResolver.resolve("").intern(), report.getCurrent());
                            }
                            if (report.getStackTraceInfo() != null) {
                                appendStackInfo(tobj, report.getStackTraceInfo());
                            }
                            if (report.getDaemon() != null) {
                                tobj.put(StringResolver.resolve("").intern(), report.getDaemon());
                            }
                            // A thread with every field null gives an empty object, which is left
                            // out; e.g. three reports where one is all-null give an array of two.
                            if (tobj.length() > 0) {
                                arr.put(tobj);
                            }
                        }
                    }
                    if (arr.length() > 0) {
                        return arr;
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; any partly built array is discarded and null is
            // returned.
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
        }
        return null;
    }

    /**
     * Builds a flat summary of a ReportInfo with optional process name, formatted start and end
     * times, severity, message, count and tag. Because any Throwable is caught, a null report or a
     * failing ClientIdProvider gives null instead of an exception.
     */
    public static JSONObject buildHeaderJson(Context context, ReportInfo report) {
        try {
            JSONObject json = new JSONObject();
            if (report.getSource() != null) {
                json.put(StringResolver.resolve("").intern(), report.getSource().toString());
            }
            // Written without a null check; on Android's org.json, put with a null value removes
            // the key instead of storing it.
            json.put(StringResolver.resolve("").intern(), ClientIdProvider.getClientId(context));
            if (report.getProcessName() != null) {
                json.put(StringResolver.resolve("").intern(), report.getProcessName());
            }
            Date time = report.getTime();
            if (time != null) {
                json.put(StringResolver.resolve("").intern(), DateUtils.formatDate(time));
            }
            ReportInfo.Severity severity = report.getSeverity();
            if (severity != null) {
                // Lowercasing with Locale.ROOT keeps the output stable on every device locale; a
                // constant named WARNING is written as warning even where the default locale would
                // change the letter I.
                json.put(StringResolver.resolve("").intern(), severity.name().toLowerCase(Locale.ROOT));
            }
            if (report.getMessage() != null) {
                json.put(StringResolver.resolve("").intern(), report.getMessage());
            }
            int count = report.getCount();
            // Zero and negative counts are omitted, so only a positive count such as 3 appears.
            if (count > 0) {
                json.put(StringResolver.resolve("").intern(), count);
            }
            if (report.getTag() != null) {
                json.put(StringResolver.resolve("").intern(), report.getTag());
            }
            if (report.getEndTime() != null) {
                json.put(StringResolver.resolve("").intern(), DateUtils.formatDate(report.getEndTime()));
            }
            return json;
        } catch (Throwable e) {
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
        }
        return null;
    }

    /**
     * Assembles the full crash payload in a fixed sequence. It returns null when buildReportArray
     * yields nothing, and that happens before any uuid is created, so lastUuid then keeps its
     * previous value.
     */
    public static JSONObject buildCrashReportJson(Context context, Throwable report) {
        // The same resolved key wraps both the report array and the thread-stack array, each
        // inside its own child object.
        String key = StringResolver.resolve("").intern();
        try {
            JSONObject parent = new JSONObject();
            JSONArray reportArray = buildReportArray(context, report);
            if (reportArray == null || reportArray.length() <= 0) {
                return null;
            }
            JSONObject children = new JSONObject();
            children.put(key, reportArray);
            parent.put(StringResolver.resolve("").intern(), children);
            // For an AnrTask whose ErrorContext name matches a resolved string, ignoring case, one
            // extra fixed key/value pair is added.
            if (report instanceof AnrTask) {
                AnrTask anrTask = (AnrTask) report;
                ErrorContext reportBuilder = anrTask.getErrorContext();
                if (reportBuilder != null && reportBuilder.getName().equalsIgnoreCase(StringResolver.resolve("").intern())) {
                    parent.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
                }
            }
            // Non-ANR throwables get null here, so the thread section is simply absent.
            JSONArray stackArray = buildStackJson(report);
            if (stackArray != null && stackArray.length() > 0) {
                JSONObject stackChildren = new JSONObject();
                stackChildren.put(key, stackArray);
                parent.put(StringResolver.resolve("").intern(), stackChildren);
            }
            // Marks when the payload was built, not when the failure happened.
            parent.put(StringResolver.resolve("").intern(), DateUtils.formatDate(DateUtils.currentDate()));
            JSONObject infoChildren = new JSONObject();
            // Three app-info results are grouped under one child object; a null from any
            // AppInfoHelper call drops that key, because put removes keys on null.
            infoChildren.put(StringResolver.resolve("").intern(), AppInfoHelper.getReportInfo(context));
            infoChildren.put(StringResolver.resolve("").intern(), AppInfoHelper.loadCachedJson(context));
            infoChildren.put(StringResolver.resolve("").intern(), AppInfoHelper.loadStoredJson(context));
            parent.put(StringResolver.resolve("").intern(), infoChildren);
            // Sent as a decimal string rather than as a JSON number.
            parent.put(StringResolver.resolve("").intern(), Integer.toString(CoreBootstrap.defaultCode));
            parent.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            parent.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            // A new id is made for each payload and stored before it is written, so a later
            // buildSdkInfoJson(true) echoes the same id.
            UuidWrapper uuid = new UuidWrapper();
            ReportJson.lastUuid = uuid;
            parent.put(StringResolver.resolve("").intern(), uuid.toString());
            parent.put(StringResolver.resolve("").intern(), AppInfoHelper.buildDefaultPayload());
            parent.put(StringResolver.resolve("").intern(), AppInfoHelper.getDeviceSummary(context));
            return parent;
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
        }
        return null;
    }

    /**
     * Pairs the message with one constant entry whose key and value both come from StringResolver;
     * a null message leaves only that constant entry, since put removes the key on null.
     */
    public static JSONObject buildMessageJson(String message) {
        try {
            JSONObject json = new JSONObject();
            json.put(StringResolver.resolve("").intern(), StringResolver.resolve("").intern());
            json.put(StringResolver.resolve("").intern(), message);
            return json;
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
            return null;
        }
    }

    /**
     * Only the root variant copies lastUuid, and only once a crash payload has set it. The nested
     * child always gets the fields added by ActionManager's wrapSdkVersionInfo, plus
     * CoreBootstrap.sdkTag.
     */
    public static JSONObject buildSdkInfoJson(boolean isRoot) {
        try {
            JSONObject json = new JSONObject();
            if (isRoot) {
                UuidWrapper uuid = lastUuid;
                if (uuid != null) {
                    json.put(StringResolver.resolve("").intern(), uuid.toString());
                }
            }
            JSONObject child = new JSONObject();
            // ActionManager writes into child directly, so its keys share the object with the
            // sdkTag entry; if it uses the same key, the put on the next line overwrites it.
            ActionManager.getInstance().wrapSdkVersionInfo(child);
            child.put(StringResolver.resolve("").intern(), CoreBootstrap.sdkTag);
            json.put(StringResolver.resolve("").intern(), child);
            return json;
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
        }
        return null;
    }

    /**
     * Nests ErrorContext name and detail as one child object under a fixed key. When both are null
     * an empty object is still added, whereas the stack and frame helpers drop empty objects.
     */
    private static void appendBuilder(JSONObject parent, ErrorContext builder) {
        if (builder == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            if (builder.getName() != null) {
                object.put(StringResolver.resolve("").intern(), builder.getName());
            }
            if (builder.getDetail() != null) {
                object.put(StringResolver.resolve("").intern(), builder.getDetail());
            }
            parent.put(StringResolver.resolve("").intern(), object);
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
        }
    }

    /**
     * Writes frame fields straight into the caller's object rather than into a new child, so the
     * caller can check its length afterwards to detect an all-null frame. A JSONException stops at
     * the failing field and keeps the fields already written.
     */
    private static void appendFrame(JSONObject parent, StackFrame frame) {
        if (frame == null) {
            return;
        }
        try {
            if (frame.getFileName() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getFileName());
            }
            if (frame.getClassName() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getClassName());
            }
            if (frame.getMethodName() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getMethodName());
            }
            if (frame.getLineNumber() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getLineNumber());
            }
            if (frame.getModule() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getModule());
            }
            if (frame.getModuleVersion() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getModuleVersion());
            }
            if (frame.getStackId() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getStackId());
            }
            if (frame.getAbi() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getAbi());
            }
            if (frame.getArch() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getArch());
            }
            if (frame.getPid() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getPid());
            }
            if (frame.getTid() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getTid());
            }
            if (frame.getOsVersion() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getOsVersion());
            }
            if (frame.getDeviceModel() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getDeviceModel());
            }
            if (frame.getMemoryInfo() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getMemoryInfo());
            }
            if (frame.getExtra() != null) {
                parent.put(StringResolver.resolve("").intern(), frame.getExtra());
            }
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
        }
    }

    /**
     * Nests the total count and the frame list under one key of the given object. A frame list
     * that is null or empty writes nothing at all, even when a total count exists, because the
     * count is only read inside the non-empty branch.
     */
    private static void appendStackInfo(JSONObject stackTraceInfo, StackTraceInfo info) {
        if (info == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            int len;
            if (info.getFrames() != null && info.getFrames().size() > 0) {
                if (info.getTotalCount() != null) {
                    object.put(StringResolver.resolve("").intern(), info.getTotalCount());
                }
                len = info.getFrames().size();
                JSONArray framesArr = new JSONArray();
                for (int i = 0; i < len; i++) {
                    JSONObject frameChild = new JSONObject();
                    StackFrame frame = (StackFrame) info.getFrames().get(i);
                    if (frame != null) {
                        appendFrame(frameChild, frame);
                        // e.g. five frames with one all-null give four array entries, while the
                        // total count still carries whatever getTotalCount returns.
                        if (frameChild.length() > 0) {
                            framesArr.put(frameChild);
                        }
                    }
                }
                if (framesArr.length() > 0) {
                    object.put(StringResolver.resolve("").intern(), framesArr);
                }
            }
            // Only a non-empty object is attached, so the caller's later length check still treats
            // a report with no stack as empty.
            if (object.length() > 0) {
                stackTraceInfo.put(StringResolver.resolve("").intern(), object);
            }
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
        }
    }

    /**
     * Runs the throwable through ReportBuilder with a fresh StackTraceConverter and turns each
     * CrashReport into one object: stack info first, then title, reason, category, subtype and
     * error context. An overall empty result is returned as null, so buildCrashReportJson can
     * abandon the payload.
     */
    private static JSONArray buildReportArray(Context context, Throwable th) {
        List<CrashReport> crashReports;
        JSONArray tempArr;
        try {
            StackTraceConverter converter = new StackTraceConverter();
            ReportBuilder builder = new ReportBuilder(converter);
            crashReports = builder.buildReports(th);
            if (crashReports != null && crashReports.size() > 0) {
                tempArr = new JSONArray();
                for (int i = 0, len = crashReports.size(); i < len; i++) {
                    JSONObject report = new JSONObject();
                    CrashReport child = crashReports.get(i);
                    if (child != null) {
                        appendStackInfo(report, child.getStackTraceInfo());
                        if (child.getTitle() != null) {
                            report.put(StringResolver.resolve("").intern(), child.getTitle());
                        }
                        if (child.getReason() != null) {
                            report.put(StringResolver.resolve("").intern(), child.getReason());
                        }
                        if (child.getCategory() != null) {
                            report.put(StringResolver.resolve("").intern(), child.getCategory());
                        }
                        if (child.getSubType() != null) {
                            report.put(StringResolver.resolve("").intern(), child.getSubType());
                        }
                        // appendBuilder always adds its object once called, so a report whose only
                        // non-null field is its ErrorContext still counts as non-empty.
                        if (child.getErrorContext() != null) {
                            appendBuilder(report, child.getErrorContext());
                        }
                        // Null entries were already skipped; objects with no fields at all are
                        // dropped here as well.
                        if (report.length() > 0) {
                            tempArr.put(report);
                        }
                    }
                }
                if (tempArr.length() > 0) {
                    return tempArr;
                }
            }
        } catch (JSONException e) {
            Logger2.debugFileTrace(StringResolver.resolve("").intern(), StringResolver.resolve("").intern(), e);
        }
        return null;
    }
}
