/*
 * Shows a dress-up figure as one LayerDrawable built from a list of DrawableBeans, one per layer
 * index. setDrawableBean, removeCategory and removeDressup change that list and rebuild through
 * rebuildLayers, which sorts it, rebuilds the layer array and insets, and sets the result as the
 * image. Removing a bean also drops the beans named in its relation list, and removeDressup
 * reloads any fixed default with the same layer index. ChoiceListener hears adds and removals,
 * while loadNormalDresses reports through LayerImageTarget and a CyclicBarrier without changing
 * the list.
 */
package com.brirono.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirono.app.DensityUtil;
import com.brirono.app.DressCache;
import com.brirono.app.DrawableLayerComparator;
import com.brirono.app.GlideAnimation;
import com.brirono.app.ImageLoader;
import com.brirono.app.JxlyApplication;
import com.brirono.app.ResourceTarget;
import com.brirono.app.entity.DrawableBean;
import com.brirono.app.entity.DressUpInfo;
import com.brirono.app.entity.NormalDressBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

/**
 * 自定义的图层显示ImageView
 *
 */

public class LDImageView extends ImageView {
    /** 图层的数组，用于填充给LayerDrawable */
    private Drawable[] mLayers;
    /** 图层Bean的list */
    private List<DrawableBean> mListDrawableBean;
    /** 全图的图层 */
    private LayerDrawable mLayerDrawable;
    /** 板块和清除图层的事件回调 */
    ChoiceListener mChoiceListener;
    /** flag：当前列表中最后一个板块是否加入到队列中去 */
    private boolean appendPending = true;
    /**
     * Package-private because DressLoadTask casts it to Activity; loadNormalDresses does the same,
     * so that path needs the view to be created with an Activity context.
     */
    Context context;

    /**
     * 构造函数，初始化list
     */
    public LDImageView(Context context) {
        super(context);
        // Each constructor stores the context and creates the bean list, which the other methods
        // assume is non-null.
        this.context = context;
        initDrawableList();
    }

    /**
     * 构造函数，初始化list
     */
    public LDImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDrawableList();
    }

    /**
     * 构造函数，初始化list
     */
    public LDImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDrawableList();
    }

    /** 构造List */
    private void initDrawableList() {
        mListDrawableBean = new ArrayList<>();
    }

    /**
     * 下载板块图片，每张图片加载后回调，全部加载完成后再回调一次
     * @param list 板块列表
     */
    public void loadNormalDresses(final List<NormalDressBean> list) {
        // The barrier has one party per list entry, and its action runs once, on the last thread
        // to arrive, after every image of the batch has produced its bean; it posts
        // onChoicesCleared to the UI thread. An empty list makes the CyclicBarrier constructor
        // throw IllegalArgumentException.
        CyclicBarrier mBarrier = new CyclicBarrier(list.size(), new Runnable() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (mChoiceListener != null) {
                            mChoiceListener.onChoicesCleared();
                        }
                    }
                });
            }
        });
        // 逐个加载每项的图片
        for (int i = 0; i < list.size(); i++) {
            final int finalI = i;
            // Each target gets the shared list, its own index and the barrier; the resulting beans
            // go only to onLayerChanged and are not added to mListDrawableBean here.
            ImageLoader.with(JxlyApplication.instance).load(list.get(i).getImage()).asBitmap().into(new LayerImageTarget(this, list, finalI, mBarrier));
        }
    }

    /**
     * 重新设置层数
     * @param layerCount 层数
     */
    private void resetLayers(int layerCount) {
        //重新设置数组长度
        if (mLayerDrawable != null) {
            mLayerDrawable = null;
        }
        // The array is replaced rather than reused because each rebuild creates a new
        // LayerDrawable sized to the current list.
        mLayers = new Drawable[layerCount];
    }

    /**
     * 判断当前板块加入队列中的方式：如果包含了LayerIndex相同的项，替换；否则无动作直接增加
     *
     * @return 不存在LayerIndex相同的项时返回true
     */
    private boolean replaceLayer(List<DrawableBean> mListDrawableBean, DrawableBean drawable) {
        // Only the first bean with an equal layer index is replaced; the method returns at the end
        // of that branch.
        for (int i = 0; i < mListDrawableBean.size(); i++) {
            DrawableBean drawableBean = mListDrawableBean.get(i);
            if ((drawableBean != null) && (drawableBean.getLayerIndex().equals(drawable.getLayerIndex()))) {
                if (mChoiceListener != null) {
                    mChoiceListener.onLayerRemoved(drawableBean);
                }
                mListDrawableBean.remove(i);
                mListDrawableBean.add(i, drawable);   //在原来的位置插入板块图层
                if (mChoiceListener != null) {
                    mChoiceListener.onLayerAdded(drawable);
                }
                //删除【被替换图层】指定的互斥图层（列表）
                if ((drawableBean.getRelationDressupList() != null) && (drawableBean.getRelationDressupList().size() > 0)) {
                    for (int k = 0; k < drawableBean.getRelationDressupList().size(); k++) {
                        for (int j = 0; j < mListDrawableBean.size(); j++) {
                            // Every bean whose dressupId matches an entry in the replaced bean's
                            // relation list is dropped, without onLayerRemoved callbacks; j--
                            // makes the loop re-check the element that shifted into slot j.
                            if (((DressUpInfo.DataBean.DressupListBean.RelationDressupList) drawableBean.getRelationDressupList().get(k)).getDressupId().equals(mListDrawableBean.get(j).getDressupId())) {
                                mListDrawableBean.remove(j);
                                j--;
                            }
                        }
                    }
                }
                // false tells setDrawableBean the bean is already in the list and must not be
                // appended.
                return false;
            }
        }
        return true;
    }

    /**
     * 设置图层Bean：没有图层时直接加入，存在LayerIndex相同的项时替换，否则追加，然后重建图层
     * @param drawable 图层Bean
     */
    public void setDrawableBean(DrawableBean drawable) {
        if (drawable == null) return;
        //如果还没有图层，则直接设置到mListDrawableBean
        if (mListDrawableBean.size() == 0) {
            mListDrawableBean.add(drawable);
            if (mChoiceListener != null) {
                mChoiceListener.onLayerAdded(drawable);
            }
            rebuildLayers(mListDrawableBean);
            return;
        }
        appendPending = replaceLayer(mListDrawableBean, drawable);      //如果板块包含LayerIndex相同的，则替换那项；如果不存在，则添加
        if (appendPending) {     //如果任何位置都不存在LayerIndex相同的项，执行添加
            if (mChoiceListener != null) {
                mChoiceListener.onLayerAdded(drawable);
            }
            // Appended at the end; its display order is decided by the sort in rebuildLayers, not
            // by this position.
            mListDrawableBean.add(drawable);
        }
        rebuildLayers(mListDrawableBean);
    }

    /**
     * 返回类型为2的图层的Bitmap
     * @return 背景Bitmap
     */
    public Bitmap getBgBitmap() {
        if (mListDrawableBean != null) {
            for (DrawableBean drawableBean : mListDrawableBean) {
                // Matching is case-insensitive and the first type "2" bean holding a
                // BitmapDrawable wins; a type "2" bean with another drawable kind is skipped and
                // the scan goes on.
                if ("2".equalsIgnoreCase(drawableBean.getType())) {
                    Drawable drawable = drawableBean.getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        return  ((BitmapDrawable) drawable).getBitmap();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 返回当前换装内容对应的图层
     * @return LayerDrawable
     */
    public Drawable getLayerDrawable() {
        // Each rebuild creates a new object here, and an empty rebuild leaves this null.
        return mLayerDrawable;
    }

    /**
     * 重建图层（List中增加、删除时均调用此方法）
     * @param list 图层Bean列表
     */
    private void rebuildLayers(List<DrawableBean> list) {
        // With an empty list nothing is rebuilt and the view's image is cleared.
        if ((list == null) || (list.size() == 0)) {
            resetLayers(0);
            setImageDrawable(null);
            return;
        }
        resetLayers(list.size());
        // The sort is in place, so mListDrawableBean itself is left in layer order and later
        // index-based scans see that order.
        Collections.sort(list, new DrawableLayerComparator());   //先排序（层级排列），再设置到Layerdrawable里
        // 取出其中每项的图层，设置进LayerDrawable
        for (int i = 0; i < list.size(); i++) {
            Drawable drawable = list.get(i).getDrawable();
            // LayerDrawable draws index i above index i-1, so after sorting the last bean ends up
            // on top.
            mLayers[i] = drawable;
        }
        //初始化LayerDrawable
        mLayerDrawable = new LayerDrawable(mLayers);
        for (int i = 0; i < list.size(); i++) {
            //获取每一个DrawableBean的图片内边距，数组格式：[left,top,right,bottom]
            int[] insets = computeLayerInsets(list.get(i));
            //将每个图层的内边距设定
            mLayerDrawable.setLayerInset(i, insets[0], insets[1], insets[2], insets[3]);
        }
        //将LayerDrawable设置为该控件的图片
        setImageDrawable(mLayerDrawable);
    }

    /**
     * 根据图层需要显示的宽高计算需要插入的边量
     */
    private int[] computeLayerInsets(DrawableBean drawableBean) {
        int[] result = new int[4];
        // scale is fixed at 1.0, so it has no effect on the padding.
        float scale = 1.0f;

        // Half the gap between 1242 and the image size goes on each side, so the layer is
        // centered; for an image 842 wide, (1242 - 842) / 2 = 200 left and right, then converted
        // from dp to pixels by DensityUtil.dpToPx. A size above 1242 gives negative insets.
        float widthPadding = (1242 - drawableBean.getImageWidth()) / 2 * scale;
        float heightPadding = (1242 - drawableBean.getImageHeight()) / 2 * scale;
        int left = DensityUtil.dpToPx(context, widthPadding);
        int top = DensityUtil.dpToPx(context, heightPadding);
        int right = left;
        int bottom = top;
        result[0] = left;
        result[1] = top;
        result[2] = right;
        result[3] = bottom;
        return result;
    }

    /**
     * 清理当前板块的图层
     * @param categoryId 板块ID
     */
    public void removeCategory(String categoryId) {
        // categoryId must not be null, since it is the receiver of equals.
        for (int i = 0; i < mListDrawableBean.size(); i++) {
            if ((mListDrawableBean.get(i) != null) && (categoryId.equals(mListDrawableBean.get(i).getCategoryId()))) {
                DrawableBean drawableBean = mListDrawableBean.get(i);
                if (mChoiceListener != null) {
                    mChoiceListener.onLayerRemoved(drawableBean);
                }
                mListDrawableBean.remove(i);
                if ((drawableBean.getRelationDressupList() != null) && (drawableBean.getRelationDressupList().size() > 0)) {
                    for (int k = 0; k < drawableBean.getRelationDressupList().size(); k++) {
                        for (int j = 0; j < mListDrawableBean.size(); j++) {
                            if (((DressUpInfo.DataBean.DressupListBean.RelationDressupList) drawableBean.getRelationDressupList().get(k)).getDressupId().equals(mListDrawableBean.get(j).getDressupId())) {
                                mListDrawableBean.remove(j);
                                j--;
                            }
                        }
                    }
                    // Related beans may sit at any index, so the scan restarts at 0 after the
                    // loop's i++.
                    i = -1;
                }else {
                    // Without relations only slot i shifted, so i-- re-checks the element that
                    // moved into it.
                    i --;
                }
            }
        }
        rebuildLayers(mListDrawableBean);
    }

    /**
     * 清理当前换装内容的图层
     * @param categoryId 板块ID
     * @param dressupId 换装ID
     */
    public void removeDressup(String categoryId, String dressupId) {
        boolean isFixed = false;
        List<NormalDressBean> listNormal = new ArrayList<>();
        // Both categoryId and dressupId must be non-null; index handling after a removal is the
        // same as in removeCategory.
        for (int i = 0; i < mListDrawableBean.size(); i++) {
            if ((mListDrawableBean.get(i) != null)
                    && (categoryId.equals(mListDrawableBean.get(i).getCategoryId()))
                    && (dressupId.equals(mListDrawableBean.get(i).getDressupId()))) {
                DrawableBean drawableBean = mListDrawableBean.get(i);
                if (mChoiceListener != null) {
                    mChoiceListener.onLayerRemoved(drawableBean);
                }
                mListDrawableBean.remove(i);
                if ((drawableBean.getRelationDressupList() != null) && (drawableBean.getRelationDressupList().size() > 0)) {
                    for (int k = 0; k < drawableBean.getRelationDressupList().size(); k++) {
                        for (int j = 0; j < mListDrawableBean.size(); j++) {
                            if (((DressUpInfo.DataBean.DressupListBean.RelationDressupList) drawableBean.getRelationDressupList().get(k)).getDressupId().equals(mListDrawableBean.get(j).getDressupId())) {
                                mListDrawableBean.remove(j);
                                j--;
                            }
                        }
                    }
                    i = -1;
                }else {
                    i --;
                }
                // For each removed bean, every fixed default with the same layer index is queued
                // for reload; the cache is read once per removed bean.
                List<NormalDressBean> mListFixed = DressCache.readFixedDressList();
                for (NormalDressBean normalDressBean : mListFixed) {
                    if(drawableBean.getLayerIndex().equals(normalDressBean.getLayerIndex())){
                        isFixed = true;
                        listNormal.add(normalDressBean);
                    }
                }
            }
        }
        // With no fixed default the list is rebuilt now; otherwise nothing is rebuilt here, and
        // each default's setDrawableBean rebuilds when its image arrives.
        if (!isFixed) {
            rebuildLayers(mListDrawableBean);
        }else {
            for (final NormalDressBean normalDressBean : listNormal) {
                ImageLoader.with(JxlyApplication.instance).load(normalDressBean.getImage()).asBitmap().into(new ResourceTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        //图片加载完成后设置为图层
                        setDrawableBean(new DrawableBean(normalDressBean.getType(),
                                normalDressBean.getLayerIndex(), new BitmapDrawable(resource),
                                normalDressBean.getCategoryId(), normalDressBean.getImage(),
                                normalDressBean.getDressupId(), normalDressBean.getImageWidth(),
                                normalDressBean.getImageHeight(), null));
                    }
                });
            }
        }
    }

    /**
     * 加载默认装扮（固定板块）
     */
    public void loadDefaultDress() {
        List<NormalDressBean> mListFixed = DressCache.readFixedDressList();
        // With no fixed defaults the view is emptied: listeners hear a removal for every current
        // bean and the image is cleared.
        if (mListFixed == null || mListFixed.size() <= 0) {
            resetLayers(0);
            clearDrawables();
            setImageDrawable(null);
            return;
        }
        resetLayers(mListFixed.size());
        // The mLayers sized just above is replaced again by the first rebuild triggered from
        // setDrawableBean.
        clearDrawables();
        for (int i = 0; i < mListFixed.size(); i++) {
            final int finalI = i;
            ImageLoader.with(JxlyApplication.instance).load(mListFixed.get(i).getImage()).asBitmap().into(new ResourceTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    //图片加载完成后设置为图层
                    DrawableBean drawableBean = new DrawableBean(mListFixed.get(finalI).getType(),
                            mListFixed.get(finalI).getLayerIndex(), new BitmapDrawable(resource),
                            mListFixed.get(finalI).getCategoryId(), mListFixed.get(finalI).getImage(),
                            mListFixed.get(finalI).getDressupId(), mListFixed.get(finalI).getImageWidth(),
                            mListFixed.get(finalI).getImageHeight(), null);
                    // Each arriving image rebuilds the view once, so the figure fills in layer by
                    // layer in arrival order.
                    setDrawableBean(drawableBean);
                }
            });
        }
    }

    /**
     * 返回图层集合
     * @return 图层Bean列表
     */
    public List<DrawableBean> getListDrawableBean() {
        return mListDrawableBean;
    }

    /**
     * Sends onLayerRemoved for each bean before emptying the list, but does not touch mLayers or
     * the displayed image.
     */
    private void clearDrawables() {
        if (mListDrawableBean != null) {
            for (DrawableBean drawableBean : mListDrawableBean) {
                if (mChoiceListener != null) {
                    mChoiceListener.onLayerRemoved(drawableBean);
                }
            }
            mListDrawableBean.clear();
        }
    }

    /**
     * onLayerAdded and onLayerRemoved come from list changes in this view, onChoicesCleared from
     * the barrier action of loadNormalDresses, and onLayerChanged from LayerAddedNotifier.
     */
    public interface ChoiceListener {
        /**
         * 选中的板块增加
         */
        void onLayerAdded(DrawableBean drawableBean);

        /**
         * 选中的板块清除
         */
        void onLayerRemoved(DrawableBean drawableBean);

        /** 所有板块图片加载完成后回调 */
        void onChoicesCleared();

        /**
         * Called on the UI thread with each bean built by a loadNormalDresses batch.
         */
        void onLayerChanged(DrawableBean drawable);
    }

    public void setChoiceListener(ChoiceListener choiceChild) {
        // A null listener is allowed; every call site checks it before use.
        this.mChoiceListener = choiceChild;
    }

}
