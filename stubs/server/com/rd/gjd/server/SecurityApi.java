package com.rd.gjd.server;

/** Routes of one area of the replacement server (see StubServer). */
final class SecurityApi {

	private SecurityApi() {
	}

	static void register(StubServer s) {
	}
}
