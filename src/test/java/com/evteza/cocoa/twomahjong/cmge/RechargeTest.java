/*
 * Sends payment requests the way the game does, through ExtendSDK.CallCmgeRecharge, and checks
 * what reaches SolvarioSDKManager in the "Solvario" log and what reaches the game in
 * nativeChargeCallBack lines; it also covers the float icon and the VIP and validated-user calls.
 */
package com.evteza.cocoa.twomahjong.cmge;

import static com.evteza.cocoa.twomahjong.cmge.TestSupport.field;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.idle;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.lastLine;
import static com.evteza.cocoa.twomahjong.cmge.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.solvario.sdk.SolvarioSDKManager;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private MainActivity activity;

	@Before
	public void startApp() {
		activity = TestSupport.start();
	}

	private String gameCharge() {
		return lastLine("twoMahjong", "nativeChargeCallBack");
	}

	@Test
	public void emptyFieldSendsNoPayment() {
		// An empty second argument stops the request before it reaches the SDK, so neither a
		// payment line nor a callback appears.
		ExtendSDK.CallCmgeRecharge("s1", "", "r1", "role", "order-1", 600, 1, 2);
		idle();
		assertNull(gameCharge());
		assertFalse(logged("Solvario", "payment"));
	}

	@Test
	public void defaultAnswerReachesGameAsNotPaid() {
		ExtendSDK.CallCmgeRecharge("s1", "一区", "r1", "role", "order-1", 600, 1, 2);
		idle();
		assertTrue(logged("Solvario", "payment " + activity.getString(R.string.rechargeTitle)));
		assertNotEquals("0", field(gameCharge(), "statusCode"));
	}

	@Test
	public void paidAnswerReachesGameWithCallbackInfo() {
		// The paid answer is a static switch, so it is reset in finally to keep other tests on the
		// unpaid default even if the call throws.
		SolvarioSDKManager.setTestPaymentPaid(true);
		try {
			ExtendSDK.CallCmgeRecharge("s1", "一区", "r1", "role", "order-1", 600, 1, 2);
			idle();
		} finally {
			SolvarioSDKManager.setTestPaymentPaid(false);
		}
		// A paid result reports status 0 and passes the order id back as desc.
		assertEquals("nativeChargeCallBack statusCode=0 desc=order-1", gameCharge());
	}

	@Test
	public void floatIconShowsAndGoes() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int before = content.getChildCount();
		ExtendSDK.showFloatView();
		idle();
		assertEquals(before + 1, content.getChildCount());
		ExtendSDK.hideFloatView();
		idle();
		assertEquals(before, content.getChildCount());

		ExtendSDK.showFloatView();
		idle();
		// destroyJavaRes removes the shown icon at once, without a looper pass.
		MainActivity.destroyJavaRes();
		assertEquals(before, content.getChildCount());
	}

	@Test
	public void vipAndValidatedUserReachSdk() {
		ExtendSDK.isVIP("s9");
		ExtendSDK.uploadValidatedUser();
		idle();
		assertTrue(logged("Solvario", "isVIP serverId:s9"));
		assertTrue(logged("Solvario", "getValidatedUser type:1"));
	}
}
