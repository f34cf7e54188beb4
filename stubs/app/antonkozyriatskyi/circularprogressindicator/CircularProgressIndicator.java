/*
 * Small replacement for the circular progress indicator library, which is not served here: only
 * the members the app calls, written for this app. Progress from 0 to 100 is drawn as an arc
 * over a faint full circle, moving there gradually when animation is on.
 */
package antonkozyriatskyi.circularprogressindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {

    public final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    public double progress;
    public float drawnProgress;
    public boolean animationEnabled = true;

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(Color.BLUE);
        track.set(arc);
        track.setAlpha(60);
    }

    public double getProgress() {
        return progress;
    }

    public void setCurrentProgress(double value) {
        progress = value;
        if (animationEnabled) {
            ValueAnimator animator = ValueAnimator.ofFloat(drawnProgress, (float) value);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawnProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            drawnProgress = (float) value;
            invalidate();
        }
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setProgressColor(int color) {
        arc.setColor(color);
        invalidate();
    }

    /**
     * Only the faint track and the arc are drawn here. The library also writes the progress as
     * text in the middle by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arc.getStrokeWidth();
        RectF box = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(box, track);
        canvas.drawArc(box, -90, 360 * drawnProgress / 100f, false, arc);
    }
}
