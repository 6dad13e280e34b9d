package cn.jiguang.report6;

// The outcome of a report POST: 0 sent, -1 server error (may retry), -2 failed, -3 unauthorised (401); and the reply body.
public class SendResult {
    private final int code;
    private final String body;

    public SendResult(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
