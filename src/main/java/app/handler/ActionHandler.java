/*
 * Contract for handling a Request together with its Response.
 */
package app.handler;

import model.Request;
import model.Response;

public interface ActionHandler {
void handle(Request request, Response response);
}
