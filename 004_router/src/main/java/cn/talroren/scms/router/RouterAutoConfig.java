/*
 * Spring Boot auto-configuration that makes LoadbalanceConfig the default setup for every
 * load-balancer client and binds RouterProperties from the environment.
 */
package cn.talroren.scms.router;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.loadbalancer.annotation.LoadBalancerClients;

@Slf4j
@AutoConfiguration
@LoadBalancerClients(defaultConfiguration = LoadbalanceConfig.class)
@EnableConfigurationProperties(RouterProperties.class)
public class RouterAutoConfig {

}
