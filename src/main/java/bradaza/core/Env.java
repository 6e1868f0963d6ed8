package bradaza.core;

public enum Env {
    Prod,  //生产环境,预生产(test-xxx)
    Test, //测试环境
    Dev, // 开发环境
    Unknown,
}
