/*
 * One shared instance holds purchase state: isInpay marks an order in progress and cancleOrder
 * clears it, while the product-list time and SKU list are kept through plain setters. isInpay is
 * public, so callers such as the tests set it directly.
 */
package com.fenlevo.neosdk.module.pay;

import java.util.List;

/**
 * The order in progress and the last product list.
 */
public class PayManager {

    private static PayManager instance;
    public boolean isInpay;
    private long mListTime;
    private List<String> skuList;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void cancleOrder() {
        isInpay = false;
    }

    public void setmListTime(long mListTime) {
        this.mListTime = mListTime;
    }

    public void setSkuList(List<String> skuList) {
        this.skuList = skuList;
    }
}
