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

	public final void addMessage(final String message) {
		this.messages.addElement(message);
	}

	public final void addScore(final int delta) {
		this.score += delta;
		this.lastDelta = delta;
	}
}
