package com.zalvonex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvonex.main.MainApplication;

import stubserver.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

// Shared by the tests: the stub server up, and a way to wait for the app's background work.
public class TestSupport {
	public MainApplication app;

	@Before
	public void startServer() {
		try {
			StubServer.start();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	// Runs the main looper until the condition holds, while background threads finish their work.
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
