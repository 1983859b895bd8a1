/*
 * Shows one challenge, with its name, description, banner image and a horizontal prize list, and
 * lets the user start it. onCreate inflates the layout, initScreenSize wires the views and
 * disables the start button, then initDialog makes sure a token exists before asking ChallengeApi
 * for the challenge. ChallengeCallback parses the JSON reply, fills the views, stores the id, name
 * and preview, and only then enables the start button. A click on that button passes those stored
 * fields to MainActivity.startChallenge.
 */
package com.brirono.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.app.BaseActivity;
import com.brirono.app.Call;
import com.brirono.app.ChallengeApi;
import com.brirono.app.DensityUtil;
import com.brirono.app.DrawableUtils;
import com.brirono.app.HttpRequest;
import com.brirono.app.ImageLoader;
import com.brirono.app.JsonParser;
import com.brirono.app.PrizeAdapter;
import com.brirono.app.StringCallback;
import com.brirono.app.entity.ChallengeData;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

/**
 * 挑战指定的主题
 */
@Deprecated
public class ChallengeActivity extends BaseActivity implements View.OnClickListener {
    private ConstraintLayout rootLayout;
    private ImageView bannerView;
    private TextView nameText;
    private TextView contentText;
    /**
     * All three are null until ChallengeCallback receives a reply with data, which is why the
     * start button stays disabled until then.
     */
    private String challengeId, challengeName, challengePreview;
    private Button startButton;
    private ImageView backButton;
    private RecyclerView prizeList;
    private PrizeAdapter prizeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge2);

        initScreenSize();
        initDialog();
    }

    protected void initScreenSize() {
        rootLayout = (ConstraintLayout) findViewById(R.id.root_bg);
        // Draws the rounded root background: white fill, a 6dp stroke and 30dp corners, with both
        // sizes converted to pixels for the screen density.
        DrawableUtils.GradientBuilder b1 = DrawableUtils.newGradientBuilder();
        b1.setSolidColor("#FFFFFFFF");
        b1.setStroke(DensityUtil.dpToPx(this, 6.0F), "#FFFFC2DA");
        b1.setCornerRadiusPx(DensityUtil.dpToPx(this, 30.0F));
        b1.applyTo(rootLayout);

        nameText = (TextView) findViewById(R.id.challenge_name);
        contentText = (TextView) findViewById(R.id.challenge_content);
        startButton = (Button) findViewById(R.id.btn_begin);
        backButton = (ImageView) findViewById(R.id.back);
        bannerView = (ImageView) findViewById(R.id.banner);
        prizeList = (RecyclerView) findViewById(R.id.rl_prize);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        prizeList.setLayoutManager(ll);
        prizeAdapter = new PrizeAdapter(this);
        prizeList.setAdapter(prizeAdapter);

        // Enabled only by ChallengeCallback once challenge data has arrived, so startChallenge
        // never gets a null id from a loaded screen.
        startButton.setEnabled(false);
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    protected void initDialog() {
        final ChallengeApi awardHelper = new ChallengeApi(this);
        // The challenge is requested only after a token is available; if none can be obtained,
        // onFailure does nothing and the screen stays empty with the button disabled.
        BindingPrefs.ensureToken(this, new BindingPrefs.TokenCallback() {
            @Override
            public void onSuccess() {
                awardHelper.loadChallengeInfo(new ChallengeCallback());
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_begin:
                // Starts the main screen in challenge mode with the challenge loaded by
                // ChallengeCallback.
                MainActivity.startChallenge(this, "actionChallenge", challengeId, challengeName, challengeName,
                        challengePreview, null, null, null, null, null, null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default behaviour, which finishes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ChallengeCallback extends StringCallback {
        /**
         * Network errors are not shown; the screen simply stays in its unloaded state with the
         * button disabled.
         */
        @Override
        public void onError(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(String response, int id) {
            // A null body is ignored in the same way as an error.
            if (response == null) return;
            JsonParser gson = new JsonParser();
            ChallengeData challengeData = gson.fromJson(response, ChallengeData.class);
            // Only the presence of the data object is checked; a reply without it leaves the
            // button disabled, while fields inside it may still be null.
            if (challengeData.getData() != null) {
                startButton.setEnabled(true);
                ChallengeData.ChallengeDataInfo challengeDataInfo = challengeData.getData();
                nameText.setText(challengeDataInfo.getName());
                contentText.setText(challengeDataInfo.getDesc());
                challengeId = challengeDataInfo.getChallengeId();
                challengeName = challengeDataInfo.getName();
                challengePreview = challengeDataInfo.getPreview();
                // The same preview URL is used for the banner and is stored as challengePreview
                // for the start call.
                ImageLoader.with(ChallengeActivity.this)
                        .load(challengeDataInfo.getPreview())
                        .withDefaultOptions()
                        .into(bannerView);
                prizeAdapter.setItems(challengeDataInfo.getPrizeList(),true);
            }
        }


        @Override
        public void onAfter(int id) {
        }

        @Override
        public void onBefore(HttpRequest request, int id) {
        }
    }
}
