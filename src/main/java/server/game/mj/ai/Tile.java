/*
 * Models one tile as a suit code and a rank, and offers the stepping, comparison and
 * classification queries that TileHand builds on. Suits 0 to 2 hold ranks 0 to 8 and can be
 * stepped along. Suit 3 is treated as wind and suit 4 as dragon, which together make up the
 * honors. The key string mirrors suit and rank so that some checks can match whole tiles by text.
 */
package server.game.mj.ai;

public final class Tile {
	public int suit;
	public int rank;
	/**
	 * Suit digit followed by the rank digits, rebuilt by every constructor; isGreen and
	 * isReversible match against it.
	 */
	public String key;
	/**
	 * Indexed by rank, so describe needs a rank of 0 to 8 for the number suits.
	 */
	private static final String NUMERALS[] = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	public Tile(String s) {
		// The first character is the suit and the rest is the rank, so "25" gives suit 2 and rank
		// 5. Non-digit text throws NumberFormatException.
		suit = Integer.parseInt(s.substring(0, 1));
		rank = Integer.parseInt(s.substring(1));
		key = new StringBuffer().append(String.valueOf(suit)).append(String.valueOf(rank)).toString();
	}
	private Tile(int s, int r) {
		suit = s;
		rank = r;
		key = new StringBuffer().append(String.valueOf(suit)).append(String.valueOf(rank)).toString();
	}
	/**
	 * Keeps the rank and does no range check, so the new tile may have a rank its suit does not
	 * use.
	 */
	public final Tile withSuit(int suitCode) {
		return new Tile(suitCode, rank);
	}
	public final Tile next() {
		return nextRank(1);
	}
	// Only suits 0..2 have ranks; honors return null.
	public final Tile nextRank(int step) {
		if (suit > 2) {
			return null;
		}
		// Ranks stop at 8, so rank 7 with step 2 gives 9 and returns null.
		if (rank + step > 8) {
			return null;
		}
		return new Tile(suit, rank + step);
	}
	public final Tile previous() {
		return previousRank(1);
	}
	public final Tile previousRank(int step) {
		if (suit > 2) {
			return null;
		}
		// Rank 1 with step 2 would give -1, so this returns null.
		if (rank - step < 0) {
			return null;
		}
		return new Tile(suit, rank - step);
	}
	/**
	 * Only suit and rank are compared, so two separately built tiles with the same values are
	 * equal.
	 */
	public final boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		Tile t;
		t = (Tile) other;
		if (suit == t.suit) {
			if (rank == t.rank) {
				return true;
			}
		}
		return false;
	}
	public final int hashCode() {
		// Stays consistent with equals and gives distinct values for ranks 0 to 15.
		return suit * 16 + rank;
	}
	/**
	 * Orders by suit, then by rank. Suit 0 rank 7 against suit 1 rank 2 gives 0 - 1 = -1.
	 */
	public final int compare(Tile other) {
		if (suit == other.suit) {
			return rank - other.rank;
		}
		return suit - other.suit;
	}
	public final boolean isWind() {
		if (suit == 3) {
			return true;
		}
		return false;
	}
	public final boolean isDragon() {
		if (suit == 4) {
			return true;
		}
		return false;
	}
	public final boolean isHonor() {
		if (isWind()) {
			return true;
		}
		if (isDragon()) {
			return true;
		}
		return false;
	}
	/**
	 * Honors count as terminals here, along with ranks 0 and 8 of the number suits.
	 */
	public final boolean isTerminal() {
		if (isHonor()) {
			return true;
		}
		if (rank == 0) {
			return true;
		}
		if (rank == 8) {
			return true;
		}
		return false;
	}
	public final boolean isGreen() {
		// Matches exact keys, such as suit 2 with ranks 1, 2, 3, 5 or 7, and suit 4 with rank 1.
		String s;
		s = key;
		if (s.equals("21")) {
			return true;
		} else if (s.equals("22")) {
			return true;
		} else if (s.equals("23")) {
			return true;
		} else if (s.equals("25")) {
			return true;
		} else if (s.equals("27")) {
			return true;
		} else if (s.equals("41")) {
			return true;
		}
		return false;
	}
	public final boolean isReversible() {
		String s;
		s = key;
		if (s.equals("10")) {
			return true;
		} else if (s.equals("11")) {
			return true;
		} else if (s.equals("12")) {
			return true;
		} else if (s.equals("13")) {
			return true;
		} else if (s.equals("14")) {
			return true;
		} else if (s.equals("17")) {
			return true;
		} else if (s.equals("18")) {
			return true;
		} else if (s.equals("21")) {
			return true;
		} else if (s.equals("23")) {
			return true;
		} else if (s.equals("24")) {
			return true;
		} else if (s.equals("25")) {
			return true;
		} else if (s.equals("27")) {
			return true;
		} else if (s.equals("28")) {
			return true;
		} else if (s.equals("42")) {
			return true;
		}
		return false;
	}
	/**
	 * The three column tests split ranks by rank % 3: left is 0, 3, 6; middle is 1, 4, 7; right is
	 * 2, 5, 8.
	 */
	public final boolean isLeftColumn() {
		if (isHonor()) {
			return false;
		}
		if (rank == 0) {
			return true;
		}
		if (rank == 3) {
			return true;
		}
		if (rank == 6) {
			return true;
		}
		return false;
	}
	public final boolean isMiddleColumn() {
		if (isHonor()) {
			return false;
		}
		if (rank == 1) {
			return true;
		}
		if (rank == 4) {
			return true;
		}
		if (rank == 7) {
			return true;
		}
		return false;
	}
	public final boolean isRightColumn() {
		if (isHonor()) {
			return false;
		}
		if (rank == 2) {
			return true;
		}
		if (rank == 5) {
			return true;
		}
		if (rank == 8) {
			return true;
		}
		return false;
	}
	/**
	 * Top third is ranks 6 to 8 and bottom third is ranks 0 to 2, so the middle third is ranks 3
	 * to 5 by exclusion.
	 */
	public final boolean isTopThird() {
		if (isHonor()) {
			return false;
		}
		if (rank >= 6) {
			return true;
		}
		return false;
	}
	public final boolean isMiddleThird() {
		if (isHonor()) {
			return false;
		}
		if (isTopThird() == false) {
			if (isBottomThird() == false) {
				return true;
			}
		}
		return false;
	}
	public final boolean isBottomThird() {
		if (isHonor()) {
			return false;
		}
		if (rank < 3) {
			return true;
		}
		return false;
	}
	public final boolean isUpperHalf() {
		if (isHonor()) {
			return false;
		}
		// Upper half is ranks 5 to 8 and lower half is ranks 0 to 3, so rank 4 belongs to neither.
		if (rank > 4) {
			return true;
		}
		return false;
	}
	public final boolean isLowerHalf() {
		if (isHonor()) {
			return false;
		}
		if (rank <= 3) {
			return true;
		}
		return false;
	}
	/**
	 * A number tile gets its numeral followed by a suit character. A wind or dragon gets a fixed
	 * name. Any other suit and rank returns an empty string.
	 */
	public final String describe() {
		if (suit < 3) {
			if (suit == 0) {
				return new StringBuffer().append(NUMERALS[rank]).append("万").toString();
			}
			if (suit == 1) {
				return new StringBuffer().append(NUMERALS[rank]).append("饼").toString();
			}
			if (suit == 2) {
				return new StringBuffer().append(NUMERALS[rank]).append("条").toString();
			}
		}
		if (suit == 3) {
			if (rank == 0) {
				return "东风";
			}
			if (rank == 1) {
				return "南风";
			}
			if (rank == 2) {
				return "西风";
			}
			if (rank == 3) {
				return "北风";
			}
		}
		if (suit == 4) {
			if (rank == 0) {
				return "红中";
			}
			if (rank == 1) {
				return "发财";
			}
			if (rank == 2) {
				return "白板";
			}
		}
		return "";
	}
}
