package com.brirono.app;

import android.content.Context;

/**
 * The home screen's lottery badge: fetches the lottery info (du/getLottery.php), whose
 * lotteryDetail.lotteryNum tells how many draws are left.
 */
public class LotteryHelper {

    private final Context context;

    public LotteryHelper(Context context) {
        this.context = context;
    }

    public void fetch(StringCallback callback) {
        new ChallengeApi(context).getLottery(callback);
    }
}
