/*
 * Picks one ad at random, with a chance proportional to its source weight. It sums the weights,
 * draws a value in [0, total) and walks the list, subtracting each weight until the value drops
 * below zero.
 */
package com.valtavo.ads;

import com.valtavo.ads.bean.AdObject;

import java.util.List;
import java.util.Random;

/**
 * 按广告源权重随机选择广告
 */
public class WeightedAdSelector {
    private static final Random RANDOM = new Random();
    private List<AdObject> ads;

    public WeightedAdSelector(List<AdObject> ads) {
        this.ads = ads;
    }

    /**
     * @return 按权重比例选中的广告，权重为0的广告不会被选中；权重总和为0时返回null
     */
    public AdObject select() {
        int total = 0;
        for (AdObject ad : ads) {
            total += ad.getAdSourcesBean().getWeight();
        }
        if (total <= 0) {
            return null;
        }

        // Example: weights 1 and 3 give a total of 4. A draw of 0 picks the first ad, and draws 1
        // to 3 pick the second. A zero weight can never be the step that takes the value below
        // zero.
        int value = RANDOM.nextInt(total);
        for (AdObject ad : ads) {
            value -= ad.getAdSourcesBean().getWeight();
            if (value < 0) {
                return ad;
            }
        }
        return null;
    }
}
