/*
 * Stand-in for MaterialShowcaseView (the library is not served for this build). An overlay laid
 * over the whole window (added to the activity's decor view): the mask colour everywhere except a
 * hole around the target view, and near the target a title, a content text and a dismiss button.
 * The dismiss button removes the overlay and tells the listeners. Only what the app uses.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseView extends FrameLayout {

    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private final LinearLayout contentBox;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView dismissView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final Rect targetRect = new Rect();
    private final int[] location = new int[2];
    private final int shapePadding;
    private final int gap;

    private View target;
    private boolean rectangle;
    private boolean fullWidth;
    private String sequenceId;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        shapePadding = dp(10);
        gap = dp(16);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0xDD000000);

        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(dp(24), dp(8), dp(24), dp(8));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.WHITE);
        contentBox.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(Color.WHITE);
        contentView.setPadding(0, dp(8), 0, dp(8));
        contentBox.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dismissView = new TextView(context);
        dismissView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setTextColor(Color.WHITE);
        dismissView.setPadding(0, dp(8), dp(16), dp(8));
        dismissView.setClickable(true);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentBox.addView(dismissView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(contentBox, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    void addShowcaseListener(IShowcaseListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeShowcaseListener(IShowcaseListener listener) {
        listeners.remove(listener);
    }

    void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    /** True when an item of the given sequence is on the activity's window now. */
    static boolean isShowingSequence(Activity activity, String sequenceId) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof MaterialShowcaseView
                    && TextUtils.equals(((MaterialShowcaseView) child).sequenceId, sequenceId)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the overlay to the activity's window; does nothing if it is already shown. */
    void show(Activity activity) {
        if (getParent() != null) {
            return;
        }
        // The overlay appears at once, with no fade; the library fades it in by default.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDisplayed(this);
        }
    }

    /** Removes the overlay and tells the listeners. */
    void dismiss() {
        // The overlay is removed at once, with no fade; the library fades it out by default before
        // removing it.
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDismissed(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a dismiss button, a touch anywhere dismisses; otherwise touches stop here.
        if (dismissView.getVisibility() != VISIBLE && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    /** The target's bounds in this view's coordinates, padded; false if there is none to show. */
    private boolean findTarget(Rect out) {
        if (target == null || !target.isAttachedToWindow()
                || (target.getWidth() == 0 && target.getHeight() == 0)) {
            return false;
        }
        target.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        getLocationInWindow(location);
        left -= location[0];
        top -= location[1];
        out.set(left - shapePadding, top - shapePadding,
                left + target.getWidth() + shapePadding, top + target.getHeight() + shapePadding);
        if (rectangle && fullWidth) {
            out.left = 0;
            out.right = getWidth();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        int boxHeight = contentBox.getMeasuredHeight();
        int y;
        if (findTarget(targetRect)) {
            int hole = rectangle ? targetRect.height()
                    : Math.max(targetRect.width(), targetRect.height());
            if (targetRect.centerY() < height / 2) {
                y = targetRect.centerY() + hole / 2 + gap;
            } else {
                y = targetRect.centerY() - hole / 2 - gap - boxHeight;
            }
        } else {
            y = (height - boxHeight) / 2;
        }
        y = Math.max(0, Math.min(y, height - boxHeight));
        contentBox.layout(contentBox.getLeft(), y, contentBox.getRight(), y + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (findTarget(targetRect)) {
            if (rectangle) {
                maskPath.addRect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom,
                        Path.Direction.CW);
            } else {
                float radius = Math.max(targetRect.width(), targetRect.height()) / 2f;
                maskPath.addCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), radius,
                        Path.Direction.CW);
            }
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            view.titleView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissView.setText(text);
            return this;
        }

        /** A rectangular hole around the target; fullWidth stretches it across the screen. */
        public Builder withRectangleShape(boolean fullWidth) {
            view.rectangle = true;
            view.fullWidth = fullWidth;
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskPaint.setColor(colour);
            return this;
        }

        public Builder setTitleTextColor(int colour) {
            view.titleView.setTextColor(colour);
            return this;
        }

        public Builder setContentTextColor(int colour) {
            view.contentView.setTextColor(colour);
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            view.addShowcaseListener(listener);
            return this;
        }

        public MaterialShowcaseView build() {
            hideIfEmpty(view.titleView);
            hideIfEmpty(view.contentView);
            hideIfEmpty(view.dismissView);
            return view;
        }

        private static void hideIfEmpty(TextView textView) {
            textView.setVisibility(TextUtils.isEmpty(textView.getText()) ? GONE : VISIBLE);
        }
    }
}
