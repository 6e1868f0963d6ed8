package bradaza.core;

/**
 * 用于FAAS服务标识，模块业务接口将继承此接口
 * @param <T> 服务接口泛型
 */
public interface CloudContract<T> {
}
