/*
 * String constants shared by the security module: the header and scheme used for tokens, the
 * request method to skip, and String.format patterns for cache keys.
 */
package cn.talroren.scms.security;

public class Constant {

    public static final String TOKEN_HEADER = "Authorization";

    public static final String TOKEN_PREFIX = "Bearer";

    public static final String IGNORE_METHOD = "OPTIONS";

    /**
     * Each %s is filled in order by String.format, so callers must pass at least as many arguments
     * as there are slots or the format call throws.
     */
    public static final String ACCESS_TOKEN_CACHE_KEY = "%s:security:accessToken:%s:%s";

    public static final String REFRESH_TOKEN_CACHE_KEY = "%s:security:refreshToken:%s:%s";

    public static final String CACHE_KEY_IMAGE_CAPTCHA = "%s:security:imageCaptcha:%s";

    public static final String CACHE_KEY_SMS_CODE = "%s:security:smsCode:%s";

}
