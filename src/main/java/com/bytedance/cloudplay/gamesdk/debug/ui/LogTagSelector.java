/*
 * Shows a horizontal row of check boxes, one per tag in the set given to setTags, and records
 * which tags are checked. Each refresh rebuilds every box from the current tag set and restores
 * its checked state from the selected set. Each click updates that set, then tells the listener.
 */
package com.bytedance.cloudplay.gamesdk.debug.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * One box per tag seen so far, re-read from the live tag set each time the panel is shown.
 */
public class LogTagSelector extends HorizontalScrollView {

    /**
     * Called after the selected set has changed, with the tag that was checked or unchecked.
     */
    public interface OnSelectedTagChangeListener {
        void onTagAdded(String tag);

        void onTagRemoved(String tag);
    }

    private final LinearLayout boxes;
    /**
     * Outlives each rebuild of the boxes; a checked tag stays here even if it later leaves the tag
     * set.
     */
    private final Set<String> selected = new HashSet<>();
    private Set<String> tags;
    private OnSelectedTagChangeListener listener;

    public LogTagSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxes = new LinearLayout(context);
        addView(boxes);
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
        refresh();
    }

    public void setSelectedTagChangeListener(OnSelectedTagChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // boxes is still null for any call made before the constructor assigns it, so such calls
        // are skipped.
        if (visibility == VISIBLE && boxes != null) {
            refresh();
        }
    }

    private void refresh() {
        boxes.removeAllViews();
        if (tags == null) {
            return;
        }
        // Copying into a TreeSet sorts the boxes by tag text; for example, {"net", "audio"} gives
        // audio, then net.
        for (final String tag : new TreeSet<>(tags)) {
            CheckBox box = new CheckBox(getContext());
            box.setText(tag);
            box.setTextColor(Color.WHITE);
            box.setChecked(selected.contains(tag));
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles before its click listener runs, so this is already the
                    // new state.
                    boolean checked = ((CheckBox) v).isChecked();
                    if (checked) {
                        selected.add(tag);
                    } else {
                        selected.remove(tag);
                    }
                    if (listener != null) {
                        if (checked) {
                            listener.onTagAdded(tag);
                        } else {
                            listener.onTagRemoved(tag);
                        }
                    }
                }
            });
            boxes.addView(box);
        }
    }
}
