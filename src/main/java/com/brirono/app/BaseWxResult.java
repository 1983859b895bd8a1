package com.brirono.app;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * A WeChat answer read from the bundle WeChat returns: the open SDK's BaseResp, with parse as its
 * fromBundle (error code, error text, transaction, open id).
 */
public abstract class BaseWxResult extends BaseResp {

    public void parse(Bundle data) {
        fromBundle(data);
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}
