/*
 * Drives the test app's web controllers through MockMvc: versioned /api actions with query, JSON,
 * multipart and download traffic, their error and login answers, the /doc pages, the /rapi remote
 * API and the /pages MVC views. One MockMvc is built in start before any test, and signIn supplies
 * auth cookies for the requests that need a user.
 */
package bradaza.core;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.Cookie;

import bradaza.core.util.EncryptUtils;
import bradazatest.web.TestApp;
import bradazatest.web.WebParts;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPart;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Jobs 4 to 8: the /api, /doc, remote-API and MVC controllers as the test app registers them.
 */
class ApiControllerTest {
    /**
     * Path up to the Hello controller, written in lower case while the doc pages show Hello/Echo;
     * tests append an action and version such as echo/v1.
     */
    static final String Api = "/api/bradazatest/demo/hello/hello/";
    static MockMvc Mvc;

    @BeforeAll
    static void start() throws Exception {
        // TestApp.start returns the app's Spring context, cast here so MockMvc runs against the
        // controllers the app really registered.
        Mvc = MockMvcBuilders.webAppContextSetup((WebApplicationContext) TestApp.start()).build();
    }

    /** The cookies of a user signed in through FormAuthentication. */
    static Cookie[] signIn() {
        // FormAuthentication writes its sign-in cookies onto this mock response, which signIn
        // returns; the fresh mock request only feeds init.
        MockHttpServletResponse response = new MockHttpServletResponse();
        FormAuthentication authentication = new FormAuthentication();
        authentication.init(new MockHttpServletRequest(), response);
        BaseAuthData data = new BaseAuthData();
        data.setUserId("u1");
        data.setUserName("Ann");
        authentication.setUser("u1", data, 3600);
        return response.getCookies();
    }

    @Test
    void getFillsItsParameterBeanFromTheQuery() throws Exception {
        // The echo action answers name:count, so Ann and 3 come back as "Ann:3".
        Mvc.perform(get(Api + "echo/v1").param("name", "Ann").param("count", "3"))
                .andExpect(jsonPath("$.data").value("Ann:3"));
    }

    @Test
    void postReadsItsJsonBody() throws Exception {
        Mvc.perform(post(Api + "save/v1").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Bo\"}"))
                .andExpect(jsonPath("$.data").value("saved Bo"));
    }

    @Test
    void uploadHandsTheFileAndFieldsToTheAction() throws Exception {
        MockPart file = new MockPart("file", "a.txt", "content".getBytes());
        // The field value keeps its newline through multipart binding, and the answer joins it
        // with the file content as name:content.
        MockPart name = new MockPart("name", "Cy\nDe".getBytes());
        Mvc.perform(multipart(Api + "upload/v1").part(file, name))
                .andExpect(jsonPath("$.data").value("Cy\nDe:content"));
    }

    @Test
    void downloadStreamsTheFile() throws Exception {
        File file = File.createTempFile("download", ".txt");
        Files.write(file.toPath(), "payload".getBytes());
        // The temp file's path goes in as name, and the body must be exactly the file's bytes.
        Mvc.perform(get(Api + "download/v1").param("name", file.getPath()))
                .andExpect(content().string("payload"));
    }

    @Test
    void wrongMethodUnknownActionAndMissingLoginAnswerErrors() throws Exception {
        // echo accepts only GET, so a POST is answered with a message instead of being run.
        Mvc.perform(post(Api + "echo/v1")).andExpect(jsonPath("$.message").value("HttpMethod不匹配"));
        // An unknown action here and an unknown service segment on the next line both answer error
        // 1.
        Mvc.perform(get(Api + "nothing/v1")).andExpect(jsonPath("$.error").value(1));
        Mvc.perform(get("/api/bradazatest/demo/none/hello/echo/v1")).andExpect(jsonPath("$.error").value(1));
        // secret needs a user: without cookies it answers 未登录, and with signIn's cookies it
        // answers error 0.
        Mvc.perform(get(Api + "secret/v1")).andExpect(jsonPath("$.message").value("未登录"));
        Mvc.perform(get(Api + "secret/v1").cookie(signIn())).andExpect(jsonPath("$.error").value(0));
        // open needs no login, while reopen does.
        Mvc.perform(get(Api + "open/v1")).andExpect(jsonPath("$.error").value(0));
        Mvc.perform(get(Api + "reopen/v1")).andExpect(jsonPath("$.message").value("未登录"));
        // Version v200 still reaches echo; count is absent, so it shows 0.
        Mvc.perform(get(Api + "echo/v200").param("name", "Di")).andExpect(jsonPath("$.data").value("Di:0"));
    }

    @Test
    void currentContextIsTheOneTheModuleCreated() throws Exception {
        // Asked twice so the check holds on a second request as well as the first.
        Mvc.perform(get(Api + "current/v1")).andExpect(jsonPath("$.data").value(true));
        Mvc.perform(get(Api + "current/v1")).andExpect(jsonPath("$.data").value(true));
    }

    @Test
    void docPagesListModuleServicesAndActionsAndLinkToEachOther() throws Exception {
        // Each doc page must link to the next level down: module, service, controller, then
        // action.
        Mvc.perform(get("/doc/bradazatest/demo")).andExpect(content().string(containsString("/doc/bradazatest/demo/hello\"")));
        Mvc.perform(get("/doc/bradazatest/demo/hello")).andExpect(content().string(containsString("/doc/bradazatest/demo/hello/Hello\"")));
        Mvc.perform(get("/doc/bradazatest/demo/hello/Hello")).andExpect(content().string(containsString("/doc/bradazatest/demo/hello/Hello-Echo-v1\"")));
        Mvc.perform(get("/doc/bradazatest/demo/hello/Hello-Echo-v1"))
                .andExpect(content().string(containsString("/api/bradazatest/demo/hello/Hello/Echo/v1")))
                .andExpect(content().string(containsString("count")));
        // The Download result type's field bufferedImage must appear as element text.
        Mvc.perform(get("/doc/bradazatest/demo/hello/Hello-Download-v1"))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString(">bufferedImage<")));
        // a list-typed result, a self-referring node and a nested list of strings
        Mvc.perform(get("/doc/bradazatest/demo/hello/Hello-Tree-v1"))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString(">Node[]<")))
                .andExpect(content().string(containsString(">String[]<")));
        // A missing service or action gives a page containing "not found".
        Mvc.perform(get("/doc/bradazatest/demo/none/Hello")).andExpect(content().string(containsString("not found")));
        Mvc.perform(get("/doc/bradazatest/demo/none/Hello-Echo-v1")).andExpect(content().string(containsString("not found")));
        Mvc.perform(get("/doc/bradazatest/demo/hello/Hello-Nothing-v1")).andExpect(content().string(containsString("not found")));
    }

    @Test
    void remoteApiAnswersThroughItsServiceBeanWithTheDecryptedDomain() throws Exception {
        WebParts.DemoDomain domain = new WebParts.DemoDomain();
        domain.setUserId("u7");
        // The remote token is the 3DES of the domain's JSON under demo-key; the answers below show
        // the app read userId u7 from it.
        String token = EncryptUtils.encrypt3Des(bradaza.core.util.JsonUtils.toJson(domain), "demo-key");
        Mvc.perform(get("/rapi/get/thing").param("name", "box").param("size", "5").header("sunbox-remote-token", token))
                .andExpect(jsonPath("$.data").value("u7:box:5"));
        Mvc.perform(post("/rapi/save/thing").header("sunbox-remote-token", token))
                .andExpect(jsonPath("$.data").value("saved by u7"));
        // The é is sent as UTF-8 bytes and must come back unchanged.
        Mvc.perform(multipart("/rapi/upload/thing").part(new MockPart("file", "a.txt", "x".getBytes()),
                        new MockPart("name", "Cy\nDé".getBytes(StandardCharsets.UTF_8)))
                        .header("sunbox-remote-token", token))
                .andExpect(jsonPath("$.data").value("Cy\nDé"));
        // get/thing accepts only GET, so a POST gets the mismatch message.
        Mvc.perform(post("/rapi/get/thing").header("sunbox-remote-token", token))
                .andExpect(jsonPath("$.message").value("HttpMethod不匹配"));
    }

    @Test
    void mvcPagesNeedLoginShowAnonymousPagesFillTheViewModelAndSignOut() throws Exception {
        // Without a login the index redirects to the login page, while about is served to anyone.
        Mvc.perform(get("/pages/home/index")).andExpect(redirectedUrl("http://localhost:80/testprod/pages/home/login"));
        Mvc.perform(get("/pages/home/about")).andExpect(forwardedUrl("testprod/pages/home/about"));
        // Signed in, the index is served and its vm attribute carries the user name given in
        // signIn.
        Mvc.perform(get("/pages/home/index").cookie(signIn()))
                .andExpect(forwardedUrl("testprod/pages/home/index"))
                .andExpect(request().attribute("vm", org.hamcrest.Matchers.hasProperty("userName", org.hamcrest.Matchers.is("Ann"))))
                .andExpect(request().attribute("vm", org.hamcrest.Matchers.hasProperty("title", org.hamcrest.Matchers.is("Test-[开发]"))));
        // Logout redirects to login and expires SUNBOX_AUTH with max age 0.
        Mvc.perform(get("/pages/home/logout").cookie(signIn()))
                .andExpect(redirectedUrl("http://localhost:80/testprod/pages/home/login"))
                .andExpect(cookie().maxAge("SUNBOX_AUTH", 0));
    }
}
