/*
 * Registers the reactive load balancer that each load-balancer client context uses, built around
 * SameClusterWeightedRule.
 */
package cn.talroren.scms.router;

import lombok.extern.slf4j.Slf4j;

import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.loadbalancer.core.ReactorLoadBalancer;
import org.springframework.cloud.loadbalancer.core.ServiceInstanceListSupplier;
import org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

@Slf4j
public class LoadbalanceConfig {

    @Bean
    ReactorLoadBalancer<ServiceInstance> randomLoadBalancer(Environment environment,
                                                            LoadBalancerClientFactory loadBalancerClientFactory) {
        log.info("[router-spring-cloud-starter]:Init ReactorLoadBalancer");
        // The client factory sets this property in each child context to that client's service id,
        // so every service gets its own balancer instance.
        String name = environment.getProperty(LoadBalancerClientFactory.PROPERTY_NAME);
        // The instance list supplier is obtained lazily through an ObjectProvider, so it is
        // resolved when the rule uses it rather than at bean creation.
        return new SameClusterWeightedRule(loadBalancerClientFactory
                .getLazyProvider(name, ServiceInstanceListSupplier.class),
                name);
    }
}
