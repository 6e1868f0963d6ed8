/*
 * Command-line helper that prints a matching pair of certificates. It builds a service certificate
 * and prints it with its public key. It then builds a client certificate that embeds that same
 * public key and prints it too. Both certificates carry the same name, which
 * PrivateCertAccessTokenCreator compares with the names in app secrets and tokens.
 */
package bradaza.core.cloud.authentication;

import java.util.UUID;

import bradaza.core.util.DateUtil;

public class CertificateGenerator {
    public static void main(String[] args){
        // Removing the dashes from a random UUID leaves 32 hex characters, which become the
        // service certificate id.
        String uuid=UUID.randomUUID().toString().replace("-","");

        CloudServiceCertSource serviceCertSource=new CloudServiceCertSource();
        serviceCertSource.setId(uuid);
        serviceCertSource.setName("sunboxsoft.core.BaseModule");
        serviceCertSource.setExpires(DateUtil.getDate(2050,1,1).getTime());
        System.out.println("service-cert:");
        System.out.println(CloudServiceCertSource.toCert(serviceCertSource));
        System.out.println("service-pub-key:");
        System.out.println(serviceCertSource.createPubKey());

        CloudClientCertSource clientCertSource=new CloudClientCertSource();
        clientCertSource.setAppId("YOUR_APP_ID");
        clientCertSource.setName("sunboxsoft.core.BaseModule");
        clientCertSource.setServicePubKey(serviceCertSource.createPubKey());
        clientCertSource.setExpires(DateUtil.getDate(2050,1,1).getTime());
        System.out.println("client-cert:");
        System.out.println(CloudClientCertSource.toCert(clientCertSource));
    }
}
