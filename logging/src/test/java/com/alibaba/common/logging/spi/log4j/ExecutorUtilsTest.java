/*
 * Checks that ExecutorUtils periodically writes each appender's discarded-log count to System.err
 * as a time range plus count and resets the counter. It also checks that the reporting thread is
 * named after the application name set beforehand.
 */
package com.alibaba.common.logging.spi.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.common.logging.config.ConfigurationUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

public class ExecutorUtilsTest {
	
	// job 10: discarded-log report; the report comes once a minute, so this may wait that long
	@Test
	public void reportsAndResetsDiscardCounters() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream systemErr = System.err;
		// Autoflush makes each report line appear in err at once; the real stream is restored in
		// finally.
		System.setErr(new PrintStream(err, true));
		try {
			ConfigurationUtil.setAppName("testapp");
			AtomicLong counter = new AtomicLong(5);
			ExecutorUtils.addAppenderDiscardInfo("app.log", counter);
			// A counter at zero is expected to be left out of the report, which must contain only
			// the app.log line.
			ExecutorUtils.addAppenderDiscardInfo("idle.log", new AtomicLong());
			// The deadline of 75 seconds is longer than the one-minute report period, so at least
			// one report is due before it passes.
			long deadline = System.currentTimeMillis() + 75000;
			while (err.size() == 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			// Gives the rest of a report that has started time to be written before it is read.
			Thread.sleep(100);
			String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
			String report = err.toString().trim();
			assertTrue(report, report.matches(time + "-" + time + ", app\\.log discarded 5 logs\\."));
			assertEquals(0, counter.get());
		} finally {
			System.setErr(systemErr);
		}
		// The name prefix comes from the app name set above, testapp.
		boolean named = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			named |= thread.getName().startsWith("testapp-");
		}
		assertTrue(named);
	}
}
