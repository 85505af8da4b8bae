/*
 * Issues and checks JWTs signed with one fixed key. The public generateToken puts the subject into
 * a new map, and the private overload adds issued-at, not-before and expiry times before signing.
 * parseToken rebuilds the token with the same key and throws unless it validates.
 */
package cn.talroren.scms.security;

import cn.hutool.jwt.JWT;
import cn.hutool.jwt.JWTException;
import cn.hutool.jwt.JWTPayload;
import cn.hutool.jwt.JWTUtil;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

public class JwtUtils
{
    public static final String SUB_KEY = "sub";

    /**
     * 鉴权Token密钥
     */
    private static final String KEY = "jwtsecret";

    private static String generateToken(Map<String, Object> payload, Integer expire)
    {
        LocalDateTime dt = LocalDateTime.now();
        payload.put(JWTPayload.ISSUED_AT, dt);
        payload.put(JWTPayload.NOT_BEFORE, dt);
        // expire is in seconds and is unboxed here, so null throws; 18000 gives an expiry five
        // hours after issue.
        payload.put(JWTPayload.EXPIRES_AT, dt.plusSeconds(expire));
        return JWTUtil.createToken(payload, KEY.getBytes());
    }

    public static JWT parseToken(String token)
    {
        JWT jwt = JWT.of(token).setKey(KEY.getBytes());
        // A leeway of 0 means the token is refused as soon as its expiry time has passed.
        if (!jwt.validate(0))
        {
            throw new JWTException("Invalid token");
        }
        return jwt;
    }

    public static String generateToken(Serializable sub, Integer expire)
    {
        Map<String, Object> payload = new HashMap<>(2);
        payload.put(SUB_KEY, sub);
        return generateToken(payload, expire);
    }
}
