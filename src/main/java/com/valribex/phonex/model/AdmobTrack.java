/*
 * Holds a fixed list of network weights, each NativeBean pairing a network name with an integer
 * quantity; nothing here picks a network or checks the weights.
 */
package com.valribex.phonex.model;

import java.util.List;

/**
 * How often each ad network's native ad is picked: each entry is a network name and its weight.
 */
public class AdmobTrack {
    private final List<NativeBean> nativeX;

    public AdmobTrack(List<NativeBean> nativeX) {
        this.nativeX = nativeX;
    }

    public List<NativeBean> getNativeX() {
        return nativeX;
    }

    public static class NativeBean {
        private final String ad;
        /**
         * The network's weight relative to the other entries.
         */
        private final int quantity;

        public NativeBean(String ad, int quantity) {
            this.ad = ad;
            this.quantity = quantity;
        }

        public String getAd() {
            return ad;
        }

        public int getQuantity() {
            return quantity;
        }
    }
}
