/*
 * Spring configuration that binds SecurityProperties and supplies the module's beans. The password
 * encoder and the image captcha generator are each created only when the application defines no
 * bean of that type. SessionFilter is built from the injected Redis template and properties and
 * mapped to the configured URL patterns.
 */
package cn.talroren.scms.security;

import cn.talroren.scms.security.captcha.ImageCaptchaGenerator;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@Slf4j
@Configuration
@EnableConfigurationProperties(value = SecurityProperties.class)
public class SecurityAutoConfig
{
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Autowired
    private SecurityProperties properties;

    @Bean
    @ConditionalOnMissingBean
    public PasswordEncoder passwordEncoder()
    {
        // Stored hashes carry a {bcrypt} id prefix: DelegatingPasswordEncoder encodes new
        // passwords with bcrypt and chooses the matcher from that prefix, so a hash whose id is
        // not in this map is not accepted.
        String encodingId = "bcrypt";
        Map<String, PasswordEncoder> encoders = new HashMap<>(8);
        encoders.put(encodingId, new BCryptPasswordEncoder());
        log.info("[security-spring-boot-starter]:Init PasswordEncoder");
        return new DelegatingPasswordEncoder(encodingId, encoders);
    }

    @Bean
    @ConditionalOnMissingBean
    public ImageCaptchaGenerator imageCaptchaGenerator()
    {
        return new ImageCaptchaGenerator();
    }

    /**
     * The filter is registered unless scms.security.enable is set to a value other than true; if
     * the property is absent, the filter is still enabled.
     */
    @Bean
    @ConditionalOnProperty(prefix = "scms.security", name = "enable", havingValue = "true", matchIfMissing = true)
    public FilterRegistrationBean<SessionFilter> authFilterRegister()
    {
        FilterRegistrationBean<SessionFilter> registration = new FilterRegistrationBean<>();
        // Servlet filters with a lower order value run before this one.
        registration.setOrder(1000);
        registration.setFilter(new SessionFilter(redisTemplate, properties));
        registration.setName("authFilter");
        registration.addUrlPatterns(properties.getUrlPatterns());
        log.info("[security-spring-boot-starter]:Register SessionFilter,url={}", properties.getUrlPatterns());
        return registration;
    }
}
