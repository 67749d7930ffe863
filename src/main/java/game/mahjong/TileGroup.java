/*
 * A group of tiles held in a Vector with a type code, which is -1 when built from an existing
 * Vector; it can test itself as a quad, triplet or run. The static helpers search Vectors of Tiles
 * or of TileGroups through indexOf and contains, which use Tile.equals, so only suit and rank
 * count. Helpers that compare the first and last index count copies only when equal tiles sit
 * together, as in a sorted hand.
 */
package game.mahjong;

import java.util.Vector;

public final class TileGroup {
   public Vector tiles;
   public int type;

   /**
    * Keeps the given Vector itself, so later changes on either side affect both.
    */
   public TileGroup(final Vector vector) {
      type = -1;
      tiles = vector;
   }

   /**
    * Builds new Tile objects from string keys, so every element must be a String.
    */
   public TileGroup(final Vector vector, final int type) {
      this.type = type;
      tiles = new Vector();
      for (int i = 0; i < vector.size(); ++i) {
         tiles.addElement(new Tile((String) vector.elementAt(i)));
      }
   }

   final int size() {
      return tiles.size();
   }

   final Tile tileAt(final int n) {
      return (Tile) tiles.elementAt(n);
   }

   final boolean isSameSuit() {
      return allSameSuit(tiles);
   }

   final void add(final Tile tile) {
      tiles.addElement(tile);
   }

   final boolean isQuad() {
      if (this.size() != 4) {
         return false;
      }
      final Tile tile = (Tile) tiles.elementAt(0);
      final Tile second = (Tile) tiles.elementAt(1);
      final Tile third = (Tile) tiles.elementAt(2);
      final Tile fourth = (Tile) tiles.elementAt(3);
      if (tile.equals(second) && second.equals(third)
            && third.equals(fourth)) {
         return true;
      }
      return false;
   }

   /**
    * Quads count as triplets, so a caller that wants exactly three must also check the size.
    */
   final boolean isTriplet() {
      if (this.isQuad()) {
         return true;
      }
      if (this.size() != 3) {
         return false;
      }
      final Tile tile = (Tile) tiles.elementAt(0);
      final Tile second = (Tile) tiles.elementAt(1);
      final Tile third = (Tile) tiles.elementAt(2);
      if (tile.equals(second) && second.equals(third)) {
         return true;
      }
      return false;
   }

   /**
    * The tiles must ascend in stored order: 2,3,4 is a run, 4,3,2 is not. Checking the first tile
    * for honors is enough because all three share a suit.
    */
   final boolean isRun() {
      if (this.size() != 3) {
         return false;
      }
      if (!this.isSameSuit()) {
         return false;
      }
      Tile tile;
      if ((tile = (Tile) tiles.elementAt(0)).isHonor()) {
         return false;
      }
      final Tile second = (Tile) tiles.elementAt(1);
      final Tile third = (Tile) tiles.elementAt(2);
      if (second.equals(tile.next()) && third.equals(second.next())) {
         return true;
      }
      return false;
   }

   /**
    * Groups are equal when they have the same size and equal tiles at each index.
    */
   public final boolean equals(final Object o) {
      if (o == null) {
         return false;
      }
      TileGroup g;
      if ((g = (TileGroup) o).size() != this.size()) {
         return false;
      }
      for (int i = 0; i < this.size(); ++i) {
         if (!((Tile) tiles.elementAt(i))
               .equals(g.tileAt(i))) {
            return false;
         }
      }
      return true;
   }

   /**
    * n gives the tile's place in the chow: 0 lowest (needs tile+1 and tile+2), 1 middle (tile-1
    * and tile+1), 2 highest (tile-1 and tile-2). Other n, honors and missing neighbors give false;
    * for example, rank 1 with n = 2 needs rank -1.
    */
   static final boolean hasChow(final Vector vector, final Tile tile,
         final int n) {
      Tile first = null;
      Tile second = null;
      if (n == 0) {
         first = tile.next();
         second = tile.plus(2);
      }
      if (n == 1) {
         first = tile.next();
         second = tile.previous();
      }
      if (n == 2) {
         first = tile.previous();
         second = tile.minus(2);
      }
      if (first == null || second == null) {
         return false;
      }
      if (!vector.contains(first) || !vector.contains(second)) {
         return false;
      }
      return true;
   }

   /**
    * 
    * @param vector
    *            all tile cards
    * @param n
    *            unused
    * @param tile
    *            the tile to look for
    * @return true if the vector holds at least two instances of tile
    */
   static final boolean hasPairOf(final Vector vector, final int n,
         final Tile tile) {
      int first;
      if ((first = vector.indexOf(tile)) < 0) {
         return false;
      }
      if (vector.indexOf(tile, first + 1) >= 0) {
         return true;
      }
      return false;
   }

   /**
    * True when the last copy is exactly two places after the first, which means three copies in a
    * grouped hand. An absent tile gives -1 - -1 = 0, so the result is false.
    */
   static final boolean isGapOfTwo(final Vector vector, final int n,
         final Tile tile) {
      final int index = vector.indexOf(tile);
      if (vector.lastIndexOf(tile) - index == 2) {
         return true;
      }
      return false;
   }

   /**
    * Expects TileGroups. Returns the first triplet or quad whose first tile matches, or null.
    */
   static final TileGroup findTriplet(final Vector vector,
         final Tile tile) {
      for (int i = 0; i < vector.size(); ++i) {
         TileGroup g;
         if ((g = (TileGroup) vector.elementAt(i)).isTriplet()
               && g.tileAt(0).equals(tile)) {
            return g;
         }
      }
      return null;
   }

   /**
    * For [a, b, b, b, b], i = 1 gives lastIndexOf 4 and 4 - 1 = 3, so b is returned. In a grouped
    * hand this means four copies.
    */
   static final Tile findKong(final Vector vector) {
      for (int i = 0; i < vector.size(); ++i) {
         final Tile tile;
         if (vector.lastIndexOf(tile = (Tile) vector
               .elementAt(i)) - i == 3) {
            return tile;
         }
      }
      return null;
   }

   /**
    * Returns the vector's own first tile equal to obj, but only when groups holds a triplet of obj
    * with exactly three tiles; the size check leaves out quads.
    */
   static final Tile findPairPartner(final Vector vector,
         final Vector groups, final TileGroup g, final Tile obj) {
      for (int i = 0; i < vector.size(); ++i) {
         final Tile tile = (Tile) vector.elementAt(i);
         for (int j = 0; j < groups.size(); ++j) {
            final TileGroup group = (TileGroup) groups.elementAt(j);
            Tile groupTile;
            if (group.isTriplet()
                  && group.size() == 3
                  && (groupTile = group.tileAt(0))
                        .equals(obj)
                  && groupTile.equals(tile)) {
               return tile;
            }
         }
      }
      return null;
   }

   /**
    * A null Vector or one with fewer than two tiles counts as a single suit.
    */
   static final boolean allSameSuit(final Vector vector) {
      if (vector != null && vector.size() > 1) {
         int suit = ((Tile) vector.elementAt(0)).suit;
         for (int j = 1; j < vector.size(); ++j) {
            if (((Tile) vector.elementAt(j)).suit != suit) {
               return false;
            }
         }
         return true;
      }
      return true;
   }
}
