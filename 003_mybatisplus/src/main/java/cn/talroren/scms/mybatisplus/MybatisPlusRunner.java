/*
 * At startup, passes the injected Redis template, a key prefix and an expiry value to CacheHelper
 * through its static setters, which CacheHelper keeps as shared state.
 */
package cn.talroren.scms.mybatisplus;

import cn.talroren.scms.mybatisplus.cache.CacheHelper;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class MybatisPlusRunner implements ApplicationRunner {

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Value("${app.cache.prefix}")
    private String prefix;

    /**
     * Falls back to 300 when the property is absent.
     */
    @Value("${mybatis-plus.configuration.cache-expire:300}")
    private Integer expire;

    @Override
    public void run(ApplicationArguments args) {
        CacheHelper.setRedisTemplate(redisTemplate);
        // With prefix "app", CacheHelper gets "app:mapper"; app.cache.prefix has no default, so it
        // must be set.
        CacheHelper.setPrefix(prefix + ":mapper");
        CacheHelper.setExpire(expire);
        log.info("[mybatis-plus-spring-boot-starter]:Init CacheHelper, expire={}", expire);
    }
}
