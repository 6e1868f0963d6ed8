package bradaza.core;

import java.util.List;

/**
 * 前后端通信使用的数据集的属性和方法。
 * */
public class PageResult<T> extends ServiceResult {

    /**
     * 构造函数
     * @param items   返回给前端的数据。
     * @param page    页号。
     * @param rows    行宽。
     * @param total   总数。
     */
    public PageResult(List<T> items, int page, int rows, long total){
        this.data = new PageData<T>(items,page,rows,total);
    }

    /**
     * 构造函数
     * @param ex 异常类(若有错误信息),包含有错误代码和信息。
     */
    public PageResult(Throwable ex){
        super(ex);
    }

    /**
     * 构造函数
     * @param errorCode 错误代码。
     * @param message 错误提示信息。
     */
    public PageResult(int errorCode, String message){
        super(errorCode,message);
    }

    /**
     * 返回成功时附带给前端的数据。
     */
    private PageData<T> data;
    /**
     * 返回成功时附加的数据。
     * @return 返回给前端的数据。
     */
    public PageData<T> getData(){ return this.data; }
}
