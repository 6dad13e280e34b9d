package cn.jpush.android.core;

// Result codes handed to a ResultCallback besides the service's own.
public class ResultCode {
    public static final int INVALID_PARAMETER = 1001;
}
