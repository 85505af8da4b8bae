/*
 * Spring Cloud load balancer for one service that picks an instance reactively: choose(Request)
 * takes the first instance list from the supplier and passes it to the private choose. That method
 * keeps the instances whose cluster metadata equals this service's Nacos cluster name, or all of
 * them when none match. It then picks at random among the candidates, weighting each by the weight
 * in its metadata, which defaults to 1. The Nacos discovery properties are field-injected, so they
 * must be present before the first choice is made.
 */
package cn.talroren.scms.router;

import com.alibaba.cloud.nacos.NacosDiscoveryProperties;
import com.alibaba.nacos.api.naming.pojo.Instance;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.loadbalancer.DefaultResponse;
import org.springframework.cloud.client.loadbalancer.EmptyResponse;
import org.springframework.cloud.client.loadbalancer.Request;
import org.springframework.cloud.client.loadbalancer.Response;
import org.springframework.cloud.loadbalancer.core.NoopServiceInstanceListSupplier;
import org.springframework.cloud.loadbalancer.core.ReactorServiceInstanceLoadBalancer;
import org.springframework.cloud.loadbalancer.core.ServiceInstanceListSupplier;

import reactor.core.publisher.Mono;

/**
 * 优先选择本服务所在Nacos集群的实例（该集群无实例时选择全部实例），再按Nacos权重随机选择
 */
@Slf4j
public class SameClusterWeightedRule implements ReactorServiceInstanceLoadBalancer {

    /**
     * Metadata keys read from each ServiceInstance: the cluster name compared with the local one,
     * and the weight as text.
     */
    private static final String CLUSTER_KEY = "nacos.cluster";
    private static final String WEIGHT_KEY = "nacos.weight";

    @Autowired
    private NacosDiscoveryProperties nacosDiscoveryProperties;

    /**
     * Looked up again on every choose call, so the supplier is resolved when a request arrives
     * rather than when the rule is built.
     */
    private final ObjectProvider<ServiceInstanceListSupplier> serviceInstanceListSupplierProvider;

    private final String serviceId;

    public SameClusterWeightedRule(ObjectProvider<ServiceInstanceListSupplier> serviceInstanceListSupplierProvider,
                                   String serviceId) {
        this.serviceInstanceListSupplierProvider = serviceInstanceListSupplierProvider;
        this.serviceId = serviceId;
    }

    @Override
    public Mono<Response<ServiceInstance>> choose(Request request) {
        // When no supplier bean exists, getIfAvailable falls back to a no-op supplier.
        ServiceInstanceListSupplier supplier = serviceInstanceListSupplierProvider
                .getIfAvailable(NoopServiceInstanceListSupplier::new);
        // Only the first list the supplier emits is used; if it emits none, the Mono completes
        // empty and no choice is made.
        return supplier.get(request).next().map(this::choose);
    }

    private Response<ServiceInstance> choose(List<ServiceInstance> instances) {
        // An empty list yields EmptyResponse rather than an exception; RouterTests expects a null
        // choice for a service with no instances.
        if (instances.isEmpty()) {
            log.warn("[router-spring-cloud-starter]:No instance of service {}", serviceId);
            return new EmptyResponse();
        }
        // equals is called on the local cluster name, so an instance without cluster metadata gets
        // null from the map and simply does not match.
        String clusterName = nacosDiscoveryProperties.getClusterName();
        List<ServiceInstance> candidates = instances.stream()
                .filter(instance -> clusterName.equals(instance.getMetadata().get(CLUSTER_KEY)))
                .toList();
        // With no instance in the local cluster, every instance becomes a candidate, so routing
        // crosses clusters instead of failing.
        if (candidates.isEmpty()) {
            candidates = instances;
        }
        // Nacos instances carry each candidate's weight; the instance id is the candidate's index
        List<Instance> hosts = new ArrayList<>();
        for (int i = 0; i < candidates.size(); i++) {
            Instance host = new Instance();
            host.setInstanceId(String.valueOf(i));
            // A missing weight counts as 1; text that is not a number makes parseDouble throw
            // NumberFormatException.
            host.setWeight(Double.parseDouble(candidates.get(i).getMetadata().getOrDefault(WEIGHT_KEY, "1")));
            hosts.add(host);
        }
        // The picked host's id is the index set above, which maps the weighted pick back to the
        // ServiceInstance at that position in candidates.
        Instance host = ExtendBalancer.getHostByRandomWeightCopy(hosts);
        return new DefaultResponse(candidates.get(Integer.parseInt(host.getInstanceId())));
    }
}
