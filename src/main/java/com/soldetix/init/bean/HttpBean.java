package com.soldetix.init.bean;

import com.galdario.dysdk.modle.DysdkHttpBean;

/**
 * 渠道层请求结果，字段与DysdkHttpBean相同(code, msg, returnData)。
 */
public class HttpBean extends DysdkHttpBean {
}
