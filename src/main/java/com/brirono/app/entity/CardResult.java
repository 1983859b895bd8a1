package com.brirono.app.entity;

import java.util.List;

/**
 * Answer of dressupgirl/mp/getDynamicWindow.php: the card seats of each screen.
 */
public class CardResult {
    private String code;
    private String msg;
    private CardData data;

    public String getCode() {
        return code;
    }

    public CardData getData() {
        return data;
    }

    public static class CardData {
        private List<CardSeatData> home;
        private List<CardSeatData> store;
        private List<CardSeatData> lottery;

        public List<CardSeatData> getHome() {
            return home;
        }
    }

    /**
     * One card seat; no screen in the app reads its content yet.
     */
    public static class CardSeatData {
    }
}
