/*
 * Contract for enums that expose a text label through getText.
 */
package cn.talroren.scms.commons.enums;

import java.io.Serializable;

public interface IEnum<T extends Serializable> {

    String getText();
}
