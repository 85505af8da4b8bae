/*
 * This Feign client uses svc-b, a different service name from both svc-a clients in package one.
 */
package feigncheck.two;

import org.springframework.cloud.openfeign.FeignClient;

@FeignClient("svc-b")
interface OtherNameClient {
}
