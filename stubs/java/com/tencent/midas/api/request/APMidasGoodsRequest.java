// Stand-in for the Midas billing SDK's com.tencent.midas.api.request.APMidasGoodsRequest: a purchase
// of goods, by a server-made token URL (tokenType 1) or a client-made product id (tokenType 3).
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType;
    public String prodcutId = "";
    public String goodsTokenUrl = "";
    public int mallType;
}
