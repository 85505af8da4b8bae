/*
 * Runs before the context is refreshed. It logs the app name, version and build time from the
 * environment, then scans the configured base packages for classes carrying @EnableFeignClients.
 * It gathers the packages those annotations point at, or the base packages when none are found,
 * and scans them for @FeignClient types. Startup fails with a RuntimeException when more than one
 * distinct client name turns up. The constructor fills basePackages, which is the only state the
 * scan reads.
 */
package cn.talroren.scms.microsvc.context;

import cn.hutool.core.lang.ClassScanner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.ConfigurableEnvironment;

public class MicrosvcApplicationContextInitializer
        implements ApplicationContextInitializer<ConfigurableApplicationContext>, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger( MicrosvcApplicationContextInitializer.class );

    private ApplicationContext context;

    /**
     * A set, so the same package passed twice is scanned once.
     */
    private Set<String> basePackages = new HashSet<>();

    public MicrosvcApplicationContextInitializer(String... basePackages) {
        if(basePackages != null && basePackages.length > 0) {
            this.basePackages.addAll(Arrays.asList(basePackages));
        }else{
            // With no packages given, the empty package name is the only root the scan starts
            // from.
            this.basePackages.add( "" );
        }
    }


    @Override
    public void initialize( ConfigurableApplicationContext context ){
        // Kept here because initialize is called before refresh, when the environment is ready but
        // no beans exist.
        this.context = context;
        ConfigurableEnvironment env = context.getEnvironment();

        // getProperty returns null for a missing key, so unlike the "--" defaults used elsewhere
        // these log as null.
        String appName = env.getProperty("spring.application.name");
        String version = env.getProperty("app.version");
        String buildTime = env.getProperty("app.build.timestamp");

        log.info("App info: appName={}, version={}, buildTime={}",  appName, version, buildTime);

        // 检查FeignClient依赖
        checkDependencies();
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context =  context;
    }

    /**
     * Two-stage scan, then a count of names. For example, clients named "order" and "stock" give
     * two names and startup is aborted. Two interfaces that are both named "order" give one name
     * and startup goes on.
     */
    public void checkDependencies(){

        Set<Class<?>> efcClasses = new HashSet<>();
        basePackages.forEach( pkg -> {
            efcClasses.addAll( ClassScanner.scanPackageByAnnotation(pkg, EnableFeignClients.class) );
        } );

        Set<String> fcPkgs = new HashSet<>();
        // With no @EnableFeignClients class found, the base packages themselves are searched for
        // clients.
        if( !efcClasses.isEmpty() ){
            efcClasses.forEach( efcClass -> {
                EnableFeignClients annotation = AnnotationUtils.getAnnotation( efcClass, EnableFeignClients.class );
                // basePackages (or its alias value) is read. An annotation that sets none scans its own class's
                // package, as Spring does.
                String[] pkgs = annotation.basePackages();
                fcPkgs.addAll( pkgs.length > 0 ? Arrays.asList(pkgs) : List.of(efcClass.getPackageName()) );
            } );
        }else{
            fcPkgs.addAll( basePackages );
        }

        Set<String> feignClientNames = new HashSet<>();
        Set<Class<?>> fcClasses = new HashSet<>();
        fcPkgs.forEach( pkg -> {
            fcClasses.addAll( ClassScanner.scanPackageByAnnotation(pkg, FeignClient.class) );
        } );

        fcClasses.forEach( fcClass -> {
            FeignClient annotation = AnnotationUtils.getAnnotation( fcClass, FeignClient.class );
            // Only name() is collected, and the set collapses repeats, so it counts target
            // services rather than client interfaces.
            feignClientNames.add( annotation.name() );
        } );

        // The message is built before the check and lists each name followed by a space.
        StringBuilder sb = new StringBuilder("FeignClinets[ ");
        feignClientNames.forEach(item -> sb.append(item).append(" ") );
        sb.append("]，微服务之间禁止依赖，请检查依赖配置。");
        // Exactly one client name, or none, is allowed.
        if(feignClientNames.size() > 1){
            throw new RuntimeException( sb.toString() );
        }
    }
}
