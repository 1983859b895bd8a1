/*
 * Wraps the remaining draw count and a tip in a nested detail object. LotteryPostInfo reuses that
 * detail to report the count after a draw.
 */
package com.brirono.app.entity;

/**
 * The draws left, as read by the home screen for its lottery badge.
 */
public class LotteryInfo {
    private LotteryDetail lotteryDetail;

    public LotteryDetail getLotteryDetail() {
        return lotteryDetail;
    }

    public void setLotteryDetail(LotteryDetail lotteryDetail) {
        this.lotteryDetail = lotteryDetail;
    }

    public static class LotteryDetail {
        /**
         * Stored as an int, unlike most counts in these answers. It is 0 both when no draws remain
         * and when the value was never set.
         */
        private int lotteryNum;
        private String tip;

        public int getLotteryNum() {
            return lotteryNum;
        }

        public void setLotteryNum(int lotteryNum) {
            this.lotteryNum = lotteryNum;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }
}
