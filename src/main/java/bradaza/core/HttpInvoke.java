/*
 * Turns an HTTP request into a reflective call on a service or view method described by a
 * ReflectActionDefine. invoke and invokeForView pick a path by ActionMethod, and each path builds
 * the optional second argument from request parameters, multipart parts or a JSON body, passing
 * the ServiceContext first. Exceptions are caught inside each path: one thrown by the target
 * method is unwrapped from InvocationTargetException, any other is wrapped as is, and both come
 * back as a ServiceResult. A successful download writes straight to the response and returns null.
 */
package bradaza.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javafx.util.converter.BigDecimalStringConverter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import bradaza.core.reflect.ReflectActionDefine;
import bradaza.core.util.JsonUtils;
import bradaza.core.util.RegexUtils;
import bradaza.core.util.StreamUtil;
import bradaza.core.util.StringUtils;

public class HttpInvoke {

    private static SingleResult<DownloadHttpFile> downloadResult = new SingleResult<>(1, "");

    /**
     * Service methods take either (context) or (context, params). With two parameters, the second
     * type needs a public no-arg constructor and is filled from request parameters. Any other
     * count goes to the context-only call, where a count other than one makes invoke throw
     * IllegalArgumentException, which comes back as a ServiceResult.
     */
    public static Object invokeGet(Object service, ReflectActionDefine actionDefine, ServiceContext domainContext, HttpServletRequest request, HttpServletResponse response) {
        try {
            Class[] parameterTypes = actionDefine.getMethod().getParameterTypes();
            if (parameterTypes.length == 2) {
                Object params = parameterTypes[1].newInstance();
                queryStringToObject(params, request);

                return actionDefine.getMethod().invoke(service, domainContext, params);
            } else {
                return actionDefine.getMethod().invoke(service, domainContext);
            }
        } catch (InvocationTargetException e) {
            // The service's own exception is unwrapped so the result carries the real cause, not
            // the reflection wrapper.
            return new ServiceResult(e.getTargetException());
        } catch (Exception e) {
            return new ServiceResult(e);
        }
    }

    /**
     * Expects a multipart request and a (context, params) method; a request with no parts, or a
     * context-only method, gets an error result before any part is read.
     */
    public static Object invokeUpload(Object service, ReflectActionDefine actionDefine, ServiceContext domainContext, HttpServletRequest request, HttpServletResponse response) {
        try {
            Collection<Part> parts = request.getParts();
            if (parts.size() == 0) {
                return new ServiceResult(1, "为发现附件");
            }
            Class[] parameterTypes = actionDefine.getMethod().getParameterTypes();
            // 只有上下文参数的方法无法接收附件
            if (parameterTypes.length < 2) {
                return new ServiceResult(1, "服务参数不符合规范");
            }
            Object params = parameterTypes[1].newInstance();

            boolean isFileFound = false;
            Map<String, String[]> map = new HashMap<String, String[]>();
            for (Part part : parts) {
                String contentDescription = part.getHeader("Content-Disposition");
                System.out.println(contentDescription);
                // Only the first part whose header has filename= is taken as the file; every later
                // part, even another file, is read as text.
                if (!isFileFound && contentDescription.contains("filename=")) {
                    String fieldName = RegexUtils.find(contentDescription, "name=\"(.*?)\"");
                    String fileName = RegexUtils.find(contentDescription, "filename=\"(.*?)\"");
                    System.out.println(contentDescription);
                    System.out.println(fieldName);
                    System.out.println(fileName);
                    try {
                        // The file goes through a public setFile(UploadHttpFile) on the params
                        // type. When that lookup or call fails, the catch stores the file in a
                        // public field named after the form field instead; if that field is
                        // missing too, NoSuchFieldException reaches the outer catch.
                        Method methodSetFile = params.getClass().getMethod("setFile", UploadHttpFile.class);
                        if (methodSetFile == null) {
                            return new ServiceResult(1, "服务参数不符合规范");
                        }
                        UploadHttpFile file = new UploadHttpFile(fileName, part.getInputStream());
                        methodSetFile.invoke(params, file);
                    } catch (Exception ex) {
                        // 没有setFile方法时,按表单字段名直接写入公共字段
                        Field fileField = params.getClass().getField(fieldName);
                        fileField.set(params, new UploadHttpFile(fileName, part.getInputStream()));
                    }
                    isFileFound = true;
                } else {
                    String wholeStr;
                    // try-with-resources closes each text part's stream once it has been read.
                    try (InputStream inputStream = part.getInputStream()) {
                        wholeStr = StreamUtil.readAllText(inputStream);
                    }
                    // The header is stripped down to the field name, so form-data; name="title"
                    // becomes title. Each value is kept as a one-element array to match the shape
                    // of request parameters.
                    String key = contentDescription.replace("form-data; name=\"", "").replace("\"", "");
                    System.out.println(wholeStr);
                    map.put(key, new String[]{wholeStr});
                }
            }

            // Text fields are injected only after all parts are read, with the same type
            // conversion used for query strings.
            injectBeanFromMap(params, map);
            return actionDefine.getMethod().invoke(service, domainContext, params);
        } catch (InvocationTargetException e) {
            return new ServiceResult(e.getTargetException());
        } catch (Exception e) {
            return new ServiceResult(e);
        }
    }


    public static Object invokeDownload(Object service, ReflectActionDefine actionDefine, ServiceContext context, HttpServletRequest request, HttpServletResponse response) {
        // The declared return type must be exactly DownloadResult; a method declared to return a
        // subclass is rejected here.
        if (actionDefine.getMethod().getReturnType() != DownloadResult.class) {
            return new ServiceResult(1, "服务返回格式不符合规范");
        } else {
            try {
                Class[] parameterTypes = actionDefine.getMethod().getParameterTypes();
                if (parameterTypes.length == 2) {
                    Object params = parameterTypes[1].newInstance();

                    queryStringToObject(params, request);
                    DownloadResult result = (DownloadResult) actionDefine.getMethod().invoke(service, context, params);
                    // On success, pushTo writes the body and null is returned, so the caller has
                    // nothing more to render. On failure, the DownloadResult itself is returned as
                    // the error. A null result throws here and ends up as a ServiceResult.
                    if (!result.getSuccess()) {
                        return result;
                    } else {
                        result.getFile().pushTo(response);
                    }
                    return null;
                } else {
                    DownloadResult result = (DownloadResult) actionDefine.getMethod().invoke(service, context);
                    if (result.getSuccess()) {
                        result.getFile().pushTo(response);
                        return null;
                    }
                    return result;
                }
            } catch (InvocationTargetException e) {
                return new ServiceResult(e.getTargetException());
            } catch (Exception e) {
                return new ServiceResult(e);
            }
        }
    }

    public static Object invokePost(Object service, ReflectActionDefine actionDefine, ServiceContext context, HttpServletRequest request, HttpServletResponse response) {
        try {
            Class[] parameterTypes = actionDefine.getMethod().getParameterTypes();
            if (parameterTypes.length == 2) {
                // The whole body is read as text and parsed as JSON into the second parameter's
                // type.
                String requestBody = getRequestBody(request);
                Object params = JsonUtils.fromJson(requestBody, parameterTypes[1]);
                return actionDefine.getMethod().invoke(service, context, params);
            } else {
                return actionDefine.getMethod().invoke(service, context);
            }
        } catch (InvocationTargetException e) {
            return new ServiceResult(e.getTargetException());
        } catch (Exception e) {
            return new ServiceResult(e);
        }

    }

    static void queryStringToObject(Object javabean, HttpServletRequest request) throws ParseException, InvocationTargetException, IllegalAccessException {
        injectBeanFromMap(javabean, request.getParameterMap());
    }

    /**
     * Fills declared fields of the bean's own class and of its direct superclass only; fields of
     * further ancestors are not looked at. Names match keys without regard to case, and only the
     * first value of each array is used, so PageSize=20 sets a field named pageSize to 20. A name
     * declared in both classes is set in each.
     */
    static void injectBeanFromMap(Object javabean, Map<String, String[]> map) throws ParseException, InvocationTargetException, IllegalAccessException {
        Field[] fields = javabean.getClass().getDeclaredFields();
        // One date format instance is shared by every field in this call.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(StringUtils.SimpleDateTimeFormat);

        Field[] superClassFields = javabean.getClass().getSuperclass().getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName().toLowerCase();
            String[] valueArray = getValueFromMap(map, fieldName);
            if (valueArray != null) {
                injectToField(javabean, sDateFormat, field, valueArray[0]);
            }
        }
        for (Field field : superClassFields) {
            String fieldName = field.getName().toLowerCase();
            String[] valueArray = getValueFromMap(map, fieldName);
            if (valueArray != null) {
                injectToField(javabean, sDateFormat, field, valueArray[0]);
            }
        }
    }

    private static void injectToField(Object javabean, SimpleDateFormat sDateFormat, Field field, String value) throws IllegalAccessException, ParseException {
        // A missing or empty value leaves the field at its current value.
        if (value == null || "".equals(value)) {
            return;
        }
        Class paramType = field.getType();
        boolean accessible = field.isAccessible();
        // Access is forced on so private fields can be set, and it is restored in finally even
        // when conversion throws.
        field.setAccessible(true);

        try {
            if (paramType == Date.class) {
                field.set(javabean, sDateFormat.parse(value));
            } else if (paramType == String.class) {
                field.set(javabean, value);
            } else if (paramType == Integer.class) {
                // Number parsing throws NumberFormatException on text such as abc. That exception,
                // like the ParseException below, stops the remaining fields, and the calling
                // invoke method turns it into a ServiceResult.
                field.set(javabean, Integer.valueOf(value));
            } else if (paramType == int.class) {
                field.setInt(javabean, Integer.parseInt(value));
            } else if (paramType == Long.class) {
                field.set(javabean, Long.valueOf(value));
            } else if (paramType == long.class) {
                field.setLong(javabean, Long.parseLong(value));
            } else if (paramType == Double.class) {
                field.set(javabean, Double.valueOf(value));
            } else if (paramType == double.class) {
                field.setDouble(javabean, Double.parseDouble(value));
            } else if (paramType == Float.class) {
                field.set(javabean, Float.valueOf(value));
            } else if (paramType == float.class) {
                field.setFloat(javabean, Float.parseFloat(value));
            } else if (paramType == Short.class) {
                field.set(javabean, Short.valueOf(value));
            } else if (paramType == short.class) {
                field.setShort(javabean, Short.parseShort(value));
            } else if (paramType == Byte.class) {
                field.set(javabean, Byte.valueOf(value));
            } else if (paramType == byte.class) {
                field.setByte(javabean, Byte.parseByte(value));
            } else if (paramType == BigDecimal.class) {
                field.set(javabean, new BigDecimalStringConverter().fromString(value));
            }  else if (paramType == Boolean.class) {
                // Boolean.valueOf gives true only for true in any letter case; any other text,
                // such as yes or 1, gives false.
                field.set(javabean, Boolean.valueOf(value));
            }  else if (paramType == boolean.class) {
                field.setBoolean(javabean, Boolean.parseBoolean(value));
            } else {
                // Any field type not listed above, such as an enum or a list, stops the injection
                // with this exception.
                throw new ParseException("无法识别的类型", 0);
            }
        } finally {
            field.setAccessible(accessible);
        }
    }


    /**
     * readLine drops line terminators and the lines are joined without a separator, so a body with
     * lines a and b becomes ab.
     */
    static String getRequestBody(HttpServletRequest request) throws IOException {
        BufferedReader br = request.getReader();
        String str;
        String wholeStr = "";
        while ((str = br.readLine()) != null) {
            wholeStr += str;
        }
        System.out.println(wholeStr);
        return wholeStr;
    }

    static String[] getValueFromMap
            (Map<String, String[]> map,
             String key) {

        // Linear, case-insensitive scan; when two keys differ only in case, the one the map
        // iterates first is returned.
        for (Map.Entry<String, String[]> entry : map.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Any ActionMethod other than Download, Upload or Post, including null, is handled as a Get.
     */
    static Object invoke(Object serviceInst, ReflectActionDefine actionDefine, ServiceContext context, HttpServletRequest request, HttpServletResponse response) {
        if (actionDefine.getActionMethod() == ActionMethod.Download) {
            return invokeDownload(serviceInst, actionDefine, context, request, response);
        } else if (actionDefine.getActionMethod() == ActionMethod.Upload) {
            return invokeUpload(serviceInst, actionDefine, context, request, response);
        } else {
            if (actionDefine.getActionMethod() == ActionMethod.Post) {
                return invokePost(serviceInst, actionDefine, context, request, response);
            }
        }
        return invokeGet(serviceInst, actionDefine, context, request, response);
    }

    /**
     * Same dispatch as invoke, but public and applied to a view instance instead of a service.
     */
    public static Object invokeForView(Object viewInst, ReflectActionDefine actionDefine, ServiceContext context, HttpServletRequest request, HttpServletResponse response) {
        if (actionDefine.getActionMethod() == ActionMethod.Download) {
            return invokeDownload(viewInst, actionDefine, context, request, response);
        } else if (actionDefine.getActionMethod() == ActionMethod.Upload) {
            return invokeUpload(viewInst, actionDefine, context, request, response);
        } else {
            if (actionDefine.getActionMethod() == ActionMethod.Post) {
                return invokePost(viewInst, actionDefine, context, request, response);
            }
        }
        return invokeGet(viewInst, actionDefine, context, request, response);
    }
}
