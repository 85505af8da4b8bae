/*
 * Unchecked exception that carries a code alongside its message, so a handler can turn it into an
 * error result without a throws clause.
 */
package cn.talroren.scms.commons;

/**
 * 业务异常，携带返回给调用方的错误代码
 */
public class BizException extends RuntimeException {

    private final Integer code;

    public BizException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
