/*
 * Once the application has started, copies the injected Redis template and security properties
 * into SessionContextHolder's static setters. Code that uses that holder depends on this runner
 * having run, and ApplicationRunner runs only after the context is ready.
 */
package cn.talroren.scms.security;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class SecurityRunner implements ApplicationRunner
{
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Autowired
    private SecurityProperties properties;

    @Override
    public void run(ApplicationArguments args) {
        SessionContextHolder.setRedisTemplate(redisTemplate);
        SessionContextHolder.setProperties(properties);
    }
}
