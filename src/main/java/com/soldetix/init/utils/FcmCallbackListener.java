/*
 * Empty marker interface with no methods to implement.
 */
package com.soldetix.init.utils;

public interface FcmCallbackListener {
}
