/*
 * Pairs a captcha's text code with its rendered image, built through the all-args constructor.
 */
package cn.talroren.scms.security.captcha;

import java.awt.image.BufferedImage;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 图形验证码
 */
@Data
@AllArgsConstructor
public class ImageCaptcha
{
    private String code;

    private BufferedImage image;
}
