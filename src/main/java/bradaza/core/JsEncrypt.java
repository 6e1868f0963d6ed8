/*
 * Decrypts string fields sent by browser script. genericKey makes two random seeds, derives the
 * key vn from them with md5X2, and returns the seeds 3DES-encrypted as as and ez. decrypt reverses
 * this: it 3DES-decrypts __as and __ez, derives the key again, rejects the object unless it equals
 * __vn, then AES-decrypts each String property through its setter and getter pair.
 */
package bradaza.core;

import java.lang.reflect.Method;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import bradaza.core.util.EncryptUtils;

import org.springframework.util.ClassUtils;

/**
 * JS加密交互关键类。
 * */
public class JsEncrypt {

    /**
     * 解密数据中加密的字符串字段。
     * */
    public static <T extends JsEncryptData> void decrypt(T data) throws Exception {
        // The runtime class is used, and getDeclaredMethods below lists only methods declared on
        // it, so setters inherited from a superclass are not visited.
        Class tClass = data.getClass();

        String as = data.get__as();
        String ez = data.get__ez();
        String jsEncryptKey = getKeyWithEncryptJs(as,ez);
        // A mismatched key throws before any field is touched, leaving the object unchanged.
        if (jsEncryptKey.equals(data.get__vn()) == false) {
            throw new Exception("密文数据不正确");
        }
        Method[] methods = tClass.getDeclaredMethods();

        Map<String, Method> methodsMap = new HashMap<>();
        for (Method method : methods) {

            if (method.getName().startsWith("set")) {
                // The three key fields themselves are never decrypted; the name check is
                // case-insensitive.
                if (method.getName().equalsIgnoreCase("set__vn")
                        || method.getName().equalsIgnoreCase("set__as")
                        || method.getName().equalsIgnoreCase("set__ez")
                ) {


                } else {

                    //找到set对应的get，没有get方法的字段不解密
                    String name = method.getName().substring(3);
                    // Pairs each setter with its getter, e.g. setName with getName;
                    // getMethodIfAvailable yields null when no such public method exists, and that
                    // field is skipped.
                    Method methodGet = ClassUtils.getMethodIfAvailable(tClass, String.format("get%s", name));

                    if (methodGet != null && methodGet.getReturnType() == String.class) {

                        String value = (String) methodGet.invoke(data);
                        // Null or empty values are left as they are.
                        if (value != null && !value.isEmpty()) {
                            method.invoke(data, decryptWithEncryptJs(value, jsEncryptKey));
                        }
                    }
                }
            }
        }
    }


    /**
     * Same 16 characters as getEncrypt4JsKey, cut into four 4-character parts: characters 0-3,
     * 4-7, 8-11 and 12-15.
     */
    private static String[] getEncrypt4JsKeyArr(String seed1,String seed2) throws Exception{
        String key = EncryptUtils.md5X2(String.format("%s%s",seed1,seed2)).substring(3,19);
        String key1 = key.substring(0,4);
        String key2 = key.substring(4,8);
        String key3 = key.substring(8,12);
        String key4 = key.substring(12,16);
        return new String[]{key1,key2,key3,key4};
    }

    /**
     * Takes characters 3 to 18 (16 characters) of md5X2 over the concatenated seeds; the same
     * seeds always yield the same key.
     */
    private static String getEncrypt4JsKey(String seed1,String seed2) throws Exception{
        return EncryptUtils.md5X2(String.format("%s%s",seed1,seed2)).substring(3,19);
    }

    static String encrypt4Js(String source) throws Exception{
        return EncryptUtils.encrypt3Des(source,"<3DES_KEY_PLACEHOLDER>");
    }
    static String decrypt4js(String source) throws Exception{
        return EncryptUtils.decrypt3Des(source,"<3DES_KEY_PLACEHOLDER>");
    }

    /**
     * Input is Base64 text, decrypted with AES in ECB mode and PKCS5 padding; the key string's
     * default-charset bytes form the AES key, so it must encode to 16, 24 or 32 bytes.
     */
    static String decryptWithEncryptJs(String source, String key)throws Exception{
        String ALGORITHMSTR = "AES/ECB/PKCS5Padding";
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128);
        Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
        cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(key.getBytes(),"AES"));
        byte[] decryptBytes = cipher.doFinal(Base64.getDecoder().decode(source));
        return new String(decryptBytes);
    }

    /**
     * 取加密和解密的Key。
     * @param encryptedSeed1 第一个种子的密文。
     * @param encryptedSeed2 第二个种子的密文。
     * */
    static String getKeyWithEncryptJs(String encryptedSeed1,String encryptedSeed2) throws  Exception{
        // Both seeds are decrypted with the same fixed 3DES key that encrypt4Js uses.
        String seed1 = decrypt4js(encryptedSeed1);
        String seed2 = decrypt4js(encryptedSeed2);
        return getEncrypt4JsKey(seed1,seed2);
    }

    public static JsEncryptKey genericKey() throws Exception{

        // Each seed is a UUID's 32 hex characters with the dashes removed, then a random number
        // appended: 0 to 9999 for the first, 0 to 19999 for the second.
        String seed1 = UUID.randomUUID().toString().replace("-","");
        String seed2 = UUID.randomUUID().toString().replace("-","");

        seed1 = String.format("%s%d",seed1,new Random().nextInt(10000));
        seed2 = String.format("%s%d",seed2,new Random().nextInt(20000));

        // vn matches what getKeyWithEncryptJs returns for as and ez, which is the check decrypt
        // makes against __vn.
        String vn = getEncrypt4JsKey(seed1,seed2);
        String as = encrypt4Js(seed1);
        String ez = encrypt4Js(seed2);

        JsEncryptKey key = new JsEncryptKey();
        key.setVn(vn);
        key.setAs(as);
        key.setEz(ez);

        return key;
    }


}
