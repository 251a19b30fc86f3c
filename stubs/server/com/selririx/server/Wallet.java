package com.selririx.server;

// Stands in for the app server's wallet (group I): balance, transaction records, withdrawals to
// a zhi account or a bank card, and the withdraw accounts used before.

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

class Wallet implements Backend.Handler {

	static final String[] ACCOUNT_FIELDS = { "zhiAccount", "zhiAccountName", "cardNo", "accountName", "bankName" };

	static void register() {
		Backend.on(new Wallet(), "getTeacherWallet.do", "getTransRecord.do", "getZhiWithdrawAccount.do",
				"getBankWithDrawCash.do", "zhiWithdrawCash.do", "bankWithdrawCash.do");
	}

	private final State state = Backend.state();

	@Override
	public Object handle(Backend.Req r) throws Exception {
		int teacherId = r.num("teacherId");
		JSONObject t = state.find("teachers", teacherId);
		if (t == null) {
			throw new Backend.Fail(-2, "no teacher " + teacherId);
		}
		switch (r.path) {
		case "getTeacherWallet.do":
			return Backend.obj("teacherId", teacherId, "money", money(t));
		case "getTransRecord.do":
			return Backend.obj("list", Backend.newestFirst(state.where("trans", "teacherId", teacherId)));
		case "getZhiWithdrawAccount.do":
			return Backend.obj("list", accounts(teacherId, true));
		case "getBankWithDrawCash.do":
			return Backend.obj("list", accounts(teacherId, false));
		case "zhiWithdrawCash.do":
			return withdraw(t, r, Backend.obj("zhiAccount", r.need("zhiAccount"), "zhiAccountName",
					r.need("zhiAccountName"), "cardNo", "", "accountName", "", "bankName", ""));
		default:
			return withdraw(t, r, Backend.obj("zhiAccount", "", "zhiAccountName", "", "cardNo", r.need("cardNo"),
					"accountName", r.need("accountName"), "bankName", r.need("bankName")));
		}
	}

	private static BigDecimal money(JSONObject t) {
		return t.getBigDecimal("money").setScale(2, RoundingMode.HALF_UP);
	}

	private List<JSONObject> accounts(int teacherId, boolean zhi) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : Backend.newestFirst(state.where("withdrawAccounts", "teacherId", teacherId))) {
			if (a.getString("zhiAccount").isEmpty() != zhi) {
				list.add(a);
			}
		}
		return list;
	}

	private Object withdraw(JSONObject t, Backend.Req r, JSONObject account) {
		int amount = Integer.parseInt(r.need("money").trim());
		if (amount <= 0 || new BigDecimal(amount).compareTo(money(t)) > 0) {
			throw new Backend.Fail(-2, "bad amount");
		}
		t.put("money", money(t).subtract(new BigDecimal(amount)));
		String now = Backend.now();
		JSONObject trans = Backend.obj("teacherId", t.getIntValue("id"), "transType", 2, "money", amount,
				"createTime", now, "studentName", "", "studentAvatar", "", "classType", 0, "className", "", "tel",
				r.str("tel"));
		trans.putAll(account);
		state.insert("trans", trans);
		for (JSONObject a : state.where("withdrawAccounts", "teacherId", t.getIntValue("id"))) {
			boolean same = true;
			for (String f : ACCOUNT_FIELDS) {
				same &= a.getString(f).equals(account.getString(f));
			}
			if (same) {
				state.table("withdrawAccounts").remove(a);
			}
		}
		account.put("teacherId", t.getIntValue("id"));
		account.put("createTime", now);
		state.insert("withdrawAccounts", account);
		return Backend.ok();
	}
}
