/*
 * Contract for handling a Request together with its Response.
 */
package app.handler;

import model.Request;
import model.Response;

public interface ChainedActionHandler {

    void handle(Request request, Response response);
}
