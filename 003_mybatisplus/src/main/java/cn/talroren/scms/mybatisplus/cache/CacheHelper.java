/*
 * Holds a Redis template, key prefix and expiry in private static fields that change only through
 * the Lombok-generated static setters.
 */
package cn.talroren.scms.mybatisplus.cache;

import lombok.Setter;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Mapper缓存的静态配置，由MybatisPlusRunner在启动时设置
 */
public class CacheHelper {

    @Setter
    private static RedisTemplate<String, Object> redisTemplate;

    @Setter
    private static String prefix;

    @Setter
    private static Integer expire;
}
