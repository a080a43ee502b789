/*
 * Holds process-wide logging settings in static fields that start at the defaults below. Each
 * setter overwrites one value without validation, so a null name or a zero or negative queue value
 * is stored as given.
 */
package com.alibaba.common.logging.config;

public class ConfigurationUtil {
    private static final int DEFAULT_ASYNC_QUEUE_SIZE = 2048;
    private static final int DEFAULT_ASYNC_QUEUE_LENGTH = 128;

    private static boolean asyncLogging = false;
    private static boolean neverBlock = true;
    /**
     * ExecutorUtils treats both this empty default and null as unset, and then derives a name from
     * its class loader instead.
     */
    private static String appName = "";
    private static boolean softReference = false;
    private static int asyncQueueSize = DEFAULT_ASYNC_QUEUE_SIZE;
    private static int asyncQueueLength = DEFAULT_ASYNC_QUEUE_LENGTH;

    public static boolean isAsyncLogging() {
        return asyncLogging;
    }

    public static void setAsyncLogging(boolean asyncLogging) {
        ConfigurationUtil.asyncLogging = asyncLogging;
    }

    public static boolean isNeverBlock() {
        return neverBlock;
    }

    public static void setNeverBlock(boolean neverBlock) {
        ConfigurationUtil.neverBlock = neverBlock;
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * ExecutorUtils reads this once, when it is first loaded, to name its scheduler thread, so a
     * later call does not rename that thread.
     */
    public static void setAppName(String appName) {
        ConfigurationUtil.appName = appName;
    }

    public static boolean isSoftReference() {
        return softReference;
    }

    public static void setSoftReference(boolean softReference) {
        ConfigurationUtil.softReference = softReference;
    }

    public static int getAsyncQueueLength() {
        return asyncQueueLength;
    }

    public static void setAsyncQueueLength(int asyncQueueLength) {
        ConfigurationUtil.asyncQueueLength = asyncQueueLength;
    }

    public static int getAsyncQueueSize() {
        return asyncQueueSize;
    }

    public static void setAsyncQueueSize(int asyncQueueSize) {
        ConfigurationUtil.asyncQueueSize = asyncQueueSize;
    }
}
