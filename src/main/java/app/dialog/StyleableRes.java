package app.dialog;

import org.cocos2dx.javascript.R;

// The RoundedImageView attributes (res/values/rounded_image_view.xml).
public final class StyleableRes {
    public static final int[] RoundedImageView = R.styleable.RoundedImageView;
    public static final int RoundedImageView_circle = R.styleable.RoundedImageView_circle;
    public static final int RoundedImageView_border_colors = R.styleable.RoundedImageView_border_colors;
    public static final int RoundedImageView_border_width = R.styleable.RoundedImageView_border_width;
    public static final int RoundedImageView_show_border = R.styleable.RoundedImageView_show_border;
    public static final int RoundedImageView_corner_radius = R.styleable.RoundedImageView_corner_radius;
    public static final int RoundedImageView_top_left_radius = R.styleable.RoundedImageView_top_left_radius;
    public static final int RoundedImageView_top_right_radius = R.styleable.RoundedImageView_top_right_radius;
    public static final int RoundedImageView_bottom_left_radius = R.styleable.RoundedImageView_bottom_left_radius;
    public static final int RoundedImageView_bottom_right_radius = R.styleable.RoundedImageView_bottom_right_radius;
}
