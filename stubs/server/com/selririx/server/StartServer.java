package com.selririx.server;

// Starts the backend replacement before the first test (surefire's listener), so that the app's
// Api.ROOT and the old Api's media host UPYUN, read when Robolectric loads them, point at it.
// Robolectric is told not to load this package again in its sandbox, so that tests see the
// running server's state.

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartServer extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		System.setProperty("selririx.root", Backend.start());
		System.setProperty("selririx.media", Backend.root());
		String notAcquired = System.getProperty("org.robolectric.packagesToNotAcquire", "");
		System.setProperty("org.robolectric.packagesToNotAcquire",
				(notAcquired.isEmpty() ? "" : notAcquired + ",") + "com.selririx.server");
	}
}
