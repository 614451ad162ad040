package cue.diff.viz;

import java.awt.Graphics;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

/**
 * JPanel that functions as an abstract class for animation
 */
public abstract class AnimationJPanel extends JPanel {

    /* Timer */
    private Timer animationTimer;

    /* The delay between frames in milliseconds */
    private final long delay;

    /* The number of ticks since the animation started */
    private long counter;

    /* Flag for running animation */
    private boolean isRunning = false;

    /**
     * Public constructor for AnimationJPanel
     * @param delay the time between frames of animation in milliseconds
     */
    public AnimationJPanel(long delay) {
        this.setDoubleBuffered(true);
        // Daemon timer, so a running animation never keeps the JVM alive after the rest of the
        // program exits.
        this.animationTimer = new Timer(true); // as daemon
        this.delay = delay;
    }

    /**
     * Return whether or not the animation is running
     * @return true if animation is running
     */
    public synchronized boolean isRunning() {
        return this.isRunning;
    }

    /**
     * Starts the animation
     */
    public synchronized void start() {
        // The task only calls repaint(), which just queues a paint request, so the timer thread
        // never draws. The first frame comes after one delay, then one every delay milliseconds.
        this.animationTimer.schedule(new TimerTask() {
                public void run() { repaint(); }
            }, delay, delay);
        this.isRunning = true;
    }

    /**
     * Stops the animation
     */
    public synchronized void stop() {
        this.animationTimer.cancel();
        // A cancelled timer takes no more tasks, so a later start gets a fresh one.
        this.animationTimer = new Timer(true);
        this.isRunning = false;
    }

    /**
     * Paints the component on screen
     * @param g the graphics context
     */
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // The counter advances once per paint, not once per timer tick, so repaints caused by
        // resizing or exposure also advance ticks.
        this.paint(g, this.getSize().width, this.getSize().height,
                 this.counter++);
    }

    /**
     * Paints the component on screen
     * @param g the graphics context
     * @param width the width of the component
     * @param height the height of the component
     * @param ticks the number of ticks since the animation started
     */
    protected abstract void paint(Graphics g, int width, int height,
           long ticks);
}
