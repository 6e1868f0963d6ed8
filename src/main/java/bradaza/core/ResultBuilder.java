/*
 * Builds error results of a given result type by reflection, through its public (int, String) or
 * (Throwable) constructor; if the type lacks that constructor or construction throws, a plain
 * ServiceResult with the same error is returned instead.
 */
package bradaza.core;

import java.lang.reflect.Constructor;

/**
 * 返回结果生成器，用来生成实例。
 * */
public class ResultBuilder{

    /**
     * 指定错误信息生成返回结果实例。
     * */
    public static Object buildWithError(Class type,int error,String message){
        try {
            // For ListResult.class this calls new ListResult(error, message); a type with no such
            // public constructor reaches the fallback.
            Constructor constructor = type.getConstructor(int.class,String.class);
            return constructor.newInstance(error,message);
        }catch(Exception ex){
            return new ServiceResult(error,message);
        }
    }

    /**
     * 指定错误信息生成返回结果实例。
     * */
    public static Object buildWithError(Class type,Exception exParams){
        try {
            Constructor constructor = type.getConstructor(Throwable.class);
            return constructor.newInstance(exParams);
        }catch(Exception ex){
            return new ServiceResult(exParams);
        }
    }
}
