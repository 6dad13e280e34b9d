package app.request;

/**
 * Receives the outcome of an app-key authorisation: its status (0 is authorised) and message.
 */
public interface AuthListener {
    void onAuthResult(int status, String message);
}
