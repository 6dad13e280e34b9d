package app.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class RoundedOutlineHelper {
    public RectF bounds;
    public Path path;
    public Region clipRegion;
    public float[] cornerRadii = new float[8];
    public boolean circle = false;
    public boolean showBorder;
    public ColorStateList borderColors;
    public int fillColor, borderColor, borderWidth;
    public Paint paint;

    public RoundedOutlineHelper() {}

    public void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.RoundedImageView);
        circle = typedArray.getBoolean(StyleableRes.RoundedImageView_circle, false);
        // Получение списка цветов границ из атрибутов
        borderColors = typedArray.getColorStateList(StyleableRes.RoundedImageView_border_colors);
        // Если список цветов границ существует, получаем цвет заливки и границ по умолчанию
        if (borderColors != null) {
            fillColor = borderColors.getDefaultColor();
            borderColor = borderColors.getDefaultColor();
        } else {
            fillColor = -1; // или любое другое значение по умолчанию для цвета заливки
            borderColor = -1; // или любое другое значение по умолчанию для цвета границ
        }
        // Получение толщины границ из атрибутов
        borderWidth = typedArray.getDimensionPixelSize(StyleableRes.RoundedImageView_border_width, 0);
        // Получение флага отображения границ из атрибутов
        showBorder = typedArray.getBoolean(StyleableRes.RoundedImageView_show_border, false);
        // Получение базового радиуса угла из атрибутов
        int baseCornerRadius = typedArray.getDimensionPixelSize(StyleableRes.RoundedImageView_corner_radius, 0);

        // Получение радиусов угла для каждого угла из атрибутов
        int topLeftRadius = typedArray.getDimensionPixelSize(StyleableRes.RoundedImageView_top_left_radius, baseCornerRadius);
        int topRightRadius = typedArray.getDimensionPixelSize(StyleableRes.RoundedImageView_top_right_radius, baseCornerRadius);
        int bottomLeftRadius = typedArray.getDimensionPixelSize(StyleableRes.RoundedImageView_bottom_left_radius, baseCornerRadius);
        int bottomRightRadius = typedArray.getDimensionPixelSize(StyleableRes.RoundedImageView_bottom_right_radius, baseCornerRadius);

        // Освобождение ресурсов
        typedArray.recycle();
        // Установка радиусов угла для каждого угла
        cornerRadii[0] = topLeftRadius;
        cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = topRightRadius;
        cornerRadii[3] = topRightRadius;
        cornerRadii[4] = bottomRightRadius;
        cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = bottomLeftRadius;
        cornerRadii[7] = bottomLeftRadius;

        bounds = new RectF();

        path = new Path();
        clipRegion = new Region();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    public void updateBounds(View view,int newWidth, int newHeight) {
        bounds.set(0, 0, newWidth, newHeight);
        updateClipPath(view);
    }

    public void updateClipPath(View view) {
        int width = (int) bounds.width();
        int height = (int) bounds.height();

        // Определяем границы представления с учетом отступов
        RectF paddingRect = new RectF();
        paddingRect.left = view.getPaddingLeft();
        paddingRect.top = view.getPaddingTop();
        paddingRect.right = width - view.getPaddingRight();
        paddingRect.bottom = height - view.getPaddingBottom();

        path.reset();

        if (circle) {
            // Радиус окружности, равный половине минимальной ширины или высоты
            float radius = Math.min(paddingRect.width(), paddingRect.height()) / 2;
            PointF center = new PointF(width / 2f, height / 2f);
            if(Build.VERSION.SDK_INT <= 27) {
                // В более старых версиях, используем метод addCircle с центральной точкой
                path.addCircle(center.x, center.y, radius, Path.Direction.CW);
                path.moveTo(0, 0);
                path.moveTo(width, height);
            } else {
                // В новых версиях сначала смещаемся к верхнему краю окружности
                path.moveTo(paddingRect.left, center.y - radius);
                path.addCircle(center.x, center.y - radius + radius, radius, Path.Direction.CW);
            }

        } else {
            path.addRoundRect(paddingRect, cornerRadii, Path.Direction.CW);
        }

        // Устанавливаем регион обрезки
        Region paddingRegion = new Region((int) paddingRect.left, (int) paddingRect.top,
                    (int) paddingRect.right, (int) paddingRect.bottom);
        clipRegion.setPath(path, paddingRegion);
    }
}
