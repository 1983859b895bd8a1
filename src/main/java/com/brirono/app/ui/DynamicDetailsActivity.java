/*
 * Shows one post, picked by the "id" extra, with its author, image, text, time, like count and
 * comment list, and lets the user like the post or a comment, post a comment, follow or unfollow
 * the author, or delete the post. onCreate binds every view in initScreenSize before anything
 * touches them, then initDialog obtains a token through BindingPrefs and fetches the details from
 * ChallengeApi, filling the views and rebuilding the comment rows. Clicks go through onClick,
 * whose network callbacks update views in place; posting a comment reloads everything through
 * initDialog, and a successful delete returns RESULT_OK and closes the screen. authorUid, set by
 * each load, is shared by the avatar click and setFollow.
 */
package com.brirono.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.app.JxlyApplication;
import com.brirono.app.BaseActivity;
import com.brirono.app.ChallengeApi;
import com.brirono.app.Call;
import com.brirono.app.DensityUtil;
import com.brirono.app.ImageLoader;
import com.brirono.app.JsonParser;
import com.brirono.app.NetErrorHandler;
import com.brirono.app.StringCallback;
import com.brirono.app.TimeUtil;
import com.brirono.app.ToastUtil;
import com.brirono.app.models.DynamicDetailsResponse;
import com.brirono.app.widget.CircleImageView;
import com.brirono.app.widget.FlowLayout;
import com.brirono.app.widget.LoadingView;
import com.brirono.app.widget.RoundAngleImageView;
import com.brirono.binding.BindingPrefs;
import com.sakuragamer.jxly.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailsActivity extends BaseActivity implements View.OnClickListener {

    private RoundAngleImageView imageView;
    private CircleImageView avatarView;
    private TextView nameView;
    private ImageView moreButton;
    private TextView contentView;
    private TextView timeView;
    private TextView commentNumView;
    private EditText commentInput;
    private ImageView likeButton;
    private TextView likeNumView;
    private FlowLayout commentLayout;
    private RelativeLayout cleanBgLayout;
    /**
     * Starts empty and is filled only by a successful load; the avatar click and setFollow send it
     * as is, so a tap before the first load sends an empty uid.
     */
    private String authorUid = "";
    private ChallengeApi api;
    private TextView unfollowView;
    private TextView followView;
    /**
     * Post id from the launching intent, replaced in onNewIntent; the detail, like, comment and
     * delete requests are all keyed by it.
     */
    private String dynamicId;
    private LoadingView loadingView;
    /**
     * Only compared with null: null shows the more button before loading and any value hides it,
     * though a successful load then sets that button from isSelf either way.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_details);
        api = new ChallengeApi(this);
        dynamicId = getIntent().getStringExtra("id");
        from = getIntent().getStringExtra("from");
        // Must run before the visibility calls below, because it is what assigns moreButton and
        // loadingView.
        initScreenSize();
        if (from == null) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // Status 0 while the first load runs; the load callbacks switch to 2 on a request error or
        // hide the view once a reply arrives.
        loadingView.setLoadingStatus(0);
        // Retry reruns the whole token-then-fetch sequence, while tapping the status itself closes
        // the screen.
        loadingView.setRetryClickListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                initDialog();
            }

            @Override
            public void onStatusClick() {
                finish();
            }
        });
        initDialog();
    }

    /**
     * Reuses this instance for another post: id and from come from the new intent, the follow
     * labels are hidden for a null from until the load decides them again, and since views are
     * already bound only initDialog is repeated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dynamicId = intent.getStringExtra("id");
        from = intent.getStringExtra("from");
        if (from == null) {
            moreButton.setVisibility(View.VISIBLE);
            followView.setVisibility(View.GONE);
            unfollowView.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        initDialog();
    }

    protected void initScreenSize() {
        loadingView = findViewById(R.id.loadingView);
        findViewById(R.id.iv_back).setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name);//name

        imageView = (RoundAngleImageView) findViewById(R.id.riv_image);
        //图片长宽
        imageView.getLayoutParams().width = JxlyApplication.screenWidth - DensityUtil.dpToPx(this, 40.0F);
        // Keeps a 3:4 width-to-height ratio; for example a 1080 px wide screen at density 3 loses
        // 120 px, giving width 960 and height 960 * 4 / 3 = 1280.
        imageView.getLayoutParams().height = imageView.getLayoutParams().width * 4 / 3;

        contentView = (TextView) findViewById(R.id.tv_content);//内容
        timeView = (TextView) findViewById(R.id.tv_time);//时间
        commentNumView = (TextView) findViewById(R.id.tv_num);//评论总数
        commentLayout = (FlowLayout) findViewById(R.id.fl_comment);//评论列表的外层
        commentInput = (EditText) findViewById(R.id.et_comment);//评论编辑框
        likeNumView = (TextView) findViewById(R.id.tv_like_num);//点赞的数量
        likeButton = (ImageView) findViewById(R.id.iv_like);
        // The selected state doubles as the local "already liked" flag that onClick checks before
        // sending a post like.
        likeButton.setSelected(false);//点赞状态
        findViewById(R.id.ll_like).setOnClickListener(this);//点赞
        findViewById(R.id.tv_send).setOnClickListener(this);
        // Overlay for deletion: tapping its background hides it again, while rl_clean hides it and
        // sends the delete.
        cleanBgLayout = (RelativeLayout) findViewById(R.id.rl_clean_bg);//中间删除
        cleanBgLayout.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.iv_more);//更多，弹出删除
        moreButton.setOnClickListener(this);
        findViewById(R.id.rl_clean).setOnClickListener(this);//删除
        followView = (TextView) findViewById(R.id.tv_isfollow);//已关注
        followView.setOnClickListener(this);
        unfollowView = (TextView) findViewById(R.id.tv_nfollow);//未关注
        unfollowView.setOnClickListener(this);
    }

    /**
     * Gets a token first, then requests the post; it runs at start, on retry, on a new intent and
     * after posting a comment, and each run rewrites every view so repeated calls do not stack
     * comment rows.
     */
    protected void initDialog() {
        BindingPrefs.ensureToken(this, new BindingPrefs.TokenCallback() {
            @Override
            public void onSuccess() {
                api.getComDetail(dynamicId, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        NetErrorHandler.handle(DynamicDetailsActivity.this, e);
                        loadingView.setLoadingStatus(2);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        DynamicDetailsResponse bodyData = new JsonParser().fromJson(response, DynamicDetailsResponse.class);
                        // Any code other than "0" shows the server message and leaves earlier
                        // contents untouched.
                        if (bodyData.getCode().equals("0")) {
                            authorUid = bodyData.getData().getUid();
                            ImageLoader.with(DynamicDetailsActivity.this).load(bodyData.getData().getAvatar()).into(avatarView);//头像
                            nameView.setText(bodyData.getData().getName());//姓名
                            ImageLoader.with(DynamicDetailsActivity.this).load(bodyData.getData().getImage()).into(imageView);//发表的图片
                            contentView.setText(bodyData.getData().getContent());//内容
                            timeView.setText(TimeUtil.formatTime(bodyData.getData().getTs()));//时间
                            commentNumView.setText("全部" + bodyData.getData().getCommentNum() + "条评论");//评论总数
                            // This text is later parsed as an integer when the post is liked, so
                            // the count is expected to arrive as a digit string.
                            likeNumView.setText(bodyData.getData().getLikeNum());//点赞数量
                            // Only "1" counts as liked; any other value leaves the heart
                            // unselected.
                            likeButton.setSelected(bodyData.getData().getIsLike().equals("1"));//是否点赞
                            //isSelf为0表示不是自己的动态
                            if (bodyData.getData().getIsSelf().equals("0")) {
                                if (bodyData.getData().getIsFocus().equals("0")) {//未关注
                                    followView.setVisibility(View.GONE);
                                    unfollowView.setVisibility(View.VISIBLE);
                                } else {//已关注
                                    followView.setVisibility(View.VISIBLE);
                                    unfollowView.setVisibility(View.GONE);
                                }
                                // Delete is only reachable by the author, so the more button is
                                // hidden here even when from was null.
                                moreButton.setVisibility(View.GONE);
                            } else {
                                followView.setVisibility(View.GONE);
                                unfollowView.setVisibility(View.GONE);
                                moreButton.setVisibility(View.VISIBLE);
                            }
                            // Cleared first so a reload replaces rows rather than appending; the
                            // like handlers below depend on row position matching the comment
                            // index.
                            commentLayout.removeAllViews();
                            // The counter lives in a one-element array; finalI copies its current
                            // value so each row's listeners keep their own index.
                            for (final int[] i = {0}; i[0] < bodyData.getData().getCommentList().size(); i[0]++) {
                                ConstraintLayout cl_item = (ConstraintLayout) LayoutInflater.from(DynamicDetailsActivity.this)
                                        .inflate(R.layout.item_comment, null);
                                final CircleImageView comment_avatar = cl_item.findViewById(R.id.comment_avatar);//头像
                                ImageLoader.with(DynamicDetailsActivity.this)
                                        .load(bodyData.getData().getCommentList().get(i[0]).getAvatar()).into(comment_avatar);//头像
                                TextView tv_name = cl_item.findViewById(R.id.tv_name);//name
                                tv_name.setText(bodyData.getData().getCommentList().get(i[0]).getName());
                                TextView tv_time = cl_item.findViewById(R.id.tv_time);//time
                                tv_time.setText(TimeUtil.formatTime(bodyData.getData().getCommentList().get(i[0]).getTs()));
                                TextView tv_content = cl_item.findViewById(R.id.tv_content);//content
                                tv_content.setText(bodyData.getData().getCommentList().get(i[0]).getContent());
                                TextView tv_like_num = cl_item.findViewById(R.id.tv_like_num);//like_num
                                tv_like_num.setText(bodyData.getData().getCommentList().get(i[0]).getLikeNum());
                                ImageView iv_like = cl_item.findViewById(R.id.iv_like);//是否点赞
                                iv_like.setSelected(bodyData.getData().getCommentList().get(i[0]).getIsLike().equals("1"));
                                LinearLayout ll_like = cl_item.findViewById(R.id.ll_like);//点赞的事件
                                final int finalI = i[0];
                                // Opens the commenter's home page, passing the same "fuid" extra
                                // the post avatar uses.
                                comment_avatar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(DynamicDetailsActivity.this, HomePageActivity.class)
                                                .putExtra("fuid", bodyData.getData().getCommentList().get(finalI).getUid()));
                                    }
                                });
                                ll_like.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Finds the row by its index in commentLayout and ignores
                                        // taps on a comment already marked liked, so no request
                                        // goes out for it.
                                        if (commentLayout.getChildAt(finalI).findViewById(R.id.iv_like).isSelected())
                                            return;
                                        // An empty first argument with a comment id likes a
                                        // comment; the post like in onClick passes the post id and
                                        // an empty comment id instead.
                                        api.likeComment("", bodyData.getData().getCommentList().get(finalI).getCommentId(), new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                ToastUtil.showToast(DynamicDetailsActivity.this, "点赞失败");
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    if (object.optString("code").equals("0")) {
                                                        TextView child_tv_like_num = commentLayout.getChildAt(finalI)
                                                                .findViewById(R.id.tv_like_num);//点赞数量
                                                        // Bumps the shown count locally instead of
                                                        // reloading, so "12" becomes "13"; if the text is
                                                        // not a number the parse throws, the catch below
                                                        // takes it, and neither the count nor the heart
                                                        // changes.
                                                        child_tv_like_num.setText(String.valueOf(Integer.parseInt(child_tv_like_num.getText().toString().trim()) + 1));
                                                        commentLayout.getChildAt(finalI).findViewById(R.id.iv_like).setSelected(true);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                    }
                                });
                                // Rows were inflated without a parent, so full width and wrapped
                                // height are supplied here when adding.
                                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                commentLayout.addView(cl_item, params);
                            }
                        } else {
                            ToastUtil.showToast(DynamicDetailsActivity.this, bodyData.getMsg());
                        }
                        // Reached on both success and a non-zero code; only a request error leaves
                        // the loading view in its retry state.
                        loadingView.hide();
                    }
                });
            }

            @Override
            public void onFailure() {
                loadingView.setLoadingStatus(2);
                ToastUtil.showToast(DynamicDetailsActivity.this, "获取个人token失败");
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_avatar:
                // Uses the author uid from the last successful load.
                startActivity(new Intent(this, HomePageActivity.class).putExtra("fuid", authorUid));//头像
                break;
            case R.id.iv_back:
                finish();//返回
                break;
            case R.id.iv_more:
                // Only reveals the overlay; nothing is deleted until rl_clean is tapped.
                cleanBgLayout.setVisibility(View.VISIBLE);//弹出删除
                break;
            case R.id.ll_like://点赞
                // An already-liked post sends no request.
                if (likeButton.isSelected()) return;
                api.likeComment(dynamicId, "", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        NetErrorHandler.handle(DynamicDetailsActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optString("code").equals("0")) {
                                // Same local increment as a comment like, "0" becomes "1"; a parse
                                // failure is caught below, leaving count and heart as they were.
                                likeNumView.setText(String.valueOf(Integer.parseInt(likeNumView.getText().toString().trim()) + 1));
                                likeButton.setSelected(true);
                            } else {
                                ToastUtil.showToast(DynamicDetailsActivity.this, object.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {

                        }
                    }
                });
                break;
            case R.id.tv_send://提交评论
                // Empty or whitespace-only input sends nothing; otherwise the trimmed text is sent
                // and the field is not cleared here.
                if (commentInput.getText().toString().trim().equals(""))
                    return;
                // The dialog stays up until either callback dismisses it.
                showDialog();
                api.postUserComment(dynamicId,
                        commentInput.getText().toString().trim(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        NetErrorHandler.handle(DynamicDetailsActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optString("code").equals("0")) {
                                ToastUtil.showToast(DynamicDetailsActivity.this, "发表评论成功！");
                                // Reloads the whole post so the new comment and count come from
                                // the server; a non-zero code just closes the dialog without a
                                // message.
                                initDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.rl_clean_bg:
                cleanBgLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_clean:
                cleanBgLayout.setVisibility(View.GONE);
                showDialog();
                // Post id with an empty second argument targets the post itself.
                api.deleteUserCom(dynamicId, "", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        NetErrorHandler.handle(DynamicDetailsActivity.this, e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dismissDialog();
                            JSONObject object = new JSONObject(response);
                            if (object.optString("code").equals("0")) {
                                ToastUtil.showToast(DynamicDetailsActivity.this, "删除成功！");
                                // Lets a caller that started this screen for a result know the
                                // post is gone; the intent carries no data.
                                setResult(RESULT_OK, new Intent());
                                finish();
                            } else {
                                ToastUtil.showToast(DynamicDetailsActivity.this, object.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.tv_isfollow://已关注
                // Tapping the "followed" label unfollows; tapping the other label follows.
                setFollow(false);//取消关注
                break;
            case R.id.tv_nfollow://未关注
                setFollow(true);//设置关注
                break;
        }
    }

    /**
     * Sends "1" to follow or "2" to unfollow authorUid, shows the server message whatever the
     * code, and only on code "0" swaps which of the two labels is visible, without reloading the
     * post.
     */
    private void setFollow(final boolean isFollow) {
        showDialog();
        api.focusUser(authorUid, isFollow ? "1" : "2", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissDialog();
                NetErrorHandler.handle(DynamicDetailsActivity.this, e);
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    ToastUtil.showToast(DynamicDetailsActivity.this, object.optString("msg"));
                    if (object.optString("code").equals("0")) {
                        if (isFollow) {
                            followView.setVisibility(View.VISIBLE);
                            unfollowView.setVisibility(View.GONE);
                        } else {
                            followView.setVisibility(View.GONE);
                            unfollowView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
