// Stand-in for the WeChat SDK's BaseResp (not served): a WeChat answer, used as a type only.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
