package com.yj.livestream.util;

import static org.junit.Assert.assertEquals;

import com.yj.common.network.bean.EffectItem;

import org.junit.Test;

public class GsonUtilTest {

    /**
     * A saved effect is read back through the shared Gson past a key EffectItem has no field for,
     * and an EffectItem is written back with its own fields.
     */
    @Test
    public void anEffectIsReadPastAnUnknownKeyAndWrittenBack() {
        EffectItem<?> item = GsonUtil.getGson().fromJson("{\"fileUrl\":\"a.svga\",\"extra\":1,\"milliSecond\":\"300\",\"status\":4}", EffectItem.class);
        assertEquals("a.svga", item.getFileUrl());
        assertEquals("300", item.getMilliSecond());
        assertEquals(4, item.getStatus());
        assertEquals("{\"fileUrl\":\"a.svga\",\"milliSecond\":\"300\",\"status\":4}", GsonUtil.getGson().toJson(item));
    }
}
