/*
 * Checks that an AnimationJPanel stopped once can be started again and keeps repainting.
 */
package cue.diff.viz;

import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AnimationJPanelTest {

    @Test
    public void anAnimationStartsAgainAfterItStopped() throws Exception {
        final CountDownLatch[] frames = new CountDownLatch[1];
        // repaint is overridden to count frames: repaints before the latch exists are ignored, and
        // the latch then waits for three repaints after the restart.
        AnimationJPanel panel = new AnimationJPanel(10) {
            protected void paint(Graphics g, int width, int height, long ticks) {
            }

            public void repaint() {
                if (frames[0] != null)
                    frames[0].countDown();
            }
        };

        panel.start();
        panel.stop();
        frames[0] = new CountDownLatch(3);
        panel.start();

        assertTrue(frames[0].await(5, TimeUnit.SECONDS));
        panel.stop();
    }
}
