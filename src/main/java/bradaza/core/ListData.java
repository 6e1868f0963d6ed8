/*
 * Wraps a list with its size for JSON transfer; Jackson builds it through the annotated
 * constructor from the "items" property.
 */
package bradaza.core;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 前后端通信使用的数据集的属性和方法。
 * */
public class ListData<T> {

    /**
     * 构造函数
     * @param items 返回给前端的数据集
     */
    @JsonCreator
    public ListData(@JsonProperty("items") List<T> items){
        // Null items give count 0; count is fixed from size() here, so later changes to the list
        // do not update it.
        if(items == null){
            this.items = null;
            this.count = 0;
        }else{
            this.items = items;
            this.count = items.size();
        }
    }

    /**
     * 数据集中的总数量。
     * */
    private int count;
    /**
     * 获取数据集中条数。
     * @return 返回数据集中的条数。
     */
    public int getCount(){ return this.count; }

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
