package com.brirono.app.entity;

import java.util.List;

/**
 * One draw: "1" in isSuccess when a prize was won, and the draws left afterwards.
 */
public class LotteryPostInfo {
    private String isSuccess;
    private List<Prize> prizeList;
    /**
     * The draws left after this one, the same shape the home screen reads.
     */
    private LotteryInfo.LotteryDetail lotteryDetail;

    public String getIsSuccess() {
        return isSuccess;
    }

    public List<Prize> getPrizeList() {
        return prizeList;
    }

    public LotteryInfo.LotteryDetail getLotteryDetail() {
        return lotteryDetail;
    }

    public void setLotteryDetail(LotteryInfo.LotteryDetail lotteryDetail) {
        this.lotteryDetail = lotteryDetail;
    }

    public static class Prize {
        private String thumb;

        public String getThumb() {
            return thumb;
        }
    }
}
