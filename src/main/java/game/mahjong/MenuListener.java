package game.mahjong;

public interface MenuListener {
   void onSelect(FrameAnimator menu, int id);
}
