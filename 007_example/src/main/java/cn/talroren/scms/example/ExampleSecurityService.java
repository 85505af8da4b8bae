/*
 * In-memory SecurityService for the example. Two accounts are built at start-up, each with a
 * password encoded by the injected PasswordEncoder, a user and two companies. Logins look the user
 * up by username or phone number, company lists are found by userId, and switchCorp checks the
 * requested company against the current session's user. sendSmsCode logs the phone number, code
 * and type and returns null.
 */
package cn.talroren.scms.example;

import cn.talroren.scms.security.SecurityCorp;
import cn.talroren.scms.security.SecurityService;
import cn.talroren.scms.security.SecurityUser;
import cn.talroren.scms.security.SessionContextHolder;
import cn.talroren.scms.security.api.AccountLoginDto;
import cn.talroren.scms.security.api.PhoneNumLoginDto;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * 示例用户服务：用户保存在内存中。sendSmsCode 是短信网关的替身，只在日志中记录手机号和验证码。
 */
@Slf4j
@Service
public class ExampleSecurityService implements SecurityService {

    /**
     * Private record that ties the login identifiers to the user and that user's companies.
     */
    private record Account(String username, String phoneNum, SecurityUser user, List<SecurityCorp> corps) {
    }

    private final List<Account> accounts;

    public ExampleSecurityService(PasswordEncoder passwordEncoder) {
        accounts = List.of(
                account("admin", passwordEncoder.encode("admin123"), "13800000001", 1L, Set.of("user:read", "user:write")),
                account("guest", passwordEncoder.encode("guest123"), "13800000002", 2L, Set.of("user:read")));
    }

    private static Account account(String username, String password, String phoneNum, Long id, Set<String> permissions) {
        SecurityUser user = new SecurityUser();
        user.setId(id);
        // userId is 1000 plus id, so admin's id 1 gives 1001, the value SecurityTests expects.
        user.setUserId(1000 + id);
        user.setPassword(password);
        user.setPermissions(permissions);
        // Company ids are id*10+1 and id*10+2, so admin (id 1) has companies 11 and 12 and guest
        // (id 2) has 21 and 22.
        return new Account(username, phoneNum, user, List.of(corp(id * 10 + 1, username + "-总部"), corp(id * 10 + 2, username + "-分部")));
    }

    private static SecurityCorp corp(Long id, String name) {
        SecurityCorp corp = new SecurityCorp();
        corp.setId(id);
        corp.setName(name);
        return corp;
    }

    @Override
    public SecurityUser loadSecurityUser(HttpServletRequest request, AccountLoginDto dto) {
        // An unknown username yields null; the user comes back with its encoded password, and no
        // password is compared here.
        return accounts.stream().filter(a -> a.username().equals(dto.getUsername())).map(Account::user).findFirst().orElse(null);
    }

    @Override
    public SecurityUser loadSecurityUser(HttpServletRequest request, PhoneNumLoginDto dto) {
        // Same lookup keyed by phone number; an unknown number yields null.
        return accounts.stream().filter(a -> a.phoneNum().equals(dto.getPhoneNum())).map(Account::user).findFirst().orElse(null);
    }

    @Override
    public Object sendSmsCode(Integer smsType, String phoneNum, String code) {
        log.info("短信网关替身：向{}发送验证码{}，类型{}", phoneNum, code, smsType);
        return null;
    }

    @Override
    public List<SecurityCorp> loadUserCorps(Long userId) {
        // Matches on userId, not id; an unknown userId gives an empty list rather than null.
        return accounts.stream().filter(a -> a.user().getUserId().equals(userId)).findFirst().map(Account::corps).orElse(List.of());
    }

    @Override
    public Boolean switchCorp(Long corpId) {
        // Without a session there is no principal and the answer is false; otherwise the result is
        // true only if the id is among the user's companies, so admin gets true for 12 and false
        // for 21.
        SecurityUser principal = SessionContextHolder.getPrincipal();
        return principal != null && loadUserCorps(principal.getUserId()).stream().anyMatch(c -> c.getId().equals(corpId));
    }
}
