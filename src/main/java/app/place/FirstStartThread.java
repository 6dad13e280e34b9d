package app.place;

/**
 * Started once, when a LocationClient first binds the service. Nothing in the app says what it prepares, so it
 * prepares nothing.
 */
final class FirstStartThread extends Thread {
    final LocationClient client;

    FirstStartThread(LocationClient client) {
        this.client = client;
    }
}
