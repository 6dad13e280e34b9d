package app.draw;

import com.google.android.material.shape.ShapePath;

public class PathWriter extends ShapePath {
    public void arcTo(float startX, float startY, float shadowStartAngle, float shadowSweepAngle) {
        reset(startX, startY, shadowStartAngle, shadowSweepAngle);
    }
}
