package app.common.base.widget.click;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops repeated clicks: a click within the window after the last accepted
 * click of this listener is ignored, so a double tap runs the action once.
 */
public abstract class AvoidRepeatClickListener implements View.OnClickListener {
    public static final long DEFAULT_WINDOW_MS = 500L;

    private final long windowMs;
    private long lastClickTime = -1L;

    public AvoidRepeatClickListener() {
        this(DEFAULT_WINDOW_MS);
    }

    public AvoidRepeatClickListener(long windowMs) {
        this.windowMs = windowMs;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < windowMs) {
            return;
        }
        lastClickTime = now;
        onAvoidRepeatClick(v);
    }

    public abstract void onAvoidRepeatClick(View clickedView);
}
