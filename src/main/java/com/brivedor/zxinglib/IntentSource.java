/*
 * Four source kinds; NONE stands for the absence of any source.
 */
package com.brivedor.zxinglib;

public enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
