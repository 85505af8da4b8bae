/*
 * Contract, with no implementation here, for resolving a SecurityUser from an account or
 * phone-number login request, sending an SMS code, and listing or switching a user's corps.
 */
package cn.talroren.scms.security;

import cn.talroren.scms.security.api.AccountLoginDto;
import cn.talroren.scms.security.api.PhoneNumLoginDto;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

public interface SecurityService
{
    SecurityUser loadSecurityUser(HttpServletRequest request, AccountLoginDto dto);

    SecurityUser loadSecurityUser(HttpServletRequest request, PhoneNumLoginDto dto);

    Object sendSmsCode(Integer smsType, String phoneNum, String code);

    /**
     * 加载用户企业列表
     */
    List<SecurityCorp> loadUserCorps(Long userId);

    /**
     * 切换企业
     */
    Boolean switchCorp(Long corpId);
}
