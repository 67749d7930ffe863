/*
 * Callback through which a FrameAnimator reports its end code.
 */
package game.mahjong;

public interface MenuListener {
   void onAnimationEnd(FrameAnimator animator, int endCode);
}
