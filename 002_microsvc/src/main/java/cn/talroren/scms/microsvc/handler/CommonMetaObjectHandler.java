/*
 * MyBatis-Plus fill hook that writes the current LocalDateTime into entity timestamp properties.
 * On insert it fills createTime, updateTime and deleteTime, and on update it fills only
 * updateTime. Each property is filled only when the entity exposes a getter of that name.
 */
package cn.talroren.scms.microsvc.handler;

import cn.hutool.core.util.ArrayUtil;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.time.LocalDateTime;

import org.apache.ibatis.reflection.MetaObject;

public class CommonMetaObjectHandler implements MetaObjectHandler {

    private static final String CREATED_TIME = "createTime";
    private static final String UPDATED_TIME = "updateTime";
    private static final String DELETED_TIME = "deleteTime";

    @Override
    public void insertFill( MetaObject metaObject ){
        // Checking getter names first lets entities without one of these properties pass through
        // untouched.
        String[] getterNames = metaObject.getGetterNames();

        if( ArrayUtil.contains(getterNames, CREATED_TIME) ) {
            // Each property calls LocalDateTime.now() on its own, so createTime and updateTime on
            // one insert can differ by a tiny amount.
            this.strictInsertFill( metaObject, CREATED_TIME, LocalDateTime.class, LocalDateTime.now() );
        }

        if( ArrayUtil.contains(getterNames, UPDATED_TIME) ) {
            this.strictInsertFill( metaObject, UPDATED_TIME, LocalDateTime.class, LocalDateTime.now() );
        }

        if( ArrayUtil.contains(getterNames, DELETED_TIME) ) {
            // deleteTime is stamped at insert time as well, with the same clock reading style as
            // the other two.
            this.strictInsertFill( metaObject, DELETED_TIME, LocalDateTime.class, LocalDateTime.now() );
        }
    }

    @Override
    public void updateFill( MetaObject metaObject ){
        // createTime and deleteTime are left as they are on update, and only updateTime is
        // refreshed.
        String[] getterNames = metaObject.getGetterNames();

        if( ArrayUtil.contains(getterNames, UPDATED_TIME) ) {
            this.strictUpdateFill( metaObject, UPDATED_TIME, LocalDateTime.class, LocalDateTime.now() );
        }

    }
}
