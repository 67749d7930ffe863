package game.mahjong;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.midlet.MicroEmuHarness;

// The path the table's sprites move along, one point a frame.
public class FrameAnimatorTest {
    // The x of each of eight frames of a path over x = 1, 2, 3 played in the given mode.
    static int[] xs(int mode) throws Exception {
        MicroEmuHarness.start();
        // A 2x2 image of 1x1 frames; only x is followed.
        FrameAnimator sprite = new FrameAnimator(Image.createImage(2, 2), 1, 1);
        // Three points along x, with y fixed at 5.
        sprite.playPath(new int[][] { { 1, 5 }, { 2, 5 }, { 3, 5 } }, 0, null);
        sprite.setMode(mode);
        sprite.startPath();
        Graphics g = Image.createImage(10, 10).getGraphics();
        int[] xs = new int[8];
        for (int i = 0; i < xs.length; i++) {
            // Each draw steps one point, so xs records the position after every frame.
            sprite.draw(g);
            xs[i] = sprite.x;
        }
        return xs;
    }

    @Test
    public void aPathEndsOnItsLastPoint() throws Exception {
        // Mode 0 stays on the last point once the path runs out.
        assertArrayEquals(new int[] { 1, 2, 3, 3, 3, 3, 3, 3 }, xs(0));
    }

    @Test
    public void aLoopingPathStartsAgainAfterItsLastPoint() throws Exception {
        // Mode 1 shows the last point twice and then restarts, a cycle of four frames.
        assertArrayEquals(new int[] { 1, 2, 3, 3, 1, 2, 3, 3 }, xs(1));
    }
}
