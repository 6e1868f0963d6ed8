/*
 * Dispatches a request on /{verb}/{noun} to a Spring service bean and one of its public methods,
 * both found by name at run time. The bean name joins the subclass's RestController value (with
 * api/ removed), /service/ and the lower-cased verb. The method must take the domain context type
 * T first and may take one request-parameter object second. That object is filled from query
 * parameters, multipart parts or a JSON body, depending on the verb. Each call rebuilds the
 * context from an encrypted request header. FormAuthentication is initialised before the service
 * runs and flushed after it returns.
 */
package bradaza.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import bradaza.core.util.EncryptUtils;
import bradaza.core.util.JsonUtils;
import bradaza.core.util.RegexUtils;
import bradaza.core.util.StreamUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * API层控制器基类，实现了从 /api/{verbNoun}请求路径向ServiceLayer调用过程，包括控制器web环境的转境、Domain数据的传递、方法和函数的判断、ApiController与ServiceLayer映射等。
 *
 * @param <T> 领域数据类型，ServiceLayer方法第一个参数，由控制器在http请求的基础之上生成
 */
public abstract class BaseRApiController<T extends BaseRDomainContext> {
    public BaseRApiController() {
        System.out.println("BaseRApiController construct");

    }

    /**
     * Spring-injected; used only to fetch the service bean by its composed name.
     */
    @Autowired
    ApplicationContext applicationContext;

    /**
     * 控制器入口函数函数，/api访问根路径 @RequestMapping("/{verb}/{noun}")
     *
     * @param verb     自定义行为定义
     * @param noun     自定义数据定义
     * @param request  Http请求
     * @param response Http Response
     * @return ServiceResult
     */
    @RequestMapping("/{verb}/{noun}")
    public Object getAction(@PathVariable("verb") String verb, @PathVariable("noun") String noun, HttpServletRequest request, HttpServletResponse response) {
        // Everything runs inside one try, so reflection, parsing and service exceptions all come
        // back as a ServiceResult built from the exception instead of reaching the servlet
        // container.
        try {
            //方法名称
            String methodName = String.format("%s%s", verb, noun);

            //verb为get、list、query、download时只接受GET请求
            if ((verb.equalsIgnoreCase("get") || verb.equalsIgnoreCase("list") || verb.equalsIgnoreCase("query") || verb.equalsIgnoreCase("download")) && !request.getMethod().equalsIgnoreCase("get")) {
                return new ServiceResult(1, "HttpMethod不匹配");
            }

            //定义ApiController和ServiceLayer的映射关系
            RestController annotation = this.getClass().getAnnotation(RestController.class);

            String defName = null;
            // The mapping comes from the RestController value on the runtime class; without the
            // annotation the call ends with code 1.
            if (annotation == null) {
                return new ServiceResult(1, "莫名错误");
            } else {
                defName = annotation.value();
            }
            System.out.println(String.format("defName:%s, hash%s", defName, this.hashCode()));
            // Example: annotation value api/order gives order, so verb Get looks up bean
            // order/service/get. replace drops every occurrence of api/, not just a leading one.
            String serviceBasePath = defName.replace("api/", "");

            //组合ServiceLayer代理对象路径
            Object service = applicationContext.getBean(String.format("%s/service/%s", serviceBasePath, verb.toLowerCase()));

            //根据ServiceLayer代理路径取得ServiceLayer实现对象，通过反射找到匹配的Service方法对象，
            Class<?> type = service.getClass();
            // methodName is verb plus noun as given, e.g. get + User gives getUser. getMethods
            // also returns inherited public methods in no fixed order, and the loop stops at the
            // first case-insensitive match, so overloads sharing the name are not told apart.
            Method[] methods = type.getMethods();
            Method method = null;

            for (Method methodTmp : methods) {
                if (methodTmp.getName().equalsIgnoreCase(methodName)) {
                    method = methodTmp;
                    break;
                }
            }

            //初始化认证对象
            FormAuthentication authManager = new FormAuthentication();
            // Authentication is initialised before the method lookup is checked, and flush is
            // called only on paths where the service was invoked without throwing.
            authManager.init(request, response);


            if (method == null) {
                return new ServiceResult(1, "未找到对应方法");
            }


            System.out.println(method.toString());
            // Rule: one or two parameters. The first must be exactly the class T, compared by
            // identity, so a supertype or subtype of T is rejected. The second, if present, is the
            // request-parameter object.
            Class[] parameterTypes = method.getParameterTypes();


            //服务定义性检查
            //规则 1、请求参数只有一个或者两个：1个参数（定义域），或者2个参数（定义域，请求参数）
            //规范 2、方法第一个参数必须为定义域的泛型类型。请在继承方法中使用
            if (parameterTypes.length < 1 || parameterTypes.length > 2) {
                return new ServiceResult(1, "服务不符合规范");
            } else if (parameterTypes[0] != getTClass()) {
                return new ServiceResult(1, "服务不符合规范");
            }

            //Get，获取对象
            if (verb.equalsIgnoreCase("get") || verb.equalsIgnoreCase("list") || verb.equalsIgnoreCase("query") || verb.equalsIgnoreCase("pick")) {
                // Read verbs build the second parameter with its no-argument constructor and fill
                // it through setters from the query/form parameter map.
                if (parameterTypes.length == 2) {
                    //第二个参数
                    Object params = parameterTypes[1].newInstance();
                    toJavaBean(params, request);
                    Object result = method.invoke(service, buildDomainContext(authManager, request), params);
                    authManager.flush();
                    return result;
                } else {
                    Object result = method.invoke(service, buildDomainContext(authManager, request));
                    authManager.flush();
                    return result;
                }

            } else if (verb.equalsIgnoreCase("download")) {//下载文件
                // Download methods must declare DownloadHttpFile as their exact return type; the
                // file writes itself to the response, so null is returned in place of a body.
                if (method.getReturnType() != DownloadHttpFile.class) {
                    return new ServiceResult(1, "服务返回格式不符合规范");
                } else {
                    if (parameterTypes.length == 2) {
                        Object params = parameterTypes[1].newInstance();
                        toJavaBean(params, request);
                        DownloadHttpFile file = (DownloadHttpFile) method.invoke(service, buildDomainContext(authManager, request), params);
                        file.pushTo(response);
                    } else {
                        DownloadHttpFile file = (DownloadHttpFile) method.invoke(service, buildDomainContext(authManager, request));
                        file.pushTo(response);
                    }
                    authManager.flush();
                    return null;
                }

            } else if (verb.equalsIgnoreCase("upload")) {//上传文件

                // getParts reads the multipart body; a request with no parts returns code 1 before
                // the parameter rules are checked.
                Collection<Part> parts = request.getParts();
                if (parts.size() == 0) {
                    return new ServiceResult(1, "为发现附件");
                }

                //只有定义域参数的服务无法接收附件
                if (parameterTypes.length < 2) {
                    return new ServiceResult(1, "服务参数不符合规范");
                }
                //取得第二个参数
                Object params = parameterTypes[1].newInstance();
                // Only the first part whose Content-Disposition carries filename= becomes the
                // file; once it is set, every later part, file or not, is read as text into map.
                boolean isFileFound = false;
                Map<String,String[]> map = new HashMap<>();
                for (Part part : parts) {

                    String contentDescription = part.getHeader("Content-Disposition");
                    System.out.println(contentDescription);
                    if (isFileFound || !contentDescription.contains("filename=")) {

                        String wholeStr;
                        try (InputStream inputStream = part.getInputStream()) {
                            wholeStr = StreamUtil.readAllText(inputStream);
                        }
                        // Key example: form-data; name="title" becomes title. The part's whole
                        // text is stored as a one-element array, the same shape as a request
                        // parameter map.
                        String key = contentDescription.replace("form-data; name=\"", "").replace("\"","");
                        System.out.println(wholeStr);
                        map.put(key,new String[]{wholeStr});
                    } else {
                        // The pattern captures the quoted text after filename=.
                        String fileName = RegexUtils.find(contentDescription, "filename=\"(.*?)\"");
                        System.out.println(contentDescription);
                        System.out.println(fileName);
                        // The parameter class must offer a public setFile(UploadHttpFile), or the
                        // call ends with code 1. The part stream is handed over open, unlike text
                        // parts, which are read and closed in try-with-resources.
                        Method methodSetFile = ClassUtils.getMethodIfAvailable(params.getClass(), "setFile", UploadHttpFile.class);
                        if (methodSetFile == null) {
                            return new ServiceResult(1, "服务参数不符合规范");
                        } else {
                            UploadHttpFile file = new UploadHttpFile(fileName, part.getInputStream());
                            methodSetFile.invoke(params, file);
                            isFileFound = true;
                        }
                    }


                }

                // Text parts are applied after the file, through the same setter matching used for
                // query parameters.
                injectBeanFromMap(params, map);
                //执行操作
                Object result = method.invoke(service, buildDomainContext(authManager, request), params);
                authManager.flush();
                return result;
            } else {

                // Any other verb, for example add or update, parses the body as JSON into the
                // second parameter type. With only the context parameter, the body is read and
                // then ignored.
                String requestBody = getRequestBody(request);

                //第二个参数
                Object params = parameterTypes.length == 2 ? JsonUtils.fromJson(requestBody, parameterTypes[1]) : null;

                //执行操作，只有定义域参数时不传请求参数
                Object result = parameterTypes.length == 2
                        ? method.invoke(service, buildDomainContext(authManager, request), params)
                        : method.invoke(service, buildDomainContext(authManager, request));

                authManager.flush();
                return result;
            }


        } catch (Exception e) {
            e.printStackTrace();
            return new ServiceResult(e);
        }
    }

    /**
     * 通过Http(s)请求构造领域数据
     *
     * @param authManager
     * @param httpServletRequest HttpServletRequest
     * @return 领域数据，实现此函数可以自定义领域数据反序列化，不再从 sunbox-remote-token 中解析。
     * @throws Exception
     */
    public BaseRDomainContext buildDomainContext(FormAuthentication authManager, HttpServletRequest httpServletRequest) throws Exception {
        Class tClass = getTClass();
        // A throwaway instance of T supplies the encryption key, so T needs a public no-argument
        // constructor that sets it.
        BaseRDomainContext context = (BaseRDomainContext) tClass.newInstance();

        //基类示例如何处理领域数据头
        String token = httpServletRequest.getHeader("sunbox-remote-token");
        // The header is 3DES-decrypted with that key and parsed as JSON into T. encryptKey is
        // JsonIgnore, so it is absent from the JSON and is copied from the throwaway instance
        // afterwards.
        String jsonString = EncryptUtils.decrypt3Des(token, context.getEncryptKey());
        //领域数据传递，在通用格式下反序列化，新的代理需要处理好转境
        T contextFromJson = JsonUtils.fromJson(jsonString, getTClass());
        //加密密钥在各个层次没有改变
        contextFromJson.setEncryptKey(context.getEncryptKey());
        return contextFromJson;
    }

    /**
     * 实现此方法来定制认证逻辑
     *
     * @param authManager 认证管理器
     * @return 认证结果
     */
    public ServiceResult authticate(FormAuthentication authManager) {
        // The default returns a ServiceResult from its no-argument constructor; override this to
        // customise authentication.
        return new ServiceResult();
    }

    /**
     * 通过反射获取领域数据类型
     *
     * @return 领域数据类型
     */
    private Class<T> getTClass() {
        //反射，获取领域数据参数
        return (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }


    /**
     * 将http请求(request)的参数注入java bean(javabean)
     *
     * @param javabean javabean
     * @param request  http请求
     */
    public static void toJavaBean(Object javabean, HttpServletRequest request) throws ParseException, InvocationTargetException, IllegalAccessException {

        injectBeanFromMap(javabean, request.getParameterMap());

    }

    /**
     * Fills javabean through its public setters. Each setter name gives a property, e.g.
     * setUserName gives userName, which is looked up in map ignoring case. Absent keys and null or
     * empty values are skipped. A present value is converted by the setter's parameter type. An
     * unsupported type, or a date not in yyyy/MM/dd HH:mm:ss, throws ParseException.
     */
    public static void injectBeanFromMap(Object javabean, Map<String, String[]> map) throws ParseException, InvocationTargetException, IllegalAccessException {
        Method[] methods = javabean.getClass().getMethods();
        String value;//定义字符串变量用于保存对应方法名的参数值
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//定义SimpleDateFormat转换类型
        for (Method method : methods) {
            if (!method.getName().startsWith("set")) continue;
            Class<?>[] params = method.getParameterTypes();
            String field = method.getName();
            field = field.substring(field.indexOf("set") + 3);
            field = field.toLowerCase().charAt(0) + field.substring(1);
            System.out.println(field);
            String[]  valueArray = getValueFromMap(map, field);
            if (valueArray == null) continue;
            value = valueArray[0];
            // Only the first element of a multi-valued parameter is used, e.g. ids=1&ids=2 sets 1.
            if (value == null || "".equals(value)) continue;
            String pa = params[0].getName();//获取参数类型名
            //通过判断传入的参数类型用对应的方法设置值
            if (pa.equals("java.util.Date")) {
                method.invoke(javabean, sDateFormat.parse(value));
            } else if (pa.equals("java.lang.String")) {
                method.invoke(javabean, value);
            } else if (pa.equals("java.lang.Integer") || pa.equals("int")) {
                // A non-numeric value throws NumberFormatException, which getAction turns into an
                // error result.
                method.invoke(javabean, Integer.parseInt(value));
            } else if (pa.equals("java.lang.Long") || pa.equals("long")) {
                method.invoke(javabean, Long.parseLong(value));
            } else if (pa.equals("java.lang.Double") || pa.equals("double")) {
                method.invoke(javabean, Double.parseDouble(value));
            } else if (pa.equals("java.lang.Float") || pa.equals("float")) {
                method.invoke(javabean, Float.parseFloat(value));
            } else if (pa.equals("java.lang.Short") || pa.equals("short")) {
                method.invoke(javabean, Short.parseShort(value));
            } else if (pa.equals("java.lang.Byte") || pa.equals("byte")) {
                method.invoke(javabean, Byte.parseByte(value));
            } else if (pa.equals("java.lang.Boolean") || pa.equals("boolean")) {
                // parseBoolean gives true only for true in any letter case; any other text, such
                // as 1 or yes, sets false.
                method.invoke(javabean, Boolean.parseBoolean(value));
            } else {
                throw new ParseException("无法识别的类型", 0);
            }
        }
    }

    /**
     * Lines are joined with no separator, so line breaks vanish: a body whose lines are {"a": and
     * 1} is read as {"a":1}.
     */
    String getRequestBody(HttpServletRequest request) throws IOException {
        BufferedReader br = request.getReader();
        String wholeStr = "";
        String str;
        while ((str = br.readLine()) != null) {
            wholeStr += str;
        }
        System.out.println(wholeStr);
        return wholeStr;
    }

    /**
     * Linear scan; when several keys differ only in case, the first one met in the map's iteration
     * order wins.
     */
    private static String[] getValueFromMap(Map<String, String[]> map, String key) {
        for (Map.Entry<String, String[]> entry : map.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }


}
