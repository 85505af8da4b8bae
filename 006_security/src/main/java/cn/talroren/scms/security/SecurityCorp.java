/*
 * Serializable company record, with an id and a name, that a user can belong to.
 */
package cn.talroren.scms.security;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户所属企业
 */
@Data
public class SecurityCorp implements Serializable
{
    private Long id;

    private String name;
}
