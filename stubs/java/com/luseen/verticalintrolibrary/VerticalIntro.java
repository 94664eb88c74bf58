/*
 * Stand-in for VerticalIntro's VerticalIntro activity (the library is not served for this build).
 * The subclass adds its pages in init(); the views are built in code: one full-screen page at a
 * time, and a bottom bar with "SKIP" (if enabled, not on the last page) and "NEXT", which reads
 * as the done text on the last page.
 */
package com.luseen.verticalintrolibrary;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class VerticalIntro extends AppCompatActivity {

    private final List<VerticalIntroItem> items = new ArrayList<>();
    private boolean skipEnabled = true;
    private boolean vibrateEnabled;
    private int vibrateIntensity = 20;
    private String doneText = "DONE";
    private Typeface typeface;

    private int position;
    private FrameLayout pageHolder;
    private View currentPage;
    private LinearLayout bottomBar;
    private TextView skipButton;
    private TextView nextButton;

    protected abstract void init();

    protected abstract void onSkipPressed(View currentItem);

    protected abstract void onFragmentChanged(int position);

    protected abstract void onDonePressed();

    /** Colour resource for the last page's bottom bar (null: the page's own colour). */
    protected abstract Integer setLastItemBottomViewColor();

    public void addIntroItem(VerticalIntroItem item) {
        items.add(item);
    }

    public void setSkipEnabled(boolean enabled) {
        skipEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }

    public void setVibrateIntensity(int milliseconds) {
        vibrateIntensity = milliseconds;
    }

    public void setDoneText(String text) {
        doneText = text;
    }

    public void setCustomTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        pageHolder = new FrameLayout(this);
        root.addView(pageHolder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        int side = dp(16);
        bottomBar.setPadding(side, 0, side, 0);
        root.addView(bottomBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));

        skipButton = barButton("SKIP");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(currentPage);
            }
        });
        bottomBar.addView(skipButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        bottomBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));

        nextButton = barButton("NEXT");
        // NEXT is the only way from page to page here; in the library, the pages can also be
        // changed by swiping vertically.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= items.size() - 1) {
                    onDonePressed();
                } else {
                    showPage(position + 1);
                    vibrate();
                    onFragmentChanged(position);
                }
            }
        });
        bottomBar.addView(nextButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(root);
        showPage(0);
    }

    private TextView barButton(String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(dp(12), 0, dp(12), 0);
        button.setClickable(true);
        if (typeface != null) {
            button.setTypeface(typeface, Typeface.BOLD);
        } else {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return button;
    }

    private void showPage(int index) {
        position = index;
        boolean last = index >= items.size() - 1;
        VerticalIntroItem item = index < items.size() ? items.get(index) : null;

        pageHolder.removeAllViews();
        currentPage = item == null ? new View(this) : buildPage(item);
        pageHolder.addView(currentPage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int pageColour = item == null ? Color.WHITE : colour(item.backgroundColor, Color.WHITE);
        Integer lastBarColour = last ? setLastItemBottomViewColor() : null;
        bottomBar.setBackgroundColor(lastBarColour != null ? colour(lastBarColour, pageColour) : pageColour);

        int nextColour = item == null ? Color.BLACK : colour(item.nextTextColor, last ? Color.WHITE : Color.BLACK);
        nextButton.setTextColor(nextColour);
        nextButton.setText(last ? doneText : "NEXT");
        skipButton.setTextColor(item == null ? Color.GRAY : colour(item.textColor, Color.GRAY));
        skipButton.setVisibility(skipEnabled && !last ? View.VISIBLE : View.INVISIBLE);
    }

    private View buildPage(VerticalIntroItem item) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(24);
        page.setPadding(pad, pad, pad, pad);
        page.setBackgroundColor(colour(item.backgroundColor, Color.WHITE));

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        if (item.image != 0) {
            image.setImageResource(item.image);
        }
        page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView title = new TextView(this);
        title.setText(item.title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(colour(item.titleColor, Color.BLACK));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize > 0 ? item.titleSize : 20);
        title.setTypeface(typeface != null ? typeface : Typeface.DEFAULT, Typeface.BOLD);
        title.setPadding(0, pad, 0, dp(8));
        page.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(this);
        text.setText(item.text);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(colour(item.textColor, Color.DKGRAY));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize > 0 ? item.textSize : 16);
        if (typeface != null) {
            text.setTypeface(typeface);
        }
        page.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return page;
    }

    private int colour(int colourRes, int fallback) {
        return colourRes == 0 ? fallback : ContextCompat.getColor(this, colourRes);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("deprecation")
    private void vibrate() {
        if (!vibrateEnabled || vibrateIntensity <= 0) {
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(vibrateIntensity, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(vibrateIntensity);
            }
        } catch (RuntimeException noVibration) {
            // No permission or no vibrator service: the intro goes on without it.
        }
    }
}
