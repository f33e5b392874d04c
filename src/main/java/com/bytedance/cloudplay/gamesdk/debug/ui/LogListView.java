/*
 * Shows log records as one text row each, coloured by level. onAttach hands over the queue that
 * flush re-reads in full, while onAdded and onRemoved apply single changes. Every change to the
 * shown rows and every adapter notification runs through onMain, so the adapter's list is touched
 * only on the main thread.
 */
package com.bytedance.cloudplay.gamesdk.debug.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jaldalix.optional.cloudgame.LogBuffer;
import jaldalix.optional.cloudgame.LogFilter;
import jaldalix.optional.cloudgame.LogObserver;
import jaldalix.optional.cloudgame.LogRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * The records of the log it is attached to that pass its filter, newest last. Changes arrive on
 * any thread and are applied on the main thread.
 */
public class LogListView extends ListView implements LogObserver {
    /**
     * Backing list of the adapter; it is written only inside runnables that onMain runs on the
     * main thread.
     */
    private final List<LogRecord> shown = new ArrayList<>();
    private final ArrayAdapter<LogRecord> adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Queue<LogRecord> source;
    private LogFilter filter;

    public LogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<LogRecord>(context, android.R.layout.simple_list_item_1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int level = getItem(position).getLevel();
                view.setTextSize(12);
                // Levels at or above levelError are red, exactly levelWarn is yellow, and any
                // other level is white.
                view.setTextColor(level >= LogBuffer.levelError ? Color.RED
                        : level == LogBuffer.levelWarn ? Color.YELLOW : Color.WHITE);
                return view;
            }
        };
        setAdapter(adapter);
        // In normal transcript mode the list follows new rows only while its last row is already
        // on screen.
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
    }

    public void setLogFilter(LogFilter filter) {
        this.filter = filter;
        filter.attach(this);
        // Rebuilds the rows so that the new filter also applies to records already shown. The
        // filter must not be null, since attach is called on it.
        flush();
    }

    private boolean passes(LogRecord record) {
        // Without a filter every record passes.
        return filter == null || filter.accept(record);
    }

    private void onMain(Runnable action) {
        // On the main thread the action runs at once; from any other thread it is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    @Override
    public void flush() {
        onMain(new Runnable() {
            @Override
            public void run() {
                shown.clear();
                if (source != null) {
                    // The queue is read when the runnable runs, not when flush was called; with no
                    // source the list ends up empty.
                    for (LogRecord record : source) {
                        if (passes(record)) {
                            shown.add(record);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAdded(final LogRecord record) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A record rejected here is not looked at again until the next flush.
                if (passes(record)) {
                    shown.add(record);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onAttach(Queue<LogRecord> queue) {
        source = queue;
        flush();
    }

    @Override
    public void onClear() {
        flush();
    }

    @Override
    public void onDetach() {
        source = null;
        flush();
    }

    @Override
    public void onRemoved(final LogRecord record) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // remove drops the first equal record; nothing is redrawn when the record was
                // filtered out and never shown.
                if (shown.remove(record)) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
