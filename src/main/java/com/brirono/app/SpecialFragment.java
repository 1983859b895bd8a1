/*
 * Shows the special category's posts in a two-column staggered grid. The refresh, scroll and retry
 * paths share page, isLoading and comList; each sets page and calls fetchData. fetchData drops any
 * reply whose page no longer matches, replaces comList on page 1 or appends to it otherwise, and
 * treats a page shorter than 50 as the end. onPageFailed rolls back a failed later page and shows
 * the loading view's error on a first load. A like goes to the server and updates the post in
 * place.
 */
package com.brirono.app;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirono.app.models.DynamicResponse;
import com.brirono.app.ui.DynamicDetailsActivity;
import com.brirono.app.widget.LoadingView;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feed's special category (cid "3"): its posts as a two-column picture grid, 50 a page.
 * Pull-to-refresh reloads page 1; scrolling to the bottom loads the next page.
 */
public class SpecialFragment extends Fragment {
    /** The category this page shows. */
    public static final String CATEGORY_ID = "3";

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private CommentAdapter adapter;
    private ChallengeApi dynamicApi;
    private int page = 1;
    /**
     * True while a request runs and after the last page, which blocks the bottom-of-list load. It
     * starts true because onCreateView begins the first fetch itself.
     */
    private boolean isLoading = true;
    private List<DynamicResponse.DynamicData.Comment> comList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view is created again, the existing view is detached from its old parent and
        // reused, keeping the list, page and scroll position without a new fetch.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.item_swiperefresh_recycler, container, false);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recycleView);
        loadingView = rootView.findViewById(R.id.loadingView);
        loadingView.setReturn(false);
        loadingView.setRetryClickListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadingView.setLoadingStatus(0);
                fetchData();
            }

            @Override
            public void onStatusClick() {

            }
        });
        SwipeRefreshHelper.setup(getActivity(), refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1; fetchData clears comList when that page arrives.
                page = 1;
                fetchData();
            }
        });

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = DensityUtil.dpToPx(getActivity(), 12.0F);
                outRect.left = DensityUtil.dpToPx(getActivity(), 5.0F);
                outRect.right = DensityUtil.dpToPx(getActivity(), 5.0F);
            }
        });
        adapter = new CommentAdapter(getActivity());
        adapter.setData(comList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle, unable to scroll further down and not loading: show the footer's loading
                // state and fetch the next page. isLoading is set first so another idle event
                // cannot request the same page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !isLoading) {
                    isLoading = true;
                    adapter.setFooterState(1);
                    page++;
                    fetchData();
                }
            }
        });
        adapter.setItemListener(new CommentAdapter.ItemListener() {
            @Override
            public void onAddClick() {
            }

            @Override
            public void onItemClick(int position) {
                startActivity(new Intent(getActivity(), DynamicDetailsActivity.class)
                        .putExtra("id", comList.get(position).getComId())
                        .putExtra("from", "category"));
            }

            @Override
            public void onLikeClick(final int position) {
                // Only posts whose isLike is "0" can be liked; taps on other posts are ignored.
                if (!"0".equals(comList.get(position).getIsLike())) {
                    return;
                }
                // dynamicApi is assigned further down in onCreateView, before any item can be
                // tapped.
                dynamicApi.likeComment(comList.get(position).getComId(), "", new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        NetErrorHandler.handle(getActivity(), e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if ("0".equals(object.optString("code"))) {
                                comList.get(position).setIsLike("1");
                                // likeNum is stored as a string, so it is parsed, incremented and
                                // stored back; for example "7" becomes "8".
                                comList.get(position).setLikeNum(Integer.parseInt(comList.get(position).getLikeNum()) + 1 + "");
                                adapter.notifyItemChanged(position);
                            } else {
                                ToastUtil.showToast(getActivity(), object.optString("msg"));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        dynamicApi = new ChallengeApi(getActivity());
        loadingView.setLoadingStatus(0);
        fetchData();
        return rootView;
    }

    private void fetchData() {
        // Records which page this request is for. A reply that arrives after page has moved on,
        // such as during a refresh started while a later page loads, is dropped.
        final int requestPage = page;
        dynamicApi.getComList(CATEGORY_ID, String.valueOf(page), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (requestPage != page) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                onPageFailed();
                NetErrorHandler.handle(getActivity(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                if (requestPage != page) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                DynamicResponse dynamicResponse = new JsonParser().fromJson(response, DynamicResponse.class);
                if (dynamicResponse != null && "0".equals(dynamicResponse.getCode())) {
                    if (page == 1) {
                        comList.clear();
                    }
                    comList.addAll(dynamicResponse.getData().getComList());
                    // A full page of 50 keeps paging open; any other size, for example 23, marks
                    // the end so scrolling no longer fetches.
                    isLoading = dynamicResponse.getData().getComList().size() != 50;
                    adapter.notifyDataSetChanged();
                    // The footer shows state 2 after the last page and 0 otherwise.
                    adapter.setFooterState(isLoading ? 2 : 0);
                    loadingView.hide();
                } else {
                    onPageFailed();
                }
            }
        });
    }

    /**
     * A page that did not arrive: a later page is asked again on the next scroll to the end, and
     * a first load shows its error state.
     */
    private void onPageFailed() {
        // Undoes the scroll listener's page++ so the same page is requested again, and reopens
        // loading. On page 1, isLoading keeps its current value.
        if (page > 1) {
            page--;
            isLoading = false;
            adapter.setFooterState(0);
        }
        // The loading view is visible only until the first successful page, so only a first load
        // shows the error state, and its retry fetches the current page again.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setLoadingStatus(2);
        }
    }
}
