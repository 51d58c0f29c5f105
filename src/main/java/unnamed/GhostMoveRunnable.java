/*
 * Draws a new phase for every dot and then asks the fragment to schedule the next move, so each
 * run leads to the next.
 */
package unnamed;

import com.tortavio.ghostdetector.ui.detector.DetectorFragment;

import java.util.Random;

/**
 * Moves the ghost: every dot gets a new phase, then the next move is scheduled.
 */
public final class GhostMoveRunnable implements Runnable {

    public final DetectorFragment fragment;

    public GhostMoveRunnable(DetectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Each dot gets its own draw, so dots can land at different distances in the same move.
        Random random = new Random();
        for (DetectorFragment.DotState dot : DetectorFragment.getDots(fragment)) {
            // One of 0.0-0.4, as in DotState.
            dot.phase = random.nextInt(5) / 10f;
        }

        // 60-179.999 s, the same ghost move delay as restartTimers.
        DetectorFragment.scheduleGhostMoveOf(fragment, random.nextInt(120000) + 60000);
    }
}
