package cn.talroren.scms.router;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 路由相关配置项
 */
@ConfigurationProperties("scms.router")
public class RouterProperties {

}
