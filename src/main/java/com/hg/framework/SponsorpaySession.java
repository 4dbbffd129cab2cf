/*
 * Static wrapper: start opens a session with the given application id, security token and user id,
 * and stop ends it.
 */
package com.hg.framework;

import com.fyber.Fyber;

/**
 * The Fyber (formerly Sponsorpay) session that the offerwall and currency requests run in.
 */
public class SponsorpaySession {

	public static void start(String applicationId, String securityToken, String userId) {
		Fyber.startSession(applicationId, securityToken, userId);
	}

	public static void stop() {
		Fyber.endSession();
	}

}
