/*
 * Request bodies that build a MyBatis-Plus query Wrapper over entity type T.
 */
package cn.talroren.scms.commons.api;

import cn.talroren.scms.commons.entity.Entity;

import com.baomidou.mybatisplus.core.conditions.Wrapper;

public abstract class SimpleBody<T extends Entity> extends Body {

    public abstract Wrapper<T> toQueryWapper();
}
