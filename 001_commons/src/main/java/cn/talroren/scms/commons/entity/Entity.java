package cn.talroren.scms.commons.entity;

import java.io.Serializable;

/**
 * 统一标记实体类
 */
public interface Entity extends Serializable {

}
