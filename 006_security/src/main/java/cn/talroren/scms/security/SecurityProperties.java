package cn.talroren.scms.security;

import java.io.Serializable;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 安全相关配置项
 */
@Data
@ConfigurationProperties("scms.security")
public class SecurityProperties implements Serializable
{
    /**
     * 是否启用SessionFilter
     */
    private Boolean enable = true;

    /**
     * 缓存prefix
     */
    private String cachePrefix = "app";

    /**
     * 缓存有效时间
     */
    private Integer accessTokenExpireIn = 5 * 60 * 60;

    /**
     * 是否开启图形验证码
     */
    private Boolean enableImageCaptcha = true;

    /**
     * SessionFilter拦截URL
     */
    private String[] urlPatterns = {"/*"};

    /**
     * 接口加密类型，默认NONE
     */
    private String encryptType = "NONE";

    /**
     * 私钥
     */
    private String privateKey;

}
