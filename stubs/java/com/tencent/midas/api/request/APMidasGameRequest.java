// Stand-in for the Midas billing SDK's com.tencent.midas.api.request.APMidasGameRequest: a recharge
// of game currency (saveValue).
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
    public String saveValue = "";
}
