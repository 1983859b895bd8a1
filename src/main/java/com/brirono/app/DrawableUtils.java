/*
 * Builds Android drawables in code through three fluent builders obtained from the static factory
 * methods: GradientBuilder for shaped solid or gradient fills, StateListBuilder for drawables
 * picked by the selected state, and LevelListBuilder for drawables picked by level. Each builder
 * only records settings in its fields until build() creates a new drawable from them. applyTo
 * calls build() and installs the result either as a view background, through setBackground, or as
 * an ImageView image. Sizes given in dp go through dpToPx, which scales by the screen density and
 * rounds to the nearest pixel.
 */
package com.brirono.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以帮助你快速的创建代码drawable
 */

public class DrawableUtils {

    /**
     * Each factory call returns a fresh builder, so settings recorded on one builder never reach
     * drawables built by another.
     */
    public static GradientBuilder newGradientBuilder(){
        return new GradientBuilder();
    }

    public static StateListBuilder newStateListBuilder(){
        return new StateListBuilder();
    }

    public static LevelListBuilder newLevelListBuilder(){
        return new LevelListBuilder();
    }

    /**
     * View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
     * setBackgroundDrawable, which sets the same background.
     */
    public static void setBackground(View view, Drawable bg){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(bg);
        }else{
            view.setBackgroundDrawable(bg);
        }
    }

    /**
     * 根据手机的分辨率 将dp(像素) 转成为 px(像素)
     */
    private static int dpToPx(Context ctx, float dpValue) {
        // Zero returns at once without touching the resources, so a 0dp stroke stays 0 and build()
        // then adds no stroke.
        if(dpValue==0f){
            return 0;
        }
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5px, while 2dp at density 2.0 gives 4.0 +
        // 0.5 = 4.5, truncated to 4px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 渐变式Drawable构造器
     */
    public static class GradientBuilder{
        /**
         * Radius in pixels for all four corners; it stays 0, meaning square corners, until one of
         * the corner setters runs.
         */
        private float cornerRadius;
        private float[] cornerRadii;
        /**
         * Stroke width in pixels; build() draws a stroke only when it is above 0.
         */
        private int strokeWidth;
        private int strokeColor;
        private int solidColor;
        private int shape;
        /**
         * When non-null this array decides the fill and build() ignores solidColor; the solid
         * setters reset it to null.
         */
        private int[] gradientColors;
        private int width;
        private int height;
        private Orientation orientation;

        /**
         * Defaults are a rectangle with an opaque black fill, a top-to-bottom gradient direction,
         * no stroke and square corners.
         */
        private GradientBuilder(){
            this.shape = GradientDrawable.RECTANGLE;
            this.solidColor = 0xFF000000;
            this.orientation = Orientation.TOP_BOTTOM;
        }

        public GradientBuilder setOval(){
            this.shape = GradientDrawable.OVAL;
            return GradientBuilder.this;
        }

        /**
         * 设置填充色
         *
         * @param argb
         *          颜色（例如：0xFF0000 = 红色）
         * @return
         */
        public GradientBuilder setSolidColor(int argb){
            // Clearing gradientColors is what lets the solid fill win, so whichever of
            // setSolidColor or setGradientColors runs last decides the fill.
            this.solidColor = argb;
            this.gradientColors = null;
            return GradientBuilder.this;
        }

        /**
         * 设置填充色
         *
         * @param hex
         *          HEX颜色 例如： #FF0000
         * @return
         * @throws
         *          IllegalArgumentException hex字符串非法
         */
        public GradientBuilder setSolidColor(String hex){
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. A bad string throws
            // before any field is assigned, so the builder keeps its previous fill.
            this.solidColor = Color.parseColor(hex);
            this.gradientColors = null;
            return GradientBuilder.this;
        }

        /**
         * 设置填充色
         *
         * @param ctx
         * @param resId
         *          从资源ID获取的颜色
         * @return
         */
        public GradientBuilder setSolidColorRes(Context ctx, int resId){
            // An unknown resource id makes getColor throw Resources.NotFoundException before
            // either field changes.
            this.solidColor = ctx.getResources().getColor(resId);
            this.gradientColors = null;
            return GradientBuilder.this;
        }

        /**
         * 设置角的弧度
         *
         * @param pixels
         *          像素
         * @return
         */
        public GradientBuilder setCornerRadiusPx(int pixels){
            // The value is stored as given, with no density scaling, unlike setCornerRadius.
            this.cornerRadius = pixels;
            return GradientBuilder.this;
        }

        /**
         * 设置角的弧度
         *
         * @param ctx
         * @param dpValue
         *          DP值，会被转换成对应的像素
         * @return
         */
        public GradientBuilder setCornerRadius(Context ctx, float dpValue){
            // The value is converted once, here, with the current density. For example, 30dp at
            // density 3.0 is stored as 90px.
            this.cornerRadius = dpToPx(ctx, dpValue);
            return GradientBuilder.this;
        }

        /**
         * 设置边框
         *
         * @param ctx
         * @param widthDp
         *          边框宽度 DP
         * @param color
         *          边框颜色
         * @return
         */
        public GradientBuilder setStroke(Context ctx, float widthDp, int color){
            // The color only shows when the converted width is above 0, because build() skips the
            // stroke otherwise.
            this.strokeWidth = dpToPx(ctx, widthDp);
            this.strokeColor = color;
            return GradientBuilder.this;
        }

        /**
         * 设置边框
         *
         * @param widthPx
         *          边框宽度 像素
         * @param hex
         *          颜色 hex 例如：#0000FF
         * @return
         * @throws
         *          IllegalArgumentException hex字符串非法
         */
        public GradientBuilder setStroke(int widthPx, String hex){
            // The width is used as raw pixels, with no dp conversion.
            this.strokeWidth = widthPx;
            this.strokeColor = Color.parseColor(hex);
            return GradientBuilder.this;
        }

        /**
         * 设置边框
         *
         * @param ctx
         * @param widthDp
         *          边框宽度 DP
         * @param hex
         *          颜色 hex 例如：#0000FF
         * @return
         * @throws
         *          IllegalArgumentException hex字符串非法
         */
        public GradientBuilder setStroke(Context ctx, float widthDp, String hex){
            this.strokeWidth = dpToPx(ctx, widthDp);
            this.strokeColor = Color.parseColor(hex);
            return GradientBuilder.this;
        }

        /**
         *  设置渐变式填充
         *
         * @param orientation
         *          渐变方向
         * @param argbStart
         *          渐变起始颜色
         * @param argbEnd
         *          渐变结束色
         * @return
         */
        public GradientBuilder setGradientColors(Orientation orientation, int argbStart, int argbEnd){
            this.orientation = orientation;
            // solidColor is left untouched; build() ignores it while gradientColors is non-null.
            this.gradientColors = new int[]{argbStart, argbEnd};
            return GradientBuilder.this;
        }

        /**
         *  设置渐变式填充
         *
         * @param orientation
         *          渐变方向
         * @param hexStart
         *          渐变起始 HEX 例如：#0000FF
         * @param hexEnd
         *          渐变结束色 HEX 例如：#FF00FF
         * @return
         */
        public GradientBuilder setGradientColors(Orientation orientation, String hexStart, String hexEnd){
            // Both strings are parsed before the int overload runs, so a bad hex throws while the
            // orientation and colors are still unchanged.
            int argbStart = Color.parseColor(hexStart);
            int argbEnd = Color.parseColor(hexEnd);
            setGradientColors(orientation, argbStart, argbEnd);
            return GradientBuilder.this;
        }

        /**
         *  设置渐变式填充（三色）
         * @param orientation
         * @param argbStart
         * @param argbCenter
         * @param argbEnd
         * @return
         */
        public GradientBuilder setGradientColors(Orientation orientation, int argbStart, int argbCenter, int argbEnd){
            this.orientation = orientation;
            // GradientDrawable spaces the three colors evenly, so the center color sits halfway
            // along the orientation.
            this.gradientColors = new int[]{argbStart, argbCenter, argbEnd};
            return GradientBuilder.this;
        }

        /**
         *  设置渐变式填充（三色）
         * @param orientation
         * @param hexStart
         * @param hexCenter
         * @param hexEnd
         * @return
         */
        public GradientBuilder setGradientColors(Orientation orientation, String hexStart, String hexCenter, String hexEnd){
            int argbStart = Color.parseColor(hexStart);
            int argbCenter = Color.parseColor(hexCenter);
            int argbEnd = Color.parseColor(hexEnd);
            setGradientColors(orientation, argbStart, argbCenter, argbEnd);
            return GradientBuilder.this;
        }

        /**
         * Every call makes a new GradientDrawable from the current fields, so one builder can
         * produce several independent drawables.
         */
        public GradientDrawable build(){
            // With null colors the drawable has no gradient, and the solid color set just below
            // fills the shape.
            GradientDrawable gd = new GradientDrawable(this.orientation, this.gradientColors);
            gd.setShape(shape);
            if(this.gradientColors==null) {
                gd.setColor(this.solidColor);
            }
            if (this.cornerRadii != null) {
                gd.setCornerRadii(this.cornerRadii);
            }else{
                gd.setCornerRadius(this.cornerRadius);
            }
            if(strokeWidth>0){
                gd.setStroke(strokeWidth, strokeColor);
            }
            if(width>0 && height>0) {
                gd.setSize(width, height);
            }
            // The linear type makes the gradient colors run along the stored orientation.
            gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            return gd;
        }

        /**
         * The built drawable is returned so the caller can still change it after it is attached to
         * the view.
         */
        public GradientDrawable applyTo(View view){
            GradientDrawable gd = build();
            DrawableUtils.setBackground(view, gd);
            return gd;
        }
    }

    /**
     * 按状态分别设置Drawable
     */
    public static class StateListBuilder{
        /**
         * stateSets and stateDrawables are parallel lists. Only addState appends to them, and it
         * always adds to both, so index i of one belongs to index i of the other.
         */
        private List<int[]> stateSets;
        private List<Drawable> stateDrawables;
        /**
         * Used for the wildcard entry in build(); it stays null until setDefaultDrawable is
         * called.
         */
        private Drawable defaultDrawable;
        private StateListBuilder(){
            stateSets = new ArrayList<>();
            stateDrawables = new ArrayList<>();
        }

        /**
         * 添加一个状态
         * @param drawable
         * @param enabled
         *          状态开关
         * @return
         */
        public StateListBuilder addState(Drawable drawable, boolean enabled){
            // The flag is matched against the selected state. true adds state_selected, and false
            // adds its negative id, which StateListDrawable treats as matching only while the view
            // is not selected.
            stateSets.add(new int[]{enabled ? android.R.attr.state_selected: -android.R.attr.state_selected});
            stateDrawables.add(drawable);
            return StateListBuilder.this;
        }

        /**
         * 设置默认状态
         * @param drawable
         * @return
         */
        public StateListBuilder setDefaultDrawable(Drawable drawable){
            this.defaultDrawable = drawable;
            return StateListBuilder.this;
        }

        public StateListDrawable build(){
            StateListDrawable sld = new StateListDrawable();
            int len = stateDrawables.size();
            // Entries are added in addState call order, and StateListDrawable uses the first entry
            // whose state set matches, so earlier calls take priority.
            for(int i=0; i<len; i++){
                sld.addState(stateSets.get(i), stateDrawables.get(i));
            }
            // WILD_CARD keeps it at the end since it will match anything
            sld.addState(StateSet.WILD_CARD, defaultDrawable);
            return sld;
        }

        /**
         * The list becomes the view background; the ImageView overload below sets it as the image
         * instead and leaves the background alone.
         */
        public StateListDrawable applyTo(View view){
            StateListDrawable sld = build();
            DrawableUtils.setBackground(view, sld);
            return sld;
        }

        public StateListDrawable applyTo(ImageView iv){
            StateListDrawable sld = build();
            iv.setImageDrawable(sld);
            return sld;
        }
    }

    /**
     * 按Level分别设置Drawable
     */
    public static class LevelListBuilder{
        /**
         * The three lists are kept parallel by addDrawable; minLevels and maxLevels hold the same
         * value at each index.
         */
        private List<Integer> minLevels;
        private List<Integer> maxLevels;
        private List<Drawable> drawables;
        private LevelListBuilder(){
            minLevels = new ArrayList<>();
            maxLevels = new ArrayList<>();
            drawables = new ArrayList<>();
        }

        /**
         * 添加一个
         * @param drawable
         * @return
         */
        public LevelListBuilder addDrawable(Drawable drawable){
            drawables.add(drawable);
            // The level is the drawable's index. The first drawable gets level 0 and the third
            // gets level 2, so ImageView.setImageLevel(2) shows the third one.
            int level = minLevels.size();
            minLevels.add(level);
            maxLevels.add(level);
            return LevelListBuilder.this;
        }

        public LevelListBuilder addDrawableRes(Context ctx, int resId){
            // An unknown resource id makes getDrawable throw Resources.NotFoundException before
            // anything is added.
            Drawable drawable = ctx.getResources().getDrawable(resId);
            addDrawable(drawable);
            return LevelListBuilder.this;
        }

        public LevelListDrawable build(){
            LevelListDrawable ld = new LevelListDrawable();
            int n = drawables.size();
            // Each entry covers exactly one level, so a level outside 0 to n-1 matches no entry
            // and nothing is drawn.
            for(int i=0; i<n; ++i){
                ld.addLevel(minLevels.get(i), maxLevels.get(i), drawables.get(i));
            }
            return ld;
        }

        public LevelListDrawable applyTo(ImageView iv){
            LevelListDrawable ld = build();
            iv.setImageDrawable(ld);
            return ld;
        }
    }
}
