/*
 * Draws one segment by sending an arc to the writer, then a straight line to a point computed from
 * the angle, radius and alphaAngle.
 */
package app.draw;

public class ArcSegment extends PathSegment {
    /**
     * Set to -1 by the constructor; draw uses its own angle parameter, which shadows this field.
     */
    float angle;

    @Override
    public void draw(PathWriter pathWriter, float angle, float alphaAngle, float radius) {
        pathWriter.arcTo(0.0f, alphaAngle*radius, 180.0f, 180.0f - angle);
        double d = (double) radius;
        double sin = Math.sin(Math.toRadians((double) angle));
        double d2 = (double) alphaAngle;
        Double.isNaN(d);
        Double.isNaN(d2);
        // x is radius·alphaAngle·sin(angle), and y below uses sin(90−angle), which is cos(angle).
        // For example, angle 30, radius 10 and alphaAngle 1 give lineTo(5, 8.66).
        float f = (float) (sin * d * d2);
        d = (double) radius;
        double sin2 = Math.sin(Math.toRadians((double) (90.0f - angle)));
        Double.isNaN(d);
        Double.isNaN(d2);
        pathWriter.lineTo(f, (float) (sin2 * d * d2));
    }

    public ArcSegment() {
        this.angle = -1.0f;
    }
}
