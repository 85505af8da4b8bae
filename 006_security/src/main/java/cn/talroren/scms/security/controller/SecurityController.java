/*
 * Handles logging in by username and password or by phone number and SMS code, sends image and SMS
 * codes, and reads or switches the current session's user and corp. Issued codes are kept in Redis
 * under keys built from the configured cache prefix plus the request id or phone number. The login
 * endpoints read those keys back, compare them and expire them. So when image captcha is on, the
 * image endpoint must be called with the same requestId before an account login, and smsCode must
 * come before a phone login; both logins finish in convert, which opens the session.
 */
package cn.talroren.scms.security.controller;

import cn.hutool.core.util.RandomUtil;
import cn.talroren.scms.commons.Assert;
import cn.talroren.scms.commons.R;
import cn.talroren.scms.commons.SysCode;
import cn.talroren.scms.security.Authentication;
import cn.talroren.scms.security.Constant;
import cn.talroren.scms.security.RsaUtils;
import cn.talroren.scms.security.SecurityCorp;
import cn.talroren.scms.security.SecurityProperties;
import cn.talroren.scms.security.SecurityService;
import cn.talroren.scms.security.SecurityUser;
import cn.talroren.scms.security.SessionContext;
import cn.talroren.scms.security.SessionContextHolder;
import cn.talroren.scms.security.api.AccountLoginDto;
import cn.talroren.scms.security.api.LoginVo;
import cn.talroren.scms.security.api.PhoneNumLoginDto;
import cn.talroren.scms.security.api.SendSmsCodeDto;
import cn.talroren.scms.security.captcha.ImageCaptcha;
import cn.talroren.scms.security.captcha.ImageCaptchaGenerator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Validated
@RestController
@RequestMapping("/")
public class SecurityController {
    /**
     * Empty when no profile is set, and compared exactly with "dev" or "test", so a combined value
     * such as "dev,local" does not turn on the super code.
     */
    @Value("${spring.profiles.active:}")
    private String env;

    @Value("${app.sms.superCode:}")
    private String smsSuperCode;

    @Autowired
    private SecurityProperties properties;
    @Autowired
    private ImageCaptchaGenerator imageCaptchaGenerator;
    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired(required = false)
    private SecurityService securityService;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @PostMapping("/unpapi/login/account")
    public R<LoginVo> accountLogin(HttpServletRequest request, @RequestBody @Validated AccountLoginDto dto) {
        Assert.notEmpty(dto.getUsername(), 30002, "username不能为空");
        Assert.notEmpty(dto.getPassword(), 30003, "pwd不能为空");

        if (properties.getEnableImageCaptcha()) {
            Assert.notNull(dto.getRequestId(), 30004, "请求参数requestId不能为空");
            String imgCaptchaKey = String.format(Constant.CACHE_KEY_IMAGE_CAPTCHA, properties.getCachePrefix(), dto.getRequestId());
            String imgCaptcha = redisTemplate.opsForValue().get(imgCaptchaKey);
            // The value is null if the code was never issued for this requestId or its 180-second
            // lifetime has passed; the match is an exact, case-sensitive equals.
            Assert.isTrue(imgCaptcha != null && imgCaptcha.equals(dto.getCaptcha()), 30004, "图形验证码错误");
            // Expiring with zero removes the key before the password is checked, so each image
            // code works for one login try, even one that then fails.
            redisTemplate.expire(imgCaptchaKey, 0, TimeUnit.SECONDS);
        }

        if ("RSA".equals(properties.getEncryptType())) {
            // The client sends the password encrypted with the matching public key; the plain text
            // replaces it in the dto so the encoder below compares plain text.
            String password = RsaUtils.decrypt(dto.getPassword(), properties.getPrivateKey());
            Assert.notNull(password, 30010, "用户名或者密码错误");
            dto.setPassword(password);
        }

        SecurityUser user = securityService.loadSecurityUser(request, dto);
        // A missing user and a wrong password both give code 30010 with the same message, so the
        // response does not show which check failed.
        Assert.notNull(user, 30010, "用户名或者密码错误");
        Assert.isTrue(passwordEncoder.matches(dto.getPassword(), user.getPassword()), 30010, "用户名或者密码错误");

        LoginVo vo = convert(user, user.getPermissions());
        return R.success(vo);
    }

    @PostMapping("/unpapi/login/phoneNum")
    public R<LoginVo> phoneNumLogin(HttpServletRequest request, @Validated @RequestBody PhoneNumLoginDto dto) {
        Assert.notEmpty(dto.getPhoneNum(), 30002, "手机号不能为空");
        Assert.notEmpty(dto.getSmsCode(), 30002, "短信验证码不能为空");
        // One key per phone number, so sending a new code to the same number overwrites the
        // earlier one.
        String smsCodeCacheKey = String.format(Constant.CACHE_KEY_SMS_CODE, properties.getCachePrefix(), dto.getPhoneNum());
        String smsCode = redisTemplate.opsForValue().get(smsCodeCacheKey);
        // in dev/test profiles the configured super code is accepted instead of the sent one
        boolean skip = ("dev".equals(env) || "test".equals(env)) && dto.getSmsCode().equals(smsSuperCode);
        if (!skip) {
            if (!dto.getSmsCode().equals(smsCode)) {
                // a wrong try drops the sent code, so it cannot be guessed over many tries
                redisTemplate.expire(smsCodeCacheKey, 0, TimeUnit.SECONDS);
            }
            // When the code is wrong, the key was already expired just above; this assertion then
            // ends the request.
            Assert.isTrue(dto.getSmsCode().equals(smsCode), 30002, "短信验证码错误");
        }
        SecurityUser user = securityService.loadSecurityUser(request, dto);
        Assert.notNull(user, 30010, "手机号错误");

        LoginVo vo = convert(user, user.getPermissions());
        // Runs only after the user is found; if loading the user fails, the assertion throws first
        // and the code stays usable until its 300-second lifetime ends.
        redisTemplate.expire(smsCodeCacheKey, 0, TimeUnit.SECONDS);
        return R.success(vo);
    }

    @GetMapping("/unpapi/captcha/image")
    public void image(@RequestParam("requestId") String requestId, HttpServletResponse response) throws IOException {
        Assert.notNull(requestId, 30001, "缺少参数requestId");
        ImageCaptcha imageCaptcha = imageCaptchaGenerator.generate();
        // A repeated request with the same requestId replaces the stored code and restarts its
        // 180-second lifetime.
        redisTemplate.opsForValue().set(String.format(Constant.CACHE_KEY_IMAGE_CAPTCHA, properties.getCachePrefix(), requestId),
                imageCaptcha.getCode(),
                180L,
                TimeUnit.SECONDS);
        log.debug("生成图形验证码：{}, 有效期:{}妙", imageCaptcha.getCode(), 180);
        response.setContentType(MediaType.IMAGE_JPEG_VALUE);
        // The image is written straight to the response body as JPEG, with no R wrapper.
        ImageIO.write(imageCaptcha.getImage(), "JPEG", response.getOutputStream());
    }

    @PostMapping("/unpapi/captcha/smsCode")
    public R<Object> smsCode(@RequestBody @Validated SendSmsCodeDto dto) {
        Assert.notNull(dto.getPhoneNum(), 30001, "缺少参数phoneNum");
        // Six random digits kept as a string, so a code such as "048213" keeps its leading zero.
        String smsCode = RandomUtil.randomNumbers(6);
        // The code is sent before it is stored, so if sending throws, nothing is written to Redis.
        Object res = securityService.sendSmsCode(dto.getType(), dto.getPhoneNum(), smsCode);
        // Stored for 300 seconds under the same key that phoneNumLogin reads.
        redisTemplate.opsForValue().set(String.format(Constant.CACHE_KEY_SMS_CODE,
                        properties.getCachePrefix(),
                        dto.getPhoneNum()),
                smsCode,
                300L,
                TimeUnit.SECONDS);
        log.debug("生成短信验证码, 手机号:{}, 有效期:{}秒", dto.getPhoneNum(), 300);
        return R.success(res);
    }

    @PostMapping("/api/common/userInfo")
    public R<SecurityUser> userInfo() {
        SecurityUser securityUser = SessionContextHolder.getPrincipal();
        Assert.notNull(securityUser, SysCode.biz(1), "未登录，无法获取用户信息");
        return R.success(securityUser);
    }

    @PostMapping("/api/common/myCorps")
    public R<List<SecurityCorp>> myCorps() {
        // The user id comes from the principal of the current session's authentication.
        Authentication auth = SessionContextHolder.getContext().getAuth();
        SecurityUser principal = auth.getPrincipal();
        List<SecurityCorp> corps = securityService.loadUserCorps(principal.getUserId());
        return R.success(corps);
    }

    @PostMapping("/api/common/switchCorp")
    public R<Boolean> switchCorp(@RequestParam("id") Long id) {
        return R.success(securityService.switchCorp(id));
    }

    @GetMapping("/api/logout")
    public R<Boolean> logout() {
        SessionContextHolder.logout();
        return R.success(true);
    }

    /**
     * Builds the authentication from the loaded user, hands it to SessionContextHolder.auth to
     * open the session, and copies that session's access and refresh tokens into the response. The
     * expiry it returns is read from the configured properties, not from the session.
     */
    private LoginVo convert(SecurityUser user, Set<String> permissions) {
        Authentication auth = new Authentication();
        auth.setId(user.getId());
        auth.setPermissions(permissions);
        auth.setPrincipal(user);
        SessionContext context = SessionContextHolder.auth(auth);
        LoginVo vo = new LoginVo();
        vo.setAccessToken(context.getAccessToken());
        vo.setRefreshToken(context.getRefreshToken());
        vo.setExpireIn(properties.getAccessTokenExpireIn());
        return vo;
    }
}
