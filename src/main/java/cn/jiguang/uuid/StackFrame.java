package cn.jiguang.uuid;

// One frame of a reported stack trace; the optional fields stay null when nothing sets them.
public final class StackFrame {
    private boolean inSdk;
    private String className;
    private String methodName;
    private String fileName;
    private Integer lineNumber;
    private boolean nativeMethod;
    private String module;
    private String moduleVersion;
    private String stackId;
    private String abi;
    private String arch;
    private Integer pid;
    private Long tid;
    private String osVersion;
    private String deviceModel;
    private String memoryInfo;
    private String extra;

    public void setInSdk(boolean inSdk) {
        this.inSdk = inSdk;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setNative(boolean nativeMethod) {
        this.nativeMethod = nativeMethod;
    }

    public boolean isSdkFrame() {
        return inSdk;
    }

    public String getFileName() {
        return fileName;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public String getModule() {
        return module;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getStackId() {
        return stackId;
    }

    public String getAbi() {
        return abi;
    }

    public String getArch() {
        return arch;
    }

    public Integer getPid() {
        return pid;
    }

    public Long getTid() {
        return tid;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getMemoryInfo() {
        return memoryInfo;
    }

    public String getExtra() {
        return extra;
    }
}
