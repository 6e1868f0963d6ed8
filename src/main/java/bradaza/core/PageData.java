/*
 * Page of items with paging figures computed once in the constructor from a 1-based page number,
 * page size and total count.
 */
package bradaza.core;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 分页数据。
 * */
public class PageData <T> {

    /**
     * 构造函数
     * @param items   返回给前端的数据。
     * @param page    页号。
     * @param rows    行宽。
     * @param total   总数。
     */
    @JsonCreator
    public PageData(@JsonProperty("items") List<T> items,@JsonProperty("page") int page,@JsonProperty("rows") int rows,@JsonProperty("total") long total){
        this.items = items;
        this.total = total;
        // Zero-based offset of the first row: page 3 with 20 rows gives 40.
        this.start = (page - 1) * rows;
        this.rows = rows;
        this.page = page;
        // Ceiling division: total 45 with 20 rows gives (45+19)/20 = 3 pages; rows must be
        // non-zero or integer division throws.
        this.totalPage = (int)((total + rows - 1) / rows);
    }

    /**
     * 页宽。
     * */
    private int rows;
    public int getRows(){
        return this.rows;
    }

    /**
     * 页号。
     * */
    private int page;
    public int getPage(){
        return this.page;
    }

    /**
     * 页的开始Id。
     * */
    private int start;
    public int getStart(){
        return this.start;
    }

    /**
     * 总数。
     * */
    private long total;
    public long getTotal(){
        return this.total;
    }

    /**
     * 总页数。
     * */
    private int totalPage;
    public int getTotalPage(){
        return this.totalPage;
    }


    /**
     * 存储的数据集。
     * */
    private List<T> items;
    /**
     * 获取数据并封装成类。
     * @return 返回数据集封装成的类。
     */
    public List<T> getItems(){ return this.items; }
}
