/*
 * Serializable login record holding an id, a permission set and the principal, which
 * SessionContextHolder stores in Redis under the access-token key.
 */
package cn.talroren.scms.security;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 登录认证信息，缓存在Redis中
 */
@Data
public class Authentication implements Serializable
{
    private Long id;

    private Set<String> permissions;

    private SecurityUser principal;
}
