/*
 * Carries an error code beside the message; being unchecked, it passes through service methods
 * that have no throws clause.
 */
package dp.exception;

/**
 * 业务异常，带错误码，由ExceptionHandler转为JSON返回
 */
public class AppException extends RuntimeException {
	private final String errorCode;

	public AppException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
