package bradaza.core;

import bradaza.core.reflect.ReflectProviderDefine;

/**
 * ProviderSettings的存储接口。
 * */
public interface ProviderSettingsStorage{

    /**
     * 读取ProviderSettings内容。
     * @param serviceContext 上下文。主要用来使用IO工具，如读取数据库，读取本地Redis等等。
     * @param providerDefine 提供服务的类定义，Provider的类定义。
     * @return 返回设置的类信息。
     * */
    ProviderSettings loadSettings(ServiceContext serviceContext, ReflectProviderDefine providerDefine);

    /**
     * 保存ProviderSettings内容。
     * @param serviceContext 上下文。主要用来使用IO工具，如读取数据库，读取本地Redis等等。
     * @param providerDefine 提供服务的类定义，Provider的类定义。
     * @param settings       需要保存的类信息。
     * */
    void saveSettings(ServiceContext serviceContext, ReflectProviderDefine providerDefine, ProviderSettings settings);

    /**
     * 删除ProviderSettings内容。
     * */
    void deleteSettings(ServiceContext serviceContext,ReflectProviderDefine providerDefine);
}
