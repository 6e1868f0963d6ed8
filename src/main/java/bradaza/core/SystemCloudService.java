/*
 * Picks an access-token routine by version. Non-positive versions get error code 1, version 1 goes
 * to getAccessToken_v1, and any other version gets code 1.
 */
package bradaza.core;

class SystemCloudService
{
    public static SingleResult<String> getAccessToken(int version,String appId,String appSecret)
    {
        if(version<=0) return  new SingleResult<String>(1,"invalid version,version must more than zero!");
        if(version==1) return getAccessToken_v1(appId,appSecret);
        return new SingleResult<String>(1,"not implements");
    }

    static SingleResult<String> getAccessToken_v1(String appId,String appSecret)
    {
        return new SingleResult<String>(1,"not implements");
    }

}
