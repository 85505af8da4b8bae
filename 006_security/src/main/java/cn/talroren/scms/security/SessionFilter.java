/*
 * Servlet filter that runs once per request: requests with the ignored method pass straight
 * through, and for the rest it reads the token header. loadContext turns a prefixed, parseable JWT
 * whose cached Authentication is still in Redis into a SessionContext. When nothing loads and the
 * URI matches the first API pattern, the filter writes a 401 JSON R and stops the chain. Otherwise
 * it installs the context, which may be null, in SessionContextHolder for the rest of the chain
 * and clears it afterwards.
 */
package cn.talroren.scms.security;

import cn.hutool.json.JSONUtil;
import cn.hutool.jwt.JWT;
import cn.talroren.scms.commons.R;
import cn.talroren.scms.commons.SysCode;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 按请求头中的token加载会话；api接口未登录时返回401
 */
public class SessionFilter extends OncePerRequestFilter
{
    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    private final RedisTemplate<String, Object> redisTemplate;

    private final SecurityProperties properties;

    public SessionFilter(RedisTemplate<String, Object> redisTemplate, SecurityProperties properties)
    {
        this.redisTemplate = redisTemplate;
        this.properties = properties;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException
    {
        // Requests with Constant.IGNORE_METHOD skip the session lookup and run with no context.
        if (Constant.IGNORE_METHOD.equals(request.getMethod()))
        {
            chain.doFilter(request, response);
            return;
        }
        SessionContext context = loadContext(request.getHeader(Constant.TOKEN_HEADER));
        // Only the first entry of API_URLS is checked; in SecurityTests, /api/common paths get 401
        // without a token while /unpapi paths still run.
        if (context == null && MATCHER.match(cn.talroren.scms.commons.Constant.API_URLS[0], request.getRequestURI()))
        {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
            response.setCharacterEncoding("UTF-8");
            // The body has the same R shape that controllers return, with the code and message of
            // SysCode.UNAUTHORIZED, so clients parse one format.
            response.getWriter().write(JSONUtil.toJsonStr(R.error(SysCode.UNAUTHORIZED.getCode(), SysCode.UNAUTHORIZED.getMessage())));
            return;
        }
        try
        {
            // A null context is installed as well, so downstream getPrincipal returns null instead
            // of a session from an earlier request.
            SessionContextHolder.set(context);
            chain.doFilter(request, response);
        }
        finally
        {
            // The finally block clears the context even when the chain throws.
            SessionContextHolder.clear();
        }
    }

    private SessionContext loadContext(String header)
    {
        // A missing header, or one without the prefix, means no session rather than an error.
        if (header == null || !header.startsWith(Constant.TOKEN_PREFIX))
        {
            return null;
        }
        // trim allows extra spaces between the prefix and the token.
        String token = header.substring(Constant.TOKEN_PREFIX.length()).trim();
        JWT jwt;
        try
        {
            jwt = JwtUtils.parseToken(token);
        }
        catch (RuntimeException e)
        {
            // a token that parseToken refuses (malformed, badly signed or expired) gives no session
            return null;
        }
        // The id read from the token payload, together with the token itself, rebuilds the key
        // that SessionContextHolder.auth wrote.
        Object id = jwt.getPayload(JwtUtils.SUB_KEY);
        Object auth = redisTemplate.opsForValue().get(SessionContextHolder.accessTokenKey(properties, id, token));
        // A valid JWT whose cache entry has expired or was deleted by logout gives no session; the
        // refresh token is not loaded here, so it stays null.
        return auth == null ? null : new SessionContext((Authentication) auth, token, null);
    }
}
