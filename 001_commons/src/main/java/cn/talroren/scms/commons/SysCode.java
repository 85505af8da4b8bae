/*
 * Enumerates fixed status codes, each an immutable code and message pair read through the getters,
 * while biz derives business error codes separately instead of storing them as constants.
 */
package cn.talroren.scms.commons;

public enum SysCode {

    /** 固有状态 */
    SUCCESS(100000, "请求成功"),
    ERROR(500000, "服务异常"),
    FORBIDDEN(100403, "无权访问"),
    UNAUTHORIZED(100401, "禁止访问"),
    NOT_FOUND(100404, "资源不存在");

    private final Integer code;
    private final String message;

    SysCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 规定业务错误代码,以20开头, 20_xxxx,代码范围200001-209999
     * @param i 取值范围 1-9999
     * @return 业务错误代码返回
     */
    public static Integer biz(int i) {
        // Out-of-range input throws rather than being clamped, so biz(0) fails, biz(42) returns
        // 200042 and biz(9999) returns 209999.
        if (i < 1 || i > 9999) {
            throw new IllegalArgumentException("i值介于1-9999之间");
        }
        return 200000 + i;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
