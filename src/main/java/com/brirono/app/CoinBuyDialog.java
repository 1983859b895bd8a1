package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sakuragamer.jxly.R;

/**
 * Asks before spending coins on an unlock: title, price in coins, a buy button and a close
 * button. The buy listener decides what to buy; it also dismisses the dialog.
 */
public class CoinBuyDialog extends BaseDialog {

    private TextView titleText;
    private TextView coinText;
    private TextView buyButton;
    private ImageButton closeButton;
    private View.OnClickListener buyListener;

    public CoinBuyDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_coin_buy;
    }

    @Override
    protected void initViews() {
        titleText = findView(R.id.tv_title);
        coinText = findView(R.id.tv_coin);
        buyButton = findView(R.id.btn_buy);
        closeButton = findView(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyListener != null) {
                    buyListener.onClick(v);
                }
            }
        });
    }

    public CoinBuyDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    /** The price in coins, as text. */
    public CoinBuyDialog setCoin(String coin) {
        coinText.setText(coin);
        return this;
    }

    public CoinBuyDialog setOnBuyClickListener(View.OnClickListener listener) {
        this.buyListener = listener;
        return this;
    }
}
