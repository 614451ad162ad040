package cue.diff.viz;

/**
 * Receives notifications about changes to the display information
 */

public interface DisplayListener
{
    /**
     * Called synchronously, in registration order, on the thread that made the change.
     */
    public void displayChanged(DisplayEvent d);
}
