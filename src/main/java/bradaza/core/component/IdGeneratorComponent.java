package bradaza.core.component;

/**
 * id生成组件
 */
public interface IdGeneratorComponent {
    /**
     * 初始化
     * @param config 配置
     */
    void init(String config);

    /**
     * 生成id
     */
    long generate();
}
