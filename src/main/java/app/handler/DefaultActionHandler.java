/*
 * Swaps a null request for a new Request, then calls process; the response argument is not used.
 */
package app.handler;

import model.Request;
import model.Response;

public abstract class DefaultActionHandler implements ActionHandler {

    @Override
    public void handle(Request request, Response response) {
        if (request == null) {
            request = new Request();
        }
        process(request);
    }

    public abstract void process(Request request);
}
