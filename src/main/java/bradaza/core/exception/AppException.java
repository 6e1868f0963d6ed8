/*
 * Checked exception holding just a message, for business failures at start-up and at run time.
 */
package bradaza.core.exception;

/**
 * 应用启动和运行中的业务异常。
 */
public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
