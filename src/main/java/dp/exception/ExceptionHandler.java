/*
 * Turns any exception thrown by a Spring MVC handler into a JSON error body with success=false,
 * choosing the message by exception type. It also logs the exception with its stack trace.
 * Returning an empty ModelAndView tells Spring the exception is handled and no view should render.
 */
package dp.exception;

import dp.R;
import dp.util.JsonUtil;
import dp.util.ServletUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mybatis.spring.MyBatisSystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

public class ExceptionHandler implements HandlerExceptionResolver, Ordered {
	protected final Logger logger = LoggerFactory.getLogger(ExceptionHandler.class);

	@Override
	public ModelAndView resolveException(HttpServletRequest request,HttpServletResponse response, Object handler, Exception ex){
		R r=new R();
		r.setSuccess(false);
		// The checks run in this order. Only IllegalArgumentException passes its own message
		// through, database failures get fixed texts, and AppException also carries its error
		// code.
		if(ex instanceof IllegalArgumentException){
			r.setErrorMessage(ex.getMessage());
		}else if (ex instanceof DataAccessResourceFailureException) {
			r.setErrorMessage("数据库连接错误，请联系管理员。");
		}else if (ex instanceof MyBatisSystemException || ex instanceof DataIntegrityViolationException){
			r.setErrorMessage("数据库操作失败，请联系管理员。");
		}else if(ex instanceof AppException){
			r.setErrorMessage(((AppException) ex).getErrorCode(),ex.getMessage());
		}else{
			r.setErrorMessage("程序异常，请联系管理员。");
		}
		logger.error(ex.getMessage(),ex);
		ServletUtil.outputText(request,response, JsonUtil.toJSONString(r),"application/json","utf-8");
		return new ModelAndView();
	}

	@Override
	public int getOrder() {
		// Lowest possible order value, so Spring tries this resolver before all others.
		return Integer.MIN_VALUE;
	}
}
