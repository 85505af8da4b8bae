/*
 * Serves GET /unpapi/svc/info, which returns the app name, version and build timestamp as a
 * three-entry map passed to R.success. Each property that is not configured is reported as "--".
 */
package cn.talroren.scms.microsvc.controller;

import cn.talroren.scms.commons.R;

import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "微服务接口")
@RequestMapping("/")
public class StarterController {

    private static final Logger log = LoggerFactory.getLogger(StarterController.class);

    @Value("${spring.application.name:--}")
    private String appName;

    @Value("${app.version:--}")
    private String version;

    @Value("${app.build.timestamp:--}")
    private String buildTimestamp;

    @GetMapping("/unpapi/svc/info")
    public R<Map<String,String>> svcinfo(){
        // Keys are appName, version and buildTimestamp, each mapped to the injected string.
        Map<String, String> map = new HashMap<>(  );
        map.put("appName", appName);
        map.put("version", version);
        map.put("buildTimestamp", buildTimestamp);

        return R.success( map );
    }

}
