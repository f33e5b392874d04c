/*
 * Checks that GsonUtil, reading JSON into an untyped Map, gives whole numbers as Long and
 * fractional ones as Double.
 */
package com.bytedance.cloudplay.gamesdk.api.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class GsonUtilTest {

    @Test
    public void readsUntypedNumbersAsLongOrDouble() {
        Map<?, ?> map = GsonUtil.fromJson("{\"a\":1,\"b\":1.5}", Map.class);

        assertEquals(1L, map.get("a"));
        assertEquals(1.5, map.get("b"));
    }
}
