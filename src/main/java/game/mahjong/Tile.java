/*
 * Models a mahjong tile as a suit and a rank: suits 0–2 are numbered with ranks 0–8, suit 3 is
 * winds and suit 4 is dragons. Equality and ordering use only suit and rank, so Vector lookups in
 * TileGroup match any tile of the same kind whatever its position or flags. setCurrent stores a
 * static key and tile. Tiles built afterwards from that key, by string or as neighbors, start with
 * current set.
 */
package game.mahjong;

import game.LoginScreen;

public final class Tile {
	private static String currentKey;
	private static Tile currentTile;

	public int posX;
	public int posY;
	public long timestamp;
	public int index;
	public boolean marked;
	public boolean current;
	public int suit;
	public int rank;
	public boolean selected;
	public boolean locked;
	private String key;
	private static final String chineseNumbers[] = { "一", "二", "三", "四", "五",
			"六", "七", "八", "九" };

	static {
		Tile.currentKey = "";
	}

	/**
	 * The first character is the suit digit and the rest is the rank, so "27" gives suit 2, rank
	 * 7.
	 */
	public Tile(final String s) {
		locked = false;
		selected = false;
		timestamp = 0L;
		marked = false;
		suit = Integer.parseInt(s.substring(0, 1));
		rank = Integer.parseInt(s.substring(1));
		key = String.valueOf(suit) + String.valueOf(rank);
		if (s.equals(Tile.currentKey)) {
			current = true;
		}
	}

	/**
	 * Copies every field except timestamp, which stays 0, so the copy isn't recent. current is
	 * copied rather than checked again.
	 */
	public Tile(final Tile tile) {
		posX = tile.posX;
		posY = tile.posY;
		current = tile.current;
		index = tile.index;
		marked = tile.marked;
		suit = tile.suit;
		rank = tile.rank;
		selected = tile.selected;
		locked = tile.locked;
		key = tile.key;
	}

	private Tile(final int suit, final int rank) {
		locked = false;
		selected = false;
		timestamp = 0L;
		marked = false;
		this.suit = suit;
		this.rank = rank;
		key = String.valueOf(this.suit) + String.valueOf(this.rank);
		if (key.equals(Tile.currentKey)) {
			current = true;
		}
	}

	public final Tile next() {
		return this.plus(1);
	}

	/**
	 * Honors have no neighbors, and ranks above 8 give null: rank 7 plus 2 is 9, so the result is
	 * null.
	 */
	public final Tile plus(final int n) {
		if (suit > 2) {
			return null;
		}
		if (rank + n > 8) {
			return null;
		}
		return new Tile(suit, rank + n);
	}

	public final Tile previous() {
		return this.minus(1);
	}

	/**
	 * Returns null for honors or when the rank would drop below 0.
	 */
	public final Tile minus(final int n) {
		if (suit > 2) {
			return null;
		}
		if (rank - n < 0) {
			return null;
		}
		return new Tile(suit, rank - n);
	}

	public final String getKey() {
		return key;
	}

	/**
	 * Ignores marks, selection and position.
	 */
	public final boolean equals(final Object o) {
		if (o == null) {
			return false;
		}
		final Tile tile = (Tile) o;
		if (suit == tile.suit && rank == tile.rank) {
			return true;
		}
		return false;
	}

	/**
	 * Orders by suit, then by rank: suit 0 rank 8 comes before suit 1 rank 0, because 0 - 1 < 0.
	 */
	public final int compareTo(final Tile tile) {
		if (suit == tile.suit) {
			return rank - tile.rank;
		}
		return suit - tile.suit;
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
		if (isWind() || isDragon()) {
			return true;
		}
		return false;
	}

	/**
	 * For numbered suits the rank indexes the nine numerals, so a rank outside 0–8 throws. An
	 * unmatched wind, dragon or suit returns "".
	 */
	public final String getName() {
		if (LoginScreen.simplifiedChinese) {
			if (suit < 3) {
				if (suit == 0) {
                    return chineseNumbers[rank] + "万";
				}
				if (suit == 1) {
                    return chineseNumbers[rank] + "饼";
				}
				if (suit == 2) {
                    return chineseNumbers[rank] + "条";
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
		if (suit < 3) {
			if (suit == 0) {
                return chineseNumbers[rank] + "萬";
			}
			if (suit == 1) {
                return chineseNumbers[rank] + "餅";
			}
			if (suit == 2) {
                return chineseNumbers[rank] + "條";
			}
		}
		if (suit == 3) {
			if (rank == 0) {
				return "東風";
			}
			if (rank == 1) {
				return "南風";
			}
			if (rank == 2) {
				return "西風";
			}
			if (rank == 3) {
				return "北風";
			}
		}
		if (suit == 4) {
			if (rank == 0) {
				return "紅中";
			}
			if (rank == 1) {
				return "發財";
			}
			if (rank == 2) {
				return "白板";
			}
		}
		return "";
	}

	/**
	 * The key is stored before the tile is built, so the new tile flags itself as current; it is
	 * then placed at GameLayout's current-tile spot.
	 */
	public static final void setCurrent(final String key) {
		Tile.currentKey = key;
		Tile.currentTile = null;
		Tile.currentTile = new Tile(key);
        Tile.currentTile.posX = GameLayout.currentTilePosition[0];
        Tile.currentTile.posY = GameLayout.currentTilePosition[1];
	}

	public static final Tile getCurrent() {
		return currentTile;
	}

	/**
	 * A timestamp of 0 is never recent, since the clock is far more than 3 s past the epoch.
	 */
	public final boolean isRecent() {
		if (System.currentTimeMillis() - timestamp < 3000L) {
			return true;
		}
		return false;
	}
}
