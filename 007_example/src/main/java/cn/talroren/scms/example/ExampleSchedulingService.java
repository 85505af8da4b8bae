/*
 * Example SchedulingService that offers one fixed task, which executeTask handles by logging its
 * name.
 */
package cn.talroren.scms.example;

import cn.talroren.scms.scheduling.SchedulingService;
import cn.talroren.scms.scheduling.SchedulingTask;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 示例定时任务：每3秒记录一次日志
 */
@Slf4j
@Service
public class ExampleSchedulingService implements SchedulingService<SchedulingTask> {

    /**
     * Kept as a public constant so tests can build the task's lock key from getName.
     */
    public static final SchedulingTask TASK = new SchedulingTask() {
        @Override
        public String getCron() {
            // Six-field Spring cron (second, minute, hour, day, month, weekday) that fires every
            // third second.
            return "*/3 * * * * *";
        }

        @Override
        public String getName() {
            return "example-task";
        }

        @Override
        public int getLockTimeout() {
            return 60;
        }
    };

    @Override
    public List<SchedulingTask> getTask() {
        return List.of(TASK);
    }

    @Override
    public void executeTask(SchedulingTask task) {
        log.info("执行定时任务：{}", task.getName());
    }
}
