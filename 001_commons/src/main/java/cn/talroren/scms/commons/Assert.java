/*
 * Guard methods that throw BizException with the caller's code and message when a check fails;
 * notEmpty and notNull both delegate to isTrue, and a string of only spaces still passes notEmpty.
 */
package cn.talroren.scms.commons;

/**
 * 业务断言，不满足时抛出BizException
 */
public class Assert {

    public static void notEmpty(String str, Integer code, String message) {
        isTrue(str != null && !str.isEmpty(), code, message);
    }

    public static void notNull(Object obj, Integer code, String message) {
        isTrue(obj != null, code, message);
    }

    public static void isTrue(boolean expression, Integer code, String message) {
        if (!expression) {
            throw new BizException(code, message);
        }
    }
}
