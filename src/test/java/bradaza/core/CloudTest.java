/*
 * Calls HelloContract through local, remote and locator-based cloud clients against the test app's
 * own server, and posts raw requests to check that forged, expired or misdirected tokens, stale
 * app secrets and a disabled service are refused. start boots the app and makes the shared Context
 * that every call passes.
 */
package bradaza.core;

import bradaza.core.cloud.authentication.CertKey;
import bradaza.core.cloud.authentication.CloudClientCertSource;
import bradaza.core.cloud.authentication.CloudServiceCertSource;
import bradaza.core.cloud.data.GetAccessTokenRequest;
import bradaza.core.conf.CloudClientConf;
import bradaza.core.util.EncryptUtils;
import bradaza.core.util.JsonUtils;
import bradaza.core.util.StreamUtil;
import bradazatest.core.demo.hello.ClosedContract;
import bradazatest.core.demo.hello.HelloContract;
import bradazatest.web.TestApp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * Jobs 19 to 22: cloud clients against the test app's own cloud service, with the certificates
 * under src/test/resources/cloud/cert made by CertificateGenerator.
 */
class CloudTest {
    /**
     * Made once in start for path /test and passed to every client call.
     */
    static ServiceContext Context;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        Context = TestApp.module().createContext("/test");
    }

    /**
     * Builds a greet request with only the name set.
     */
    static HelloContract.GreetRequest request(String name) {
        HelloContract.GreetRequest request = new HelloContract.GreetRequest();
        request.setName(name);
        return request;
    }

    static CloudClientConf remoteConf() {
        // Remote calls go to the test app's own port on 127.0.0.1.
        return CloudClientConf.buildWithRemote(false, "127.0.0.1", TestApp.port(), null);
    }

    /** Locates the test app's own server. */
    public static class SelfLocator implements ServiceLocator {
        @Override
        public String locate(ServiceContext context, String serviceName) {
            return String.format("http://127.0.0.1:%d/", TestApp.port());
        }
    }

    @Test
    void localClientAnswersWhatTheImplementationComputed() {
        // The module's client and the context's client both give the implementation's own answer.
        HelloContract client = TestApp.module().getCloudClient(HelloContract.class);
        assertEquals("Hello Ann", client.greet(Context, request("Ann")).getData().getText());
        assertEquals("Hello Bea", Context.getCloudClient(HelloContract.class).greet(Context, request("Bea")).getData().getText());
    }

    @Test
    void remoteClientGetsATokenAndReadsTheGenericData() {
        HelloContract client = CloudClientFactory.createWithRemote(HelloContract.class, remoteConf());
        // The answer also carries the app id YOUR_APP_ID, and a second call on the same client
        // succeeds too.
        SingleResult<HelloContract.Greeting> result = client.greet(Context, request("Bo"));
        assertEquals("Hello Bo", result.getData().getText());
        assertEquals("YOUR_APP_ID", result.getData().getAppId());
        assertEquals("Hello Cy", client.greet(Context, request("Cy")).getData().getText());

        // One comma-separated list of names gives two greetings, in order.
        ListResult<HelloContract.Greeting> list = client.greetAll(Context, request("Ed,Fa"));
        assertEquals(0, list.getError(), list.getMessage());
        assertEquals(2, list.getData().getCount());
        assertEquals("Hello Fa", list.getData().getItems().get(1).getText());
        // The generic PageResult must read back its paging fields: page 2, start 2, 3 pages and 5
        // in all.
        PageResult<HelloContract.Greeting> page = client.greetPage(Context, request("Gu,Ha"));
        assertEquals(0, page.getError(), page.getMessage());
        assertEquals("Hello Gu", page.getData().getItems().get(0).getText());
        assertEquals(2, page.getData().getPage());
        assertEquals(2, page.getData().getStart());
        assertEquals(3, page.getData().getTotalPage());
        assertEquals(5, page.getData().getTotal());
    }

    @Test
    void locatorClientCallsTheLocatedAddress() {
        CloudClientConf conf = CloudClientConf.buildWithRemoteLocator(BaseModule.class, SelfLocator.class);
        // SelfLocator ignores "any" and returns the test app's address.
        HelloContract client = CloudClientFactory.createWithRemoteLocator(HelloContract.class, conf, "any");
        assertEquals("Hello Di", client.greet(Context, request("Di")).getData().getText());
    }

    @Test
    void forgedTokenAndDisabledServiceAreRefused() throws Exception {
        // Raw posts go through MockMvc so the refusals can be read from the JSON body.
        MockMvc mvc = MockMvcBuilders.webAppContextSetup((WebApplicationContext) TestApp.start()).build();
        HelloContract.GreetRequest forged = request("Ed");
        // An access token the service never issued.
        forged.setAccessToken("forged");
        mvc.perform(post("/cloud/demo/hello/HelloContract/greet").contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(forged)))
                .andExpect(jsonPath("$.message").value("access token is invalid"));

        // an app secret made an hour ago gets no token; a token past its time, or sent under
        // another app id than it was issued to, is refused
        CloudServiceCertSource service = CloudServiceCertSource.fromCert(StreamUtil.readAllText(
                getClass().getResourceAsStream("/cloud/cert/service/bradaza.core.BaseModule.cert")));
        CloudClientCertSource.AppSecret old = new CloudClientCertSource.AppSecret();
        old.setAppId("YOUR_APP_ID");
        old.setName(service.getName());
        old.setExpires(System.currentTimeMillis() - 3600 * 1000L);
        GetAccessTokenRequest tokenRequest = new GetAccessTokenRequest();
        // The expired secret is 3DES-encrypted with CertKey.AppSecretEncrypteKey and sent as the
        // token request's appSecret.
        tokenRequest.setAppSecret(EncryptUtils.encrypt3Des(JsonUtils.toJson(old), CertKey.AppSecretEncrypteKey));
        mvc.perform(post("/cloud/demo/hello/HelloContract/access-token").contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(tokenRequest)))
                .andExpect(jsonPath("$.error").value(1));
        // One token expired a second ago and the other, with a minute left, was issued to another
        // app, while each request names YOUR_APP_ID.
        for (String token : new String[]{
                service.createAccessToken("YOUR_APP_ID", System.currentTimeMillis() - 1000),
                service.createAccessToken("another app", System.currentTimeMillis() + 60 * 1000)}) {
            HelloContract.GreetRequest late = request("Ed");
            late.setAppId("YOUR_APP_ID");
            late.setAccessToken(token);
            mvc.perform(post("/cloud/demo/hello/HelloContract/greet").contentType(MediaType.APPLICATION_JSON).content(JsonUtils.toJson(late)))
                    .andExpect(jsonPath("$.message").value("access token is invalid"));
        }

        // ClosedContract's service is switched off, so the call comes back with a message instead
        // of data.
        ClosedContract closed = CloudClientFactory.createWithRemote(ClosedContract.class, remoteConf());
        SingleResult<String> result = closed.open(Context, request("Fy"));
        assertEquals("cloud service is disabled", result.getMessage());
    }

    @Test
    void appIdAndSecretClientAnswersTheTokenError() {
        // With an app id and secret of "id" and "secret", the call fails and the result carries
        // the token error "not implements".
        HelloContract client = CloudClientFactory.createWithRemote(HelloContract.class, remoteConf(), "id", "secret");
        SingleResult<HelloContract.Greeting> result = client.greet(Context, request("Gu"));
        assertFalse(result.getSuccess());
        assertEquals("not implements", result.getMessage());
    }
}
