package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static sdk.Sdk.calls;
import static sdk.Sdk.sdk;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The login state before any login (L6) and shutting the SDK down (L11), in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest extends SdkTest {

	@Test
	public void beforeLoginTheStateIs0() throws Exception {
		assertEquals(0, sdk.getLoginInstance().GetLoginState());
		assertEquals("0", calls.awaitMsg("LoginStatusResponse").getString("Status"));
	}

	/**
	 * Name order runs this after the state check above, which needs no login yet; UInit stops the
	 * shared SDK.
	 */
	@Test
	public void uInitStopsSendingAndReceiving() throws Exception {
		String me = Sdk.login(Sdk.account());
		Peer peer = new Peer().login(Sdk.account());
		assertEquals(0, sdk.UInit());
		// the modules see their stop flags within their 100 ms polls
		Thread.sleep(300);
		peer.send("TextMessage", me, "Single", "<Text>anyone there?</Text>");
		assertFalse(calls.calledWithin("OnRecvChatMessage", 1000));
		// Nothing from the SDK answers the peer either.
		assertNull(peer.poll("TextMessageResponse", 100));
	}
}
