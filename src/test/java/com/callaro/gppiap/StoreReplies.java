package com.callaro.gppiap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The engine's callback in the store tests: keeps every reply as (method, JSON). */
class StoreReplies implements IGppPurchaseComplete {
    final List<String[]> got = new ArrayList<>();

    /** The first reply through {@code method}, waiting (main looper run) up to 15 s for it. */
    JSONObject await(String method) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] r : got) {
                if (r[0].equals(method)) {
                    got.remove(r);
                    return new JSONObject(r[1]);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + method + " reply; got " + got.size() + " others");
    }

    private void add(String method, String response) { got.add(new String[] {method, response}); }

    @Override public void initComplete(String r) { add("initComplete", r); }
    @Override public void getCountryCodeComplete(String r) { add("getCountryCodeComplete", r); }
    @Override public void getProductsComplete(String r) { add("getProductsComplete", r); }
    @Override public void getUnconsumedReceiptsComplete(String r) { add("getUnconsumedReceiptsComplete", r); }
    @Override public void purchaseComplete(String r) { add("purchaseComplete", r); }
    @Override public void externalPurhcaseComplete(String r) { add("externalPurhcaseComplete", r); }
    @Override public void consumeComplete(String r) { add("consumeComplete", r); }
}
