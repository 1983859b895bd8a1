/*
 * Shows ChallengePostListBean items in a grid with a single view type. Each cell inflates
 * gf_challenge_prize_item, and bindItem loads the item's thumb into item_img through ImageLoader
 * with the default options.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brirono.app.entity.ChallengePostData;
import com.sakuragamer.jxly.R;

/**
 * The prizes of the single challenge (ChallengeActivity), one thumbnail a cell.
 */
public class PrizeAdapter extends BaseRecyclerAdapter<ChallengePostData.ChallengePostListBean> {
    private Context context;

    public PrizeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ItemViewType[] createItemTypes() {
        return new ItemViewType[] {
                new ItemViewType(0, R.layout.gf_challenge_prize_item)
        };
    }

    @Override
    public int getItemType(int position) {
        // Every position gets type 0, the only type that createItemTypes declares.
        return 0;
    }

    @Override
    public void onViewCreated(View view, int viewType) {
    }

    @Override
    public void bindItem(int position, View itemView, int viewType, ChallengePostData.ChallengePostListBean data) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_img);
        // A null item passes a null url to the loader instead of throwing here.
        ImageLoader.with(context).load(data == null ? null : data.getThumb()).withDefaultOptions().into(imageView);
    }
}
