/*
 * SMS code request: a numeric message type and the destination phone number.
 */
package cn.talroren.scms.security.api;

import lombok.Data;

/**
 * 发送短信验证码入参
 */
@Data
public class SendSmsCodeDto
{
    private Integer type;

    private String phoneNum;
}
