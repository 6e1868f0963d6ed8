/*
 * Maps each protocol to its lowercase scheme code and back.
 */
package bradaza.core;

/**
 * 服务运行协议
 * */
public enum NetProtocol {
    Http("http"),Https("https"),Tcp("tcp");

    String code;
    NetProtocol(String code){
        this.code = code;
    }
    public String getCode(){
        return code;
    }

    /**
     * Case-insensitive, e.g. "HTTPS" gives Https; an unknown or null code returns null.
     */
    public static NetProtocol fromCode(String code){
        if(Http.getCode().equalsIgnoreCase(code)){
            return Http;
        }else if(Https.getCode().equalsIgnoreCase(code)){
            return Https;
        }else if(Tcp.getCode().equalsIgnoreCase(code)){
            return Tcp;
        }else {
            return null;
        }
    }
}
