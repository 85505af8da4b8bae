/*
 * Request body for phone-number login; Bean Validation rejects a blank phone number or code, and
 * lengths outside 5 to 20 or 4 to 6 characters.
 */
package cn.talroren.scms.security.api;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Data;

/**
 * 手机号登录入参
 */
@Data
public class PhoneNumLoginDto
{
    @NotBlank(message = "不能为空")
    @Size(min = 5, max = 20, message = "长度必须在5到20个字符之间")
    private String phoneNum;

    @NotBlank(message = "不能为空")
    @Size(min = 4, max = 6, message = "长度必须在4到6个数字")
    private String smsCode;
}
