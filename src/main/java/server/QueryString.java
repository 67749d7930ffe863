/*
 * Wraps a query string and reads its leading integer and named parameters.
 */
package server;

import game.GameView;

public final class QueryString {
	private String query;

	public QueryString(final String query) {
		super();
		this.query = query;
	}

	// Query has the form "<int>&key=value&key=value..."
	public final String getParam(final String s) {
		try {
			int index;
			// For "5&a=1&b=22", key b is found at 5, the value starts after "=" at 8, and with no
			// later "&" it ends at 10, giving "22"; a missing key or any exception gives "".
			if ((index = this.query.indexOf('&' + s + '=')) == -1) {
				return "";
			}
			final int start = this.query.indexOf('=', index) + 1;
			int end;
			if ((end = this.query.indexOf('&', index + 1)) == -1) {
				end = this.query.length();
			}
			return this.query.substring(start, end);
		} catch (Exception ex) {
			return "";
		}
	}

	public final String getQuery() {
		return this.query;
	}

	public final int getLeadingInt() {
		int index;
		try {
			// Without any "&" the whole query is parsed, and text that is not a number gives -1.
			if ((index = this.query.indexOf('&')) < 0) {
				index = this.query.length();
			}
			return Integer.parseInt(this.query.substring(0, index));
		} catch (Exception ex) {
			return -1;
		}
	}

	public final int getIntParam(final String s) {
		return GameView.parseIntOr(this.getParam(s), 0);
	}

	public final String toString() {
		return this.query;
	}
}
