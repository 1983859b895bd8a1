/*
 * Uses the same cell layout and binding as PrizeAdapter, but each item is a plain thumbnail url
 * string that is loaded into item_img.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sakuragamer.jxly.R;

/**
 * The prizes of ChallengeResultDialog, given as thumbnail urls, one a cell.
 */
public class PrizeAdapter2 extends BaseRecyclerAdapter<String> {
    private Context context;

    public PrizeAdapter2(Context context) {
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
        // Type 0 is the only type declared, so every position uses it.
        return 0;
    }

    @Override
    public void onViewCreated(View view, int viewType) {
    }

    @Override
    public void bindItem(int position, View itemView, int viewType, String thumb) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_img);
        // The item string itself is the url handed to the loader.
        ImageLoader.with(context).load(thumb).withDefaultOptions().into(imageView);
    }
}
