package com.rd.gjd.server;

/** Routes of one area of the replacement server (see StubServer). */
final class MoreApi {

	private MoreApi() {
	}

	static void register(StubServer s) {
	}
}
