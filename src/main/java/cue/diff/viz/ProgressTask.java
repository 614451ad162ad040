package cue.diff.viz;

import cue.historyflow.api.IProgressDisplay;

/**
 * A task that reports its progress to a progress display.
 */
public interface ProgressTask {

    /**
     * Runs the task, reporting progress to the given display.
     */
    public void run(IProgressDisplay pd);

}
