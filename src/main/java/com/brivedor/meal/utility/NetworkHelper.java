package com.brivedor.meal.utility;

/**
 * 网络状态, 与 utils.NetworkHelper 相同 (isNetworkAvailable)
 */
public class NetworkHelper extends com.brivedor.meal.utils.NetworkHelper {
}
