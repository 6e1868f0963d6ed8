/*
 * Wraps a service object; auth ignores both arguments and returns it unchanged.
 */
package bradaza.core;

public class CloudClient<T> {
    private T service;
    public CloudClient(T service){
        this.service = service;
    }
    public T auth(String appId, String appKey){
        return service;
    }
}
