package com.rd.gjd.server;

/** Routes of one area of the replacement server (see StubServer). */
final class SessionApi {

	private SessionApi() {
	}

	static void register(StubServer s) {
	}
}
