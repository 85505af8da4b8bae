/*
 * Drives the example's security endpoints through MockMvc under the dev profile and checks what
 * they leave in Redis. It covers image captcha storage and expiry, SMS code sending, and account
 * login with captcha and password checks. It also covers RSA-encrypted passwords, phone login with
 * SMS codes and the dev-only fixed code, and a session that serves user and company data until
 * logout. The helpers fetch a fresh captcha or SMS code from Redis before each login, so the tests
 * use the values the server stored. Tests that change SecurityProperties or the controller's env
 * restore them in finally.
 */
package cn.talroren.scms.example;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.talroren.scms.security.SecurityProperties;
import cn.talroren.scms.security.controller.SecurityController;

import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.matchesPattern;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
@DirtiesContext
@SpringBootTest(properties = "spring.profiles.active=dev")
class SecurityTests {

    /**
     * The guest account's phone number from ExampleSecurityService.
     */
    private static final String PHONE = "13800000002";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private SecurityProperties properties;

    @Autowired
    private SecurityController controller;

    @Test
    void imageCaptchaIsAJpegWhoseCodeIsKeptThreeMinutes() throws Exception {
        byte[] image = mockMvc.perform(get("/unpapi/captcha/image").param("requestId", "t-img"))
                .andExpect(content().contentType("image/jpeg")).andReturn().getResponse().getContentAsByteArray();
        // ImageIO must be able to decode the bytes as an image.
        assertThat(ImageIO.read(new ByteArrayInputStream(image))).isNotNull();
        // nothing follows the JPEG's end marker
        assertThat(image).endsWith((byte) 0xFF, (byte) 0xD9);
        // The captcha code is stored under the cache prefix, the captcha kind and the requestId.
        assertThat(redisTemplate.opsForValue().get("example:security:imageCaptcha:t-img")).isNotBlank();
        // A TTL between 175 and 180 seconds shows a three-minute lifetime, with room for the time
        // the test itself takes.
        assertThat(redisTemplate.getExpire("example:security:imageCaptcha:t-img")).isBetween(175L, 180L);
    }

    @Test
    void smsCodeIsSentAndKeptFiveMinutes(CapturedOutput output) throws Exception {
        String code = sendSmsCode();
        // The stored SMS code is six digits.
        assertThat(code).matches("\\d{6}");
        // 295 to 300 seconds is five minutes, less the time the test takes.
        assertThat(redisTemplate.getExpire("example:security:smsCode:" + PHONE)).isBetween(295L, 300L);
        // The example service logs the phone number and code, so this output proves that the code
        // stored in Redis is the one sent.
        assertThat(output).contains("向" + PHONE + "发送验证码" + code);
    }

    @Test
    void accountLoginChecksCaptchaAndPassword() throws Exception {
        // A full valid login first, through the helper that fetches the real captcha.
        assertThat(login("admin", "admin123")).isNotBlank();
        // requestId t-none has no stored captcha, so the login fails with 30004 even though the
        // password is right.
        postJson("/unpapi/login/account", "{\"username\":\"admin\",\"password\":\"admin123\",\"requestId\":\"t-none\",\"captcha\":\"x\"}")
                .andExpect(jsonPath("$.code").value(30004));
        // A wrong password and an unknown username both get 30010; the second case also checks the
        // message.
        postJson("/unpapi/login/account", accountJson("admin", "wrong")).andExpect(jsonPath("$.code").value(30010));
        postJson("/unpapi/login/account", accountJson("nobody", "admin123"))
                .andExpect(jsonPath("$.code").value(30010)).andExpect(jsonPath("$.message").value("用户名或者密码错误"));
    }

    @Test
    void accountLoginWithRsaPasswordAndNoImageCaptcha() throws Exception {
        // A fresh key pair each run: the server gets the private key, and the test encrypts with
        // the public one.
        RSA rsa = new RSA();
        properties.setEncryptType("RSA");
        properties.setPrivateKey(rsa.getPrivateKeyBase64());
        // With the image captcha turned off, the request bodies need no requestId or captcha.
        properties.setEnableImageCaptcha(false);
        try {
            postJson("/unpapi/login/account", "{\"username\":\"admin\",\"password\":\"" + rsa.encryptBase64("admin123", KeyType.PublicKey) + "\"}")
                    .andExpect(jsonPath("$.data.accessToken").isNotEmpty());
            // With RSA on, a password sent in plain text no longer matches and gets 30010.
            postJson("/unpapi/login/account", "{\"username\":\"admin\",\"password\":\"admin123\"}")
                    .andExpect(jsonPath("$.code").value(30010));
        } finally {
            // Restored in finally, so other tests sharing this context run with plain passwords
            // and captchas again.
            properties.setEncryptType("NONE");
            properties.setEnableImageCaptcha(true);
        }
    }

    @Test
    void phoneNumLoginChecksSmsCodeAndSuperCodeOnlyUnderDev() throws Exception {
        String code = sendSmsCode();
        // A wrong code fails with 30002.
        postJson("/unpapi/login/phoneNum", phoneJson("00000")).andExpect(jsonPath("$.code").value(30002));
        // the wrong try dropped the sent code
        postJson("/unpapi/login/phoneNum", phoneJson(code)).andExpect(jsonPath("$.code").value(30002));
        // A newly sent code logs in; expireIn is 18000, which is five hours when read as the
        // seconds SessionContextHolder uses.
        postJson("/unpapi/login/phoneNum", phoneJson(sendSmsCode()))
                .andExpect(jsonPath("$.data.accessToken").isNotEmpty()).andExpect(jsonPath("$.data.expireIn").value(18000));
        // Under dev, 888888 is accepted without any code having been sent, returning code 100000
        // like the successful calls in these tests.
        postJson("/unpapi/login/phoneNum", phoneJson("888888")).andExpect(jsonPath("$.code").value(100000));
        // Setting env to prod by reflection makes the same code fail with 30002; finally puts dev
        // back.
        ReflectionTestUtils.setField(controller, "env", "prod");
        try {
            postJson("/unpapi/login/phoneNum", phoneJson("888888")).andExpect(jsonPath("$.code").value(30002));
        } finally {
            ReflectionTestUtils.setField(controller, "env", "dev");
        }
    }

    @Test
    void sessionGivesUserAndCorpsUntilLogout() throws Exception {
        // With no header, the filter answers 401 with code 100401.
        mockMvc.perform(post("/api/common/userInfo")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value(100401));
        // A malformed token also gets 401, because parsing it fails and no session loads.
        mockMvc.perform(post("/api/common/userInfo").header("Authorization", "Bearer a.b.c")).andExpect(status().isUnauthorized());
        String auth = "Bearer " + login("admin", "admin123");
        // Long ids come back as strings, and the encoded password is absent from the JSON.
        mockMvc.perform(post("/api/common/userInfo").header("Authorization", auth))
                .andExpect(jsonPath("$.data.id").value("1")).andExpect(jsonPath("$.data.userId").value("1001"))
                .andExpect(jsonPath("$.data.password").doesNotExist());
        // admin's companies are 11 and 12, that is id 1 times 10 plus 1 and plus 2.
        mockMvc.perform(post("/api/common/myCorps").header("Authorization", auth))
                .andExpect(jsonPath("$.data[*].id").value(org.hamcrest.Matchers.contains("11", "12")));
        // 12 belongs to admin and 21 to guest, hence true here and false next.
        mockMvc.perform(post("/api/common/switchCorp").param("id", "12").header("Authorization", auth))
                .andExpect(jsonPath("$.data").value(true));
        mockMvc.perform(post("/api/common/switchCorp").param("id", "21").header("Authorization", auth))
                .andExpect(jsonPath("$.data").value(false));

        // After logout the cached session is gone, so the same token is refused with 401.
        mockMvc.perform(get("/api/logout").header("Authorization", auth)).andExpect(jsonPath("$.data").value(true));
        mockMvc.perform(post("/api/common/userInfo").header("Authorization", auth)).andExpect(status().isUnauthorized());
    }

    private String login(String username, String password) throws Exception {
        // The refresh token must consist of word characters only, which a UUID without dashes
        // satisfies.
        String body = postJson("/unpapi/login/account", accountJson(username, password))
                .andExpect(jsonPath("$.data.refreshToken", matchesPattern("\\w+")))
                .andReturn().getResponse().getContentAsString();
        return JsonPath.read(body, "$.data.accessToken");
    }

    private String accountJson(String username, String password) throws Exception {
        // Each call asks for a new captcha under t-login, which replaces the stored code, and then
        // reads that code back from Redis.
        mockMvc.perform(get("/unpapi/captcha/image").param("requestId", "t-login"));
        String captcha = redisTemplate.opsForValue().get("example:security:imageCaptcha:t-login");
        return "{\"username\":\"" + username + "\",\"password\":\"" + password + "\",\"requestId\":\"t-login\",\"captcha\":\"" + captcha + "\"}";
    }

    private String sendSmsCode() throws Exception {
        // Requests a type 1 code for PHONE, then reads back the code the server stored.
        postJson("/unpapi/captcha/smsCode", "{\"type\":1,\"phoneNum\":\"" + PHONE + "\"}").andExpect(jsonPath("$.code").value(100000));
        return redisTemplate.opsForValue().get("example:security:smsCode:" + PHONE);
    }

    private static String phoneJson(String smsCode) {
        return "{\"phoneNum\":\"" + PHONE + "\",\"smsCode\":\"" + smsCode + "\"}";
    }

    private ResultActions postJson(String url, String json) throws Exception {
        return mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json));
    }
}
