/*
 * One static slot for a callback, so only one listener is held at a time.
 */
package com.soldetix.init.utils;

/**
 * 保存当前请求的回调，HttpHelper发起请求时随请求带走，收到结果后调用。
 */
public class HttpDelegate {
    public static HttpCallbackListener listener;
}
