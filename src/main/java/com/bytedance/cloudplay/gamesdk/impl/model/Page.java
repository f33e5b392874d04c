package com.bytedance.cloudplay.gamesdk.impl.model;

import java.util.List;

/**
 * One page of a list reply: the items and how many there are in all.
 */
public class Page<T> {
    private int total;
    private List<T> list;

    public int getTotal() {
        return total;
    }

    public List<T> getList() {
        return list;
    }
}
