/*
 * A floating debug window that shows as a small icon and expands into a log viewer. Tapping the
 * icon calls setExpanded(true), which saves the icon position, resizes the window to the full
 * display width and 80% of its height, and subscribes the log list to the shared logger. Touching
 * outside collapses the window and restores the saved position. While collapsed, the icon can be
 * dragged; after a drag or an orientation change, snapToEdgeRunnable runs on the main-thread
 * handler and animates it horizontally onto the nearer side edge. The level and tag selectors feed
 * filters into one LogFilterChain that the log list reads.
 */
package jaldalix.optional.cloudgame;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogLevelSelector;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogListView;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogTagSelector;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class DebugToolFloatView extends FloatingWindowView {

    private static final float MIN_OFFSET = 0;
    private static final float DRAG_THRESHOLD = 0.3f;
    // "吸边"的动画时长
    private static final long ANIMATION_DURATION_MS = 500;
    // 手指抬起后，开始"吸边"的等待时长，500ms
    private static final long SNAP_DELAY_MS = 500;
    // expanded
    private static final float EXPANDED_HEIGHT_RATIO = 0.8f;


    /**
     * Handed to logListView in init, so filters the selectors add take effect on the displayed
     * list.
     */
    private LogFilterChain logFilter = new LogFilterChain();
    private int height;
    private int orientation;

    private ViewGroup iconView;

    private ViewGroup expandedView;

    private LogLevelSelector logLevelSelector;
    private LogTagSelector logTagSelector;
    private LogListView logListView;

    /**
     * Bound to the main looper, so the snap runnable and the animator it starts run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Records which child is showing; setExpanded returns early when asked for the state it is
     * already in.
     */
    private boolean expanded = false;

    private int widthMin;
    private int widthMax;

    /**
     * Pixels per dp, computed in init; it stays 1 until then.
     */
    private float density = 1f;

    /**
     * Window x/y captured when expanding, so that collapsing puts the icon back where the user
     * left it.
     */
    private Point savedPosition = new Point();

    public DebugToolFloatView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                null);
    }

    public DebugToolFloatView(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class,
                        "jaldalix.plugin.cloudgame"), 0);
    }

    public DebugToolFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class,
                        "jaldalix.plugin.cloudgame"), defStyleAttr);
        init((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"));
    }

    /**
     * Inflates both layouts as children of this view and wires the selectors to the filter chain.
     * The view starts collapsed, with only the icon visible.
     */
    private void init(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.cloudgame");
        iconView = (ViewGroup) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.inflate(LayoutInflater.from(context),
                ZeusTransformUtils.mapRes(R.layout.debug_tool_icon, "layout", "debug_tool_icon"), this, false,
                "jaldalix.plugin.cloudgame"), ViewGroup.class, "jaldalix.plugin.cloudgame");
        iconView.findViewById(ZeusTransformUtils.mapRes(R.id.iv_tool_icon, "id", "iv_tool_icon"));
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(true);
            }
        });
        addView(iconView);

        expandedView = (ViewGroup) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.inflate(LayoutInflater.from(
                (Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(getContext(),
                        "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame")),
                ZeusTransformUtils.mapRes(R.layout.debug_tool_expand, "layout", "debug_tool_expand"), this, false,
                "jaldalix.plugin.cloudgame"), ViewGroup.class, "jaldalix.plugin.cloudgame");
        addView(expandedView);
        logLevelSelector = (LogLevelSelector) ZeusTransformUtils.preCheckCast(expandedView.findViewById(
                ZeusTransformUtils.mapRes(R.id.log_level_selector, "id", "log_level_selector")),
                LogLevelSelector.class, "jaldalix.plugin.cloudgame");
        logLevelSelector.setListener(new LogLevelSelector.OnLevelChangedListener() {
            // Created once per listener, so every level change updates this same filter object;
            // until a level is picked, it holds LogBuffer.levelDebug.
            LevelFilter levelHandler = new LevelFilter(LogBuffer.levelDebug);

            @Override
            public void onLevelChanged(boolean isCheck, int level) {
                // The filter enters the chain only here, so the list is not filtered by level
                // until the user first touches the selector.
                logFilter.addFilter(levelHandler);
                if (isCheck) {
                    levelHandler.setLevel(level);
                } else {
                    // Unchecking sets the level to 0 instead of taking the filter out of the
                    // chain.
                    levelHandler.setLevel(0);
                }
            }
        });
        logTagSelector = (LogTagSelector) ZeusTransformUtils.preCheckCast(expandedView.findViewById(
                ZeusTransformUtils.mapRes(R.id.log_tag_selector, "id", "log_tag_selector")),
                LogTagSelector.class, "jaldalix.plugin.cloudgame");
        // The tag list is read once here; this view does not add tags the logger learns later.
        logTagSelector.setTags(DebugTool.logger.getTags());
        logTagSelector.setSelectedTagChangeListener(new LogTagSelector.OnSelectedTagChangeListener() {
            // One TagFilter per listener holds the selected tags; like the level filter, it joins
            // the chain on the first tag change.
            TagFilter tagHandler = new TagFilter();

            @Override
            public void onTagAdded(String tag) {
                logFilter.addFilter(tagHandler);
                tagHandler.addTags(tag);
            }

            @Override
            public void onTagRemoved(String tag) {
                logFilter.addFilter(tagHandler);
                tagHandler.removeTags(tag);
            }
        });
        logListView = (LogListView) ZeusTransformUtils.preCheckCast(expandedView.findViewById(
                ZeusTransformUtils.mapRes(R.id.log_list, "id", "log_list")),
                LogListView.class, "jaldalix.plugin.cloudgame");
        logListView.setLogFilter(logFilter);

        iconView.setVisibility(View.VISIBLE);
        expandedView.setVisibility(View.GONE);

        // Value of 1 dp in pixels, e.g. 2.75 on a screen whose density is 2.75.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                ZeusTransformUtils.getResources(context, "jaldalix.plugin.cloudgame").getDisplayMetrics());

        setWillNotDraw(false);
    }

    private void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }

        this.expanded = expanded;
        if (expanded) {
            // Must be read before updateLayout overwrites x and y with 0,0.
            savedPosition.set(layoutParams.x, layoutParams.y);
            iconView.setVisibility(View.GONE);
            Display display = getDisplay();
            int width = display.getWidth();
            // Example: a 1080x2400 display gives a 1080x1920 window anchored at the top.
            int height = (int) (display.getHeight() * EXPANDED_HEIGHT_RATIO);
            updateLayout(0, 0, width, height, Gravity.TOP);
            expandedView.setVisibility(View.VISIBLE);
            setBackgroundColor(ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                    .getColor(ZeusTransformUtils.mapRes(R.color.log_backgroud, "color", "log_backgroud")));
            // The list is registered only while expanded and is removed again when collapsing, so
            // it receives log lines only while visible.
            DebugTool.logger.addListener(logListView);
        } else {
            expandedView.setVisibility(View.GONE);
            // WRAP_CONTENT shrinks the window back to the icon's size, and centre gravity makes
            // x/y offsets from the screen centre again, as the snap code assumes.
            updateLayout(savedPosition.x, savedPosition.y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            iconView.setVisibility(View.VISIBLE);
            setBackgroundColor(Color.TRANSPARENT);
            DebugTool.logger.removeListener(logListView);
        }
    }

    @Override
    public Point defaultPosition(DisplayMetrics metrics) {
        // x is minus half the width, e.g. -540 on a 1080-pixel-wide screen, which the snap code
        // treats as already on the left edge; y is a fifth of the height, negated.
        return new Point((int) (metrics.widthPixels * -0.5f), (int) (metrics.heightPixels * -0.19999999f));
    }


    /**
     * Does nothing while layoutParams is null; otherwise it pushes all five values to the window
     * manager in one update.
     */
    private void updateLayout(int x, int y, int width, int height, int gravity) {
        if (layoutParams != null) {
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = gravity;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public void onDragStart() {
        // Cancels any pending snap, so the icon does not jump while the finger is still moving it.
        handler.removeCallbacks(snapToEdgeRunnable);
    }

    @Override
    public void onDragEnd() {
        // Dragging stays true until the snap ends or finds no distance left to travel; both paths
        // call setDragging(false).
        setDragging(true);
        handler.postDelayed(snapToEdgeRunnable, SNAP_DELAY_MS);
    }

    @Override
    public boolean isDragGesture(MotionEvent event) {
        // Drags are refused while expanded, so touches go to the log panel.
        return !expanded && super.isDragGesture(event);
    }

    @Override
    public void onOutsideTouch() {
        // collapse the panel
        setExpanded(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation field starts at 0 (ORIENTATION_UNDEFINED), so the first change that
        // reports a real orientation also counts as new.
        int newOrientation = newConfig.orientation;
        if (newOrientation != orientation) {
            // After a rotation the old offsets belong to different screen metrics, so the icon is
            // reset to the default for the new metrics and then snapped.
            refreshPosition(true);
            orientation = newOrientation;
        }
    }

    /**
     * With true, the icon first moves to defaultPosition for the current metrics; in both cases
     * the snap is posted, which settles x onto a side edge.
     */
    public void refreshPosition(boolean newOrientation) {
        if (newOrientation) {
            setPosition(defaultPosition(ZeusTransformUtils.getResources((Context) ZeusTransformUtils.preCheckCast(
                    ZeusTransformUtils.wrapperContext(getContext(), "jaldalix.plugin.cloudgame"), Context.class,
                    "jaldalix.plugin.cloudgame"), "jaldalix.plugin.cloudgame").getDisplayMetrics()));
        }
        handler.post(snapToEdgeRunnable);
    }

    private Runnable snapToEdgeRunnable = new Runnable() {
        @Override
        public void run() {
            int widthPixels = ZeusTransformUtils.getResources((Context) ZeusTransformUtils.preCheckCast(
                    ZeusTransformUtils.wrapperContext(getContext(), "jaldalix.plugin.cloudgame"), Context.class,
                    "jaldalix.plugin.cloudgame"), "jaldalix.plugin.cloudgame").getDisplayMetrics().widthPixels;
            final Point position = getPosition();
            final int startX = position.x;
            // Distance from the current x to the nearer edge, measured from the centre. On a
            // 1080-pixel width, startX 200 gives 340; startX -700 gives max(540 - 700, 0) = 0.
            int offset = (int) Math.max(widthPixels * 0.5 - Math.abs(startX), MIN_OFFSET);
            // The icon is already at or past an edge, so there is nothing to animate and dragging
            // ends now.
            if (offset == 0) {
                setDragging(false);
                return;
            }
            // A single-value ofInt animates from 0 to offset; each frame adds that amount to
            // startX, or subtracts it, depending on the side.
            ValueAnimator snapToSideAnim = ValueAnimator.ofInt(offset);
            snapToSideAnim.setInterpolator(new BounceInterpolator());
            // Duration scales with distance, so half the screen width takes 500 ms; 340 px on a
            // 1080-pixel width gives 340 * 2 / 1080 * 500 = 314 ms.
            long duration = (long) (offset * 2.0f / widthPixels * ANIMATION_DURATION_MS);
            snapToSideAnim.setDuration(duration);
            snapToSideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (Integer) ZeusTransformUtils.preCheckCast(animation.getAnimatedValue(),
                            Integer.class, "jaldalix.plugin.cloudgame");
                    // startX 0 counts as the right side. For example, startX 200 ends at 540 and
                    // startX -300 ends at -540.
                    if (startX >= 0) {
                        position.x = startX + offset;
                    } else {
                        position.x = startX - offset;
                    }
                    setPosition(position);
                }
            });
            snapToSideAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The animator also calls this after a cancel, so dragging is reset in both
                    // cases.
                    setDragging(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            snapToSideAnim.start();
        }
    };

    /**
     * Converts dp to pixels and truncates the result, e.g. 10 at density 2.75 gives 27.
     */
    private int toPx(int px) {
        return (int) (px * density);
    }

    @Override
    public void onAttached(Display display) {
        Point point = new Point();
        display.getSize(point);

        // Both children are measured against the display size, giving the icon's width and height
        // and the expanded panel's width.
        iconView.measure(point.x, point.y);
        expandedView.measure(point.x, point.y);
        widthMin = iconView.getMeasuredWidth();
        widthMax = expandedView.getMeasuredWidth();
        height = iconView.getMeasuredHeight();
    }
}
