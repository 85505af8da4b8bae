package cn.talroren.scms.commons.api;

import java.io.Serializable;

/**
 * 统一封装接收的参数，并进行校验和合规转换
 */
public abstract class Body implements Serializable {

}
