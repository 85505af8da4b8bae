package cn.talroren.scms.commons.api;

import cn.talroren.scms.commons.entity.Entity;

public abstract class CreateBody<T extends Entity> extends Body {

    /**
     * Converts the received parameters into the entity to be created.
     */
    public abstract T toDo();
}
