/*
 * Runs the daily sign-in dialog. refreshItems binds data given through setSignData, or fetches it
 * with ChallengeApi; bindDays then rebuilds the day cells, the title and the claim button from
 * signData. The claim button calls receiveToday, which finds the day with status 1, asks the
 * server, replaces signData with the reply, rebinds, notifies the listener and shows the prizes.
 * The claiming flag stops a second claim from starting while one is pending. The calendar link
 * opens SignCalendarDialog only when the context is a FragmentActivity.
 */
package com.brirono.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.app.entity.SignInfo;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily sign-in: shows the days of the cycle and claims today's reward once. Without sign data
 * set before show, it loads the data itself.
 */
public class SignDialog extends BaseDialog {

    public interface SignDialogListener {
        void onSignChanged(SignInfo.DataBean data);

        void onDismiss();
    }

    private SignInfo.DataBean signData;
    private ChallengeApi challengeApi;
    private SignDialogListener listener;
    /**
     * When true, each refreshItems call plays the entry animation on the content view.
     */
    private boolean animated;
    /**
     * Set while a reward request is pending; both callbacks reset it so the button can be used
     * again.
     */
    private boolean claiming;

    private LinearLayout dayLayout;
    private TextView titleText;
    private Button receiveButton;

    public SignDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_daily_sign;
    }

    @Override
    protected void initViews() {
        dayLayout = findView(R.id.ll_sign_days);
        titleText = findView(R.id.tv_sign_title);
        receiveButton = findView(R.id.btn_sign_receive);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveToday();
            }
        });
        findView(R.id.btn_sign_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findView(R.id.tv_sign_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without data there is nothing to list, and without a FragmentActivity there is
                // no fragment manager, so the tap is ignored.
                if (signData != null && context instanceof FragmentActivity) {
                    SignCalendarDialog.newInstance(signData).show(((FragmentActivity) context).getSupportFragmentManager(),
                            SignCalendarDialog.class.getName());
                }
            }
        });
    }

    public void setSignData(SignInfo.DataBean signData) {
        this.signData = signData;
    }

    public void setChallengeApi(ChallengeApi challengeApi) {
        this.challengeApi = challengeApi;
    }

    public void setListener(SignDialogListener listener) {
        this.listener = listener;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Creates a ChallengeApi on first use when none was injected, then reuses it.
     */
    private ChallengeApi api() {
        if (challengeApi == null) {
            challengeApi = new ChallengeApi(context);
        }
        return challengeApi;
    }

    @Override
    public void refreshItems() {
        if (animated) {
            contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_enter));
        }
        // Data set before showing is bound at once; otherwise the first bind happens only after
        // the request succeeds.
        if (signData == null) {
            loadSignInfo();
        } else {
            bindDays();
        }
    }

    private void loadSignInfo() {
        api().getSigninInfo(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, context.getString(R.string.net_check), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                SignInfo info = null;
                // A parse failure leaves info null and is treated like a reply with no data: a
                // network toast and no binding.
                try {
                    info = new JsonParser().fromJson(response, SignInfo.class);
                } catch (Exception e) {
                }
                if (info != null && info.getData() != null) {
                    signData = info.getData();
                    bindDays();
                } else {
                    Toast.makeText(context, context.getString(R.string.net_check), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** One cell per day: prize thumb, "第N天", and whether it was received. */
    private void bindDays() {
        if (signData == null || dayLayout == null) {
            return;
        }
        // Clears earlier cells so that a rebind after a claim does not append a second set of
        // days.
        dayLayout.removeAllViews();
        List<SignInfo.SignDay> days = signData.getSigninList();
        if (days != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (SignInfo.SignDay day : days) {
                View cell = inflater.inflate(R.layout.item_sign_day, dayLayout, false);
                ((TextView) cell.findViewById(R.id.tv_sign_day)).setText("第" + day.getDay() + "天");
                TextView state = cell.findViewById(R.id.tv_sign_state);
                // Status 2 reads as received and status 1 as claimable today. Any other status
                // shows the coin count on coin days and nothing otherwise; for example, a coin day
                // with coin 20 reads "x20".
                if (day.getStatus() == 2) {
                    state.setText("已领取");
                } else if (day.getStatus() == 1) {
                    state.setText("可领取");
                } else {
                    state.setText("coin".equals(day.getTag()) ? "x" + day.getCoin() : "");
                }
                ImageView thumb = cell.findViewById(R.id.iv_sign_thumb);
                ImageLoader.with(context).load(day.getThumb()).into(thumb);
                cell.setSelected(day.getStatus() == 1);
                dayLayout.addView(cell);
            }
        }
        titleText.setText("已连续签到" + (signData.getSigninDay() == null ? "0" : signData.getSigninDay()) + "天");
        // The button is enabled only when the server flag isReceive is "1" and a day has status 1;
        // otherwise it is disabled and reads as already signed.
        boolean receivable = "1".equals(signData.getIsReceive()) && todayItem() != null;
        receiveButton.setEnabled(receivable);
        receiveButton.setText(receivable ? "领取" : "今日已签到");
    }

    private SignInfo.SignDay todayItem() {
        if (signData == null || signData.getSigninList() == null) {
            return null;
        }
        for (SignInfo.SignDay day : signData.getSigninList()) {
            if (day.getStatus() == 1) {
                return day;
            }
        }
        return null;
    }

    /** Claims today's reward; the server refuses a second claim the same day. */
    private void receiveToday() {
        SignInfo.SignDay today = todayItem();
        // With no claimable day, or a claim already pending, the tap does nothing.
        if (today == null || claiming) {
            return;
        }
        claiming = true;
        // Disabled at once so repeated taps cannot send a second request.
        receiveButton.setEnabled(false);
        api().getSigninReward(today.getSigninId(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                claiming = false;
                receiveButton.setEnabled(true);
                Toast.makeText(context, context.getString(R.string.net_check), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                claiming = false;
                SignInfo info = null;
                try {
                    info = new JsonParser().fromJson(response, SignInfo.class);
                } catch (Exception e) {
                }
                // An unreadable reply re-enables the button so the user can try again.
                if (info == null) {
                    receiveButton.setEnabled(true);
                    return;
                }
                // The data is rebound before the code check, so a refused claim still shows the
                // server's current days.
                if (info.getData() != null) {
                    signData = info.getData();
                    bindDays();
                    if (listener != null) {
                        listener.onSignChanged(signData);
                    }
                }
                // Any code other than "0" shows the server's message and skips analytics and the
                // award dialog.
                if (!"0".equals(info.getCode())) {
                    Toast.makeText(context, info.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Analytics.trackEvent(context, "daily_sign_receive");
                showAward(info.getData() == null ? null : info.getData().getPrizeList());
            }
        });
    }

    private void showAward(List<SignInfo.Prize> prizes) {
        // No prizes means no award dialog; the event has already been tracked by this point.
        if (prizes == null || prizes.isEmpty()) {
            return;
        }
        List<AwardDialogBuilder.AwardDialogItem> items = new ArrayList<>();
        for (SignInfo.Prize prize : prizes) {
            items.add(new AwardDialogBuilder.AwardItem(prize.getThumb()));
        }
        final AwardDialogBuilder award = new AwardDialogBuilder(context);
        award.setShareEnabled(false);
        award.setItems(items);
        award.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                award.dismiss();
            }
        });
        award.show();
    }

    /**
     * Forwards the dismissal to the listener, if one is set.
     */
    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
