/*
 * Converts stack trace elements into StackFrame objects, marking a frame as SDK code when its
 * class name contains either of two resolved markers. Null elements are skipped. Null or empty
 * input returns null instead of an empty list.
 */
package cn.jiguang.report7;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.uuid.StackFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class StackTraceConverter {

    List<StackFrame> convertStack(StackTraceElement[] stackTraceElements) {
        List<StackFrame> stackFrameList = null;
        if (null != stackTraceElements && stackTraceElements.length > 0) {
            stackFrameList = new ArrayList<StackFrame>();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                if (null != stackTraceElement) {
                    String className = stackTraceElement.getClassName();
                    StackFrame stackFrame = new StackFrame();
                    stackFrame.setInSdk(isSdkClass(className));
                    stackFrame.setClassName(className);
                    stackFrame.setMethodName(stackTraceElement.getMethodName());
                    stackFrame.setFileName(stackTraceElement.getFileName());
                    // Negative values, which mark an unknown or native line, leave the line number
                    // unset.
                    if (stackTraceElement.getLineNumber() >= 0) {
                        stackFrame.setLineNumber(stackTraceElement.getLineNumber());
                    }
                    stackFrame.setNative(stackTraceElement.isNativeMethod());
                    stackFrameList.add(stackFrame);
                }
            }
            // Trace element 0 is the innermost frame; after reversal it is last, so the list runs
            // from the outermost call inward.
            Collections.reverse(stackFrameList);
        }
        return stackFrameList;
    }

    /**
     * Null or empty names are never SDK classes.
     */
    boolean isSdkClass(String clz) {
        return clz != null && !clz.isEmpty()
                && (clz.contains(StringResolver._se_v1("").intern()) || clz.contains(StringResolver._se_v1("").intern()));
    }
}
