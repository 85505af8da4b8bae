/*
 * Generic base for entities that holds a mutable primary key of any serializable type through a
 * plain getter and setter.
 */
package cn.talroren.scms.commons.entity;

import java.io.Serializable;

/**
 * 实体基类，持有主键
 */
public abstract class BasicDo<ID extends Serializable> implements Entity {

    private ID id;

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }
}
