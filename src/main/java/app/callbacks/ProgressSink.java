/*
 * Receives integer progress updates and exposes a close operation.
 */
package app.callbacks;

public interface ProgressSink {

    void onProgress(int progress);

    void close();
}
