/*
 * A task's cron expression, lock-key name and lock expiry in seconds.
 */
package cn.talroren.scms.scheduling;

public interface SchedulingTask {
    String getCron();
    String getName();
    int getLockTimeout();
}
