package com.tencent.ysdk.shell;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the host of a URL with the system resolver.
 */
public class DnsResolver {
    private static final DnsResolver instance = new DnsResolver();

    public static DnsResolver getInstance() {
        return instance;
    }

    /**
     * Returns null when the URL has no host or the host can't be resolved.
     */
    public DnsResult resolve(String urlString) {
        try {
            String host = new URL(urlString).getHost();
            if (StringUtils.isEmpty(host)) {
                return null;
            }
            List<String> ips = new ArrayList<String>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                // an IPv6 address goes into a URL in brackets
                String ip = address.getHostAddress();
                ips.add(address instanceof Inet6Address ? "[" + ip + "]" : ip);
            }
            return new DnsResult(ips);
        } catch (Exception e) {
            Logger2.warn("HttpDNSManager", "resolve failed: " + e.getMessage());
            return null;
        }
    }
}
