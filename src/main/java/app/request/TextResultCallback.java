/*
 * A callback that passes each string result to the owner's notifyResult together with the target
 * given at construction.
 */
package app.request;

class TextResultCallback implements FallbackRequester.ResultCallback<String> {
    final AuthClientFactory owner;
    /**
     * Used as notifyResult's second argument, the slot that RequestTask fills with its URL.
     */
    final String text;

    TextResultCallback(AuthClientFactory factory, String target) {
        this.owner = factory;
        this.text = target;
    }

    @Override
    public void onResult(String result) {
        this.owner.notifyResult(result, text);
    }
}
