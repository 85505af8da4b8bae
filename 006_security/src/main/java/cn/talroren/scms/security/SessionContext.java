/*
 * Per-request bundle of the authentication and its access and refresh tokens, built through the
 * all-args constructor.
 */
package cn.talroren.scms.security;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 会话上下文
 */
@Data
@AllArgsConstructor
public class SessionContext
{
    private Authentication auth;

    private String accessToken;

    private String refreshToken;
}
