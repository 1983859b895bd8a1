package com.brirono.app;

import com.brirono.app.entity.DrawableBean;

import java.util.Comparator;

/**
 * Orders dress layers bottom to top by their numeric layer index ("10" after "9"). An index that
 * is missing or not a number sorts first.
 */
public class DrawableLayerComparator implements Comparator<DrawableBean> {

    @Override
    public int compare(DrawableBean a, DrawableBean b) {
        return Integer.compare(layerOf(a), layerOf(b));
    }

    private static int layerOf(DrawableBean bean) {
        if (bean == null || bean.getLayerIndex() == null) {
            return Integer.MIN_VALUE;
        }
        try {
            return Integer.parseInt(bean.getLayerIndex().trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }
}
