package com.brirono.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.app.entity.SignInfo;
import com.sakuragamer.jxly.R;

/**
 * The sign-in cycle as a calendar: every day with its reward and whether it was signed. Opened
 * from SignDialog under the tag of its class name; it keeps its data only while shown, so Home
 * dismisses one restored with the activity.
 */
public class SignCalendarDialog extends DialogFragment {

    private SignInfo.DataBean signData;

    public static SignCalendarDialog newInstance(SignInfo.DataBean data) {
        SignCalendarDialog dialog = new SignCalendarDialog();
        dialog.signData = data;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_calendar, container, false);
        view.findViewById(R.id.btn_calendar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout list = view.findViewById(R.id.ll_calendar_days);
        if (signData != null && signData.getSigninList() != null) {
            for (SignInfo.SignDay day : signData.getSigninList()) {
                TextView row = new TextView(getContext());
                String state = day.getStatus() == 2 ? "✓ 已签到" : (day.getStatus() == 1 ? "今天" : "");
                String reward = "coin".equals(day.getTag()) ? "金币 x" + day.getCoin() : "装扮奖励";
                row.setText("第" + day.getDay() + "天  " + reward + "  " + state);
                row.setPadding(0, 8, 0, 8);
                list.addView(row);
            }
        }
        return view;
    }
}
