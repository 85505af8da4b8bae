/*
 * Login response carrying the access token, the refresh token and the access token's lifetime.
 */
package cn.talroren.scms.security.api;

import lombok.Data;

/**
 * 登录结果
 */
@Data
public class LoginVo
{
    private String accessToken;

    private String refreshToken;

    private Integer expireIn;
}
