/*
 * Payment order model that holds an order id plus an optional amount, goods and extra text, and
 * turns them into an org.json object. Only the order id decides validity; the other fields stay at
 * 0 or null unless set.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import android.text.TextUtils;

import jaldalix.optional.cloudgame.Marker;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder implements Marker {
    private String order_id;
    private long order_amount;
    private String goods_id;
    private String goods_name;
    private String extra;

    public PayOrder(String order_id) {
        this.order_id = order_id;
    }

    public PayOrder(String order_id, long order_amount, String goods_id, String goods_name) {
        this.order_id = order_id;
        this.order_amount = order_amount;
        this.goods_id = goods_id;
        this.goods_name = goods_name;
    }

    public String getOrderId() {
        return order_id;
    }

    public void setOrderId(String order_id) {
        this.order_id = order_id;
    }

    public long getOrderAmount() {
        return order_amount;
    }

    public void setOrderAmount(long order_amount) {
        this.order_amount = order_amount;
    }

    public String getGoodsId() {
        return goods_id;
    }

    public void setGoodsId(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoodsName() {
        return goods_name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGoodsName(String goods_name) {
        this.goods_name = goods_name;
    }

    /**
     * Valid means only that the order id is neither null nor empty; amount and goods are not
     * checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(order_id);
    }

    public JSONObject toJsonObject() {
        JSONObject buff = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so unset fields are left out of
            // the object instead of being written as null.
            buff.put("order_id", getOrderId());
            buff.put("goods_id", getGoodsId());
            buff.put("goods_name", getGoodsName());
            // The amount goes out under the key account, not order_amount.
            buff.put("account", getOrderAmount());
            buff.put("extra", getExtra());
        } catch (JSONException e) {
            // A JSONException is printed and swallowed, so the caller gets whatever keys were
            // added before it.
            e.printStackTrace();
        }

        return buff;
    }
}
