/*
 * Shows a prize pool in a list with two tabs, suit and single, each backed by a list passed to
 * setLists. The tab listener and refreshItems point currentList at the selected tab's list and
 * notify the adapter. The adapter reports one row per five prizes, and each row holder loads up to
 * five thumbnails. currentList stays null until a tab click or refreshItems, so the list shows no
 * rows until then.
 */
package com.brirono.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirono.app.ui2.entity.LotteryPoolInfo;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;

public class LotteryPoolDialog extends BaseDialog {
    private ImageButton closeButton;
    private ImageButton suitButton;
    private ImageButton singleButton;
    private ListView listView;

    private List<LotteryPoolInfo.DataBean.ListBean> singleList;
    private List<LotteryPoolInfo.DataBean.ListBean> suitList;
    /**
     * Refers to either suitList or singleList itself; while it is null the adapter reports zero
     * rows.
     */
    private List<LotteryPoolInfo.DataBean.ListBean> currentList;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == suitButton) {
                suitButton.setSelected(true);
                singleButton.setSelected(false);
                currentList = suitList;
            } else {
                suitButton.setSelected(false);
                singleButton.setSelected(true);
                currentList = singleList;
            }
            // The notify comes after the switch so every visible row rebinds against the newly
            // selected list.
            adapter.notifyDataSetChanged();
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Rows are the prize count divided by five, rounded up. For example, 12 prizes give 12
            // / 5 = 2 with remainder 2, so 3 rows.
            int size = (null == currentList) ? 0 : currentList.size();
            int result = size / 5;
            if (size % 5 != 0) {
                result++;
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            // Returns the list element at the given index, or a boxed 0 when currentList is null.
            return (null == currentList) ? 0 : currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused; a holder is created once per inflated view and kept as its
            // tag.
            if (null == convertView) {
                convertView = View.inflate(parent.getContext(), R.layout.gf_lottery_pool_dialog_row, null);
                convertView.setTag(new LotteryRowHolder(convertView));
            }
            LotteryRowHolder holder = (LotteryRowHolder) convertView.getTag();
            holder.bind(currentList, position);
            return convertView;
        }
    };

    public LotteryPoolDialog(Context context) {
        super(context);
        initDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf_lottery_pool_dialog;
    }

    @Override
    protected void initViews() {
        closeButton = (ImageButton) findView(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        suitButton = (ImageButton) findView(R.id.btn_suit);
        singleButton = (ImageButton) findView(R.id.btn_single);
        suitButton.setOnClickListener(tabClickListener);
        singleButton.setOnClickListener(tabClickListener);
        // Suit starts as the selected tab, and refreshItems reads this selected state to pick its
        // list.
        suitButton.setSelected(true);

        listView = (ListView) findView(R.id.list_view);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
    }

    @Override
    public void refreshItems() {
        super.refreshItems();
        // suitButton's selected state alone decides which list is shown.
        if(suitButton.isSelected()) {
            currentList = suitList;
        } else {
            currentList = singleList;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves currentList unchanged, so a tab that already shows an older list keeps it until
     * refreshItems or a tab click.
     */
    public void setLists(List<LotteryPoolInfo.DataBean.ListBean> single, List<LotteryPoolInfo.DataBean.ListBean> suit) {
        singleList = single;
        suitList = suit;
        adapter.notifyDataSetChanged();
    }

    // 每行显示 5 个奖品
    private class LotteryRowHolder {
        List<ImageView> itemViews = new ArrayList<>();

        LotteryRowHolder(View root) {
            itemViews.add((ImageView) root.findViewById(R.id.item_1));
            itemViews.add((ImageView) root.findViewById(R.id.item_2));
            itemViews.add((ImageView) root.findViewById(R.id.item_3));
            itemViews.add((ImageView) root.findViewById(R.id.item_4));
            itemViews.add((ImageView) root.findViewById(R.id.item_5));
        }

        /**
         * Row index maps to prizes index*5 through index*5+4. With 12 prizes, row 2 shows prizes
         * 10 and 11 and hides the last three slots. A null or empty list hides all five slots.
         */
        void bind(List<LotteryPoolInfo.DataBean.ListBean> list, int index) {
            if (null == list || list.size() == 0) {
                for (ImageView iv : itemViews) {
                    iv.setVisibility(View.INVISIBLE);
                }
                return;
            }

            int size = list.size();
            int start = index * 5;
            for (ImageView iv : itemViews) {
                if (start < size) {
                    iv.setVisibility(View.VISIBLE);
                    ImageLoader.with(LotteryPoolDialog.this.getContext())
                            .load(list.get(start).getThumb())
                            .build()
                            .into(iv);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
                // start advances for every slot, shown or hidden, so slot i always stays tied to
                // prize index*5+i.
                ++start;
            }
        }
    }
}
