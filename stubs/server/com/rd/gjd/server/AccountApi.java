package com.rd.gjd.server;

/** Routes of one area of the replacement server (see StubServer). */
final class AccountApi {

	private AccountApi() {
	}

	static void register(StubServer s) {
	}
}
