package cn.talroren.scms.security.captcha;

import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.LineCaptcha;
import cn.hutool.core.img.ImgUtil;

import java.awt.image.BufferedImage;

/**
 * 图形验证码生成器
 */
public class ImageCaptchaGenerator
{
    public ImageCaptcha generate()
    {
        LineCaptcha captcha = CaptchaUtil.createLineCaptcha(120, 40);
        // JPEG has no alpha channel, so the captcha is redrawn as RGB
        return new ImageCaptcha(captcha.getCode(), ImgUtil.toBufferedImage(captcha.getImage(), BufferedImage.TYPE_INT_RGB));
    }
}
