package cn.talroren.scms.commons.api;

import cn.talroren.scms.commons.entity.BasicDo;

import java.io.Serializable;

public abstract class UpdateBody<T extends BasicDo<ID>, ID extends Serializable> extends Body {

    /**
     * Typed as Serializable rather than ID, so the key type goes unchecked here.
     */
    public abstract Serializable getId();
    public abstract T toDo();
}
