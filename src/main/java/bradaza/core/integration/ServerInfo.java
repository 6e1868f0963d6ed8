/*
 * Immutable server address used to build a base URL.
 */
package bradaza.core.integration;

public class ServerInfo {
    private String ip;
    private int port;
    private String contextPath;
    private String protocol;

    public ServerInfo(String protocol,String ip,int port, String contextPath) {
        this.protocol = protocol;
        this.ip = ip;
        this.port =port;
        this.contextPath = contextPath;
    }

    public String getBaseUrl() {
        if(contextPath ==null || contextPath.isEmpty()){
            return String.format("%s%s:%d/",protocol, ip, port);
        }else {
            return String.format("%s%s:%d/%s/",protocol, ip, port, contextPath);
        }

    }
    public int getPort(){
        return this.port;
    }
    public String getContextPath(){
        return this.contextPath;
    }
    public String getIp(){
        return this.ip;
    }


}
