package dp;

/**
 * 统一的JSON返回结果：成功时带data，失败时带errorCode和errorMessage
 */
public class R {
    private boolean success;
    private String errorCode;
    private String errorMessage;
    private Object data;

    public static R success(Object data) {
        R r = new R();
        r.setSuccess(true);
        r.data = data;
        return r;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorMessage(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Object getData() {
        return data;
    }
}
