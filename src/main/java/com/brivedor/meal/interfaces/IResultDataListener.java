/*
 * Request callbacks: dealData receives the JSON reply, failedRequest a failure code, each with the
 * request's flag.
 */
package com.brivedor.meal.interfaces;

import org.json.JSONObject;

public interface IResultDataListener extends com.brivedor.yflib.interfaces.IResultDataListener {
    void dealData(int flag,JSONObject resultData);
    void failedRequest(int flag,int failedNote);
}
