package cn.talroren.scms.scheduling;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 定时任务相关配置项
 */
@ConfigurationProperties("scms.scheduling")
public class SchedulingProperties {

}
