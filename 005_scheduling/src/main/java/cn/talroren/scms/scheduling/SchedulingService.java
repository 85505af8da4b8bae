/*
 * Supplies the scheduled tasks and runs each one after its lock is taken.
 */
package cn.talroren.scms.scheduling;

import java.util.List;

public interface SchedulingService<T extends SchedulingTask> {
    List<T> getTask();
    void executeTask(T task);
}
