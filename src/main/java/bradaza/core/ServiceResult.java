/*
 * Carries an error code and message, where error 0 means success. OK is a shared success instance,
 * and the no-argument constructor also yields success. The Throwable constructor maps any
 * exception to error 1.
 */
package bradaza.core;

/**
 * 服务返回结果的基类：错误代码为0表示成功，否则带有错误信息。
 * */
public class ServiceResult {

    /**
     * 成功且不带数据的结果。
     * */
    public static final ServiceResult OK = new ServiceResult();

    /**
     * 错误代码，0为成功。
     * */
    private int error;

    /**
     * 错误提示信息。
     * */
    private String message;

    public ServiceResult() {
    }

    /**
     * 构造函数
     * @param error 错误代码。
     * @param message 错误提示信息。
     */
    public ServiceResult(int error, String message) {
        this.error = error;
        this.message = message;
    }

    /**
     * 构造函数
     * @param ex 异常，错误代码为1，信息为异常的信息。
     */
    public ServiceResult(Throwable ex) {
        this.error = 1;
        // A null message falls back to toString, so a bare NullPointerException gives
        // "java.lang.NullPointerException".
        this.message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
    }

    public int getError() { return this.error; }

    public String getMessage() { return this.message; }

    /**
     * 没有错误时为成功。
     * */
    public boolean getSuccess() { return this.error == 0; }
}
