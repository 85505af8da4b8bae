/*
 * Registers shared beans for the service: a Redis template keyed by strings, the MyBatis-Plus
 * handler that fills timestamp columns, and a Jackson customizer that writes long numbers as JSON
 * strings. It also binds MicrosvcProperties and injects the bound instance.
 */
package cn.talroren.scms.microsvc;

import cn.talroren.scms.microsvc.handler.CommonMetaObjectHandler;

import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

@Configuration
@EnableConfigurationProperties(MicrosvcProperties.class)
public class MicrosvcAutoConfig {

    private static final Logger log = LoggerFactory.getLogger( MicrosvcAutoConfig.class );

    @Autowired
    private MicrosvcProperties properties;

    // DB related.

    @Bean
    public RedisTemplate<String, Object> redisTemplate( RedisConnectionFactory connectionFactory ){
        // String keys; values are JDK-serialized, so they read back as the objects written.
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory( connectionFactory );
        template.setKeySerializer( RedisSerializer.string() );
        // JDK serialization needs every stored value to implement Serializable, or writing it
        // fails.
        template.setValueSerializer( RedisSerializer.java() );
        return template;
    }

    @Bean
    public CommonMetaObjectHandler commonMetaObjectHandler(){
        // Without this bean MyBatis-Plus has no MetaObjectHandler here, and the createTime,
        // updateTime and deleteTime columns are not filled automatically.
        return new CommonMetaObjectHandler();
    }

    // System config
    @Bean
    @ConditionalOnMissingBean
    public Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer(){
        // Both the boxed and the primitive type are registered, so Long and long fields alike are
        // written quoted, for example 123 becomes "123".
        return jacksonObjectMapperBuilder -> {
            // Serialize long values as strings for web clients.
            jacksonObjectMapperBuilder
                .serializerByType( Long.class, ToStringSerializer.instance )
                .serializerByType( Long.TYPE, ToStringSerializer.instance );
        };
    }

}
