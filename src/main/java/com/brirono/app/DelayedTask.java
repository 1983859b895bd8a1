/*
 * Tracks whether a wait posted to a Handler has run out. start marks the task busy, records the
 * uptime and posts it with no delay. run, executed when the looper reaches it, returns the task to
 * idle and restores the original delay. getState and isExpired compare the elapsed uptime with the
 * remaining delay, and pause stretches that delay to Long.MAX_VALUE until the next run.
 */
package com.brirono.app;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 投递到 Handler 的可延时任务，记录等待状态
 */
public final class DelayedTask implements Runnable {

    /**
     * 空闲
     */
    public static final int STATE_IDLE = 0;

    /**
     * 等待中，尚未超过延时
     */
    public static final int STATE_WAITING = 1;

    /**
     * 已超过延时
     */
    public static final int STATE_EXPIRED = 3;

    /**
     * 执行任务的 Handler
     */
    private final Handler handler;
    /**
     * 任务标识符
     */
    private final String tag;
    /**
     * 当前延时时间
     */
    private long delayRemaining;
    /**
     * 原始延时时间
     */
    private final long originalDelay;
    /**
     * 起始等待时间
     */
    private long startTime;
    /**
     * 是否空闲
     */
    private boolean isIdle;

    /**
     * Package-private; the task starts idle with both the remaining and original delay equal to
     * delay.
     */
    DelayedTask(Handler handler, String tag, long delay) {
        this.handler = handler;
        this.tag = tag;
        this.delayRemaining = delay;
        this.originalDelay = delay;
        this.isIdle = true;
    }

    /**
     * 开始执行
     */
    public final void start() {
        // A start while the task is busy is ignored. Because the post has no delay, the task stays
        // busy only until the handler's looper runs it.
        if (!isIdle) {
            return;
        }
        isIdle = false;
        startTime = SystemClock.uptimeMillis();
        handler.post(this);
    }

    /**
     * 判定此时的等待是否过期
     *
     * @return 是否过期
     */
    public final boolean isExpired() {
        return (!isIdle) && SystemClock.uptimeMillis() > startTime + delayRemaining;
    }

    /**
     * 获得当前状态
     *
     * @return 当前状态
     */
    public final int getState() {
        if (isIdle) {
            return STATE_IDLE;
        }
        // Example: start at 1000 with delay 500 gives WAITING at 1400 and EXPIRED at 1500. At
        // exactly 1500, isExpired still returns false because it uses a strict greater-than.
        if (SystemClock.uptimeMillis() - startTime < delayRemaining) {
            return STATE_WAITING;
        }
        return STATE_EXPIRED;
    }

    /**
     * 获得标签名
     *
     * @return 标签名
     */
    public final String getTag() {
        return tag;
    }

    /**
     * 获得循环器
     *
     * @return 循环器
     */
    public final Looper getLooper() {
        return handler.getLooper();
    }

    @Override
    public final void run() {
        isIdle = true;
        // Restoring the delay here ends any pause.
        delayRemaining = originalDelay;
    }

    /**
     * 无限期延长等待，参数不参与计算
     *
     * @param delay 未使用
     */
    public final void pause(long delay) {
        // Lasts until run resets the delay, so after a pause getState reports WAITING.
        delayRemaining = Long.MAX_VALUE;
    }

}
