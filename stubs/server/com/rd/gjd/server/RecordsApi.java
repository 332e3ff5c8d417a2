package com.rd.gjd.server;

/** Routes of one area of the replacement server (see StubServer). */
final class RecordsApi {

	private RecordsApi() {
	}

	static void register(StubServer s) {
	}
}
