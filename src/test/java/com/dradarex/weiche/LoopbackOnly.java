package com.dradarex.weiche;

/**
 * The JVM's security manager in every Robolectric run: refuses each connection and name lookup that
 * would leave this machine (the push SDK reaches for its servers at start), and allows all else.
 */
@SuppressWarnings("removal")
public class LoopbackOnly extends SecurityManager {

    /**
     * Empty overrides allow every other permission check; only connects are refused.
     */
    @Override
    public void checkPermission(java.security.Permission perm) {
    }

    @Override
    public void checkPermission(java.security.Permission perm, Object context) {
    }

    @Override
    public void checkConnect(String host, int port) {
        // IPv6 literals may arrive in brackets: "[::1]" becomes "::1".
        String h = host.startsWith("[") ? host.substring(1, host.length() - 1) : host;
        // Loopback by name or address: localhost, any 127.x address, or ::1 in its short or full
        // form.
        if (!h.equals("localhost") && !h.startsWith("127.") && !h.equals("::1") && !h.equals("0:0:0:0:0:0:0:1")) {
            throw new SecurityException("no connection leaves this machine: " + host);
        }
    }

    @Override
    public void checkConnect(String host, int port, Object context) {
        checkConnect(host, port);
    }
}
