/*
 * Holds one seat's number, name, score starting at 1000 and the latest score change, plus a
 * growing list of text messages for that seat.
 */
package server;

import java.util.Vector;

public final class Player {
	public int seat;
	public String name;
	public int extra;
	public int score;
	public int lastDelta;
	public Vector messages;

	public Player(final int seat) {
		super();
		this.extra = 0;
		this.score = 1000;
		this.lastDelta = 0;
		this.messages = new Vector(64);
		this.seat = seat;
	}

	public final void addMessage(final String s) {
		this.messages.addElement(s);
	}

	public final void addScore(final int n) {
		this.score += n;
		this.lastDelta = n;
	}
}
