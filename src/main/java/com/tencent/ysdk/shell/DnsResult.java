package com.tencent.ysdk.shell;

import java.util.List;

/**
 * The addresses a host name resolved to, in the resolver's order.
 */
public class DnsResult {
    private final List<String> ipList;

    public DnsResult(List<String> ipList) {
        this.ipList = ipList;
    }

    public List<String> getIpList() {
        return ipList;
    }
}
