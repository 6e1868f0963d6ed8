/*
 * Checks the core utilities one at a time, mostly without the test app: 3DES encryption, JSON and
 * regex helpers, cookie-based form authentication, decryption of JS-encrypted fields, result
 * types, captcha codes, bean validation, date arithmetic and URL building. The form-authentication
 * test moves cookies from one mock response into the next mock request to act as a browser, and
 * the JS-encryption test plays the client by encrypting with the key the server issued. The nested
 * SecretData and Bean classes are the inputs those tests feed to the code under test.
 */
package bradaza.core;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.validation.constraints.NotNull;

import bradaza.core.conf.ProductsConf;
import bradaza.core.util.DateUtil;
import bradaza.core.util.EncryptUtils;
import bradaza.core.util.JsonUtils;
import bradaza.core.util.RegexUtils;
import bradaza.core.util.StringUtils;
import bradaza.core.util.UrlUtil;
import bradaza.core.util.ValidationUtils;
import bradaza.core.util.VerifyCodeUtil;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 8, 9, 10 and 24: authentication cookies, JS field encryption, results and the utilities.
 */
class UtilTest {

    @Test
    void tripleDesRoundTripsAndRefusesAnotherKey() throws Exception {
        // The key need not have a 3DES key length; the same arbitrary string works for both
        // encrypt and decrypt.
        String cipherText = EncryptUtils.encrypt3Des("秘密 text", "any length key");
        assertEquals("秘密 text", EncryptUtils.decrypt3Des(cipherText, "any length key"));
        String wrong;
        // A wrong key may either throw or return other text; both count as refusal, with null
        // recording the throw.
        try {
            wrong = EncryptUtils.decrypt3Des(cipherText, "another key");
        } catch (Exception ex) {
            wrong = null;
        }
        assertNotEquals("秘密 text", wrong);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.md5X2("abc"));
    }

    @Test
    void jsonAndRegexAndConfArrays() {
        // The unknown property is ignored rather than failing the parse.
        BaseAuthData data = JsonUtils.fromJson("{\"userId\":\"u\",\"unknown\":1}", BaseAuthData.class);
        assertEquals("u", data.getUserId());
        assertTrue(JsonUtils.toJson(new ServiceResult(2, "m")).contains("\"error\":2"));
        // Malformed JSON surfaces as IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> JsonUtils.fromJson("{", BaseAuthData.class));
        // find returns the first capture group of the first match, or null when nothing matches.
        assertEquals("a.txt", RegexUtils.find("form-data; name=\"f\"; filename=\"a.txt\"", "filename=\"(.*?)\""));
        assertNull(RegexUtils.find("form-data", "filename=\"(.*?)\""));
        assertArrayEquals(new String[]{"p"}, ProductsConf.build("p").getProducts());
        // Words split before each capital and keep their case, so a leading capital stays on the
        // first word.
        assertEquals(Arrays.asList("user", "Info", "View"), StringUtils.splitWithCamel("userInfoView"));
        assertEquals(Arrays.asList("User", "Info"), StringUtils.splitWithCamel("UserInfo"));
    }

    @Test
    void formAuthenticationSignsInReadsBackAndSignsOut() throws Exception {
        MockHttpServletResponse signInResponse = new MockHttpServletResponse();
        FormAuthentication signIn = new FormAuthentication();
        // Sign-in writes its cookies into signInResponse; the request given here carries none.
        signIn.init(new MockHttpServletRequest(), signInResponse);
        BaseAuthData data = new BaseAuthData();
        data.setOrgName("Org");
        assertTrue(signIn.setUser("u9", data, 60));

        MockHttpServletRequest request = new MockHttpServletRequest();
        // Handing the issued cookies to a new request plays the browser's next call.
        request.setCookies(signInResponse.getCookies());
        MockHttpServletResponse response = new MockHttpServletResponse();
        FormAuthentication read = new FormAuthentication();
        read.init(request, response);
        assertTrue(read.hasAuthenticated());
        assertEquals("u9", read.getUserId());
        assertEquals("Org", read.getData(BaseAuthData.class).getOrgName());
        read.setSessionValue("k", "v");
        assertEquals("v", read.getSessionValue("k"));

        read.signOut();
        // signOut expires the auth cookie by writing it again with max age 0.
        assertEquals(0, response.getCookie("SUNBOX_AUTH").getMaxAge());
        FormAuthentication anonymous = new FormAuthentication();
        anonymous.init(new MockHttpServletRequest(), new MockHttpServletResponse());
        assertFalse(anonymous.hasAuthenticated());

        // the cookie key is the app's setting
        System.setProperty("bradaza.auth.key", "the app's key");
        // The property is cleared in finally so later tests fall back to the default key; the
        // cookie here is built by hand with the same 3DES helper.
        try {
            MockHttpServletRequest keyed = new MockHttpServletRequest();
            keyed.setCookies(new Cookie("SUNBOX_AUTH", EncryptUtils.encrypt3Des("u10", "the app's key")));
            FormAuthentication withKey = new FormAuthentication();
            withKey.init(keyed, new MockHttpServletResponse());
            assertEquals("u10", withKey.getUserId());
        } finally {
            System.clearProperty("bradaza.auth.key");
        }
    }

    /**
     * Form data for JsEncrypt: the __vn, __as and __ez accessors carry the issued key, secret and
     * offset carry Base64 ciphertext that is decrypted in place, and seen is a boolean field
     * beside them.
     */
    public static class SecretData implements JsEncryptData {
        private String vn, as, ez, secret, offset;
        private boolean seen;

        public String get__vn() { return vn; }
        public String get__as() { return as; }
        public String get__ez() { return ez; }
        public void set__vn(String value) { vn = value; }
        public void set__as(String value) { as = value; }
        public void set__ez(String value) { ez = value; }
        public String getSecret() { return secret; }
        public void setSecret(String secret) { this.secret = secret; }
        public String getOffset() { return offset; }
        public void setOffset(String offset) { this.offset = offset; }
        public boolean isSeen() { return seen; }
        public void setSeen(boolean seen) { this.seen = seen; }
    }

    @Test
    void jsEncryptDecryptsFieldsEncryptedWithAnIssuedKey() throws Exception {
        JsEncryptKey key = JsEncrypt.genericKey();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The client side encrypts with AES/ECB/PKCS5Padding keyed by the bytes of the issued vn,
        // and sends each result as Base64.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getVn().getBytes(), "AES"));
        SecretData data = new SecretData();
        data.set__vn(key.getVn());
        data.set__as(key.getAs());
        data.set__ez(key.getEz());
        data.setSecret(Base64.getEncoder().encodeToString(cipher.doFinal("pin 1234".getBytes(StandardCharsets.UTF_8))));
        data.setOffset(Base64.getEncoder().encodeToString(cipher.doFinal("12".getBytes(StandardCharsets.UTF_8))));
        // decrypt writes the plaintext back into the same fields.
        JsEncrypt.decrypt(data);
        assertEquals("pin 1234", data.getSecret());
        assertEquals("12", data.getOffset());

        // With vn replaced by a value other than the issued one, decrypt must throw.
        data.set__vn("0000000000000000");
        assertThrows(Exception.class, () -> JsEncrypt.decrypt(data));
    }

    @Test
    void resultsReportSuccessAndErrors() {
        assertTrue(ServiceResult.OK.getSuccess());
        // A result built from an exception gets error code 1 and the exception's message.
        ServiceResult failed = new ServiceResult(new IllegalStateException("broken"));
        assertEquals(1, failed.getError());
        assertEquals("broken", failed.getMessage());
        // The result comes back as an instance of the requested class, so the cast holds, and
        // error 3 makes getSuccess false.
        PageResult<String> page = (PageResult<String>) ResultBuilder.buildWithError(PageResult.class, 3, "m");
        assertEquals(3, page.getError());
        assertFalse(page.getSuccess());
        // Total pages round up: 20 rows at 10 per page make 2 pages, 25 rows make 3.
        assertEquals(2, new PageResult<>(Arrays.asList("a"), 2, 10, 20).getData().getTotalPage());
        assertEquals(3, new PageResult<>(Arrays.asList("a"), 2, 10, 25).getData().getTotalPage());
        ServiceResult download = (ServiceResult) ResultBuilder.buildWithError(DownloadResult.class, new IllegalStateException("gone"));
        assertFalse(download.getSuccess());
        assertEquals("gone", download.getMessage());
    }

    public static class Bean {
        /**
         * validate returns this message when name is null.
         */
        @NotNull(message = "name is required")
        public String name;
    }

    @Test
    void captchaValidationDatesAndUrls() throws Exception {
        String code = VerifyCodeUtil.createCode6();
        assertEquals(6, code.length());
        BufferedImage image = VerifyCodeUtil.createImage(code);
        // The captcha image is 90 pixels wide for a six-character code.
        assertEquals(90, image.getWidth());

        // validate returns the violation's message, or null when the bean is valid.
        assertEquals("name is required", ValidationUtils.validate(new Bean()));
        Bean valid = new Bean();
        valid.name = "n";
        assertNull(ValidationUtils.validate(valid));

        Date day = DateUtil.parse("2024-03-05");
        // getDate takes a zero-based month: 2 is March.
        assertEquals(DateUtil.getDate(2024, 2, 5), day);
        // 01:30 on the same day is 90 minutes after its midnight.
        assertEquals(90, DateUtil.getDiffMinutes(DateUtil.parse("2024-03-05 01:30:00"), day));
        // Month and day without zero padding are rejected.
        assertThrows(Exception.class, () -> DateUtil.parse("2024-3-5"));
        Date afternoon = DateUtil.parse("2024-03-05 13:45:10");
        assertEquals(day, DateUtil.getBeginTime(afternoon));
        assertEquals(day, DateUtil.getBeginTime(day));
        // getEndTime is one millisecond before the next midnight, whether given midnight or
        // mid-afternoon.
        assertEquals(new Date(DateUtil.getDate(2024, 2, 6).getTime() - 1), DateUtil.getEndTime(afternoon));
        assertEquals(DateUtil.getEndTime(afternoon), DateUtil.getEndTime(day));

        // The path gets slashes around it; https on port 80 leaves the port out and a null path
        // gives just "/"; tcp drops the path and the trailing slash.
        assertEquals("http://h:8080/ctx/", UrlUtil.getUrl(NetProtocol.Http, "h", 8080, "ctx"));
        assertEquals("https://h/", UrlUtil.getUrl(NetProtocol.Https, "h", 80, null));
        assertEquals("tcp://h:61616", UrlUtil.getUrl(NetProtocol.Tcp, "h", 61616, "ignored"));
    }
}
