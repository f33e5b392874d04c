/*
 * A horizontal row of four check boxes, one per log level. Clicking a box unticks every other box
 * and passes the clicked box's new ticked state and its level to the listener.
 */
package com.bytedance.cloudplay.gamesdk.debug.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jaldalix.optional.cloudgame.LogBuffer;

/**
 * One box per level; at most one is ticked, and the ticked level is the lowest one shown.
 */
public class LogLevelSelector extends LinearLayout {
    /**
     * NAMES and LEVELS are read by the same index, so box i shows NAMES[i] and reports LEVELS[i];
     * both arrays must keep the same length and order.
     */
    private static final String[] NAMES = {"D", "I", "W", "E"};
    private static final int[] LEVELS = {LogBuffer.levelDebug, LogBuffer.levelInfo, LogBuffer.levelWarn,
            LogBuffer.levelError};

    public interface OnLevelChangedListener {
        void onLevelChanged(boolean isCheck, int level);
    }

    private OnLevelChangedListener listener;

    public LogLevelSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NAMES.length; i++) {
            // Copied to a final local each pass, so each box's click listener reports its own
            // level.
            final int level = LEVELS[i];
            CheckBox box = new CheckBox(context);
            box.setText(NAMES[i]);
            box.setTextColor(Color.WHITE);
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBoxClicked((CheckBox) v, level);
                }
            });
            addView(box);
        }
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked is already the new
     * state; clicking the ticked box reports false.
     */
    private void onBoxClicked(CheckBox box, int level) {
        // Every child is a CheckBox because the constructor adds nothing else, which the cast
        // relies on.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != box) {
                ((CheckBox) getChildAt(i)).setChecked(false);
            }
        }
        // Until setListener is called, clicks only change the boxes.
        if (listener != null) {
            listener.onLevelChanged(box.isChecked(), level);
        }
    }

    public void setListener(OnLevelChangedListener listener) {
        this.listener = listener;
    }
}
