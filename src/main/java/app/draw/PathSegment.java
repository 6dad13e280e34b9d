/*
 * Base segment whose draw throws a NullPointerException, so subclasses must override it.
 * drawInRect turns a rectangle into a radius through rectMapper and then calls that override.
 */
package app.draw;

import android.graphics.RectF;

public class PathSegment {
    public void draw(PathWriter pathWriter, float angle, float alphaAngle, float radius) {
        throw null;
    }

    public void drawInRect(PathWriter pathWriter, float angle, float alphaAngle, RectF rectF, RectMapper rectMapper) {
        draw(pathWriter, angle, alphaAngle, rectMapper.map(rectF));
    }
}
