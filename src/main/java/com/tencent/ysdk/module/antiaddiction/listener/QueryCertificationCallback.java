package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

/**
 * Receives the answer of a real-name certification query.
 */
public interface QueryCertificationCallback {
    /**
     * This is also called for a failed query; rect.ret is 0 only on success.
     */
    void onQueryCertification(CertificationRect rect);
}
