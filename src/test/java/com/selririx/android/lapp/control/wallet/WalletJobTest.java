/*
 * Exercises the wallet screens against the in-process Backend. Each test logs in a fresh teacher
 * with a set balance, seeds rows owned by that teacher and opens the wallet from the me tab. It
 * then drives the withdrawal forms, each an activity built from whatever intent the previous click
 * started. Results are handed back with receiveResult, because started intents are only recorded,
 * never launched. Backend.state() is shared with the serving thread, so every read or write here
 * holds its monitor. The teacherId field ties the seeding in wallet() to the lookups in rows() and
 * balance().
 */
package com.selririx.android.lapp.control.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.me.MeJobTest;
import com.selririx.android.lapp.model.entity.TransRecordEntity;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The wallet from the me tab: balance, transactions, withdrawals to the payment account and to a card. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

	/**
	 * Id of the teacher that wallet() last logged in. rows() and balance() filter and look up by
	 * it, so wallet() must run first in each test.
	 */
	private int teacherId;

	/** A fresh teacher with that balance and these rows (table, key, value...) of its own. */
	private MainFragmentActivity wallet(String money, Object[]... rows) {
		teacherId = MeJobTest.loginFresh("money", new BigDecimal(money));
		synchronized (Backend.state()) {
			// Each row is a table name followed by key/value pairs. For example { "trans",
			// "money", 120 } is stored in table trans as {teacherId, money=120}.
			for (Object[] r : rows) {
				Map<String, Object> row = new HashMap<String, Object>();
				// Put first so every seeded row belongs to this teacher and rows() finds it; a
				// teacherId pair in the row would overwrite it.
				row.put("teacherId", teacherId);
				// Pairs start at index 1 and step by two. A key left without a value would make
				// r[i + 1] throw ArrayIndexOutOfBoundsException.
				for (int i = 1; i < r.length; i += 2) {
					row.put((String) r[i], r[i + 1]);
				}
				Backend.state().add((String) r[0], row);
			}
		}
		MainFragmentActivity w = open(MeJobTest.open(MeJobTest.meTab(), R.id.me_rl_id_wallet));
		// The balance text appears only after the wallet's own request answers. Matching it
		// against the given string, such as "300.50", also confirms the screen shows the seeded
		// money.
		TestSupport.waitFor(() -> money.equals(text(w, R.id.wallet_satv_id_balance)));
		return w;
	}

	private static MainFragmentActivity open(Intent i) {
		// setup() takes the activity through create, start and resume, so it reads the extras of
		// the intent the app asked for.
		return Robolectric.buildActivity(MainFragmentActivity.class, i).setup().get();
	}

	private static Intent next() {
		// Pops the oldest intent started anywhere in the application. Each call consumes one, so
		// calls must follow the clicks one for one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, Object... idText) {
		// Arguments alternate view id and string, such as (moneyId, "100", telId, ...), and each
		// EditText is set in turn.
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	/** Opens the history entry once the replacement's accounts came, and picks the first one. */
	private static void pickSavedAccount(MainFragmentActivity form, int his) {
		// The history entry is made visible only after the saved-accounts reply comes, and waiting
		// for it keeps the click from racing that reply.
		TestSupport.waitFor(() -> form.findViewById(his).getVisibility() == View.VISIBLE);
		form.findViewById(his).performClick();
		Intent pick = next();
		MainFragmentActivity accounts = open(pick);
		shadowOf((ListView) accounts.findViewById(R.id.account_list)).performItemClick(0);
		// Picking a row must finish the account list, whose result intent carries the chosen
		// account.
		assertTrue(accounts.isFinishing());
		// Delivers that result to the form as its launcher would receive it, keyed by the same
		// intent that started the list.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(accounts).getResultIntent());
	}

	private List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		synchronized (Backend.state()) {
			for (Map<String, Object> r : Backend.state().rows(table)) {
				// Keeps only this teacher's rows. Going through Number accepts whichever integer
				// type the row holds.
				if (teacherId == ((Number) r.get("teacherId")).intValue()) {
					found.add(r);
				}
			}
		}
		return found;
	}

	private BigDecimal balance() {
		synchronized (Backend.state()) {
			// The stored money may be any number type, so it is rebuilt from its string form.
			// Callers compare with setScale(2) or signum() because the scale is not fixed.
			return new BigDecimal(String.valueOf(Backend.state().row("teachers", teacherId).get("money")));
		}
	}

	@Test
	public void zhiWithdrawalWithASavedAccountLowersTheBalanceAndListsAsATransaction() {
		// Seeds one trans row of type 1 and one saved account, so the transaction list later holds
		// exactly the seeded row plus the withdrawal.
		MainFragmentActivity w = wallet("300.50",
				new Object[] { "trans", "transType", 1, "money", 120, "createTime", "2026-11-01 10:00:00",
						"studentName", "刘洋", "studentAvatar", "", "classType", 1, "className", "初二数学", "zhiAccount",
						"", "zhiAccountName", "", "cardNo", "", "accountName", "", "bankName", "" },
				new Object[] { "withdrawAccounts", "zhiAccount", "li@example.com", "zhiAccountName", "李华", "cardNo", "",
						"accountName", "", "bankName", "", "createTime", "2026-11-02 10:00:00" });
		w.findViewById(R.id.wallet_rl_id_zhi).performClick();
		Intent zhi = next();
		MainFragmentActivity z = open(zhi);
		// For a balance of 300.50 the limit shown is 300, the whole part.
		assertEquals("本次最多可提现300元", text(z, R.id.wallet_max_moeny));
		pickSavedAccount(z, R.id.wallet_zhi_fat_id_his);
		assertEquals("li@example.com", text(z, R.id.wallet_zhi_account));
		assertEquals("李华", text(z, R.id.wallet_zhi_accountname));
		// Withdrawing 100 from 300.50 must leave 200.50 on the Backend once the form finishes.
		type(z, R.id.wallet_zhi_money, "100", R.id.wallet_zhi_tel, "13700000000");
		z.findViewById(R.id.wallet_zhi_fbutton_ok).performClick();
		// The form finishes only after the submit reply succeeds, so this waits for the round
		// trip.
		TestSupport.waitFor(z::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals(new BigDecimal("200.50"), balance().setScale(2));

		// Simulates coming back from the form. The wallet reloads and must show the lowered
		// balance.
		shadowOf(w).receiveResult(zhi, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> "200.50".equals(text(w, R.id.wallet_satv_id_balance)));
		w.findViewById(R.id.wallet_rl_id_trans).performClick();
		ListView list = (ListView) open(next()).findViewById(R.id.trans_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Two rows: the seeded income and the new withdrawal. Item 0 is the withdrawal of
		// transType 2, carrying the picked account, ahead of the seeded type-1 row.
		assertEquals(2, list.getAdapter().getCount());
		TransRecordEntity out = (TransRecordEntity) list.getAdapter().getItem(0);
		assertEquals(2, out.getTransType());
		assertEquals("li@example.com", out.getZhiAccount());
		assertEquals(1, ((TransRecordEntity) list.getAdapter().getItem(1)).getTransType());
	}

	@Test
	public void bankWithdrawalWithASavedCardLowersTheBalance() {
		// A saved card with an empty zhi account, so the history pick fills the bank fields.
		MainFragmentActivity w = wallet("80.00", new Object[] { "withdrawAccounts", "zhiAccount", "", "zhiAccountName",
				"", "cardNo", "6222000011112222", "accountName", "李华", "bankName", "工商银行", "createTime",
				"2026-11-02 10:00:00" });
		w.findViewById(R.id.wallet_rl_id_bank).performClick();
		MainFragmentActivity b = open(next());
		pickSavedAccount(b, R.id.wallet_bank_fat_id_his);
		assertEquals("工商银行", text(b, R.id.wallet_bank_bankname));
		// Withdrawing the whole 80.00 must leave zero, checked with signum since the scale may
		// differ.
		type(b, R.id.wallet_bank_money, "80", R.id.wallet_bank_tel, "13700000000");
		b.findViewById(R.id.wallet_bank_fbutton_ok).performClick();
		TestSupport.waitFor(b::isFinishing);
		assertEquals(0, balance().signum());
		// The trans row written for this teacher must copy the card number, holder and bank name
		// taken from the saved account.
		Map<String, Object> t = rows("trans").get(0);
		assertEquals("6222000011112222", t.get("cardNo"));
		assertEquals("李华", t.get("accountName"));
		assertEquals("工商银行", t.get("bankName"));
	}

	@Test
	public void emptyFieldsAndAmountsAboveTheBalanceAreRefused() {
		MainFragmentActivity w = wallet("50.75");
		w.findViewById(R.id.wallet_rl_id_zhi).performClick();
		MainFragmentActivity z = open(next());
		View ok = z.findViewById(R.id.wallet_zhi_fbutton_ok);
		// Submitting the empty form stops at the first missing field, the account.
		ok.performClick();
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		type(z, R.id.wallet_zhi_account, "li@example.com", R.id.wallet_zhi_accountname, "李华",
				R.id.wallet_zhi_tel, "13700000000", R.id.wallet_zhi_money, "51");
		// 51 is above 50.75, so the balance check refuses it.
		ok.performClick();
		assertEquals("提现金额不能超过可提现余额", ShadowToast.getTextOfLatestToast());
		// 12.5 is within the balance but not a whole number, so the integer check refuses it.
		type(z, R.id.wallet_zhi_money, "12.5");
		ok.performClick();
		assertEquals("提现金额须为正整数", ShadowToast.getTextOfLatestToast());

		// the replacement refuses what its balance no longer covers
		synchronized (Backend.state()) {
			// The form still holds 50.75, so a submission of 50 passes its own checks while the
			// stored balance of 10 no longer covers it.
			Backend.state().row("teachers", teacherId).put("money", new BigDecimal("10"));
		}
		type(z, R.id.wallet_zhi_money, "50");
		ok.performClick();
		// The refusal arrives asynchronously. Afterwards the form must stay open, the button must
		// be clickable again and no trans row may exist.
		TestSupport.waitFor(() -> "提现申请失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(z.isFinishing());
		assertTrue(ok.isClickable());
		assertTrue(rows("trans").isEmpty());

		// The bank form checks its fields in order, and with only the card number filled the bank
		// name is the first one reported missing.
		w.findViewById(R.id.wallet_rl_id_bank).performClick();
		MainFragmentActivity b = open(next());
		type(b, R.id.wallet_bank_account, "6222000011112222");
		b.findViewById(R.id.wallet_bank_fbutton_ok).performClick();
		assertEquals("请输入开户银行", ShadowToast.getTextOfLatestToast());
	}

	/** Submits the filled form while the login is no longer valid: the loading closes, the button works again. */
	private static void submitRefused(MainFragmentActivity form, int ok) {
		form.findViewById(ok).performClick();
		// Both the loading dialog closing and the button re-enabling happen after the reply, so
		// the wait covers both.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && form.findViewById(ok).isClickable());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void aLoginGoneStaleOnSubmitLetsTheUserTryAgain() {
		MainFragmentActivity w = wallet("80.00");
		synchronized (Backend.state()) {
			// Replacing the stored token makes the one the app holds stale. rows() takes the same
			// monitor again, which Java monitors allow because they are reentrant.
			rows("users").get(0).put("token", "from-another-phone");
		}
		w.findViewById(R.id.wallet_rl_id_bank).performClick();
		MainFragmentActivity b = open(next());
		type(b, R.id.wallet_bank_account, "6222000011112222", R.id.wallet_bank_bankname, "工商银行",
				R.id.wallet_bank_accountname, "李华", R.id.wallet_bank_money, "80", R.id.wallet_bank_tel, "13700000000");
		submitRefused(b, R.id.wallet_bank_fbutton_ok);
		w.findViewById(R.id.wallet_rl_id_zhi).performClick();
		MainFragmentActivity z = open(next());
		type(z, R.id.wallet_zhi_account, "li@example.com", R.id.wallet_zhi_accountname, "李华",
				R.id.wallet_zhi_money, "80", R.id.wallet_zhi_tel, "13700000000");
		submitRefused(z, R.id.wallet_zhi_fbutton_ok);
	}
}
