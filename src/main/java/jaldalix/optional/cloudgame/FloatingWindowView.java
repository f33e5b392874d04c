/*
 * Base view that lives in its own overlay window and can be dragged around the screen. attach
 * builds WindowManager layout parameters from the overridable defaultSize and defaultPosition and
 * adds the view; detach removes it and clears both windowManager and layoutParams, which
 * isAttached checks together. Touch handling spans three methods: dispatchTouchEvent records the
 * down point and starts a drag once a move passes 5 pixels, onInterceptTouchEvent then takes the
 * gesture from child views, and onTouchEvent moves the window and ends the drag on up or cancel.
 * Subclasses react through the empty hook methods.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public abstract class FloatingWindowView extends FrameLayout {
    /**
     * True from the move that crosses the threshold until the following up or cancel, or the next
     * down.
     */
    private boolean dragging;
    /**
     * Raw screen coordinates of the last point used: the down position, then each applied drag
     * step.
     */
    private PointF touchOrigin = new PointF();
    /**
     * Set by attach and cleared by detach, together with layoutParams.
     */
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;

    public FloatingWindowView(Context context) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"));
    }

    public FloatingWindowView(Context context, AttributeSet attributeSet) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attributeSet, AttributeSet.class, "jaldalix.plugin.cloudgame"));
    }

    public FloatingWindowView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attributeSet, AttributeSet.class, "jaldalix.plugin.cloudgame"), defStyleAttr);
    }

    /**
     * Sees every event before the children do, so drag detection works even over children that
     * consume touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOrigin.x = motionEvent.getRawX();
                touchOrigin.y = motionEvent.getRawY();
                setDragging(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only while attached and only once per gesture. Example: down at
                // (100, 200) and a move to (103, 206) gives a vertical change of 6, which is at
                // least 5, so dragging turns on and onDragStart runs.
                if (isDragGesture(motionEvent) && layoutParams != null && !dragging) {
                    setDragging(true);
                    onDragStart();
                    break;
                }
                break;
            // Outside touches arrive because attach sets FLAG_WATCH_OUTSIDE_TOUCH; they are
            // consumed here and never reach children.
            case MotionEvent.ACTION_OUTSIDE:
                onOutsideTouch();
                return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Once dragging is set, returning true routes the rest of the gesture to onTouchEvent and the
     * children receive a cancel.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return dragging || super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Returns true for every action so this view keeps getting the gesture once it has started
     * handling it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves by the change since the last step, then resets the origin to this
                    // point, so the window follows the finger step by step. Example: origin (100,
                    // 200) and an event at (110, 195) shift x by +10 and y by -5.
                    int rawX = (int) (motionEvent.getRawX() - touchOrigin.x);
                    int rawY = (int) (motionEvent.getRawY() - touchOrigin.y);
                    layoutParams.x += rawX;
                    layoutParams.y += rawY;
                    touchOrigin.x = motionEvent.getRawX();
                    touchOrigin.y = motionEvent.getRawY();
                    if (windowManager != null) {
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                }
                return true;
            default:
                return true;
        }
        // up or cancel ends a running drag
        if (dragging) {
            setDragging(false);
            onDragEnd();
        }
        return true;
    }

    /**
     * Once a drag is on it stays a drag; otherwise a move of 5 pixels or more on either axis from
     * the last recorded point counts.
     */
    public boolean isDragGesture(MotionEvent motionEvent) {
        return dragging || Math.abs(motionEvent.getRawX() - touchOrigin.x) >= 5.0f || Math.abs(motionEvent.getRawY() - touchOrigin.y) >= 5.0f;
    }

    public void setDragging(boolean z) {
        dragging = z;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isAttached() {
        return windowManager != null && layoutParams != null;
    }

    /**
     * onDetached runs while the view is still in the window. With no windowManager nothing
     * happens, so a second call does nothing.
     */
    public void detach() {
        if (windowManager != null) {
            onDetached();
            windowManager.removeView(this);
            layoutParams = null;
            windowManager = null;
        }
    }

    /**
     * Does nothing when layoutParams already exist, so attaching twice adds the view only once.
     */
    public void attach(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");

        if (layoutParams == null) {
            windowManager = (WindowManager) ZeusTransformUtils.preCheckCast(context.getSystemService(Context.WINDOW_SERVICE), WindowManager.class, "jaldalix.plugin.cloudgame");
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
            // releases use TYPE_PHONE.
            int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams = new WindowManager.LayoutParams();
            Point defaultSize = defaultSize(displayMetrics);
            layoutParams.width = defaultSize.x;
            layoutParams.height = defaultSize.y;
            layoutParams.type = windowType;
            // Not touch-modal, so touches outside the view pass to windows behind it; not
            // focusable, so it takes no key input; watch-outside makes ACTION_OUTSIDE arrive.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.RGBA_8888;
            // defaultSize is reused here to hold the position.
            defaultSize = defaultPosition(displayMetrics);
            layoutParams.x = defaultSize.x;
            layoutParams.y = defaultSize.y;
            // hideSystemUi and onAttached run only after the view is in the window.
            windowManager.addView(this, layoutParams);
            hideSystemUi();
            onAttached(defaultDisplay);
        }
    }

    /**
     * Top-left corner by default; subclasses override it to place the window elsewhere.
     */
    public Point defaultPosition(DisplayMetrics displayMetrics) {
        return new Point(0, 0);
    }

    public Point defaultSize(DisplayMetrics displayMetrics) {
        // The window fits its content.
        return new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPosition(Point point) {
        if (windowManager != null && layoutParams != null) {
            layoutParams.x = point.x;
            layoutParams.y = point.y;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    /**
     * Returns (-1, -1) when not attached.
     */
    public Point getPosition() {
        if (layoutParams != null) {
            return new Point(layoutParams.x, layoutParams.y);
        }
        return new Point(-1, -1);
    }

    public void onAttached(Display display) {
    }

    public void onDetached() {
    }

    /**
     * Immersive sticky full screen: the status and navigation bars are hidden, and a swipe shows
     * them only briefly.
     */
    public void hideSystemUi() {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void onDragStart() {
    }

    public void onOutsideTouch() {
    }

    public void onDragEnd() {
    }
}
