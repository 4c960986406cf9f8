/*
 * Splits an inner link into its target path and its query parameters inside the constructor, so
 * the object is complete once built. getDecryptedInt then reads one parameter as an integer,
 * falling back to a given default.
 */
package jp.elbeza.pocketcolony.service.common;

import java.util.HashMap;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * インナーリンク（pokecolo://link?key=value&...）を解析したもの。
 * For example "pokecolo://planet/home?p=2" gives link "planet/home" and paramhash {p=2}. The
 * values are kept as they stand in the link (not URL-decoded); callers decode what they need.
 */
public class InnerLinkM extends ColonyBindResultModel {

	private static final long serialVersionUID = -4655452739937506347L;

	private static final String SCHEME_SEPARATOR = "://";

	/** リンク先（"planet/home", "shop/list", ...） */
	public String link;

	/** パラメータ */
	public HashMap<String, String> paramhash = new HashMap<String, String>();

	public InnerLinkM(String url) {
		// A null url leaves link null and paramhash empty but non-null, so paramhash can still be
		// read without a check.
		if (url == null) {
			return;
		}
		String body = url;
		// Only the first "://" counts. A url without one is parsed from its start, so
		// "planet/home?p=2" gives the same result as the full link.
		int scheme = body.indexOf(SCHEME_SEPARATOR);
		if (scheme >= 0) {
			body = body.substring(scheme + SCHEME_SEPARATOR.length());
		}
		String query = null;
		// Only the first '?' splits the path from the query, so any later '?' stays part of a
		// value.
		int q = body.indexOf('?');
		if (q >= 0) {
			query = body.substring(q + 1);
			body = body.substring(0, q);
		}
		this.link = body;
		if (query == null) {
			return;
		}
		// Empty pairs, such as those from "a=1&&b=2" or a trailing '&', are skipped. A key without
		// '=' maps to an empty string, and a repeated key keeps its last value.
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// Only the first '=' splits, so "k=a=b" gives key k and value "a=b".
			int eq = pair.indexOf('=');
			if (eq >= 0) {
				paramhash.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else {
				paramhash.put(pair, "");
			}
		}
	}

	/**
	 * The member number the link points at (its "mid" parameter), or defaultValue when the link has
	 * none or it is not a number. The links handed to the app carry no key to decrypt with, so the
	 * value is read as it stands.
	 */
	public int getDecryptedInt(int defaultValue) {
		String value = paramhash.get(Param.MID);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		try {
			// parseInt accepts a leading sign, so "-3" returns -3, while "12a" or a number beyond
			// int range falls back to defaultValue.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
