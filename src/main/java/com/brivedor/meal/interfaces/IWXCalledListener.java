/*
 * Two callbacks taking the SDK's BaseResp, one for success and one for denial.
 */
package com.brivedor.meal.interfaces;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXCalledListener{
    void onSuccess(BaseResp resp);
    void onDeny(BaseResp resp);
}
