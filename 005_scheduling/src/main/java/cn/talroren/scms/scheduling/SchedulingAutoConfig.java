/*
 * Registers cron tasks from a SchedulingService bean with Spring's scheduler, and guards each
 * firing with a Redis key so that only the caller that sets the key runs the task. configureTasks
 * skips all registration when the service or RedisTemplate bean is missing. Each trigger calls
 * executeTask, which sets the key with the task's lock timeout as its expiry. The work then goes
 * to a thread pool, and the key is deleted when the work ends.
 */
package cn.talroren.scms.scheduling;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;

@Configuration
@EnableScheduling
@ConditionalOnClass({RedisOperations.class,RedisTemplate.class})
@EnableConfigurationProperties(SchedulingProperties.class)
public class SchedulingAutoConfig implements SchedulingConfigurer {
    private static final Logger log = LoggerFactory.getLogger(SchedulingAutoConfig.class);
    @Autowired
    private SchedulingProperties properties;
    @Autowired(required = false)
    private SchedulingService scheduledService;
    @Autowired(required = false)
    private RedisTemplate<String, String> redisTemplate;
    // The scheduler thread returns as soon as it has taken the lock, and the task runs on this
    // pool, so a long task does not delay other triggers.
    private ExecutorService executorService = Executors.newCachedThreadPool();
    private String ipAddress;
    public SchedulingAutoConfig() {
        try {
            // The host address is resolved once and written into the lock value; a resolution
            // failure aborts bean creation.
            ipAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        if (scheduledService == null) {
            log.warn("定时任务需要添加SchedulingService的实现类！");
            return;
        }
        if(redisTemplate==null){
            log.warn("定时任务依赖RedisTemplate，需要提前实例化！");
            return;
        }
        List<SchedulingTask> tasks = scheduledService.getTask();
        if (tasks!=null&&!tasks.isEmpty()){
            for(SchedulingTask task:tasks){
                // The timeout becomes the lock expiry in seconds, so only 1 to 3600 is accepted; a
                // task with 0 or 7200 is logged and never scheduled.
                if (task.getLockTimeout()>0&&task.getLockTimeout()<=3600){
                    CronTrigger trigger = new CronTrigger(task.getCron());
                    taskRegistrar.addTriggerTask(() -> executeTask(task), trigger);
                }else {
                    log.error("定时任务：{}，锁超时时间为：{}，不合理值，未加入到执行队列！(允许值为 0 < lockTimeout <= 3600)",task.getName(),task.getLockTimeout());
                }
            }
        }else {
            log.warn("未添加任何定时任务！");
        }
    }

    private void executeTask(SchedulingTask task) {
        // Only the node that acquires the Redis lock runs the task
        String lockKey = "lock:" + task.getName();
        // The key is set only if absent, so another holder of the same task name blocks this
        // firing; the expiry frees a lock left behind by a node that dies before deleting it.
        Boolean result = redisTemplate.opsForValue().setIfAbsent(lockKey, "locked:"+ipAddress, Duration.ofSeconds(task.getLockTimeout()));
        if (Boolean.TRUE.equals(result)) {
            executorService.execute(()->{
                log.debug("执行定时任务，时间:{}，corn:{}，名称:{}",LocalDateTime.now(),task.getCron(),task.getName());
                try {
                    scheduledService.executeTask(task);
                }finally {
                    // The key is deleted even when the task throws, so the next firing can acquire
                    // it.
                    redisTemplate.delete(lockKey);
                }
            });
        }
    }
}
