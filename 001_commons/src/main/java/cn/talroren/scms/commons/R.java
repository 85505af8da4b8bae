package cn.talroren.scms.commons;

import java.io.Serializable;

/**
 * 统一返回结果
 */
public class R<T> implements Serializable {

    private final Integer code;
    private final String message;
    private final T data;

    public R(Integer code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> R<T> success(T data) {
        return new R<>(SysCode.SUCCESS.getCode(), SysCode.SUCCESS.getMessage(), data);
    }

    public static <T> R<T> error(Integer code, String message) {
        return new R<>(code, message, null);
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
