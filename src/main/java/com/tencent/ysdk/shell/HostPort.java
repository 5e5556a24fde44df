/*
 * Holds a host and port parsed from text of the form ip:port or [ipv6]:port, plus priority, weight
 * and IP type fields that are assigned directly. parse picks the bracketed or the plain parser by
 * the first character, and both require a literal IP that IpAddressValidator accepts and a port
 * from 0 to 65535.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public final class HostPort {
    /**
     * ip或者是域名
     */
    public String host = "";
    /**
     * -1 means no port; the domain constructor sets the same value.
     */
    public int port = -1;

    public int priority = -1;
    public int weight = -1;
    private byte protocolType = 1;
    public byte ipType;

    public HostPort() {}

    public HostPort(String domain) {
        host = domain;
        port = -1;
    }

    private boolean parseBracketedIpv6(String bracketedIP) {
        if (!bracketedIP.contains("]"))
            return false;

        // Example: "[::1]:8080" splits into "[::1" and ":8080", which stores host "[::1]" and port
        // 8080; "[::1]" alone gives one piece because split drops the trailing empty string, so it
        // fails.
        String[] splits = bracketedIP.split("]");
        if (splits.length != 2)
            return false;

        // check :
        if (!splits[1].startsWith(":"))
            return false;

        // ip必须是IPv6的合法标识符
        String ipv6 = splits[0].substring(1);
        if (!IpAddressValidator.isValidIp(ipv6))
            return false;

        int _port = 0;
        try {
            _port = Integer.parseInt(splits[1].substring(1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        if (_port < 0 || _port > 65535)
            return false;

        host = "[" + ipv6 + "]";
        port = _port;
        return true;
    }

    private boolean parseIpv4(String ipv4) {
        // Exactly one colon is allowed, so an unbracketed IPv6 literal fails here.
        String[] splits = ipv4.split(":");
        if (splits.length != 2)
            return false;

        // host and port are assigned before they are validated, so a failed parse can leave them
        // holding the rejected values.
        host = splits[0];
        if (!IpAddressValidator.isValidIp(host))
            return false;

        try {
            port = Integer.parseInt(splits[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        if (port < 0 || port > 65535)
            return false;
        return true;
    }

    public final String toAddressString() {
        // Bracketed IPv6 hosts keep their brackets, giving "[::1]:8080".
        return host + ":" + port;
    }

    /** 解析字符串获取ip 和端口号,注意域名下无法获取 */
    public final boolean parse(String address) {
        if (TextUtils.isEmpty(address))
            return false;

        if (address.startsWith("["))
            return parseBracketedIpv6(address);
        return parseIpv4(address);
    }

    public final boolean isIpv6() {
        return ipType == 3;
    }

    public final boolean isBracketedHost() {
        if ((!TextUtils.isEmpty(host))
                && host.charAt(0) == '['
                && host.charAt(host.length() - 1) == ']')
            return true;
        return false;
    }

    @Override
    public final String toString() {
        return host + ":" + port
                + ",protocalType:" + protocolType
                + ",ipType:" + ipType;
    }
}
