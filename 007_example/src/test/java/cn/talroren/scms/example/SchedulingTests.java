/*
 * Checks the Redis-locked scheduling of the example task and which tasks SchedulingAutoConfig
 * registers. The spied ExampleSchedulingService records the lock value seen at each run. The first
 * test uses that record to show that no run happens while another value holds the lock, and that
 * once the lock is freed, a run holds this host's lock and releases it afterwards. The second test
 * builds a SchedulingAutoConfig by hand and feeds it tasks whose lock timeouts sit at boundary
 * values.
 */
package cn.talroren.scms.example;

import cn.talroren.scms.scheduling.SchedulingAutoConfig;
import cn.talroren.scms.scheduling.SchedulingService;
import cn.talroren.scms.scheduling.SchedulingTask;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;
import org.springframework.test.util.ReflectionTestUtils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The other test classes close their contexts, so this context alone runs the example's task.
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class SchedulingTests {

    /**
     * The key this test expects the scheduler to use for the example task's lock.
     */
    private static final String LOCK_KEY = "lock:" + ExampleSchedulingService.TASK.getName();

    @MockitoSpyBean
    private ExampleSchedulingService service;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void taskRunsOnCronOnlyWhileHoldingItsLock() throws Exception {
        List<String> locksSeen = new CopyOnWriteArrayList<>();
        // Each run records the lock's value at that moment instead of logging; the copy-on-write
        // list is used because runs happen on the scheduler's thread, not the test's.
        doAnswer(invocation -> locksSeen.add(redisTemplate.opsForValue().get(LOCK_KEY)))
                .when(service).executeTask(any());

        // another node holds the lock: no run
        redisTemplate.opsForValue().set(LOCK_KEY, "locked:other", Duration.ofSeconds(10));
        // With the cron firing every 3 seconds, 4 seconds covers at least one firing, and each
        // such firing must be skipped while the other value holds the lock.
        verify(service, after(4000).never()).executeTask(any());

        redisTemplate.delete(LOCK_KEY);
        // 7 seconds leaves room for the next 3-second firing after the delete, plus some slack.
        await().atMost(Duration.ofSeconds(7)).until(() -> !locksSeen.isEmpty());
        // During a run, the lock holds "locked:" plus this host's address, which tells nodes
        // apart.
        assertThat(locksSeen.get(0)).isEqualTo("locked:" + InetAddress.getLocalHost().getHostAddress());
        // The brief pause lets the run finish and delete its lock before the check that the key is
        // gone.
        Thread.sleep(200);
        assertThat(redisTemplate.hasKey(LOCK_KEY)).isFalse();
    }

    @Test
    @SuppressWarnings("unchecked")
    void onlyTasksWithLockTimeoutInRangeAreScheduled(CapturedOutput output) {
        SchedulingAutoConfig config = new SchedulingAutoConfig();
        ScheduledTaskRegistrar registrar = new ScheduledTaskRegistrar();
        // With no SchedulingService set, configureTasks logs the warning asserted below.
        config.configureTasks(registrar);
        assertThat(output).contains("定时任务需要添加SchedulingService的实现类！");

        // Lock timeouts at and just beyond both ends of a range; exactly two of the four get
        // trigger tasks.
        List<SchedulingTask> tasks = List.of(task(0), task(1), task(3600), task(3601));
        SchedulingService<SchedulingTask> tasksService = mock(SchedulingService.class);
        when(tasksService.getTask()).thenReturn(tasks);
        // The fields are set by reflection because this config is built with new, outside Spring.
        ReflectionTestUtils.setField(config, "scheduledService", tasksService);
        ReflectionTestUtils.setField(config, "redisTemplate", redisTemplate);
        config.configureTasks(registrar);
        assertThat(registrar.getTriggerTaskList()).hasSize(2);
    }

    private static SchedulingTask task(int lockTimeout) {
        SchedulingTask task = mock(SchedulingTask.class);
        // Every mock shares one valid hourly cron, so only the lock timeout decides whether a task
        // is registered.
        when(task.getCron()).thenReturn("0 0 * * * *");
        when(task.getName()).thenReturn("task-" + lockTimeout);
        when(task.getLockTimeout()).thenReturn(lockTimeout);
        return task;
    }
}
