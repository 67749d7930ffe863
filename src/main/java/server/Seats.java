package server;

import game.MahjongText;

public final class Seats {
	public Player[] players;

	public Seats(final int opponent, final int opponentScore, final int playerScore) {
		super();
		this.players = new Player[2];
		(this.players[0] = new Player(0)).name = "\u4f60";
		this.players[0].score = playerScore;
		(this.players[1] = new Player(1)).score = opponentScore;
		if (opponent == 0) {
			this.players[1].name = MahjongText.getOpponentLabel(0);
			return;
		}
		if (opponent == 1) {
			this.players[1].name = MahjongText.getOpponentLabel(1);
			return;
		}
		if (opponent == 2) {
			this.players[1].name = MahjongText.getOpponentLabel(2);
			return;
		}
		if (opponent == 3) {
			this.players[1].name = MahjongText.getOpponentLabel(3);
		}
	}

	public final Player getPlayer(final int seat) {
		return this.players[seat];
	}

	public final void sendMessage(final String message) {
		this.players[0].addMessage(message);
		this.players[1].addMessage(message);
	}

	public final int getSeat(final Player player) {
		return player.seat;
	}
}
