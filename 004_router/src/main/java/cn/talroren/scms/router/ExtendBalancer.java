/*
 * Makes the Nacos Balancer's protected random-weight selection callable from outside and adds a
 * selection of the single highest-weight instance.
 */
package cn.talroren.scms.router;

import com.alibaba.nacos.api.naming.pojo.Instance;
import com.alibaba.nacos.client.naming.core.Balancer;

import java.util.List;

class ExtendBalancer extends Balancer {

    public static Instance getHostByRandomWeightCopy(List<Instance> hosts) {
        return getHostByRandomWeight(hosts);
    }

    /**
     * 获取最大权重
     */
    public static Instance getHostByWeight(List<Instance> hosts) {
        Instance maxWeightInstance = null;
        for (Instance i : hosts) {
            if (maxWeightInstance == null) {
                maxWeightInstance = i;
                continue;
            }
            // Strict comparison keeps the earliest instance on ties; an empty list returns null.
            if (i.getWeight() > maxWeightInstance.getWeight()) {
                maxWeightInstance = i;
            }
        }
        return maxWeightInstance;
    }
}
