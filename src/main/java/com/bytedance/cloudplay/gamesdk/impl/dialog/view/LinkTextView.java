/*
 * Turns plain text into tappable links: setLinkText finds each name in 《》, puts a click span over
 * it, and installs the movement method that delivers taps.
 */
package com.bytedance.cloudplay.gamesdk.impl.dialog.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Protocol hint text: each name in 《》 is a tappable link that reports the name without the marks.
 */
public class LinkTextView extends TextView {
    /**
     * Group 1 is the text between the marks, and an empty 《》 does not match; for example, "Read
     * 《A》 and 《B》" yields the names A and B.
     */
    private static final Pattern LINK = Pattern.compile("《([^》]+)》");

    public interface OnLinkClickListener {
        void onLinkClick(View v, String name);
    }

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkText(String text, final OnLinkClickListener listener) {
        SpannableString span = new SpannableString(text);
        Matcher m = LINK.matcher(text);
        while (m.find()) {
            final String name = m.group(1);
            // The span covers the marks as well as the name, and the shown text keeps the marks;
            // with a null listener, taps do nothing.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(widget, name);
                    }
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(span);
        // Without LinkMovementMethod the clickable spans receive no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
