/*
 * Tracks per-appender discard counters and, once a minute on a single scheduled thread, prints to
 * standard error how many logs each one dropped since the previous report. Appenders register a
 * file name and a shared AtomicLong through addAppenderDiscardInfo, and each scan reads and resets
 * every counter. The static initializer starts the scheduler when the class loads. It names the
 * thread from an app name taken from ConfigurationUtil, or else from the class loader.
 */
package com.alibaba.common.logging.spi.log4j;

import com.alibaba.common.logging.config.ConfigurationUtil;
import com.alibaba.common.logging.util.FastDateFormat;
import com.alibaba.common.logging.util.NamedThreadFactory;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ExecutorUtils {
    private static class AppenderDiscardInfo {
        String fileName;
        AtomicLong discardCount;

        AppenderDiscardInfo(String fileName, AtomicLong discardCount) {
            this.fileName = fileName;
            this.discardCount = discardCount;
        }
    }

    /**
     * Registrations can arrive from appender threads while the scan iterates its own snapshot.
     * Entries are never removed.
     */
    private static final List<AppenderDiscardInfo> appenderDiscardInfos = new CopyOnWriteArrayList<AppenderDiscardInfo>();

    static {
        // Runs once, at class initialization, so the thread name is fixed from whatever app name
        // exists at that moment.
        startDiscardScanThread();
    }

    public static void addAppenderDiscardInfo(String fileName, AtomicLong discardCount) {
        appenderDiscardInfos.add(new AppenderDiscardInfo(fileName, discardCount));
    }

    private static void startDiscardScanThread() {
        String appName = getAppName();

        ScheduledExecutorService scheduledExecutor = new ScheduledThreadPoolExecutor(1,
                new NamedThreadFactory(appName + "-async-disacrd-output-"));
        // Initial delay 0 and period 1 minute, so the first run happens at load time, usually with
        // nothing to report.
        scheduledExecutor.scheduleAtFixedRate(new Runnable() {

            private final FastDateFormat FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
            private final StringBuffer sb = new StringBuffer();
            private volatile long lastOutputTime = System.currentTimeMillis();

            @Override
            public void run() {
                try {
                    long now = System.currentTimeMillis();
                    for (AppenderDiscardInfo appenderDiscardInfo : appenderDiscardInfos) {
                        // Taking and zeroing the count in one atomic step means discards that land
                        // after this read are counted in the next window. None are lost or counted
                        // twice.
                        long discardNum = appenderDiscardInfo.discardCount.getAndSet(0);
                        if (discardNum > 0) {
                            // The line reads "<window start>-<now>, <fileName> discarded 37 logs."
                            // when 37 were dropped.
                            sb.append(FORMAT.format(lastOutputTime)).append("-").append(FORMAT.format(now)).append(", ")
                                    .append(appenderDiscardInfo.fileName).append(" discarded ").append(discardNum).append(" logs.");

                            System.err.println(sb.toString());
                            // Clearing the reused buffer keeps one appender's line from leaking
                            // into the next.
                            sb.delete(0, sb.length());
                        }
                    }
                    // The window advances even when nothing was printed, so each report covers
                    // only the last interval.
                    lastOutputTime = now;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    private static String getAppName() {
        String appName = ConfigurationUtil.getAppName();
        if (appName == null || appName.length() == 0) {
            ClassLoader loader = null;
            try {
                loader = ExecutorUtils.class.getClassLoader();
                // Ask the class loader for its business name, if its class declares one
                Method method = loader.getClass().getDeclaredMethod("getBusinessName");
                appName = (String) method.invoke(loader);
            } catch (Throwable e) {
                if (loader != null) {
                    try {
                        appName = loader.toString();
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            }
        }
        // Normalizes a null from the config or from the invoked method to "", so the thread name
        // never contains "null".
        appName = appName == null ? "" : appName;
        return appName;
    }
}
