package app.location;

/**
 * The last network location the server gave: until there is one, requests are marked as first requests (mode -2).
 */
public class RequestState {
    private static final RequestState instance = new RequestState();

    private String lastResponse = null;

    public static RequestState getInstance() {
        return instance;
    }

    public int getRequestMode() {
        return lastResponse == null ? -2 : 0;
    }

    public void updateResponse(String response) {
        lastResponse = response;
    }
}
