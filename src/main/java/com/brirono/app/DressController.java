package com.brirono.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Slides the editor's bottom panel out of sight and back. hide() moves the panel views down by
 * distance pixels and the figure half that far, so it stays centred in the larger space; show()
 * moves them all back. Listeners hear when a move starts (true) and ends (false).
 */
public class DressController {

    private static final long DURATION = 300;

    private final View figureView;
    private final View stickerView;
    private final int distance;
    private final View[] panelViews;
    private OnToggleListener toggleListener;
    private DressControllerListener listener;
    private boolean hidden = false;

    /**
     * @param figureView  the figure, moved half the distance; may be null
     * @param stickerView the sticker layer over the figure, redrawn after each move; may be null
     * @param distance    how far the panel moves, in pixels
     * @param panelViews  the views that make up the panel
     */
    public DressController(View figureView, View stickerView, int distance, View... panelViews) {
        this.figureView = figureView;
        this.stickerView = stickerView;
        this.distance = distance;
        this.panelViews = panelViews;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.toggleListener = listener;
    }

    public void setListener(DressControllerListener listener) {
        this.listener = listener;
    }

    public void hide() {
        if (hidden) return;
        hidden = true;
        move(true);
    }

    public void show() {
        if (!hidden) return;
        hidden = false;
        move(false);
    }

    private void move(final boolean hide) {
        float panelY = hide ? distance : 0;
        float figureY = hide ? distance / 2f : 0;
        for (View view : panelViews) {
            if (view != null) {
                view.animate().cancel();
            }
        }
        if (figureView != null) {
            figureView.animate().cancel();
        }
        notifyRun(hide, true);
        Animator.AnimatorListener end = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stickerView != null) {
                    stickerView.postInvalidate();
                }
                notifyRun(hide, false);
            }
        };
        boolean endSet = false;
        for (View view : panelViews) {
            if (view == null) continue;
            view.animate().cancel();
            view.animate().translationY(panelY).setDuration(DURATION).setListener(endSet ? null : end).start();
            endSet = true;
        }
        if (figureView != null) {
            figureView.animate().translationY(figureY).setDuration(DURATION).setListener(endSet ? null : end).start();
            endSet = true;
        }
        if (!endSet) {
            notifyRun(hide, false);
        }
    }

    private void notifyRun(boolean hide, boolean run) {
        if (toggleListener != null) {
            if (hide) {
                toggleListener.onHideAnimation(run);
            } else {
                toggleListener.onShowAnimation(run);
            }
        }
        if (listener != null) {
            if (run) {
                listener.onRunStateChanged(hide);
            } else {
                listener.onRunStateFinished(hide);
            }
        }
    }

    /** Per direction: true when the move starts, false when it has ended. */
    public interface OnToggleListener {
        void onHideAnimation(boolean isRun);

        void onShowAnimation(boolean isRun);
    }

    /**
     * onRunStateChanged(hiding) when a move starts: true when the panel goes, false when it comes
     * back; onRunStateFinished(hidden) when a move ends.
     */
    public interface DressControllerListener {
        void onRunStateFinished(boolean finish);

        void onRunStateChanged(boolean running);
    }
}
