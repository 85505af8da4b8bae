/*
 * With no base packages given, OpenFeign scans this package and its subpackages, including one and
 * two.
 */
package feigncheck;

import org.springframework.cloud.openfeign.EnableFeignClients;

@EnableFeignClients
class EnableClients {
}
