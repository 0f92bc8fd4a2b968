package com.brivedor.meal.service;

import com.brivedor.yflib.utils.GsonFormat;

/**
 * Gson 字符串转换器：null 当作 ""，实现见 yflib 的 GsonFormat
 */
public class StringConverter extends GsonFormat {
}
