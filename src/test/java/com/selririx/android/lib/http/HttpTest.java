/*
 * Sends real requests through Http.get and Http.post to the Backend and checks which
 * OnRequestListener method each request ends in. Recorder keeps the token, outcome and body of the
 * final callback. Other tests reuse it and call await() to block until a reply arrives.
 */
package com.selririx.android.lib.http;

import static com.selririx.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.android.lapp.app.Api;
import com.selririx.server.Backend;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Http.get/post through the xutils stand-in and ExRequestCallback, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	/** Records which OnRequestListener call a request ended in. */
	public static class Recorder implements OnRequestListener {
		/**
		 * Null until one of the three ending callbacks runs. await() polls it.
		 */
		public String outcome;
		public String body;
		public Token token;

		public void onStart(Token token) {
		}

		public void onLoading(Token token, long total, long current, boolean isUploading) {
		}

		public void onSuccess(Token token, String result) {
			end(token, "success");
			body = result;
		}

		public void onFailure(Token token, HttpException exp) {
			end(token, "failure");
		}

		public void onAuthError(Token token) {
			end(token, "auth");
		}

		/**
		 * Only the ending callbacks set the outcome. onStart and onLoading leave it null, so
		 * await() keeps waiting through them.
		 */
		private void end(Token t, String o) {
			token = t;
			outcome = o;
		}

		/** Waits for the reply and returns its outcome. */
		public String await() {
			waitFor(() -> outcome != null);
			return outcome;
		}
	}

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own Recorder and
	 * outcomes do not leak between tests.
	 */
	private final Recorder rec = new Recorder();

	@Test
	public void postedSuggestionReachesServerAndOnSuccess() {
		// The text contains & and %, which must pass through form encoding unchanged to match the
		// stored row.
		String text = "希望上课时间更灵活 & 50%的课在周末";
		JSONObject params = new JSONObject();
		params.put("teacherId", 101);
		params.put("content", text);
		Token token = new Token(902);
		Http.post(token, Api.SUG, params, rec);

		assertEquals("success", rec.await());
		// The same Token instance must come back, which lets callers tell their requests apart.
		assertSame(token, rec.token);
		assertEquals(0, JSON.parseObject(rec.body).getIntValue("errorCode"));
		List<Map<String, Object>> sugs = Backend.state().rows("suggestions");
		// Reads the last suggestion, since other tests may have added rows before it.
		assertEquals(text, sugs.get(sugs.size() - 1).get("content"));
	}

	@Test
	public void wrongAuthTokenReachesOnAuthError() {
		JSONObject params = new JSONObject();
		params.put("teacherId", 101);
		params.put("authUserAccount", "13800000001");
		params.put("authToken", "not-the-token");
		// A wrong authToken for a known account must end in onAuthError rather than onFailure, and
		// no body is delivered.
		Http.get(new Token(304), Api.TRANS_RECORD, params, rec);

		assertEquals("auth", rec.await());
		assertNull(rec.body);
	}

	@Test
	public void refusedRequestReachesOnFailure() {
		// The server refuses an unknown action, so the request ends in onFailure while still
		// carrying a token.
		Http.get(new Token(1), Api.HOST + "noSuchAction.do", rec);

		assertEquals("failure", rec.await());
		assertNotNull(rec.token);
	}
}
