package com.brirono.app;

import android.os.Bundle;

public class WxWebviewResult extends BaseWxResult {
    /**
     * Parses the bundle on construction, so the result is filled once built.
     */
    public WxWebviewResult(Bundle data) {
        parse(data);
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public void parse(Bundle data) {
        super.parse(data);
        data.getString("_wxapi_open_webview_result");
    }
}
