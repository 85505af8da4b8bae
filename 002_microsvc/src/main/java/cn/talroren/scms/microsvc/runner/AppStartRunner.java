/*
 * Logs the app name, version and build time once, after the application has started. Each property
 * that is not configured appears as "--".
 */
package cn.talroren.scms.microsvc.runner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class AppStartRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger( AppStartRunner.class );

    @Value("${spring.application.name:--}")
    private String appName;

    @Value("${app.version:--}")
    private String version;

    @Value("${app.build.timestamp:--}")
    private String buildTime;

    @Override
    public void run( ApplicationArguments args ){
        // Logs the same values the context initializer logs before refresh, but a missing property
        // shows "--" here instead of null.
        log.info("App info: appName={}, version={}, buildTime={}",  appName, version, buildTime);
    }

}
