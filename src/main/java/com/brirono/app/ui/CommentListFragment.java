/*
 * Shows a user's posts in a two-column staggered grid, fetched one page at a time through
 * ChallengeApi into the comments list, which is handed to the adapter after each change.
 * onCreateView reads the arguments, builds the grid, starts the first load and wires the item
 * callbacks. Scrolling to the bottom while loadingMore is false requests the next page. A
 * RESULT_OK from the detail screen drops the opened item, and one from the release screen reloads
 * from page one. In own-profile mode with type "1", adapter positions are one ahead of list
 * indexes, so clicks and likes subtract one and notifications add it back.
 */
package com.brirono.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirono.app.CommentAdapter;
import com.brirono.app.ChallengeApi;
import com.brirono.app.Call;
import com.brirono.app.ToastUtil;
import com.brirono.app.NetErrorHandler;
import com.brirono.app.StringCallback;
import com.brirono.app.models.DynamicResponse;
import com.brirono.app.JsonParser;
import com.brirono.app.DensityUtil;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CommentAdapter adapter;
    private ChallengeApi dynamicApi;
    /**
     * 1-based number of the page last requested; onPageFailed steps it back when a later page
     * fails.
     */
    private int page = 1;
    private String type = "";
    private String userId = "";
    /**
     * Stays "1" unless the isSelf argument is non-empty; "0" selects the other-user adapter and
     * the unshifted position mapping.
     */
    private String isSelf = "1";
    private List<DynamicResponse.DynamicData.Comment> comments = new ArrayList<>();
    /**
     * Starts true so scrolling cannot request a page before the first one returns; it becomes
     * false only after a full page of 50 arrives.
     */
    private boolean loadingMore = true;
    /**
     * Id of the post opened in the detail screen, matched in onActivityResult to remove that post.
     */
    private String clickedComId = "";/*点击的动态*/
    private View rootView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A later call detaches the cached view from its old parent and returns it without
        // repeating setup, since a view with a parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.item_swiperefresh_recycler, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        // type is read unconditionally, while userId and isSelf keep their defaults when their
        // arguments are empty or absent.
        type = getArguments().getString("type");
        if (!TextUtils.isEmpty(getArguments().getString("fuid"))) {
            userId = getArguments().getString("fuid");
        }
        if (!TextUtils.isEmpty(getArguments().getString("isSelf"))) { //0:他人首页进入；1：自己的个人首页
            isSelf = getArguments().getString("isSelf");
        }


        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The pull-to-refresh gesture is turned off; paging is driven by scrolling instead.
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps the manager from moving items between columns to close gaps.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        //给每个模块设置间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                //偶数，设置左侧间距; 奇数，设置右侧间距
                if (parent.getChildLayoutPosition(view) % 2 == 1) {
                    outRect.right = DensityUtil.dpToPx(getActivity(), 10.0F);
                    outRect.left = DensityUtil.dpToPx(getActivity(), 5.0F);
                } else {
                    outRect.left = DensityUtil.dpToPx(getActivity(), 10.0F);
                    outRect.right = DensityUtil.dpToPx(getActivity(), 5.0F);
                }
                outRect.top = DensityUtil.dpToPx(getActivity(), 12.0F);


            }
        });

        // Only the own-profile adapter receives type.
        if (isSelf.equals("0")) { //他人首页
            adapter = new CommentAdapter(getActivity());
        } else {   //自己的个人首页
            adapter = new CommentAdapter(getActivity(), type);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 滑到底部并且当前不是持续加载中,更多数据
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !loadingMore) {
                    loadingMore = true;
                    adapter.setFooterState(1);
                    page++;
                    loadComments();
                }
            }
        });

        // The API object must exist before the first loadComments call, which uses it.
        dynamicApi = new ChallengeApi(getActivity());
        loadComments();

        adapter.setItemListener(new CommentAdapter.ItemListener() {
            @Override
            public void onAddClick() {
                // Request code 2 makes onActivityResult reload from page 1.
                startActivityForResult(new Intent(getActivity(), ReleaseActivity.class), 2);
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                if (isSelf.equals("0")) { //他人首页
                    intent.putExtra("from", "noSelf");
                    // Records the opened id so that a RESULT_OK can remove this post.
                    clickedComId = comments.get(position).getComId();
                    intent.putExtra("id", comments.get(position).getComId());

                } else {   //自己的个人首页
                    // Type "1" on the own profile shifts positions by one, so position 4 maps to
                    // comments index 3.
                    if (type.equals("1")) {
                        clickedComId = comments.get(position - 1).getComId();
                        intent.putExtra("id", comments.get(position - 1).getComId());
                    } else {
                        clickedComId = comments.get(position).getComId();
                        intent.putExtra("id", comments.get(position).getComId());
                    }
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1 is handled in onActivityResult by removing the post matching
                // clickedComId.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onLikeClick(int position) {
                int likePosition;
                if (isSelf.equals("0")) { //他人首页
                    likePosition = position;
                } else {   //自己的个人首页
                    if (type.equals("1")) {
                        likePosition = position - 1;
                    } else {
                        likePosition = position;
                    }
                }

                // Only an unliked post ("0") sends a request; a second click on a liked post does
                // nothing.
                if (comments.get(likePosition).getIsLike().equals("0")) {
                    // A final copy is needed because the callback runs later and cannot capture
                    // the reassigned local.
                    final int index = likePosition;
                    dynamicApi.likeComment(comments.get(likePosition).getComId(), "", new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            NetErrorHandler.handle(getActivity(), e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.optString("code").equals("0")) {
                                    comments.get(index).setIsLike("1");
                                    // The count is stored as a string: "7" parses to 7, becomes 8
                                    // and is stored as "8".
                                    comments.get(index).setLikeNum(Integer.parseInt(comments.get(index).getLikeNum()) + 1 + "");
                                    adapter.setData(comments);
                                    // Adds the offset back, so list index 3 refreshes adapter
                                    // position 4 in own type-"1" mode.
                                    if (!isSelf.equals("0") && type.equals("1")) {
                                        adapter.notifyItemChanged(index + 1);
                                    } else {
                                        adapter.notifyItemChanged(index);
                                    }

                                } else {
                                    ToastUtil.showToast(getActivity(), object.optString("msg"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });

        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Only the first post with a matching id is removed; if none matches, the list and
                // adapter are left as they are.
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getComId().equals(clickedComId)) {
                        comments.remove(i);
                        adapter.setData(comments);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (requestCode == 2) {
                // Resetting to 1 makes the response replace the list rather than append to it.
                page = 1;
                loadComments();
            }
        }
    }

    private void loadComments() {
        // Replies for a page that is no longer current are dropped; for example, if page 3 is
        // pending and a reload sets page to 1, the late page-3 reply is ignored.
        final int requestPage = page;
        dynamicApi.getUserHomeCom(userId, type, String.valueOf(page), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (requestPage != page) {
                    return;
                }
                onPageFailed();
                NetErrorHandler.handle(getActivity(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                if (requestPage != page) {
                    return;
                }
                DynamicResponse dynamicResponse = new JsonParser().fromJson(response, DynamicResponse.class);
                if (dynamicResponse.getCode().equals("0")) {
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        comments.clear();
                    }
                    comments.addAll(dynamicResponse.getData().getComList());
                    adapter.setData(comments);

                    //仅当有下一页时设置loadingMore为false
                    if (dynamicResponse.getData().getComList().size() == 50) {
                        adapter.setFooterState(0);
                        loadingMore = false;
                    } else {
                        loadingMore = true;
                        adapter.setFooterState(2);
                    }

                    // Only a first page triggers a full refresh here.
                    if (page == 1) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    onPageFailed();
                }
            }
        });
    }

    /** A later page that did not arrive is asked again on the next scroll to the end. */
    private void onPageFailed() {
        // For example, a failed page 3 sets page to 2 and clears loadingMore. A failure on page 1
        // changes nothing, so loadingMore keeps its earlier value.
        if (page > 1) {
            page--;
            loadingMore = false;
            adapter.setFooterState(0);
        }
    }


}
