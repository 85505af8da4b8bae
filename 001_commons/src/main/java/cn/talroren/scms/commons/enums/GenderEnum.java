/*
 * Fixed set of three gender constants: MALE, FEMALE and UNKNOWN.
 */
package cn.talroren.scms.commons.enums;

public enum  GenderEnum {

    MALE, FEMALE, UNKNOWN
}
