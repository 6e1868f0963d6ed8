/*
 * Keeps only an exception's message for display; the message is null when the exception was
 * created without one.
 */
package bradaza.core;

public class ExceptionViewModel {
    //todo:如果发现是未定义错误,该如何显示
    private String message;

    public ExceptionViewModel(Exception ex) {
        this.message = ex.getMessage();
    }

    public String getMessage() {
        return message;
    }

}
