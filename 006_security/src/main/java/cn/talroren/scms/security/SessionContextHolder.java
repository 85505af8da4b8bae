/*
 * Keeps the current request's session in a ThreadLocal and manages token sessions in Redis. auth
 * issues a JWT access token and a random refresh token, then caches the Authentication and the
 * refresh token under keys built from the user id and the access token, both expiring with the
 * token. logout deletes those two keys for the current context. The static Redis template and
 * properties must be set before auth or logout runs, and set and clear bracket each request.
 */
package cn.talroren.scms.security;

import cn.hutool.core.util.IdUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Setter;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * 当前请求的会话，由SessionFilter设置和清除
 */
public class SessionContextHolder
{
    private static final ThreadLocal<SessionContext> CONTEXT = new ThreadLocal<>();

    @Setter
    private static RedisTemplate<String, Object> redisTemplate;

    @Setter
    private static SecurityProperties properties;

    /**
     * 登录：生成token并缓存认证信息
     */
    public static SessionContext auth(Authentication auth)
    {
        // The same expireIn is passed to the token and, read as seconds, used as the TTL of both
        // Redis entries, so the token and its cache entries lapse together.
        Integer expireIn = properties.getAccessTokenExpireIn();
        String accessToken = JwtUtils.generateToken(auth.getId(), expireIn);
        // The refresh token is a random UUID without dashes, not a JWT.
        String refreshToken = IdUtil.fastSimpleUUID();
        redisTemplate.opsForValue().set(accessTokenKey(properties, auth.getId(), accessToken), auth, expireIn, TimeUnit.SECONDS);
        // The refresh token is keyed by the access token too, so each login gets its own pair of
        // entries and a second login does not overwrite the first.
        redisTemplate.opsForValue().set(refreshTokenKey(auth.getId(), accessToken), refreshToken, expireIn, TimeUnit.SECONDS);
        return new SessionContext(auth, accessToken, refreshToken);
    }

    public static SessionContext getContext()
    {
        return CONTEXT.get();
    }

    public static SecurityUser getPrincipal()
    {
        SessionContext context = CONTEXT.get();
        // Returns null outside a request or when the filter loaded no session.
        return context == null ? null : context.getAuth().getPrincipal();
    }

    /**
     * 退出登录：删除当前会话的缓存
     */
    public static void logout()
    {
        // With no current context, logout does nothing; it removes only this access token's two
        // entries, so other logins of the same user stay valid.
        SessionContext context = CONTEXT.get();
        if (context != null)
        {
            Long id = context.getAuth().getId();
            redisTemplate.delete(List.of(accessTokenKey(properties, id, context.getAccessToken()),
                    refreshTokenKey(id, context.getAccessToken())));
        }
    }

    static String accessTokenKey(SecurityProperties properties, Object id, String accessToken)
    {
        // Package-visible so SessionFilter builds the same key when it loads a session; the
        // properties come in as a parameter rather than from the static field.
        return String.format(Constant.ACCESS_TOKEN_CACHE_KEY, properties.getCachePrefix(), id, accessToken);
    }

    private static String refreshTokenKey(Object id, String accessToken)
    {
        return String.format(Constant.REFRESH_TOKEN_CACHE_KEY, properties.getCachePrefix(), id, accessToken);
    }

    /**
     * Called by SessionFilter before the rest of the filter chain runs.
     */
    static void set(SessionContext context)
    {
        CONTEXT.set(context);
    }

    static void clear()
    {
        // remove rather than set(null), so a pooled thread keeps no stale session into its next
        // request.
        CONTEXT.remove();
    }
}
