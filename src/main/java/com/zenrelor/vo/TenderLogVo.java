/*
 * Holds one bid's bidder, amount and time; Gson sends addtime alone through the nested Seconds
 * adapter, which turns a number or a date text into epoch seconds.
 */
package com.zenrelor.vo;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

/**
 * 标的投标记录 as InvestRecardAct reads it from invest/tenderlist.html. The bid detail's tab reads
 * the same answer as TenderParam and shows its addtime as sent, a text like "2015-06-01 10:20";
 * here addtime is in seconds, taken from a number or from such a text.
 */
@Setter
@Getter
public class TenderLogVo {

	private String username;

	private String money;

	@JsonAdapter(Seconds.class)
	private long addtime;

	static class Seconds extends TypeAdapter<Long> {

		@Override
		public void write(JsonWriter out, Long value) throws IOException {
			out.value(value);
		}

		@Override
		public Long read(JsonReader in) throws IOException {
			// A JSON null reads as 0 instead of failing.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return 0L;
			}
			String s = in.nextString().trim();
			// An all-digit value, sent as a number or a string, is taken as seconds unchanged.
			if (s.matches("\\d+")) {
				return Long.parseLong(s);
			}
			try {
				// Length picks the pattern: 16 characters (yyyy-MM-dd HH:mm) use the short one and
				// 19 (with seconds) the long one; the JVM's default time zone applies, and the
				// milliseconds are divided down to seconds.
				String pattern = s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(s).getTime() / 1000L;
			} catch (ParseException e) {
				throw new IOException("addtime: " + s, e);
			}
		}
	}
}
