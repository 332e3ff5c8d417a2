package com.rd.gjd.server;

/** Routes of one area of the replacement server (see StubServer). */
final class InvestApi {

	private InvestApi() {
	}

	static void register(StubServer s) {
	}
}
