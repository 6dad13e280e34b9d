package app.request;

class RequestRunnable implements Runnable {
    final FallbackRequester r;

    RequestRunnable(FallbackRequester r) {
        this.r = r;
    }

    @Override
    public void run() {
        r.tryEachRequest(r.results);
    }
}
