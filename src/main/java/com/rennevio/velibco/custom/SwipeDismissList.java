/*
 * Lets the user swipe list rows sideways to remove them, then offers an undo bar in a popup. It
 * becomes the list's touch and scroll listener. A touch records the row under the finger, and a
 * mostly horizontal move past the touch slop becomes a swipe that slides and fades the row. On
 * release, a long enough drag or a fast enough fling animates the row off and asks the callback to
 * dismiss it. Each returned Undoable is queued and the bar shown: the undo button restores the
 * queue newest first, while the timeout or discardUndo discards it.
 */
package com.rennevio.velibco.custom;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevio.velibco.view.R;

import java.util.ArrayList;
import java.util.List;

// Swipe a row of a list to dismiss it, with an undo bar (after Roman Nurik's / Tim Roes' SwipeDismissList)
public class SwipeDismissList implements View.OnTouchListener {

    /**
     * Called when the slide-out animation ends. Returning null means nothing can be undone, and no
     * bar is shown for that row.
     */
    public interface OnDismissCallback {
        Undoable onDismiss(AbsListView listView, int position);
    }

    /**
     * Restores one dismissed row. discard is called once the chance to undo is gone, and a
     * non-null getTitle is shown while it is the only pending item.
     */
    public abstract static class Undoable {
        public abstract void undo();

        public String getTitle() {
            return null;
        }

        public void discard() {
        }
    }

    /**
     * SINGLE_UNDO keeps only the latest dismissal and discards earlier ones, while the other modes
     * queue them and show a count; MULTI_UNDO and COLLAPSED_UNDO act the same here.
     */
    public enum UndoMode { SINGLE_UNDO, MULTI_UNDO, COLLAPSED_UNDO }

    /**
     * START allows only leftward swipes (negative dx), and END only rightward ones.
     */
    public enum SwipeDirection { BOTH, START, END }

    private final AbsListView listView;
    private final OnDismissCallback callback;
    private final UndoMode mode;
    private SwipeDirection direction = SwipeDirection.BOTH;
    /**
     * Milliseconds the undo bar stays before its items are discarded.
     */
    private int autoHideDelay = 5000;
    /**
     * When set, the countdown starts only at the first touch on the list after the bar appears.
     */
    private boolean requireTouch;

    private final int slop;
    private final int minFling;
    private final int maxFling;
    private final long animTime;

    private final List<Undoable> undoables = new ArrayList<>();
    private final PopupWindow popup;
    private final TextView text;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while the hide runnable is posted, so later touches do not post it again.
     */
    private boolean hideScheduled;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    /**
     * True while the list is being scrolled by touch; swipes neither start nor continue then.
     */
    private boolean paused;
    private float downX;
    private float downY;
    private boolean swiping;
    private View downView;
    private int downPosition;
    private VelocityTracker tracker;

    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
        this.listView = listView;
        this.callback = callback;
        this.mode = mode;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // The fling threshold is 16 times the system minimum, so only clearly fast flicks dismiss
        // a row.
        minFling = vc.getScaledMinimumFlingVelocity() * 16;
        maxFling = vc.getScaledMaximumFlingVelocity();
        animTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        View content = LayoutInflater.from(listView.getContext()).inflate(R.layout.undo_popup, null);
        text = content.findViewById(R.id.text);
        content.findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // Replaces any touch or scroll listener already set on the list.
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    public void setAutoHideDelay(int delay) {
        autoHideDelay = delay;
    }

    public void setRequireTouchBeforeDismiss(boolean require) {
        requireTouch = require;
    }

    // Hides the undo bar and discards the pending deletions for good
    public void discardUndo() {
        handler.removeCallbacks(hide);
        hideScheduled = false;
        popup.dismiss();
        // Copies and clears the queue before calling discard, so a discard that leads to another
        // dismissal works on an empty queue.
        List<Undoable> pending = new ArrayList<>(undoables);
        undoables.clear();
        for (Undoable u : pending)
            u.discard();
    }

    private void undo() {
        handler.removeCallbacks(hide);
        hideScheduled = false;
        popup.dismiss();
        List<Undoable> pending = new ArrayList<>(undoables);
        undoables.clear();
        // Undone in reverse of the order the items were queued.
        for (int i = pending.size() - 1; i >= 0; i--)
            pending.get(i).undo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With requireTouch, the first touch after the bar appears starts its countdown.
                if (requireTouch && popup.isShowing() && !hideScheduled)
                    scheduleHide();
                if (paused)
                    return false;
                // Touches between rows or below the last row start nothing.
                downPosition = listView.pointToPosition((int) e.getX(), (int) e.getY());
                if (downPosition == AbsListView.INVALID_POSITION)
                    return false;
                // Child index is the adapter position minus the first visible position, because
                // the list only holds views for visible rows.
                downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                downX = e.getRawX();
                downY = e.getRawY();
                tracker = VelocityTracker.obtain();
                tracker.addMovement(e);
                // Returns false so the list still handles the touch as a tap or scroll until a
                // swipe is recognised.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (tracker == null || paused)
                    break;
                tracker.addMovement(e);
                float dx = e.getRawX() - downX;
                float dy = e.getRawY() - downY;
                // A swipe starts once the finger has moved more than the slop horizontally, less
                // than half as much vertically, and in an allowed direction. Example: with slop 16
                // and dx 30, dy 10 starts a swipe and dy 20 does not.
                if (!swiping && Math.abs(dx) > slop && Math.abs(dy) < Math.abs(dx) / 2 && allowed(dx)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Sends the list a cancel so it drops the press or scroll it had begun; with
                    // interception disallowed, this gesture now belongs to the row.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging back past the start, into a forbidden direction, pins the row at 0.
                    if (!allowed(dx))
                        dx = 0;
                    downView.setTranslationX(dx);
                    // Alpha falls from 1 to 0 as the row moves half the list width. On a
                    // 1000-pixel list, dx 250 gives 0.5.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / listView.getWidth())));
                    // Consumes the move so the list does not scroll while a row is being swiped.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracker == null)
                    break;
                float deltaX = e.getRawX() - downX;
                tracker.addMovement(e);
                // Velocity in pixels per second.
                tracker.computeCurrentVelocity(1000);
                float vx = tracker.getXVelocity();
                float vy = tracker.getYVelocity();
                boolean dismiss = false;
                boolean toRight = deltaX > 0;
                // Only a release can dismiss; a cancel always springs the row back.
                if (e.getActionMasked() == MotionEvent.ACTION_UP && swiping) {
                    // A drag beyond a third of the list width dismisses in the drag direction.
                    // Otherwise, a fling inside the min and max speeds that is more horizontal
                    // than vertical dismisses toward the fling, even against the drag.
                    if (Math.abs(deltaX) > listView.getWidth() / 3f) {
                        dismiss = true;
                    } else if (Math.abs(vx) >= minFling && Math.abs(vx) <= maxFling && Math.abs(vy) < Math.abs(vx)) {
                        dismiss = true;
                        toRight = vx > 0;
                    }
                    // The chosen direction must still be allowed, so a fling against a one-way
                    // setting does nothing.
                    dismiss = dismiss && allowed(toRight ? 1 : -1);
                }
                if (dismiss) {
                    // Copied to finals because downView is cleared below, before the animation
                    // ends.
                    final View view = downView;
                    final int position = downPosition;
                    view.animate().translationX(toRight ? listView.getWidth() : -listView.getWidth()).alpha(0)
                            .setDuration(animTime).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            performDismiss(view, position);
                        }
                    });
                } else if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animTime);
                }
                // Reset for the next gesture; with tracker null, moves and releases that did not
                // start on a row do nothing.
                tracker.recycle();
                tracker = null;
                downView = null;
                swiping = false;
                break;
        }
        // Returns false, so the list also handles non-swipe moves and the release itself.
        return false;
    }

    private boolean allowed(float dx) {
        return direction == SwipeDirection.BOTH
                || (direction == SwipeDirection.START && dx < 0)
                || (direction == SwipeDirection.END && dx > 0);
    }

    private void performDismiss(View view, int position) {
        Undoable undoable = callback.onDismiss(listView, position);
        // Restores the row view, which the list may reuse for another item after the dismissal.
        view.setTranslationX(0);
        view.setAlpha(1);
        if (undoable == null)
            return;
        // SINGLE_UNDO discards anything still pending before queueing this item.
        if (mode == UndoMode.SINGLE_UNDO)
            discardUndo();
        undoables.add(undoable);
        // With more than one pending item, a count replaces the title.
        if (undoables.size() > 1) {
            text.setText(listView.getContext().getString(R.string.undoPopupCount, undoables.size()));
        } else {
            String title = undoable.getTitle();
            text.setText(title != null ? title : listView.getContext().getString(R.string.undoPopupDefault));
        }
        if (!popup.isShowing()) {
            // Width is 90% of the list, capped at 400dp. At density 2.0 on a 1000-pixel list,
            // min(900, 800) gives 800.
            popup.setWidth((int) Math.min(listView.getWidth() * 0.9f,
                    400 * listView.getResources().getDisplayMetrics().density));
            popup.showAtLocation(listView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                    (int) (16 * listView.getResources().getDisplayMetrics().density));
        }
        // Each new dismissal restarts the countdown from the full delay.
        handler.removeCallbacks(hide);
        hideScheduled = false;
        if (!requireTouch)
            scheduleHide();
    }

    private void scheduleHide() {
        hideScheduled = true;
        handler.postDelayed(hide, autoHideDelay);
    }
}
