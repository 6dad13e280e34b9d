package app.draw;

import android.graphics.RectF;

public interface RectMapper {
    float map(RectF bounds);
}
