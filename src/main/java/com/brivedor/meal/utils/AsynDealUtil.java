package com.brivedor.meal.utils;

import com.brivedor.yflib.utils.YFLibAsynDealUtil;

/**
 * 异步请求HttpClient：即 YFLibAsynDealUtil（Post/PostBody/loginPost、Asyn、timeDelay），
 * 回复 {status, message, data, time}：HTTP 200 交给 dealData，否则 failedRequest(tag, 状态码)
 */
public class AsynDealUtil extends YFLibAsynDealUtil {
}
