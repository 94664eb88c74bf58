/*
 * Stand-in for the PulseView widget (the library is not served for this build). Draws its icon
 * (XML attribute app:pv_icon, declared by the app's resources, sized by app:pv_icon_width and
 * app:pv_icon_height when given) in the centre and, while pulsing, translucent circles that grow
 * out from behind the icon and fade.
 */
package com.gigamole.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

/**
 * startPulse only sets a flag while the view is detached, and onAttachedToWindow starts the
 * animator later; detaching or finishPulse cancels it, and only finishPulse also resets the phase
 * and redraws with no rings. The animator loops linearly over 1.5 s, and its phase of 0 to 1
 * drives three grey rings, each a third of a cycle apart. Each ring grows from half the icon's
 * larger side to half the smaller inner side of the view, as its alpha falls from 90 to 0. The
 * icon fits a square of half that side, keeping its shape, unless the pv_icon_width or
 * pv_icon_height pixel sizes replace a side.
 */
public class PulseView extends View {

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final int RINGS = 3;
    private static final long PERIOD_MS = 1500;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private int iconWidthAttr = -1;
    private int iconHeightAttr = -1;
    private ValueAnimator animator;
    private float phase;
    private boolean pulsing;

    public PulseView(Context context) {
        this(context, null);
    }

    public PulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(0xFF888888);
        int iconRes = iconResource(attrs);
        if (iconRes != 0) {
            try {
                icon = ContextCompat.getDrawable(context, iconRes);
            } catch (RuntimeException missing) {
                icon = null;
            }
        }
        iconWidthAttr = dimension(context, attrs, "pv_icon_width");
        iconHeightAttr = dimension(context, attrs, "pv_icon_height");
    }

    /** The pv_icon resource: looked up in the app namespace, else by attribute name alone. */
    private static int iconResource(AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        int res = attrs.getAttributeResourceValue(APP_NAMESPACE, "pv_icon", 0);
        for (int i = 0; res == 0 && i < attrs.getAttributeCount(); i++) {
            if ("pv_icon".equals(attrs.getAttributeName(i))) {
                res = attrs.getAttributeResourceValue(i, 0);
            }
        }
        return res;
    }

    /** A dimension attribute of this view's tag, found by name, in pixels; -1 if absent. */
    private static int dimension(Context context, AttributeSet attrs, String name) {
        if (attrs == null) {
            return -1;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!name.equals(attrs.getAttributeName(i))) {
                continue;
            }
            int attrId = attrs.getAttributeNameResource(i);
            if (attrId == 0) {
                return -1;
            }
            TypedArray values = context.obtainStyledAttributes(attrs, new int[] {attrId});
            try {
                return values.getDimensionPixelSize(0, -1);
            } catch (RuntimeException notADimension) {
                return -1;
            } finally {
                values.recycle();
            }
        }
        return -1;
    }

    public void startPulse() {
        pulsing = true;
        if (isAttachedToWindow()) {
            runAnimator();
        }
    }

    public void finishPulse() {
        pulsing = false;
        stopAnimator();
        phase = 0;
        invalidate();
    }

    private void runAnimator() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PERIOD_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pulsing) {
            runAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float maxRadius = Math.min(width, height) / 2f;

        // Without a given size the icon takes up to half of the view, keeping its shape.
        int iconSize = Math.round(maxRadius);
        int iconWidth = iconSize;
        int iconHeight = iconSize;
        if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
            float scale = Math.min((float) iconSize / icon.getIntrinsicWidth(),
                    (float) iconSize / icon.getIntrinsicHeight());
            iconWidth = Math.round(icon.getIntrinsicWidth() * scale);
            iconHeight = Math.round(icon.getIntrinsicHeight() * scale);
        }
        if (iconWidthAttr > 0) {
            iconWidth = iconWidthAttr;
        }
        if (iconHeightAttr > 0) {
            iconHeight = iconHeightAttr;
        }

        if (pulsing) {
            float minRadius = Math.max(iconWidth, iconHeight) / 2f;
            for (int i = 0; i < RINGS; i++) {
                float t = (phase + (float) i / RINGS) % 1f;
                ringPaint.setAlpha(Math.round(90 * (1f - t)));
                canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * t, ringPaint);
            }
        }

        if (icon != null) {
            int left = Math.round(cx - iconWidth / 2f);
            int top = Math.round(cy - iconHeight / 2f);
            icon.setBounds(left, top, left + iconWidth, top + iconHeight);
            icon.draw(canvas);
        }
    }
}
