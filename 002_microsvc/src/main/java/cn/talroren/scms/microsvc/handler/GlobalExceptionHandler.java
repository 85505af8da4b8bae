/*
 * Controller advice that catches BizException thrown from any REST controller and answers with an
 * R error carrying the exception's code and message and no data.
 */
package cn.talroren.scms.microsvc.handler;

import cn.talroren.scms.commons.BizException;
import cn.talroren.scms.commons.R;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 将业务异常转换为统一返回结果
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(BizException.class)
    public R<Object> bizException( BizException e ){
        return R.error( e.getCode(), e.getMessage() );
    }
}
