package cn.talroren.scms.commons;

/**
 * 常量属性封装类
 */
public class Constant {

    // ******************** System Con ********************
    /** 基础包路径前缀 **/
    public static final String SCMS_BASIC_PKG = "cn.talroren.scms";
    /** 忽略的请求方法 **/
    public static final String IGNORE_METHOD = "OPTIONS";
    /** api URL匹配模式 **/
    public static final String[] API_URLS = {"/**/api/**", "/**/unpapi/**"};
}
