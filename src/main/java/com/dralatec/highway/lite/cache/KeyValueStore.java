package com.dralatec.highway.lite.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * The library's key-value store, kept in one private SharedPreferences file.
 * A pattern matches a whole key, '*' standing for any run of characters.
 */
class KeyValueStore {

	private static final String PREFERENCES_NAME = "com.dralatec.highway.lite";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static Pattern compile(String pattern) {
		StringBuilder regex = new StringBuilder();
		// The -1 limit keeps empty parts, so a leading or trailing '*' survives: "event_*" splits
		// into "event_" and "", giving quoted "event_" then ".*". Without it a trailing '*' would
		// be dropped and only the exact key would match.
		for (String part : pattern.split("\\*", -1)) {
			regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(part));
		}
		return Pattern.compile(regex.toString());
	}

	/**
	 * Counts the keys that match the pattern
	 */
	static int countMatching(Context context, String pattern) {
		Pattern regex = compile(pattern);
		int count = 0;
		for (String key : preferences(context).getAll().keySet()) {
			if (regex.matcher(key).matches()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Gives the value of a key that matches the pattern, or null when none matches
	 */
	static String getFirstMatching(Context context, String pattern) {
		Pattern regex = compile(pattern);
		// Map iteration order is not fixed, so when several keys match, which value comes back is
		// not defined.
		for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
			if (regex.matcher(entry.getKey()).matches()) {
				// A matching key holding a non-string value fails this cast.
				return (String) entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Stores the value under the key
	 */
	static void setValue(Context context, String key, String value) {
		// apply() writes to disk in the background; reads in this process see the value at once.
		preferences(context).edit().putString(key, value).apply();
	}

	/**
	 * Removes the key and its value, if stored
	 */
	static void deleteKey(Context context, String key) {
		preferences(context).edit().remove(key).apply();
	}
}
