// Stand-in for the OAID SDK's com.tencent.qmsp.oaid2.IVendorCallback: the answer to an OAID lookup.
package com.tencent.qmsp.oaid2;

public interface IVendorCallback {
    void onResult(boolean isSupported, String errorMsg, String oaid);
}
