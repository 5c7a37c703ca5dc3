/*
 * Runs the dispatcher's pending start command when the main looper handles this post.
 */
package com.syrotor.appright;

class PendingCommandRunnable implements Runnable {
    private AppRightDispatcher dispatcher;

    PendingCommandRunnable(final AppRightDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        dispatcher.runPendingCommand();
    }
}
