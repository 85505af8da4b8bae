/*
 * Two Feign client interfaces use the same service name svc-a, one set as the value and one set as
 * name.
 */
package feigncheck.one;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient("svc-a")
interface SameNameClients {
}

@FeignClient(name = "svc-a")
interface SameNameByNameClient {
}
