/*
 * Contract for objects that receive a settings value of type T through a single init call.
 */
package bradaza.core;

public interface InitWithSettings<T>  {
    void init(T t);
}
