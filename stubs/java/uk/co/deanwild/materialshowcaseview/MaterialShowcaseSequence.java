/*
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (the library is not served for
 * this build). Shows its items one after another, each after the previous one is dismissed, and
 * only until the sequence has been completed once: completion is remembered in the shared
 * preferences file "material_showcaseview_prefs" under "status_<sequence id>".
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence implements IShowcaseListener {

    static final String PREFS_NAME = "material_showcaseview_prefs";
    static final String STATUS_PREFIX = "status_";

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShowcaseConfig config;
    private int next;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    /** Does nothing once this sequence id has been completed, or while it is already on screen. */
    public void start() {
        if (items.isEmpty() || hasCompleted() || MaterialShowcaseView.isShowingSequence(activity, sequenceId)) {
            return;
        }
        next = 0;
        showNext();
    }

    private void showNext() {
        if (next >= items.size()) {
            markCompleted();
            return;
        }
        final MaterialShowcaseView item = items.get(next++);
        item.setSequenceId(sequenceId);
        item.addShowcaseListener(this);
        long delay = config == null ? 0 : config.getDelay();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()
                        || MaterialShowcaseView.isShowingSequence(activity, sequenceId)) {
                    return;
                }
                item.show(activity);
            }
        }, delay);
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        showcaseView.removeShowcaseListener(this);
        showNext();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private boolean hasCompleted() {
        Object status = prefs().getAll().get(STATUS_PREFIX + sequenceId);
        return Boolean.TRUE.equals(status);
    }

    private void markCompleted() {
        prefs().edit().putBoolean(STATUS_PREFIX + sequenceId, true).apply();
    }
}
