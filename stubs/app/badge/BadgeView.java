/*
 * Small replacement for the badge view library, which is not served here: only the members the
 * app calls, written for this app. A badge is drawn over the top end corner of its target: the
 * target is put into a frame together with the badge, which sits above it.
 */
package badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BadgeView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int textColor = Color.WHITE;
    public String text;
    public float padding, offsetX, offsetY;
    public boolean showShadow = true;

    public BadgeView(Context context) {
        super(context);
        paint.setTextSize(toPx(11, true));
        paint.setTextAlign(Paint.Align.CENTER);
        background.setColor(Color.RED);
    }

    public float toPx(float value, boolean scaled) {
        return scaled ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()) : value;
    }

    public void bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame = new FrameLayout(getContext());
        if (parent != null) {
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            parent.addView(frame, index, target.getLayoutParams());
        }
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBadgeText(String text) {
        this.text = text;
        invalidate();
    }

    public String getBadgeText() {
        return text;
    }

    public void hide(boolean animate) {
        setBadgeText(null);
    }

    public void setBadgeTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null || text.isEmpty()) {
            return;
        }
        float height = paint.getTextSize() + 2 * padding + toPx(4, true);
        float width = Math.max(height, paint.measureText(text) + 2 * padding + toPx(8, true));
        float right = getWidth() - offsetX, top = offsetY;
        RectF box = new RectF(right - width, top, right, top + height);
        if (showShadow) {
            background.setShadowLayer(toPx(2, true), 0, toPx(1, true), 0x66000000);
        } else {
            background.clearShadowLayer();
        }
        canvas.drawRoundRect(box, height / 2, height / 2, background);
        paint.setColor(textColor);
        canvas.drawText(text, box.centerX(), box.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
