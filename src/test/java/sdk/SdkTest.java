package sdk;

import org.junit.Before;
import org.junit.BeforeClass;

/** Starts the stand-ins and the SDK once per test JVM; each test begins with no recorded calls. */
public abstract class SdkTest {

	@BeforeClass
	public static void startSdk() throws Exception {
		Sdk.start();
	}

	/**
	 * Calls left from an earlier test would otherwise satisfy this test's awaits.
	 */
	@Before
	public void clearCalls() {
		Sdk.calls.clear();
	}
}
