/*
 * Holds a single value of type T on success, or passes an exception or an error code and message
 * to ServiceResult.
 */
package bradaza.core;

public class SingleResult<T> extends ServiceResult
{
    private T data;

    public SingleResult(T data){ this.data = data;}
    public SingleResult(Throwable ex)
    { super(ex);}
    public SingleResult(int errorCode,String message){ super(errorCode,message);}
    public T getData(){return data;}
}
