package cn.talroren.scms.microsvc;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 微服务相关配置项
 */
@ConfigurationProperties("scms.microsvc")
public class MicrosvcProperties {

}
