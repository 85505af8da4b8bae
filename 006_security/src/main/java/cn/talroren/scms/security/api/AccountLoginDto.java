/*
 * Account login input: username and password, plus the requestId under which the image captcha was
 * stored and the captcha text typed in.
 */
package cn.talroren.scms.security.api;

import lombok.Data;

/**
 * 账号登录入参
 */
@Data
public class AccountLoginDto
{
    private String username;

    private String password;

    private String requestId;

    private String captcha;
}
