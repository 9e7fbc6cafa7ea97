/*
 * Channel-layer alias of DysdkHttpBean that adds no fields or behavior.
 */
package com.soldetix.init.bean;

import com.galdario.dysdk.modle.DysdkHttpBean;

public class HttpBean extends DysdkHttpBean {
}
