/*
 * Builds a two-player table in which seat 0 is the local player with a fixed name and seat 1 an
 * opponent named by style n, each with its given starting score. sendMessage copies a message to
 * both seats.
 */
package server;

import game.MahjongText;

public final class Seats {
	public Player[] players;

	public Seats(final int n, final int opponentScore, final int playerScore) {
		super();
		this.players = new Player[2];
		(this.players[0] = new Player(0)).name = "\u4f60";
		this.players[0].score = playerScore;
		(this.players[1] = new Player(1)).score = opponentScore;
		// An n outside 0 to 3 leaves the opponent's name null.
		if (n == 0) {
			this.players[1].name = MahjongText.getOpponentLabel(0);
			return;
		}
		if (n == 1) {
			this.players[1].name = MahjongText.getOpponentLabel(1);
			return;
		}
		if (n == 2) {
			this.players[1].name = MahjongText.getOpponentLabel(2);
			return;
		}
		if (n == 3) {
			this.players[1].name = MahjongText.getOpponentLabel(3);
		}
	}

	/**
	 * Only 0 and 1 are valid; other indexes throw.
	 */
	public final Player getPlayer(final int n) {
		return this.players[n];
	}

	public final void sendMessage(final String s) {
		this.players[0].addMessage(s);
		this.players[1].addMessage(s);
	}

	public final int getSeat(final Player player) {
		return player.seat;
	}
}
