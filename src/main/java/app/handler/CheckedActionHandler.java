/*
 * Calls process only when the response is null and the request is non-null and not empty;
 * otherwise handle does nothing.
 */
package app.handler;

import model.Request;
import model.Response;

public abstract class CheckedActionHandler implements ChainedActionHandler {

    @Override
    public void handle(Request request, Response response) {
        if(response != null) {
            return;
        }
        if (request == null || request.isEmpty()) {
            return;
        }
        process(request);
    }

    public abstract void process(Request request);
}
