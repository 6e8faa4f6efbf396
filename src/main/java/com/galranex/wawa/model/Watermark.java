package com.galranex.wawa.model;

import java.io.Serializable;

/**
 * Description: 水印实体。No field of it is read anywhere in the app yet.
 */
public class Watermark implements Serializable {

    public static Watermark getDefaultWatermark() {
        return new Watermark();
    }
}
