/*
 * Starts the example service, scanning from the shared base package and adding a
 * MicrosvcApplicationContextInitializer for that same package, so it acts while the context is
 * prepared.
 */
package cn.talroren.scms.example;

import cn.talroren.scms.commons.Constant;
import cn.talroren.scms.microsvc.context.MicrosvcApplicationContextInitializer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = Constant.SCMS_BASIC_PKG)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(ExampleApplication.class);
        // Initializers have to be added before run; one added later would never see this context.
        application.addInitializers(new MicrosvcApplicationContextInitializer(Constant.SCMS_BASIC_PKG));
        application.run(args);
    }
}
