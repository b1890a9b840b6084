package com.brasavik.rcs.core;

/**
 * Terminal information: the version of the product that runs the core
 */
public class TerminalInfo {

    /**
     * Product version
     */
    private static String productVersion = "";

    public static String getProductVersion() {
        return productVersion;
    }

    public static void setProductVersion(String version) {
        productVersion = version;
    }
}
