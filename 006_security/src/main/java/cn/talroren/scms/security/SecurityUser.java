/*
 * Serializable logged-in user holding two ids, an encoded password that Jackson leaves out of
 * JSON, and the user's permission strings.
 */
package cn.talroren.scms.security;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class SecurityUser implements Serializable
{
    private Long id;

    private Long userId;

    /**
     * 密码（编码后），不输出到响应
     */
    @JsonIgnore
    private String password;

    private Set<String> permissions;
}
