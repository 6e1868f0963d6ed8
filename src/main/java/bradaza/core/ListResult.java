package bradaza.core;

import java.util.List;

/**
 * 前后端通信使用的数据集的属性和方法。
 * */
public class ListResult<T> extends ServiceResult {

    /**
     * 构造函数
     * @param data 返回给前端的单个数据。
     */
    public ListResult(List<T> data){
        this.data = new ListData<T>(data);
    }

    /**
     * 构造函数
     * @param ex 异常类(若有错误信息),包含有错误代码和信息。
     */
    public ListResult(Throwable ex){
        super(ex);
    }

    /**
     * 构造函数
     * @param errorCode 错误代码。
     * @param message 错误提示信息。
     */
    public ListResult(int errorCode, String message){
        super(errorCode,message);
    }

    /**
     * 返回成功时附带给前端的数据。
     */
    private ListData<T> data;
    /**
     * 返回成功时附加的数据。
     * @return 返回给前端的数据。
     */
    public ListData<T> getData(){ return this.data; }
}
