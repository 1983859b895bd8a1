/*
 * Keeps three process-wide static card lists, one each for the store, home and lottery screens.
 */
package com.brirono.app.entity;

import java.util.List;

public class StaticAppVar {
    public static List<CardResult.CardSeatData> cardStore; // 商店卡片
    public static List<CardResult.CardSeatData> cardHome; // 首页卡片
    public static List<CardResult.CardSeatData> cardLottery; // 抽奖卡片

}
