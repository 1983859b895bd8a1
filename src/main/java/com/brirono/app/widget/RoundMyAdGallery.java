/*
 * Shows a looping, auto-advancing banner of rounded images with an indicator strip below it. init
 * must run first. It builds one item view per URL, or per resource id when no URLs are given,
 * fills the indicators, installs the repeating adapter and listeners, selects a middle position
 * and starts the timer. A background Timer posts to a Handler that steps the gallery right on the
 * UI thread, and touches pause and restart that timer. Each selection maps the adapter position
 * back to a real item index, which drives the indicator highlight and the click callback.
 */
package com.brirono.app.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirono.app.ImageLoader;
import com.sakuragamer.jxly.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RoundMyAdGallery extends Gallery implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        View.OnTouchListener {
    private Context context;
    private Timer timer;
    private int[] adsIds;
    private String[] imageUrls;
    /**
     * Real item index (adapter position modulo item count) of the current selection, passed to the
     * click listener.
     */
    private int currentPosition = 0;
    /**
     * Index of the indicator child that currently has the focused background; init resets it to 0
     * to match the first indicator starting highlighted.
     */
    private int lastPosition = 0;
    private LinearLayout ovalLayout;
    private int focusedDotRes;
    private int normalDotRes;
    private int switchTime;
    private ItemClickListener itemClickListener;
    List<View> items;

    public RoundMyAdGallery(Context context) {
        super(context);
    }

    public RoundMyAdGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundMyAdGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * url优先：url不为null时按url数量创建，否则按adsId数量创建
     *
     * @param url         图片地址
     * @param adsId       图片资源id
     * @param switchTime  轮播时间 传0不轮播
     * @param ovalLayout  底部指示器的线性布局
     * @param focusedId   底部指示器--选中
     * @param normalId    底部指示器--未选中
     * @param type        底部指示器 0-圆点  其他-长条
     * @param imgHeight   设置高度 传0表示用Gallery.LayoutParams(-1,-1)
     * @param imgMargin   图片左右边距
     */
    public void init(Context context, String[] url, int[] adsId, int switchTime,
                     LinearLayout ovalLayout, int focusedId, int normalId, int type,
                     int imgHeight, int imgMargin) {
        this.context = context;
        this.imageUrls = url;
        this.adsIds = adsId;
        this.switchTime = switchTime;
        this.ovalLayout = ovalLayout;
        this.focusedDotRes = focusedId;
        this.normalDotRes = normalId;

        // Clearing first keeps a repeated init from piling new indicators onto old ones.
        this.ovalLayout.removeAllViews();
        lastPosition = 0;
        // Items and their indicators must exist before the adapter and the selection below, because
        // both read their count and the selection marks its indicator.
        createItems(imgHeight, imgMargin);
        if (type == 0)
            addDotIndicators();
        else
            addBarIndicators();
        // For two or more items the adapter reports Integer.MAX_VALUE, and the start selection
        // below rounds its middle down to a multiple of the item count so it maps to item 0: with
        // 3 items, 2147483647 / 2 = 1073741823, / 3 * 3 = 1073741823, and % 3 gives 0.
        setAdapter(new ImageAdapter());
        setOnItemClickListener(this);
        setOnTouchListener(this);
        // onItemSelected
        setOnItemSelectedListener(this);
        // 关闭点击音效
        setSoundEffectsEnabled(false);
        // animationTime 动画持续时间
        setAnimationDuration(700);
        // 设置画廊中非中央图片的透明度(范围是0~1之间，1代表完全不透明)
        setUnselectedAlpha(1.0f);
        // spacing 相邻图片之间的间距
        setSpacing(0);
        // 设置初始位置 中间
        if (!items.isEmpty())
            setSelection(getCount() / 2 / items.size() * items.size());
        setFocusableInTouchMode(true);


        startAutoScroll();
    }

    private void createItems(int imgHeight, int imgMargin) {
        items = new ArrayList<View>();
        // 没有url时按资源id数量
        int length = imageUrls != null ? imageUrls.length : adsIds.length;
        for (int i = 0; i < length; i++) {
            View item = LayoutInflater.from(context).inflate(
                    R.layout.item_riv, null);
            RoundAngleImageView imageview = (RoundAngleImageView) item.findViewById(R.id.riv);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            // The cast requires the image's parent in item_riv to be a LinearLayout; the margins
            // below change these params in place.
            LinearLayout.LayoutParams v = (LinearLayout.LayoutParams) imageview.getLayoutParams();
            if (imgHeight != 0) {
                // -1 is MATCH_PARENT, so items always fill the gallery width, and a zero height
                // makes them fill its height too.
                item.setLayoutParams(new Gallery.LayoutParams(-1, imgHeight));
            } else {
                item.setLayoutParams(new Gallery.LayoutParams(-1, -1));
            }

            if (imgMargin != 0) {
                v.setMargins(imgMargin, 0, imgMargin, 0);
            }

            if (imageUrls != null) {
                ImageLoader.with(context).load(imageUrls[i]).into(imageview);
            } else {
                imageview.setImageResource(adsIds[i]);
            }
            items.add(item);
        }
    }

    /**
     * 底部指示器为圆点
     */
    private void addDotIndicators() {
        // With fewer than two items the strip is collapsed to zero height and no indicators are
        // added.
        if (ovalLayout != null && items.size() < 2) {
            ovalLayout.getLayoutParams().height = 0;
        } else if (ovalLayout != null) {
            // Sizes derive from the strip's height, so it needs a fixed pixel value: a 20 px strip
            // gives 14 x 14 px dots with 4 px on each side.
            int Ovalheight = (int) (ovalLayout.getLayoutParams().height * 0.7);// 指示器的高度
            int Ovalmargin = (int) (ovalLayout.getLayoutParams().height * 0.2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    Ovalheight, Ovalheight);// 指示器的宽高
            layoutParams.setMargins(Ovalmargin, 0, Ovalmargin, 0);// 指示器之间的距离设定

            for (int i = 0; i < items.size(); i++) {
                View v = new View(context);
                v.setLayoutParams(layoutParams);
                // 设置成未选中背景
                v.setBackgroundResource(normalDotRes);
                ovalLayout.addView(v);
            }

            // The first indicator starts focused, matching lastPosition 0 and the initial
            // selection that maps to item 0.
            ovalLayout.getChildAt(0).setBackgroundResource(focusedDotRes);

        }
    }

    /**
     * 底部指示器为长条
     */
    private void addBarIndicators() {
        if (ovalLayout != null && items.size() < 2) {
            ovalLayout.getLayoutParams().height = 0;
        } else if (ovalLayout != null) {
            int Ovalheight = (int) (ovalLayout.getLayoutParams().height * 0.7);// 指示器的高度
            // A 20 px strip gives 112 x 14 px bars (14 times 8 wide) with (int)(4 + 5) = 9 px
            // margins.
            int Ovalmargin = (int) (ovalLayout.getLayoutParams().height * 0.2 + 5);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    Ovalheight * 8, Ovalheight);// 指示器的宽高
            layoutParams.setMargins(Ovalmargin, 0, Ovalmargin, 0);// 指示器之间的距离设定

            for (int i = 0; i < items.size(); i++) {
                View v = new View(context);
                v.setLayoutParams(layoutParams);
                // 设置成未选中背景
                v.setBackgroundResource(normalDotRes);
                ovalLayout.addView(v);
            }

            ovalLayout.getChildAt(0).setBackgroundResource(focusedDotRes);

        }
    }

    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A single item is reported as is, so it does not scroll; two or more report
            // Integer.MAX_VALUE so the gallery can keep moving either way.
            return items.size() < 2 ? items.size() : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and returns the stored view for position modulo count; with 3
            // items, positions 4 and 7 both give item 1.
            return items.get(position % items.size());
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the view, so each timer tick is
     * handled on that thread, where view methods may be called.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The right key press is what moves the banner to the next position.
            onScroll(null, null, 1, 0);
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            // getContext() must be an Activity or this cast throws; once it is finishing, the
            // timer is cancelled so ticks stop.
            if (((Activity) getContext()).isFinishing())
                stopAutoScroll();
        }
    };

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float x1, float x2) {
        // Replaces momentum flinging with a single step: a drag more than 50 px to the right goes
        // to the previous item, any other fling to the next.
        onKeyDown(isSwipeRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }


    /**
     * 向右拖动
     */
    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX() + 50;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch other than up or cancel pauses the timer; lifting the finger starts a fresh
        // one, so the next auto step comes a full switchTime later.
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
        // Returning false lets the gallery still handle the event, including flings and clicks.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // With 4 items, adapter position 1073741822 gives index 2.
        currentPosition = position % items.size();
        // Only the old and the new indicator are touched, so lastPosition must always name the one
        // currently focused.
        if (ovalLayout != null && items.size() > 1) {
            //去掉原来的就行了,补上现在选中的(设置选中位置颜色)
            ovalLayout.getChildAt(lastPosition).setBackgroundResource(normalDotRes);
            ovalLayout.getChildAt(currentPosition).setBackgroundResource(focusedDotRes);
            lastPosition = currentPosition;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (itemClickListener != null) {
            // Reports the real item index from the last selection rather than the huge adapter
            // position passed in.
            itemClickListener.onItemPicked(currentPosition);
        }
    }

    public void setMyOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemPicked(int position);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        // A cancelled Timer cannot take new tasks, so it is dropped and startAutoScroll builds a
        // new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        // The null check keeps repeated calls, such as one per finger lift, from stacking timers.
        if (timer == null && items.size() > 1 && switchTime > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer's own thread, so it only posts a message; the first
                    // tick comes after switchTime ms, then one every switchTime ms.
                    handler.sendMessage(handler.obtainMessage(1));
                }
            }, switchTime, switchTime);
        }
    }
}
