/*
 * OpenSDK response filled from a Bundle through BaseResp.fromBundle; it reports a fixed type code
 * and accepts any arguments.
 */
package com.brirono.app;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxWebviewResult extends BaseResp {
    public WxWebviewResult(Bundle data) {
        fromBundle(data);
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }

    @Override
    public void fromBundle(Bundle data) {
        super.fromBundle(data);
        data.getString("_wxapi_open_webview_result");
    }
}
