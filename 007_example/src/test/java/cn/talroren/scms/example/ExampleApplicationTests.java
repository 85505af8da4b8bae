/*
 * Boots the example through its main method and checks start-up wiring: the service-info endpoint,
 * the start-up logs and CacheHelper's static fields, and the Feign client name check in
 * MicrosvcApplicationContextInitializer. It also covers Longs written as JSON strings, time
 * columns filled on insert and update of a test entity, and the range of SysCode.biz. Demo and
 * DemoMapper are nested here to give MyBatis-Plus a table to work on. DirtiesContext closes the
 * context after this class, so it does not stay alive beside the other test classes.
 */
package cn.talroren.scms.example;

import cn.talroren.scms.commons.SysCode;
import cn.talroren.scms.commons.entity.BasicDo;
import cn.talroren.scms.microsvc.context.MicrosvcApplicationContextInitializer;
import cn.talroren.scms.mybatisplus.cache.CacheHelper;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.ibatis.annotations.Mapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Starts the example through its main method, so the initializer is registered as in production.
 * Only this class uses the main method, so its context (and the start-up log) is its own.
 */
@ExtendWith(OutputCaptureExtension.class)
@AutoConfigureMockMvc
@DirtiesContext
@SpringBootTest(useMainMethod = SpringBootTest.UseMainMethod.ALWAYS)
class ExampleApplicationTests {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private DemoMapper demoMapper;

    @Test
    void svcInfoReturnsBuildInfo() throws Exception {
        // The build timestamp is only checked to start with four digits and a dash, since its
        // value changes with every build.
        mockMvc.perform(get("/unpapi/svc/info"))
                .andExpect(jsonPath("$.code").value(100000))
                .andExpect(jsonPath("$.data.appName").value("scms-example"))
                .andExpect(jsonPath("$.data.version").value("1.0.0"))
                .andExpect(jsonPath("$.data.buildTimestamp").value(org.hamcrest.Matchers.matchesPattern("\\d{4}-.+")));
    }

    @Test
    void startLogsAppInfoAndSetsUpCacheHelper(CapturedOutput output) {
        // Both the initializer and AppStartRunner must log the same app info; the third line is
        // logged when CacheHelper is set up.
        assertThat(output).contains("MicrosvcApplicationContextInitializer : App info: appName=scms-example, version=1.0.0")
                .contains("AppStartRunner  : App info: appName=scms-example, version=1.0.0")
                .contains("Init CacheHelper, expire=300");
        // CacheHelper's static fields have only setters, so reflection reads them to compare with
        // the example's configured prefix and expiry.
        assertThat(ReflectionTestUtils.getField(CacheHelper.class, "prefix")).isEqualTo("example:mapper");
        assertThat(ReflectionTestUtils.getField(CacheHelper.class, "expire")).isEqualTo(300);
        assertThat(ReflectionTestUtils.getField(CacheHelper.class, "redisTemplate")).isNotNull();
    }

    @Test
    void feignClientsOfOneNamePassAndOfTwoNamesStopTheStart() {
        // feigncheck.one declares "svc-a" twice, once as value and once as name; feigncheck's
        // @EnableFeignClients names no packages, so its own package, with svc-a and svc-b, is scanned
        new MicrosvcApplicationContextInitializer("feigncheck.one").checkDependencies();
        // With the whole package scanned, checkDependencies throws, and its message must name both
        // clients.
        assertThatThrownBy(() -> new MicrosvcApplicationContextInitializer("feigncheck").checkDependencies())
                .hasMessageContaining("svc-a").hasMessageContaining("svc-b");
    }

    /**
     * One boxed and one primitive long, to show that both are written as strings.
     */
    record Nums(Long boxed, long primitive) {
    }

    @Test
    void longsAreWrittenAsStrings() throws Exception {
        // 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so only the string
        // form keeps it intact for JavaScript clients.
        assertThat(objectMapper.writeValueAsString(new Nums(9007199254740993L, 2L)))
                .isEqualTo("{\"boxed\":\"9007199254740993\",\"primitive\":\"2\"}");
    }

    @Test
    void metaObjectHandlerFillsTimesOnInsertAndOnlyUpdateTimeOnUpdate() throws Exception {
        Demo demo = new Demo();
        demo.setName("a");
        // insert writes the generated id back into demo, and the later selectById and update
        // depend on that.
        demoMapper.insert(demo);
        Demo inserted = demoMapper.selectById(demo.getId());
        assertThat(inserted.getCreateTime()).isNotNull();
        assertThat(inserted.getUpdateTime()).isNotNull();
        // Insert fills all three time columns, deleteTime included.
        assertThat(inserted.getDeleteTime()).isNotNull();

        // The short sleep lets the clock move on, so the refilled updateTime can be strictly after
        // the insert's value.
        Thread.sleep(20);
        // A fresh object with only id and name set, so the update fill is the only source of the
        // new updateTime.
        Demo update = new Demo();
        update.setId(demo.getId());
        update.setName("b");
        demoMapper.updateById(update);
        Demo updated = demoMapper.selectById(demo.getId());
        // createTime and deleteTime are filled only on insert, so updateById leaves them as they
        // were.
        assertThat(updated.getCreateTime()).isEqualTo(inserted.getCreateTime());
        assertThat(updated.getDeleteTime()).isEqualTo(inserted.getDeleteTime());
        assertThat(updated.getUpdateTime()).isAfter(inserted.getUpdateTime());
    }

    /**
     * Assert failures reaching the caller as R is shown by SecurityTests (30004, 30010).
     */
    @Test
    void bizCodesStayWithinTheirRange() {
        // The ends of the range fit 200000 plus n: 1 gives 200001 and 9999 gives 209999, while 0
        // and 10000 are rejected.
        assertThat(SysCode.biz(1)).isEqualTo(200001);
        assertThat(SysCode.biz(9999)).isEqualTo(209999);
        assertThatThrownBy(() -> SysCode.biz(0)).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> SysCode.biz(10000)).isInstanceOf(IllegalArgumentException.class);
    }

    /**
     * Test entity mapped to the demo table, with its three time columns filled according to their
     * FieldFill settings.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @TableName("demo")
    public static class Demo extends BasicDo<Long> {
        private String name;
        @TableField(fill = FieldFill.INSERT)
        private LocalDateTime createTime;
        @TableField(fill = FieldFill.INSERT_UPDATE)
        private LocalDateTime updateTime;
        @TableField(fill = FieldFill.INSERT)
        private LocalDateTime deleteTime;
    }

    /**
     * Gets its CRUD methods from BaseMapper; insert, selectById and updateById above all come from
     * there.
     */
    @Mapper
    public interface DemoMapper extends BaseMapper<Demo> {
    }
}
