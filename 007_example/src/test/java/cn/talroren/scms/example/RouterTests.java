/*
 * Drives the application's LoadBalancerClient 400 times per service and counts the hosts picked.
 * The counts show that local-cluster instances are preferred and spread by weight, that all
 * instances are used when none is local, and that a service with no instances gets no choice.
 */
package cn.talroren.scms.example;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.test.context.ActiveProfiles;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Instances come from application-router.yml; this service's Nacos cluster is SH.
 */
@DirtiesContext
@SpringBootTest
@ActiveProfiles("router")
class RouterTests {

    @Autowired
    private LoadBalancerClient loadBalancerClient;

    @Test
    void choicesStayInTheLocalClusterSpreadByWeight() {
        Map<String, Integer> counts = choose("mixed");
        assertThat(counts.keySet()).containsExactlyInAnyOrder("sh-a", "sh-b");
        // sh-a must outnumber sh-b over 400 picks, so this check depends on the weights configured
        // for those two instances.
        assertThat(counts.get("sh-a")).isGreaterThan(counts.get("sh-b"));
    }

    @Test
    void withoutLocalInstancesAllAreCandidatesAndWithoutInstancesNoneIsChosen() {
        assertThat(choose("remote").keySet()).containsExactlyInAnyOrder("bj-a", "gz-b");
        // For a service with no instances, choose returns null rather than throwing.
        assertThat(loadBalancerClient.choose("none")).isNull();
    }

    private Map<String, Integer> choose(String serviceId) {
        Map<String, Integer> counts = new HashMap<>();
        // 400 picks are enough for an uneven weight to show in the counts; merge adds 1 per pick
        // to the host's tally.
        for (int i = 0; i < 400; i++) {
            counts.merge(loadBalancerClient.choose(serviceId).getHost(), 1, Integer::sum);
        }
        return counts;
    }
}
