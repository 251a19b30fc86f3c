/*
 * A mutable holder: each constructor sets requestCode plus at most one of id or view, and the
 * public fields, including o, can be filled in afterwards.
 */
package com.selririx.android.lib.http;

import android.view.View;

/**
 * The tag of one request, handed back in every OnRequestListener call: the request code plus one
 * piece of the caller's context.
 */
public class Token {
	public int requestCode;
	public int id;
	public View view;
	public Object o;

	public Token(int requestCode) {
		this.requestCode = requestCode;
	}

	public Token(int requestCode, int id) {
		this.requestCode = requestCode;
		this.id = id;
	}

	public Token(int requestCode, View view) {
		this.requestCode = requestCode;
		this.view = view;
	}
}
