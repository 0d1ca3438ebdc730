package net.mivorio.dev285528.app313612;

final class RepeatingTimerTask implements Runnable {

    final RepeatingTimer owner;

    RepeatingTimerTask(RepeatingTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.task != null) {
            // The next run is posted after the task returns, so the period is measured from the
            // end of each run, not at a fixed rate. A task that stops its timer ends the chain.
            owner.task.run();
            if (owner.running) {
                owner.handler.postDelayed(owner.repeater, owner.delayMillis);
            }
        }
    }
}
