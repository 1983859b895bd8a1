/*
 * Shows a paged, pull-to-refresh list of items for the category id passed in the fragment
 * arguments. onCreateView reuses a cached root view and wires the retry, refresh and
 * scroll-to-bottom listeners. setupRecycler then builds the api, adapter and decoration once and
 * starts the first fetch. fetchData requests the current page; its callback clears comList for
 * page 1 or appends to it, then sets the footer state and the isLoading flag that gates the next
 * scroll-triggered load. The page counter and isLoading are shared by the listeners and the
 * request callbacks, and a reply whose page no longer matches is dropped.
 */
package com.brirono.app;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirono.app.models.DynamicCategoryResponse;
import com.brirono.app.ui.DynamicDetailsActivity;
import com.brirono.app.widget.LoadingView;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCategoryFragment extends Fragment {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DynamicAdapter adapter;
    private LoadingView loadingView;
    /**
     * Starts true so the scroll listener cannot ask for a next page before the first page has
     * arrived; only a full page of results in fetchData clears it.
     */
    private boolean isLoading = true;


    /**
     * Stays true until setupRecycler has created the api, layout manager, decoration and adapter,
     * and is set back to true when setupRecycler finds no recycler or activity, so the next
     * refresh tries the setup again.
     */
    private boolean needsInit = true;
    private String categoryId = "";
    private ChallengeApi dynamicApi = null;
    /**
     * One-based page number sent with each request; the scroll listener increments it and a
     * refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Items from all loaded pages in display order; the click and like handlers index it by
     * adapter position, so it must match what the adapter shows.
     */
    private List<DynamicCategoryResponse.DynamicCategoryData.Com> comList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // When the view is created again, the cached rootView is reused, and it is first detached
        // from its old parent because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.item_swiperefresh_recycler, container, false);
        }

        // The arguments must be set and carry "id"; it is sent with every list request.
        categoryId = getArguments().getString("id");
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        recyclerView = rootView.findViewById(R.id.recycleView);

        loadingView = rootView.findViewById(R.id.loadingView);
        loadingView.setReturn(false);
        loadingView.setRetryClickListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Status 0 puts the loading view back into its loading state, and then the current
                // page is requested again.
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

                // A refresh always restarts at page 1; if setup has not finished, setupRecycler
                // performs the first fetch itself.
                page = 1;
                if(adapter == null || needsInit){
                    setupRecycler();
                }else{
                    fetchData();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A next page is requested only when scrolling has stopped, the list cannot scroll
                // further down and no load is pending or blocked. Setting isLoading before page++
                // stops a second idle event from firing a duplicate request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !isLoading) {
                    isLoading = true;
                    // Footer state 1 is shown while the next page loads; fetchData later sets 0
                    // (more may follow) or 2 (no more pages).
                    adapter.setFootState(1);
                    page++;
                    fetchData();
                }
            }
        });

        setupRecycler();

        return rootView;
    }

    private void setupRecycler(){
        // Without a recycler or an activity nothing can be built, so the refresh spinner is
        // stopped and needsInit stays true for a later retry.
        if(recyclerView == null || getActivity() == null){
            if(rootView != null)
                recyclerView = rootView.findViewById(R.id.recycleView);

            if(refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }

            needsInit = true;
            return;
        }

        if(needsInit) {
            dynamicApi = new ChallengeApi(getActivity());
            needsInit = false;
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Each item gets 12dp of space above it and 10dp on the left and right.
                    outRect.top = DensityUtil.dpToPx(getActivity(), 12.0F);
                    outRect.left = DensityUtil.dpToPx(getActivity(), 10.0F);
                    outRect.right = DensityUtil.dpToPx(getActivity(), 10.0F);
                }
            });

            // The adapter receives one fifth of the screen width; the multiplication is done
            // before the integer division, so a width of 1080 gives 1080*152/760 = 216.
            adapter = new DynamicAdapter(getActivity(), JxlyApplication.screenWidth * 152 / 760);
            recyclerView.setAdapter(adapter);

            loadingView.setLoadingStatus(0);
            fetchData();

            adapter.setOnItemClickListener(new DynamicAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
                    intent.putExtra("id", comList.get(position).getComId());
                    intent.putExtra("from","category");
                    startActivity(intent);
                }

                @Override
                public void onLikeClick(int position) {
                    // Only items whose like flag is "0" send a like request; clicks on items
                    // already liked do nothing.
                    if (comList.get(position).getIsLike().equals("0")) {
                        dynamicApi.likeComment(comList.get(position).getComId(), "", new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                NetErrorHandler.handle(getActivity(), e);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optString("code").equals("0")) {
                                        comList.get(position).setIsLike("1");
                                        // The like count is stored as a string, so it is parsed,
                                        // incremented and turned back into a string, for example
                                        // "7" becomes "8".
                                        comList.get(position).setLikeNum(Integer.parseInt(comList.get(position).getLikeNum()) + 1 + "");
                                        adapter.setItems(comList);
                                        adapter.notifyItemChanged(position);
                                    } else {
                                        ToastUtil.showToast(getActivity(),jsonObject.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }catch (Exception e){

                                }
                            }
                        });
                    }
                }
            });
        }
    }


    private void fetchData() {
        // The page is captured when the request is made; both callbacks compare it with the
        // current page and ignore replies that a refresh or a newer page request has overtaken.
        final int requestPage = page;
        dynamicApi.getComList(categoryId, String.valueOf(page), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (requestPage != page) {
                    return;
                }
                // When a later page fails, page is moved back and isLoading is cleared, so the
                // next scroll to the bottom asks for the same page again.
                if (requestPage > 1) {
                    page--;
                    isLoading = false;
                    adapter.setFootState(0);
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                }
                // Error status 2 is set only while the full-screen loading view is still visible,
                // which is the case during the first load.
                if (loadingView.getVisibility() == View.VISIBLE)
                    loadingView.setLoadingStatus(2);
                NetErrorHandler.handle(getActivity(), e);
            }

            @Override
            public void onResponse(String response, int id) {
                if (requestPage != page) {
                    return;
                }
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                }
                DynamicCategoryResponse dynamicCategoryResponse = new JsonParser().fromJson(response, DynamicCategoryResponse.class);
                if (dynamicCategoryResponse.getCode().equals("0")) {
                    // Page 1 replaces the list, as after a refresh; later pages append to it.
                    if (page == 1) {
                        comList.clear();
                    }
                    comList.addAll(dynamicCategoryResponse.getData().getComList());
                    adapter.setItems(comList);

                    // a full page of 50 means more pages may follow
                    if (dynamicCategoryResponse.getData().getComList().size() == 50) {
                        adapter.setFootState(0);
                        isLoading = false;
                    } else {
                        isLoading = true;
                        adapter.setFootState(2);
                    }
                    // A full data-set notification is sent only for page 1.
                    if (page == 1) {
                        adapter.notifyDataSetChanged();
                    }
                    loadingView.hide();
                } else {
                    ToastUtil.showToast(getActivity(),dynamicCategoryResponse.getMsg());
                    if (loadingView.getVisibility() == View.VISIBLE)
                        loadingView.setLoadingStatus(2);
                }
            }
        });
    }

}
