/*
 * Turns a throwable and its cause chain into crash report entries, keeping only those tied to the
 * SDK by thread name or by stack frame. buildReports calls flattenCauses, which walks the cause
 * chain. Along the way it unwraps AnrTask wrappers to take their thread, error context and ANR
 * flag. Each throwable is then converted with buildEntry, which gets its frames from the
 * StackTraceConverter passed to the constructor. Entries are prepended, so the list runs from the
 * innermost cause to the outermost throwable.
 */
package cn.jiguang.report7;

import apkmanager.stringen.v1.StringResolver;

import cn.jiguang.uuid.CrashReport;
import cn.jiguang.uuid.ErrorContext;
import cn.jiguang.uuid.StackFrame;
import cn.jiguang.uuid.StackTraceInfo;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

final class ReportBuilder {
    private final StackTraceConverter stackConverter;

    public ReportBuilder(StackTraceConverter stackConverter) {
        this.stackConverter = stackConverter;
    }

    /**
     * Returns null when the throwable has frames but neither its thread nor any frame belongs to
     * the SDK; a throwable without frames is always reported, without a stack.
     */
    private CrashReport buildEntry(Throwable throwable, ErrorContext errorContext, Thread thread,
                                    boolean anr) {
        Package pkg = throwable.getClass().getPackage();
        String cls = throwable.getClass().getName();
        CrashReport entry = new CrashReport();
        String msg = throwable.getMessage();
        if (pkg != null) {
            // Strips the package name plus a resolved separator from the class name, leaving a
            // short type name.
            cls = cls.replace(pkg.getName() + StringResolver._se_v1("").intern(), "");
        }
        String pg = pkg != null ? pkg.getName() : null;
        List<StackFrame> stackFrames = stackConverter.convertStack(throwable.getStackTrace());
        if (stackFrames != null && !stackFrames.isEmpty()) {
            // 只保留 SDK 线程或含 SDK 栈帧的异常
            if (!isSdkThread(thread) && !containsSdkFrame(stackFrames)) {
                return null;
            }
            StackTraceInfo stack = new StackTraceInfo(stackFrames);
            if (anr) {
                stack.setAnr(Boolean.TRUE);
            }
            entry.setStackTrace(stack);
        }
        if (null != thread) {
            entry.setThreadId(thread.getId());
        }
        entry.setType(cls);
        entry.setErrorContext(errorContext);
        entry.setPackageName(pg);
        entry.setMessage(msg);
        return entry;
    }

    private List<CrashReport> toList(Deque<CrashReport> reports) {

        return new ArrayList<CrashReport>(reports);
    }

    List<CrashReport> buildReports(Throwable throwable) {
        return toList(flattenCauses(throwable));
    }

    boolean isSdkThread(Thread thread) {
        return thread.getName() != null ? thread.getName().contains(StringResolver._se_v1("").intern()) : false;
    }

    /**
     * Stops at the first SDK frame; an empty list gives false.
     */
    boolean containsSdkFrame(List<StackFrame> frames) {
        boolean inSdk = false;
        for (StackFrame f : frames) {
            inSdk = inSdk || f.isSdkFrame();
            if (inSdk) {
                break;
            }
        }
        return inSdk;
    }

    /**
     * The seen set ends cycles in cause chains, so a chain A -> B -> A yields only two entries.
     * Example: A caused by B gives [B, A]. A filtered-out throwable leaves a null element in the
     * result.
     */
    Deque<CrashReport> flattenCauses(Throwable throwable) {

        Deque<CrashReport> out = new LinkedList<CrashReport>();
        Set<Throwable> seen = new HashSet<Throwable>();

        Throwable t = throwable;
        while (t != null && seen.add(t)) {
            Thread thread;
            boolean anr;
            ErrorContext errorContext;
            // The wrapper itself is not reported; its wrapped throwable is recorded with the
            // wrapper's thread, and the walk continues from that throwable's cause.
            if (t instanceof AnrTask) {
                AnrTask anrTask = (AnrTask) t;
                errorContext = anrTask.getErrorContext();
                t = anrTask.getWrapped();
                thread = anrTask.getThread();
                anr = anrTask.isAnr();
            } else {
                // This is the thread running this code, which may differ from the thread that
                // threw.
                thread = Thread.currentThread();
                anr = false;
                errorContext = null;
            }
            out.addFirst(buildEntry(t, errorContext, thread, anr));
            t = t.getCause();
        }
        return out;
    }
}
