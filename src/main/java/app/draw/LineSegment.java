/*
 * A segment that is never closed and draws a line to (x, 0), ignoring endX and r.
 */
package app.draw;

public class LineSegment {
    boolean isClosed() {
        return false;
    }

    public void drawLine(float x, float endX, float r, PathWriter writer) {
        writer.lineTo(x, 0.0f);
    }

}
