/*
 * Holds a small list of tiles that can be tested as a pair, triplet, quad, sequence or one of
 * several "stairs" shapes with ranks three apart. Static helpers work directly on sorted tile
 * vectors: they find isolated sequence ends, count copies, build rank strings, and insert tiles or
 * groups in order. partitionHand splits a hand into groups by greedily removing groups from the
 * low end, and retries from the high end if that fails. Both passes work on a copy of the input,
 * so the caller's vector is left unchanged.
 */
package server.game.mj.ai;

import java.util.Vector;

public final class TileHand {
	public Vector tiles;
	public int marker = -1;
	/**
	 * The vector is stored as given, not copied, so addTile also changes the caller's vector.
	 */
	public TileHand(Vector tiles) {
		this.tiles = tiles;
	}
	public final int size() {
		return tiles.size();
	}
	public final Tile getTile(int index) {
		return (Tile) tiles.elementAt(index);
	}
	public final boolean isSameSuit() {
		return allSameSuit(tiles);
	}
	public final void addTile(Tile tile) {
		tiles.addElement(tile);
	}
	public final boolean isQuad() {
		if (this.size() != 4) {
			return false;
		}
		Tile tile1;
		Tile tile2;
		Tile tile3;
		Tile tile4;
		tile1 = (Tile) tiles.elementAt(0);
		tile2 = (Tile) tiles.elementAt(1);
		tile3 = (Tile) tiles.elementAt(2);
		tile4 = (Tile) tiles.elementAt(3);
		// Equality is transitive, so checking neighbouring pairs is enough to prove all four tiles
		// match.
		if ((!tile1.equals(tile2)) || (!tile2.equals(tile3)) || (!tile3.equals(tile4))) {
			return false;
		}
		return true;
	}
	public final boolean isTriplet() {
		// A quad also counts as a triplet, so callers that need exactly three tiles must check
		// size as well.
		if (isQuad()) {
			return true;
		}
		if (this.size() != 3) {
			return false;
		}
		Tile tile1;
		Tile tile2;
		Tile tile3;
		tile1 = (Tile) tiles.elementAt(0);
		tile2 = (Tile) tiles.elementAt(1);
		tile3 = (Tile) tiles.elementAt(2);
		if ((!tile1.equals(tile2)) || (!tile2.equals(tile3))) {
			return false;
		}
		return true;
	}
	public final boolean isPair() {
		if (this.size() != 2) {
			return false;
		}
		Tile tile1;
		Tile tile2;
		tile1 = (Tile) tiles.elementAt(0);
		tile2 = (Tile) tiles.elementAt(1);
		return tile1.equals(tile2);
	}
	public final boolean isSequence() {
		if (this.size() != 3) {
			return false;
		}
		if (!this.isSameSuit()) {
			return false;
		}
		Tile a;
		Tile b;
		Tile c;
		a = (Tile) tiles.elementAt(0);
		if (a.isHonor()) {
			return false;
		}
		b = (Tile) tiles.elementAt(1);
		c = (Tile) tiles.elementAt(2);
		// Tiles must be in ascending order: ranks 3, 4, 5 pass but 5, 4, 3 fail, because each tile
		// is compared with the next() of the one before it.
		if ((b.equals(a.next()) == false) || (c.equals(b.next()) == false)) {
			return false;
		}
		return true;
	}
	public final boolean isLowStairs() {
		if (!isSameSuit()) {
			return false;
		}
		if (this.size() != 3) {
			return false;
		}
		Tile base;
		Tile second;
		Tile third;
		base = (Tile) tiles.elementAt(0);
		second = (Tile) tiles.elementAt(1);
		third = (Tile) tiles.elementAt(2);
		// Needs ranks 0, 3, 6 of one suit in that order. The middle and high variants below need
		// 1, 4, 7 and 2, 5, 8.
		if ((base.rank != 0) || (second.equals(base.nextRank(3)) == false) || (third.equals(base.nextRank(6)) == false)) {
			return false;
		}
		return true;
	}
	public final boolean allLeftColumn() {
		// An empty or one-tile group passes the suit check, and then the loop decides alone.
		if (isSameSuit() == false) {
			return false;
		}
		for (int i = 0; i < this.size(); i++) {
			Tile t;
			t = (Tile) tiles.elementAt(i);
			if (t.isLeftColumn() == false) {
				return false;
			}
		}
		return true;
	}
	public final boolean isMiddleStairs() {
		if (!isSameSuit()) {
			return false;
		}
		if (this.size() != 3) {
			return false;
		}
		Tile base;
		Tile second;
		Tile third;
		base = (Tile) tiles.elementAt(0);
		second = (Tile) tiles.elementAt(1);
		third = (Tile) tiles.elementAt(2);
		if ((base.rank != 1) || (second.equals(base.nextRank(3)) == false) || (third.equals(base.nextRank(6)) == false)) {
			return false;
		}
		return true;
	}
	public final boolean allMiddleColumn() {
		if (isSameSuit() == false) {
			return false;
		}
		for (int i = 0; i < this.size(); i++) {
			Tile t;
			t = (Tile) tiles.elementAt(i);
			if (t.isMiddleColumn() == false) {
				return false;
			}
		}
		return true;
	}
	public final boolean isHighStairs() {
		if (!isSameSuit()) {
			return false;
		}
		if (this.size() != 3) {
			return false;
		}
		Tile base;
		Tile second;
		Tile third;
		base = (Tile) tiles.elementAt(0);
		second = (Tile) tiles.elementAt(1);
		third = (Tile) tiles.elementAt(2);
		if ((base.rank != 2) || (second.equals(base.nextRank(3)) == false) || (third.equals(base.nextRank(6)) == false)) {
			return false;
		}
		return true;
	}
	/**
	 * Needs ranks 2 and 5 in that order. There is no explicit suit check, but nextRank keeps the
	 * suit, so equals also demands a single suit.
	 */
	public final boolean isHighPair() {
		if (this.size() != 2) {
			return false;
		}
		Tile base;
		Tile second;
		base = (Tile) tiles.elementAt(0);
		second = (Tile) tiles.elementAt(1);
		if ((base.rank != 2) || (second.equals(base.nextRank(3)) == false)) {
			return false;
		}
		return true;
	}
	public final boolean allRightColumn() {
		if (isSameSuit() == false) {
			return false;
		}
		for (int i = 0; i < this.size(); i++) {
			Tile t;
			t = (Tile) tiles.elementAt(i);
			if (t.isRightColumn() == false) {
				return false;
			}
		}
		return true;
	}
	/**
	 * There is no suit check, but honors fail isUpperHalf, so any honor makes this false. An empty
	 * hand returns true.
	 */
	public final boolean allTopHalf() {
		for (int i = 0; i < this.size(); i++) {
			Tile t;
			t = (Tile) tiles.elementAt(i);
			if (t.isUpperHalf() == false) {
				return false;
			}
		}
		return true;
	}
	public final boolean hasFive() {
		Tile a;
		// Reads the first tile, so an empty hand throws here.
		a = (Tile) tiles.elementAt(0);
		if (a.suit >= 3) {
			return false;
		}
		if (isTriplet() && a.rank == 4) {
			return true;
		}
		if (isPair() && a.rank == 4) {
			return true;
		}
		// A sequence contains rank 4 exactly when it starts at rank 2, 3 or 4, for example 2-3-4
		// or 4-5-6.
		if (isSequence() && a.rank >= 2 && a.rank <= 4) {
			return true;
		}
		return false;
	}
	public final boolean hasTerminalOrHonor() {
		Tile a;
		Tile b;
		a = (Tile) tiles.elementAt(0);
		b = (Tile) tiles.lastElement();
		// Every tile of a pair or triplet is the same, so the first tile decides. A sequence can
		// only reach rank 0 or 8 at its first or last tile.
		if (isTriplet() || isPair()) {
			if (a.isTerminal()) {
				return true;
			}
		}
		if (this.isSequence()) {
			if (a.isTerminal() || b.isTerminal()) {
				return true;
			}
		}
		return false;
	}
	public final boolean allBottomHalf() {
		for (int i = 0; i < this.size(); i++) {
			Tile t;
			t = (Tile) tiles.elementAt(i);
			if (t.isLowerHalf() == false) {
				return false;
			}
		}
		return true;
	}
	final boolean hasGroup() {
		if (isPair()) {
			return true;
		}
		if (isTriplet()) {
			return true;
		}
		if (isSequence()) {
			return true;
		}
		return false;
	}
	public final boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		TileHand t;
		// Tiles are compared position by position, so the same tiles in a different order are not
		// equal.
		t = (TileHand) other;
		if (t.size() != this.size()) {
			return false;
		}
		for (int i = 0; i < this.size(); i++) {
			Tile a;
			Tile b;
			a = (Tile) tiles.elementAt(i);
			b = t.getTile(i);
			if (a.equals(b) == false) {
				return false;
			}
		}
		return true;
	}
	public final TileHand offsetRank(int amt) {
		Vector list;
		list = new Vector<Tile>();
		for (int i = 0; i < this.size(); i++) {
			Tile t;
			t = (Tile) tiles.elementAt(i);
			t = t.nextRank(amt);
			// One tile that moves past rank 8, or any honor, makes the whole result null rather
			// than a partial hand.
			if (t == null) {
				return null;
			}
			list.addElement(t);
		}
		return new TileHand(list);
	}
	public final TileHand withSuit(int suitCode) {
		Vector list;
		list = new Vector<Tile>();
		for (int i = 0; i < this.size(); i++) {
			Tile t;
			t = (Tile) tiles.elementAt(i);
			t = t.withSuit(suitCode);
			if (t == null) {
				return null;
			}
			list.addElement(t);
		}
		return new TileHand(list);
	}
	/**
	 * offset says where t sits in the wanted run. 0 needs t+1 and t+2, 1 needs t-1 and t+1, and 2
	 * needs t-2 and t-1. Any other offset, or an honor, leaves a null partner and gives false.
	 */
	public final static boolean canFormChow(Vector handTiles, Tile t, int offset) {
		Tile pt1;
		Tile pt2;
		pt1 = null;
		pt2 = null;
		if (offset == 0) {
			pt1 = t.next();
			pt2 = t.nextRank(2);
		}
		if (offset == 1) {
			pt1 = t.next();
			pt2 = t.previous();
		}
		if (offset == 2) {
			pt1 = t.previous();
			pt2 = t.previousRank(2);
		}
		if (pt1 == null || pt2 == null) {
			return false;
		}
		if (handTiles.contains(pt1) && handTiles.contains(pt2)) {
			return true;
		}
		return false;
	}
	public final static boolean hasTwoCopies(Vector handTiles, int seat, Tile tile) {
		int offset1;
		int offset2;
		offset1 = handTiles.indexOf(tile);
		if (offset1 < 0) {
			return false;
		}
		// Searching again from just after the first hit finds a second copy anywhere later in the
		// vector.
		offset2 = handTiles.indexOf(tile, offset1 + 1);
		if (offset2 >= 0) {
			return true;
		}
		return false;
	}
	public final static boolean hasThreeCopies(Vector tiles, int seat, Tile tile) {
		int offset;
		int off2;
		offset = tiles.indexOf(tile);
		// If the tile is absent, both indexes are -1, their difference is 0, and the result is
		// false. With copies side by side, a difference of 2 means exactly three copies.
		off2 = tiles.lastIndexOf(tile);
		if ((off2 - offset) == 2) {
			return true;
		}
		return false;
	}
	public final static TileHand findGroupStartingWith(Vector groups, Tile tile) {
		for (int i = 0; i < groups.size(); i++) {
			TileHand g;
			Tile t;
			g = (TileHand) groups.elementAt(i);
			// Matches quads as well, since isTriplet accepts them, and returns the first matching
			// group in list order.
			if (g.isTriplet()) {
				t = g.getTile(0);
				if (t.equals(tile)) {
					return g;
				}
			}
		}
		return null;
	}
	// Returns the first tile that appears four times in a row in the sorted list.
	final static Tile findQuad(Vector handTiles) {
		for (int i = 0; i < handTiles.size(); i++) {
			Tile t;
			t = (Tile) handTiles.elementAt(i);
			if (handTiles.lastIndexOf(t) - i == 3) {
				return t;
			}
		}
		return null;
	}
	/**
	 * Returns the instance from handTiles that equals tile, but only when some group is a triplet
	 * of exactly three copies of that same tile.
	 */
	final static Tile findMatchingTile(Vector handTiles, Vector handGroups, TileHand unused, Tile tile) {
		for (int i = 0; i < handTiles.size(); i++) {
			Tile t;
			t = (Tile) handTiles.elementAt(i);
			for (int j = 0; j < handGroups.size(); j++) {
				TileHand g;
				Tile a;
				g = (TileHand) handGroups.elementAt(j);
				if (g.isTriplet()) {
					if (g.size() == 3) {
						a = g.getTile(0);
						if (a.equals(tile) && a.equals(t)) {
							return t;
						}
					}
				}
			}
		}
		return null;
	}
	public final static String groupRankString(Vector list) {
		TileHand th;
		Tile t;
		if (list == null) {
			return "";
		}
		if (list.size() == 0) {
			return "";
		}
		StringBuffer b;
		// Ranks 0 to 8 are single digits, so each group adds exactly one character. Groups
		// starting at ranks 2, 3, 4 give "234".
		b = new StringBuffer(list.size());
		for (int i = 0; i < list.size(); i++) {
			th = (TileHand) list.elementAt(i);
			t = th.getTile(0);
			b.append(t.rank);
		}
		return b.toString();
	}
	public final static boolean isAllSame(String s) {
		if (s == null) {
			return true;
		}
		if (s.length() <= 1) {
			return true;
		}
		// Compares neighbouring characters. Digits are consecutive code points, so the same test
		// works for isConsecutive ("345") and isEverySecond ("246").
		for (int i = 0; i < s.length() - 1; i++) {
			if (s.charAt(i) != s.charAt(i + 1)) {
				return false;
			}
		}
		return true;
	}
	public final static boolean isConsecutive(String s) {
		if (s == null) {
			return true;
		}
		if (s.length() <= 1) {
			return true;
		}
		for (int i = 0; i < s.length() - 1; i++) {
			if ((s.charAt(i) + 1) != s.charAt(i + 1)) {
				return false;
			}
		}
		return true;
	}
	public final static boolean isEverySecond(String s) {
		if (s == null) {
			return true;
		}
		if (s.length() <= 1) {
			return true;
		}
		for (int i = 0; i < s.length() - 1; i++) {
			if ((s.charAt(i) + 2) != s.charAt(i + 1)) {
				return false;
			}
		}
		return true;
	}
	public final static Vector partitionHand(Vector oldHandTiles) {
		Vector list;
		// A null or empty hand yields an empty vector here, not null, so only a failed split falls
		// through to the reversed pass.
		list = partitionGroups(oldHandTiles);
		if (list != null) {
			return list;
		}
		list = partitionGroupsReversed(oldHandTiles);
		return list;
	}
	public final static Vector copyTiles(Vector handTiles) {
		Vector list;
		// A new vector holding the same Tile objects, so partitioning can remove elements without
		// touching the caller's list.
		list = new Vector();
		for (int i = 0; i < handTiles.size(); i++) {
			list.addElement(handTiles.elementAt(i));
		}
		return list;
	}
	// Splits a sorted hand into groups of three plus a final pair or group; null if it does not split.
	public final static Vector partitionGroups(Vector oldHandTiles) {
		Vector groups;
		TileHand group;
		Vector tiles;
		Vector list;
		Tile t;
		Tile s;
		Tile q;
		if (oldHandTiles == null) {
			return new Vector();
		}
		if (oldHandTiles.size() == 0) {
			return new Vector();
		}
		groups = new Vector();
		tiles = copyTiles(oldHandTiles);
		// Each pass removes one group while more than four tiles remain. The order of preference
		// is: a sequence from an isolated low tile, a sequence to an isolated high tile, the
		// stairs shapes, and finally copies of the first tile. There is no backtracking, so a
		// missing tile fails the whole split. For 0,1,2,5,5, tile 0 starts a sequence, 0-1-2 is
		// removed, and 5,5 is left as the final pair.
		while (tiles.size() > 4) {
			t = findSequenceStart(tiles);
			s = findSequenceEnd(tiles);
			if (t != null) {
				list = new Vector();
				for (int j = 0; j < 3; j++) {
					if (t != null == false) {
						return null;
					}
					boolean flag;
					// removeElement drops only the first equal tile, so one copy of each rank goes
					// into the group.
					flag = tiles.removeElement(t);
					if (flag == false) {
						return null;
					}
					list.addElement(t);
					t = t.next();
				}
				group = new TileHand(list);
				groups.addElement(group);
			} else if (s != null) {
				list = new Vector();
				for (int j = 0; j < 3; j++) {
					if (s != null == false) {
						return null;
					}
					boolean flag;
					flag = tiles.removeElement(s);
					if (flag == false) {
						return null;
					}
					list.insertElementAt(s, 0);
					s = s.previous();
				}
				group = new TileHand(list);
				groups.addElement(group);
			} else if (isStairsAtStart(tiles)) {
				list = new Vector();
				boolean flag;
				t = (Tile) tiles.firstElement();
				q = null;
				for (int j = 0; j < 3; j++) {
					// nextRank(0) returns the first tile's own rank, so this takes x, x+1 and x+2
					// and leaves one copy each of x and x+1 behind.
					q = t.nextRank(j);
					if (q != null != false) {
						flag = tiles.removeElement(q);
						if (flag == false) {
							return null;
						}
						list.addElement(q);
					} else {
						return null;
					}
				}
				group = new TileHand(list);
				groups.addElement(group);
			} else if (isStairsAtEnd(tiles)) {
				list = new Vector();
				boolean flag;
				t = (Tile) tiles.lastElement();
				q = null;
				for (int j = 0; j < 3; j++) {
					q = t.previousRank(j);
					if (q != null != false) {
						flag = tiles.removeElement(q);
						if (flag == false) {
							return null;
						}
						list.insertElementAt(q, 0);
					} else {
						return null;
					}
				}
				group = new TileHand(list);
				groups.addElement(group);
			} else {
				list = new Vector();
				t = (Tile) tiles.firstElement();
				// Takes up to three copies of the lowest tile. With fewer copies the loop breaks
				// early, so the group may hold only one or two tiles.
				for (int j = 0; j < 3; j++) {
					boolean flag;
					flag = tiles.removeElement(t);
					if (flag == false) {
						break;
					}
					list.addElement(t);
				}
				group = new TileHand(list);
				groups.addElement(group);
			}
		}
		group = new TileHand(tiles);
		// What remains must be a pair, triplet or sequence. A leftover of four tiles fails unless
		// it is a quad, and a quad is then rejected, so a four-tile remainder always returns null.
		if (group.hasGroup()) {
			if (group.isQuad() == false) {
				groups.addElement(group);
				return groups;
			}
		}
		return null;
	}
	// Same as partitionGroups, but works from the high end of the hand first.
	public final static Vector partitionGroupsReversed(Vector oldHandTiles) {
		Vector groups;
		TileHand group;
		Vector tiles;
		Vector list;
		Tile t;
		Tile s;
		Tile q;
		if (oldHandTiles == null) {
			return new Vector();
		}
		if (oldHandTiles.size() == 0) {
			return new Vector();
		}
		groups = new Vector();
		tiles = copyTiles(oldHandTiles);
		// Groups are inserted at the front, and the last leftover tiles are the lowest ones, so
		// the result stays in ascending order like the forward pass.
		while (tiles.size() > 4) {
			t = findSequenceStart(tiles);
			s = findSequenceEnd(tiles);
			if (s != null) {
				list = new Vector();
				for (int j = 0; j < 3; j++) {
					if (s != null == false) {
						return null;
					}
					boolean flag;
					flag = tiles.removeElement(s);
					if (flag == false) {
						return null;
					}
					list.insertElementAt(s, 0);
					s = s.previous();
				}
				group = new TileHand(list);
				groups.insertElementAt(group, 0);
			} else if (t != null) {
				list = new Vector();
				for (int j = 0; j < 3; j++) {
					if (t != null == false) {
						return null;
					}
					boolean flag;
					flag = tiles.removeElement(t);
					if (flag == false) {
						return null;
					}
					list.addElement(t);
					t = t.next();
				}
				group = new TileHand(list);
				groups.insertElementAt(group, 0);
			} else if (isStairsAtStart(tiles)) {
				list = new Vector();
				boolean flag;
				t = (Tile) tiles.firstElement();
				q = null;
				for (int j = 0; j < 3; j++) {
					q = t.nextRank(j);
					if (q != null != false) {
						flag = tiles.removeElement(q);
						if (flag == false) {
							return null;
						}
						list.addElement(q);
					} else {
						return null;
					}
				}
				group = new TileHand(list);
				groups.insertElementAt(group, 0);
			} else if (isStairsAtEnd(tiles)) {
				list = new Vector();
				boolean flag;
				t = (Tile) tiles.lastElement();
				q = null;
				for (int j = 0; j < 3; j++) {
					q = t.previousRank(j);
					if (q != null != false) {
						flag = tiles.removeElement(q);
						if (flag == false) {
							return null;
						}
						list.insertElementAt(q, 0);
					} else {
						return null;
					}
				}
				group = new TileHand(list);
				groups.insertElementAt(group, 0);
			} else {
				list = new Vector();
				// Mirrors the forward fallback by taking up to three copies of the highest tile.
				t = (Tile) tiles.lastElement();
				for (int j = 0; j < 3; j++) {
					boolean flag;
					flag = tiles.removeElement(t);
					if (flag == false) {
						break;
					}
					list.addElement(t);
				}
				group = new TileHand(list);
				groups.insertElementAt(group, 0);
			}
		}
		group = new TileHand(tiles);
		if (group.hasGroup()) {
			if (group.isQuad() == false) {
				groups.insertElementAt(group, 0);
				return groups;
			}
		}
		return null;
	}
	public final static String rankString(Vector list) {
		Tile tile;
		if (list == null) {
			return "";
		}
		if (list.size() == 0) {
			return "";
		}
		StringBuffer b;
		b = new StringBuffer(list.size());
		for (int i = 0; i < list.size(); i++) {
			tile = (Tile) list.elementAt(i);
			// Tiles with ranks 0, 1, 2 give "012".
			b.append(tile.rank);
		}
		return b.toString();
	}
	public final static boolean allSameSuit(Vector list) {
		if (list == null) {
			return true;
		}
		if (list.size() <= 1) {
			return true;
		}
		Tile tile;
		tile = (Tile) list.elementAt(0);
		int controlSuitCode;
		controlSuitCode = tile.suit;
		Tile t;
		for (int i = 1; i < list.size(); i++) {
			t = (Tile) list.elementAt(i);
			if (t.suit != controlSuitCode) {
				return false;
			}
		}
		return true;
	}
	// First single tile whose predecessor is not in the hand.
	public final static Tile findSequenceStart(Vector handTiles) {
		int i;
		int off2;
		if (handTiles == null) {
			return null;
		}
		Tile t1;
		Tile t2;
		Tile prev;
		// The loop never returns the last element, because each candidate needs a following tile
		// to compare with. indexOf(t1) == i together with the unequal neighbour means the tile has
		// exactly one copy. For 0,0,1,2 both zeros are skipped, and 1 is skipped because 0 is
		// present.
		for (i = 0; i < handTiles.size() - 1; i++) {
			t1 = (Tile) handTiles.elementAt(i);
			t2 = (Tile) handTiles.elementAt(i + 1);
			prev = t1.previous();
			if (prev == null || handTiles.indexOf(prev) < 0) {
				if (t1.equals(t2) == false) {
					off2 = handTiles.indexOf(t1);
					if (off2 == i) {
						return t1;
					}
				}
			}
		}
		return null;
	}
	// Last single tile whose successor is not in the hand.
	public final static Tile findSequenceEnd(Vector handTiles) {
		int i;
		int off2;
		if (handTiles == null) {
			return null;
		}
		Tile t1;
		Tile t2;
		Tile next;
		// Mirrors findSequenceStart from the top, so index 0 is never returned.
		for (i = handTiles.size() - 1; i > 0; i--) {
			t1 = (Tile) handTiles.elementAt(i);
			t2 = (Tile) handTiles.elementAt(i - 1);
			next = t1.next();
			if (next == null || handTiles.indexOf(next) < 0) {
				if (t1.equals(t2) == false) {
					off2 = handTiles.lastIndexOf(t1);
					if (off2 == i) {
						return t1;
					}
				}
			}
		}
		return null;
	}
	// True when the hand starts with two copies of a tile followed by two copies of the next one.
	public final static boolean isStairsAtStart(Vector remainingVector) {
		Tile t1;
		Tile t2;
		int offA;
		int offB;
		int offC;
		if (remainingVector == null) {
			return false;
		}
		// Needs more than four tiles, so at least one tile lies beyond the two pairs.
		if (remainingVector.size() <= 4) {
			return false;
		}
		t1 = (Tile) remainingVector.firstElement();
		t2 = t1.next();
		if (t2 == null) {
			return false;
		}
		offB = remainingVector.lastIndexOf(t1);
		offC = remainingVector.indexOf(t2);
		offA = remainingVector.lastIndexOf(t2);
		if (offC < 0) {
			return false;
		}
		// The first tile's last copy at index 1 and the next rank at indexes 2 to 3 means exactly
		// two of each. For example, 3,3,4,4,5 returns true.
		if ((offB == 1) && (offC == 2) && (offA == 3)) {
			return true;
		}
		return false;
	}
	// True when the hand ends with two copies of a tile preceded by two copies of the previous one.
	public final static boolean isStairsAtEnd(Vector remainingVector) {
		Tile t1;
		Tile t2;
		int offA;
		int offB;
		int offC;
		int size;
		if (remainingVector == null) {
			return false;
		}
		if (remainingVector.size() <= 4) {
			return false;
		}
		t1 = (Tile) remainingVector.lastElement();
		t2 = t1.previous();
		if (t2 == null) {
			return false;
		}
		// size holds the last index. For 3,4,4,5,5 it is 4, the 5s start at 3 and the 4s sit at 1
		// to 2, so the result is true.
		size = remainingVector.size() - 1;
		offB = remainingVector.indexOf(t1);
		offC = remainingVector.lastIndexOf(t2);
		offA = remainingVector.indexOf(t2);
		if (offC < 0) {
			return false;
		}
		if ((offB == size - 1) && (offC == size - 2) && (offA == size - 3)) {
			return true;
		}
		return false;
	}
	public final static Vector[] splitBySuit(Vector list) {
		Vector ret[];
		Tile t;
		// One bucket per suit code 0 to 4, and tiles keep their input order within each bucket. A
		// suit outside 0 to 4 throws.
		ret = new Vector[5];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = new Vector();
		}
		for (int j = 0; j < list.size(); j++) {
			t = (Tile) list.elementAt(j);
			(ret[t.suit]).addElement(t);
		}
		return ret;
	}
	public final static void insertGroupSorted(Vector groups, TileHand newGroup) {
		TileHand g;
		Tile t1;
		Tile t2;
		for (int i = 0; i < groups.size(); i++) {
			g = (TileHand) groups.elementAt(i);
			t1 = newGroup.getTile(0);
			t2 = g.getTile(0);
			// The new group goes before the first group whose first tile is equal or higher, so
			// ties land ahead of existing equal groups. If none qualifies, it is appended.
			if (t1.compare(t2) <= 0) {
				groups.insertElementAt(newGroup, i);
				return;
			}
		}
		groups.addElement(newGroup);
	}
	public final static void insertTileSorted(Vector tiles, Tile t) {
		Tile c;
		for (int i = 0; i < tiles.size(); i++) {
			c = (Tile) tiles.elementAt(i);
			// Inserting rank 4 into ranks 3, 5 of the same suit places it at index 1, which keeps
			// a sorted vector sorted.
			if (t.compare(c) <= 0) {
				tiles.insertElementAt(t, i);
				return;
			}
		}
		tiles.addElement(t);
	}
}
