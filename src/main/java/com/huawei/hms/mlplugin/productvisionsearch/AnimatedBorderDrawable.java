/*
 * Draws a content drawable with a rectangular hole that grows from the centre of a given rect to
 * its full size, then adds white corner marks. The constructor clamps the rect to a w by h area
 * and starts a 200 ms animator. On each frame the animator's listener writes progress and the four
 * edge fields, appends that frame's rect to the shared path and invalidates. draw then erases the
 * path area from the content inside an offscreen layer.
 */
package com.huawei.hms.mlplugin.productvisionsearch;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * AnimatedBorderDrawable
 */
public class AnimatedBorderDrawable extends Drawable {
    /**
     * Edges of the latest frame's rect, written by the animator listener and read by draw for the
     * corner marks.
     */
    public int animLeft;

    public int animRight;

    public int animTop;

    public int animBottom;

    /**
     * 动画进度
     */
    public float progress = 0.0f;

    /**
     * 路径
     */
    public Path path = new Path();

    /**
     * 页面内容
     */
    public Drawable content;

    /**
     * 画笔
     */
    public Paint paint;

    /**
     * 绘制大小控件的框
     */
    public AnimatedBorderDrawable(Drawable drawable, Rect rect, int w, int h) {
        content = drawable;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Clamping keeps the hole inside the w by h area: a rect with left -20 and right 900,
        // given w 800, becomes 0 to 800.
        final int left = Math.max(rect.left, 0);
        final int right = Math.min(rect.right, w);
        final int top = Math.max(rect.top, 0);
        final int bottom = Math.min(rect.bottom, h);
        // The seven keyframes sit at evenly spaced time fractions, so with the linear interpolator
        // progress moves 0.1 in the first and last sixth of the 200 ms and 0.2 in each sixth
        // between.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 0.1f, 0.3f, 0.5f, 0.7f, 0.9f, 1.0f);
        valueAnimator.setDuration(200L);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                // The zero frame would add an empty rect, so it is skipped and the path stays
                // empty until real growth starts.
                if (progress == 0.0f) {
                    return;
                }
                // Each edge moves in from the centre by half the unshown span: with left 100,
                // right 300 and progress 0.5, animLeft is 200 * 0.5 / 2 + 100 = 150 and animRight
                // is 300 - 50 = 250.
                animLeft = (int) ((right - left) * (1.0f - progress) / 2.0f + left);
                animTop = (int) ((bottom - top) * (1.0f - progress) / 2.0f + top);
                animRight = (int) (right - (right - left) * (1.0f - progress) / 2.0f);
                animBottom = (int) (bottom - (bottom - top) * (1.0f - progress) / 2.0f);
                // The path is never reset, so it gathers every frame's rect; since progress only
                // rises, each rect contains the last and the union equals the newest one.
                path.addRect(animLeft, animTop, animRight, animBottom, Path.Direction.CW);
                invalidateSelf();
            }
        });
        valueAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are copied on every draw so the content always fills this drawable's current
        // bounds.
        content.setBounds(getBounds());
        // Before the first non-zero frame there is no hole, so the content is drawn without the
        // extra layer.
        if ((path == null) || (path.isEmpty())) {
            content.draw(canvas);
            return;
        }
        // The offscreen layer makes CLEAR erase only the content just drawn into it, not what
        // already lies beneath on the canvas.
        int saveCount = canvas.saveLayer(0.0f, 0.0f, getBounds().width(), getBounds().height(), paint, Canvas.ALL_SAVE_FLAG);
        content.draw(canvas);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(path, paint);
        // The xfermode is reset so the corner marks paint normally and the next saveLayer uses a
        // plain paint.
        paint.setXfermode(null);
        paint.setColor(Color.WHITE);
        // Corner marks appear only once the animator delivers its final keyframe, 1.0.
        if (progress == 1.0f) {
            // Each corner gets two bars, 40 px long and 10 px thick, that meet in an L inside the
            // rect's edges.
            int length = 40;
            int lineWidth = 10;

            canvas.drawRect(animLeft, animTop, animLeft + length, animTop + lineWidth, paint);
            canvas.drawRect(animRight - length, animTop, animRight, animTop + lineWidth, paint);

            canvas.drawRect(animRight - lineWidth, animTop, animRight, animTop + length, paint);
            canvas.drawRect(animRight - lineWidth, animBottom - length, animRight, animBottom, paint);

            canvas.drawRect(animRight - length, animBottom - lineWidth, animRight, animBottom, paint);
            canvas.drawRect(animLeft, animBottom - lineWidth, animLeft + length, animBottom, paint);

            canvas.drawRect(animLeft, animBottom - length, animLeft + lineWidth, animBottom, paint);
            canvas.drawRect(animLeft, animTop, animLeft + lineWidth, animTop + length, paint);
        }
        // Restoring composites the layer, hole and marks included, back onto the canvas.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Opacity, alpha and colour filter all go to the content only; the paint used for the marks is
     * not affected.
     */
    @Override
    public int getOpacity() {
        return content.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        content.setColorFilter(colorFilter);
    }
}
