/*
 * Counts outstanding tasks: enter adds one and leave removes one. The runnable given to notify
 * runs once, on the thread that brings the count to zero or that registers it while nothing is
 * pending.
 */
package org.zalvelor.surveymanager.utils;

public class DispatchGroup {
    private int count;
    private Runnable runnable;
    public DispatchGroup(){
        this.count = 0;
    }
    public synchronized void enter(){
        count++;
    }
    public synchronized void leave(){
        count--;
        notifyGroup();
    }
    public void notify(Runnable runnable){
        this.runnable = runnable;
        notifyGroup();
    }
    private void notifyGroup(){
        if (count<=0 && runnable != null){
            // Cleared first, so leaves of tasks still out after notifyError do not run it again.
            Runnable done = runnable;
            runnable = null;
            done.run();
        }
    }

    /**
     * Resets the count so the runnable runs at once.
     */
    public void notifyError(Runnable runnable) {
        this.runnable = runnable;
        this.count = 0;
        notifyGroup();

    }
}
