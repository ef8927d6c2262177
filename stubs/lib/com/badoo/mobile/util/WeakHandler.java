// Stand-in for com.badoo.mobile:android-weak-handler (not served here): WeakHandler with post and postDelayed.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Handler wrapper whose queued messages hold the posted runnables only weakly: the runnables are
 * kept alive by this object, so they run as long as its owner keeps the WeakHandler, and a
 * collected owner takes its pending runnables with it instead of being leaked by the queue.
 */
public class WeakHandler {
    private final Handler handler = new Handler(Looper.myLooper());
    // one entry per post, so a runnable posted twice stays held until both have run
    private final List<Runnable> pending = Collections.synchronizedList(new ArrayList<Runnable>());

    public final boolean post(Runnable r) {
        return handler.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrap(r), delayMillis);
    }

    private Runnable wrap(Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        pending.add(r);
        return new WeakRunnable(this, r);
    }

    private static final class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Runnable> target;

        WeakRunnable(WeakHandler owner, Runnable target) {
            this.owner = new WeakReference<>(owner);
            this.target = new WeakReference<>(target);
        }

        @Override
        public void run() {
            Runnable r = target.get();
            WeakHandler h = owner.get();
            if (r == null || h == null) {
                return;
            }
            h.pending.remove(r);
            r.run();
        }
    }
}
