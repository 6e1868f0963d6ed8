/*
 * Serves browsable HTML documentation for the API actions registered in ReflectPool, at four
 * levels under /doc: the modules of a product and system, the services of a module, the actions of
 * a service, and one action's detail. Each handler looks up its definitions, builds a whole page
 * in a StringBuilder with the shared CSS and a breadcrumb heading whose links UrlUtil makes
 * absolute from the request, and writes it through renderHtml. The action page walks the action
 * method's second parameter type and its return type by reflection. It turns fields into indented
 * table rows and recurses into nested classes, list element types and type arguments. A per-thread
 * set of the classes being expanded is cleared at the start of each action page and stops that
 * walk from looping on self-referencing types.
 */
package bradaza.core;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import bradaza.core.annotation.Description;
import bradaza.core.reflect.ReflectActionDefine;
import bradaza.core.reflect.ReflectModuleDefine;
import bradaza.core.reflect.ReflectPool;
import bradaza.core.reflect.ReflectServiceDefine;
import bradaza.core.util.UrlUtil;

import org.springframework.web.util.HtmlUtils;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Spring keeps one shared instance of this controller for all request threads, so per-page
 * rendering state lives in a ThreadLocal and not in instance fields.
 */
@Controller
@RequestMapping("/")
public class DocController {

    /**
     * The classes being expanded on the current rendering path of this thread's page.
     */
    private static final ThreadLocal<Set<Class>> RenderingClasses = ThreadLocal.withInitial(HashSet::new);

    /**
     * Lists the modules registered for the product and system, each linking to its module page and
     * showing its Description text or else the class simple name.
     */
    @RequestMapping(value = "/doc/{product}/{system}", method = RequestMethod.GET)
    public void docForModule(@PathVariable("product") String product,
                             @PathVariable("system") String system,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Exception {

        // The list's order decides the order of the list items on the page.
        List<ReflectModuleDefine> moduleDefines = ReflectPool.getModuleDefineList(product, system);

        // With no modules, only a bare bold message is written, with no html, head or style block
        // around it.
        if (moduleDefines.size() == 0) {
            renderHtml(response, new StringBuilder("<b>未发现任何模块</b>"));
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("<html>");
            builder.append("<head>");
            renderCss(builder);
            builder.append("</head>");
            builder.append("<body>");
            builder.append("<h1>");
            builder.append("<a href=\"#\">");
            // Path variables come from the URL, so they are HTML-escaped before they go into the
            // heading.
            builder.append(HtmlUtils.htmlEscape(String.format("%s-%s", product, system)));
            builder.append("<a>");
            builder.append("</h1>");
            builder.append("<ul>");
            for (ReflectModuleDefine moduleDefine : moduleDefines) {

                builder.append("<li>");
                // Each link is the absolute form of /doc/{product}/{system}/{shortName}, which the
                // module-page handler matches; for example product p, system s and short name pay
                // give /doc/p/s/pay under the request's base.
                builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s/%s", product, system, moduleDefine.getShortName())))));
                builder.append(moduleDefine.getModuleName());
                builder.append("</a>");
                builder.append("<div>");
                // getDescription(Class) falls back to the class's simple name when the class has
                // no Description annotation.
                builder.append(getDescription(moduleDefine.getModuleClass()));
                builder.append("</div>");
                builder.append("</li>");
            }
            builder.append("</ul>");
            builder.append("</body>");
            builder.append("</html>");

            renderHtml(response, builder);
        }
    }

    /**
     * Lists the services of one module, each linking to a service page one segment deeper, with a
     * heading that links back to the module list; an unknown module gets a short not-found
     * message.
     */
    @RequestMapping(value = "/doc/{product}/{system}/{module}", method = RequestMethod.GET)
    public void docForModule(@PathVariable("product") String product,
                             @PathVariable("system") String system,
                             @PathVariable("module") String module,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Exception {

        // The module segment is matched as it arrives from the URL, which the module list built
        // from the module's short name.
        ReflectModuleDefine moduleDefine = ReflectPool.getModuleDefine(product, system, module);
        if (moduleDefine == null) {
            renderHtml(response, new StringBuilder("<b>module not found</b>"));
        } else {

            List<ReflectServiceDefine> serviceDefineList = moduleDefine.getServiceDefineList();

            StringBuilder builder = new StringBuilder();
            builder.append("<html>");
            builder.append("<head>");
            renderCss(builder);
            builder.append("</head>");
            builder.append("<body>");
            builder.append("<h1>");
            // Breadcrumb: earlier levels link back up the path, and the current level uses
            // href="#" because it is the page itself.
            builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s", product, system)))));
            builder.append(HtmlUtils.htmlEscape(String.format("%s-%s", product, system)));
            builder.append("<a>");

            builder.append("/");
            builder.append("<a href=\"#\">");
            builder.append(HtmlUtils.htmlEscape(module));
            builder.append("<a>");

            builder.append("</h1>");
            builder.append("<ul>");
            for (ReflectServiceDefine serviceDefine : serviceDefineList) {

                builder.append("<li>");
                // The service short name becomes the last path segment; with no hyphen in it,
                // docForServiceOrAction routes it to the service page.
                builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s/%s/%s", product, system, module, serviceDefine.getShortName())))));
                builder.append(serviceDefine.getName());
                builder.append("</a>");

                builder.append("<div>");
                builder.append(getDescription(serviceDefine.getServiceClass()));
                builder.append("</div>");

                builder.append("</li>");
            }
            builder.append("</ul>");
            builder.append("</body>");
            builder.append("</html>");

            renderHtml(response, builder);
        }
    }


    /**
     * The service segment must contain no dot, and its hyphen-separated parts choose the page: one
     * part is a service, two parts an action at version 1, and three or more an action whose
     * version is the third part minus its first character; parts after the third are ignored.
     */
    @RequestMapping(value = "/doc/{product}/{system}/{module}/{service:[^\\.]+}", method = RequestMethod.GET)
    public void docForServiceOrAction(@PathVariable("product") String product,
                                      @PathVariable("system") String system,
                                      @PathVariable("module") String module,
                                      @PathVariable("service") String service,
                                      HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {
        // Example: user shows the service page for user; user-get looks up service user and action
        // key userget at version 1; user-get-v2 parses version 2 from v2.
        String[] serviceArr = service.split("-");

        if (serviceArr.length == 1) {  // service
            docForService(product, system, module, serviceArr[0], request, response);
        } else if (serviceArr.length == 2) { // action simple
            String verb = serviceArr[0];
            String noun = serviceArr[1];
            int version = 1;
            docForAction(product, system, module, verb, noun, version, request, response);
        } else { // action full
            String verb = serviceArr[0];
            String noun = serviceArr[1];
            // substring(1) drops the leading letter that the service page's links write as v%d; a
            // remainder that is not a number makes Integer.parseInt throw NumberFormatException.
            int version = Integer.parseInt(serviceArr[2].substring(1));
            docForAction(product, system, module, verb, noun, version, request, response);
        }
    }

    //service
    private void docForService(String product,
                               String system,
                               String module,
                               String verb,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        // Lists the actions of one service; the parameter named verb carries the service short
        // name from the URL. The lookups are chained so a missing module gives a null service and
        // not a NullPointerException.
        ReflectModuleDefine moduleDefine = ReflectPool.getModuleDefine(product, system, module);
        ReflectServiceDefine serviceDefine = moduleDefine == null ? null : moduleDefine.getServiceDefine(verb);

        // An unknown module or service gets the same short not-found message as the module page.
        if (serviceDefine == null) {
            renderHtml(response, new StringBuilder("<b>module not found</b>"));
        } else {
            // Each action appears in the order returned by the service definition.
            List<ReflectActionDefine> actionDefineList = serviceDefine.getActionDefineList();

            StringBuilder builder = new StringBuilder();
            builder.append("<html>");
            builder.append("<head>");
            renderCss(builder);
            builder.append("</head>");
            builder.append("<body>");
            builder.append("<h1>");
            // Breadcrumb of three levels: module list, service list of the module, then the
            // current service as href="#".
            builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s", product, system)))));
            builder.append(HtmlUtils.htmlEscape(String.format("%s-%s", product, system)));
            builder.append("<a>");

            builder.append("/");
            builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s/%s", product, system, module)))));
            builder.append(HtmlUtils.htmlEscape(module));
            builder.append("<a>");

            builder.append("/");
            builder.append("<a href=\"#\">");
            builder.append(serviceDefine.getName());
            builder.append("<a>");


            builder.append("</h1>");
            builder.append("<ul>");
            for (ReflectActionDefine actionDefine : actionDefineList) {

                builder.append("<li>");
                // Action links use the full form service-action-vN, e.g. service user, action get
                // and version 2 give .../user-get-v2, so the version is stated in the URL and not
                // defaulted.
                builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s/%s/%s-%s-v%d", product, system, module, serviceDefine.getShortName(), actionDefine.getShortName(), actionDefine.getVersion())))));
                builder.append(actionDefine.getName());
                builder.append("</a>"); // end title

                builder.append("<div>");
                // getDescription(Method) falls back to the method name when there is no
                // Description annotation.
                builder.append(getDescription(actionDefine.getMethod()));
                builder.append("</div>"); // end description
                builder.append("</li>");
            }
            builder.append("</ul>");
            builder.append("</body>");
            builder.append("</html>");

            renderHtml(response, builder);
        }
    }


    //action
    private void docForAction(String product,
                              String system,
                              String module,
                              String verb,
                              String noun,
                              int version,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        // Resolves the module, then the service by the first part, then the action by both parts
        // concatenated plus the version; each step gives null when its parent is missing, so one
        // check covers all of them.
        ReflectModuleDefine moduleDefine = ReflectPool.getModuleDefine(product, system, module);
        ReflectServiceDefine serviceDefine = moduleDefine == null ? null : moduleDefine.getServiceDefine(verb);
        // Example: verb user and noun get look up action key userget with the version parsed from
        // the URL, or 1 for the two-part form.
        ReflectActionDefine actionDefine = serviceDefine == null ? null : serviceDefine.getActionDefine(String.format("%s%s", verb, noun), version);
        // An unknown module, service, action or version gets the short not-found message too.
        if (actionDefine == null) {
            renderHtml(response, new StringBuilder("<b>module not found</b>"));
            return;
        }
        // Classes met on the way down are tracked per page, so a type that refers back to itself
        // is listed but not expanded again.
        RenderingClasses.get().clear();

        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head>");
        renderCss(builder);
        // The title is built from the definitions' product, system and module names and the short
        // names, so it can differ from the URL segments used for the heading.
        builder.append(String.format("<title>%s-%s-%s-%s-%s-v%d</title>",
                moduleDefine.getProduct(),
                moduleDefine.getSystemName(),
                moduleDefine.getModuleName(),
                serviceDefine.getShortName(),
                actionDefine.getShortName(),
                actionDefine.getVersion()));
        builder.append("</head>");
        builder.append("<body>");

        builder.append("<h1>");
        builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s", product, system)))));
        builder.append(HtmlUtils.htmlEscape(String.format("%s-%s", product, system)));
        builder.append("<a>");

        builder.append("/");
        builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s/%s", product, system, module)))));
        builder.append(HtmlUtils.htmlEscape(module));
        builder.append("<a>");

        builder.append("/");
        builder.append(String.format("<a href=\"%s\">", HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/doc/%s/%s/%s/%s", product, system, module, serviceDefine.getShortName())))));
        builder.append(serviceDefine.getName());
        builder.append("<a>");


        builder.append("/");
        builder.append("<a href=\"#\">");
        builder.append(actionDefine.getName());
        builder.append("<a>");
        builder.append("</h1>");

        builder.append("<h3>调用方式</h3>");
        // The call method is shown by its toString form.
        builder.append(actionDefine.getActionMethod().toString());

        builder.append("<h3>版本号</h3>");
        builder.append(String.format("V%d", actionDefine.getVersion()));

        builder.append("<h3>调用地址</h3>");
        // The call address mirrors the doc path under /api with the version as vN, e.g.
        // /api/p/s/m/user/get/v2 made absolute from the request.
        builder.append(HtmlUtils.htmlEscape(UrlUtil.getAbsoluteUrl(request, String.format("/api/%s/%s/%s/%s/%s/v%d", product, system, module, serviceDefine.getShortName(), actionDefine.getShortName(), actionDefine.getVersion()))));

        builder.append("<h3>描述</h3>");
        builder.append("<p>");
        builder.append(getDescription(actionDefine.getMethod()));
        builder.append("</p>");

        // The first parameter of the action method is never documented. With exactly one parameter
        // the section reads none, more than two prints a short error message, and with two the
        // second parameter's type is walked into table rows.
        Class[] parameterClassList = actionDefine.getMethod().getParameterTypes();
        builder.append("<h3>参数</h3>");
        if (parameterClassList.length == 1) {
            builder.append("<p>none</p>");
        } else if (parameterClassList.length > 2) {
            builder.append("<p>参数错误</p>");
        } else {
            builder.append("<table cellspacing=\"0\">");
            builder.append("<tr>");
            builder.append("<th style=\"width:30%\">");
            builder.append("name");
            builder.append("</th>");
            builder.append("<th style=\"width:30%\">");
            builder.append("type");
            builder.append("</th>");
            builder.append("<th style=\"width:40%\">");
            builder.append("description");
            builder.append("</th>");
            builder.append("</tr>");

            // Generic parameter types keep type arguments such as Page<User>, which
            // getParameterTypes erases; both views are passed so the walker can resolve type
            // arguments and still read fields from the raw class.
            Type[] parameterTypeList = actionDefine.getMethod().getGenericParameterTypes();
            // Depth 0 puts the top-level fields at 5px of left padding.
            renderResultFields(0, builder, parameterTypeList[1], parameterClassList[1]);
            builder.append("</table>");
        }

        builder.append("<h3>返回结果</h3>");
        builder.append("<table cellspacing=\"0\">");
        builder.append("<tr>");
        builder.append("<th style=\"width:30%\">");
        builder.append("name");
        builder.append("</th>");
        builder.append("<th style=\"width:30%\">");
        builder.append("type");
        builder.append("</th>");
        builder.append("<th style=\"width:40%\">");
        builder.append("description");
        builder.append("</th>");
        builder.append("</tr>");

        // The return type is walked the same way; a return type in a java. or jdk. module, which
        // includes primitives and void, leaves the table with only its header row.
        renderResultFields(0, builder, actionDefine.getMethod().getGenericReturnType(), actionDefine.getMethod().getReturnType());
        builder.append("</table>");

        builder.append("</body>");
        builder.append("</html>");

        renderHtml(response, builder);
    }

    /**
     * The content type is set before getWriter so the writer takes the charset given there;
     * println writes the page followed by a line separator, and the writer is left open for the
     * container to finish the response.
     */
    private void renderHtml(HttpServletResponse response, StringBuilder html) throws Exception {
        response.setContentType("text/html;charset=utf8");
        PrintWriter printWriter = response.getWriter();
        printWriter.println(html);
    }


    /**
     * Writes one row of header cells per declared field of the class, static fields included: the
     * field name, the fully qualified type name, and the Description value or else the field name.
     * Both branches write the same row, and nested types are not expanded.
     */
    private void renderClassFields(int depth, StringBuilder builder, Class targetClass) {
        Field[] fields = targetClass.getDeclaredFields();
        for (Field field : fields) {
            if (isBaseType(field.getType())) {
                Description description = field.getAnnotation(Description.class);
                builder.append("<tr>");
                builder.append("<th>");
                builder.append(field.getName());
                builder.append("</th>");
                builder.append("<th>");
                builder.append(field.getType().getName());
                builder.append("</th>");
                builder.append("<th>");
                if (description != null) {
                    builder.append(description.value());
                } else {
                    builder.append(field.getName());
                }
                builder.append("</th>");
                builder.append("</tr>");

            } else {
                Description description = field.getAnnotation(Description.class);
                builder.append("<tr>");
                builder.append("<th>");
                builder.append(field.getName());
                builder.append("</th>");
                builder.append("<th>");
                builder.append(field.getType().getName());
                builder.append("</th>");
                builder.append("<th>");
                if (description != null) {
                    builder.append(description.value());
                } else {
                    builder.append(field.getName());
                }
                builder.append("</th>");
                builder.append("</tr>");
            }
        }
    }

    /**
     * Lists the fields of a parameterized type's first type argument, e.g. Result<User> gives
     * User's fields, as data-cell rows with fully qualified type names. A type that is not
     * parameterized, or an argument that is not a plain class, throws inside the try; the
     * exception is swallowed and the rows written so far stay.
     */
    private void renderResultTypeFields(int depth, StringBuilder builder, Type targetClass) {
        try {
            ParameterizedType parameterizedType = (ParameterizedType) targetClass;
            Type actualType = parameterizedType.getActualTypeArguments()[0];

            Field[] fields = ((Class) actualType).getDeclaredFields();
            for (Field field : fields) {
                if (isBaseType(field.getType())) {
                    Description description = field.getAnnotation(Description.class);
                    builder.append("<tr>");
                    builder.append("<td>");
                    builder.append(field.getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(field.getType().getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    if (description != null) {
                        builder.append(description.value());
                    } else {
                        builder.append(field.getName());
                    }
                    builder.append("</td>");
                    builder.append("</tr>");

                } else {
                    Description description = field.getAnnotation(Description.class);
                    builder.append("<tr>");
                    builder.append("<td>");
                    builder.append(field.getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(field.getType().getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    if (description != null) {
                        builder.append(description.value());
                    } else {
                        builder.append(field.getName());
                    }
                    builder.append("</td>");
                    builder.append("</tr>");
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Appends one row per instance field of targetClass, superclass fields first, recursing into
     * nested types one indentation level deeper. targetType is the same type with its generic
     * arguments; its first argument fills fields declared as Object, so Result<User> with a field
     * T data shows data as User and lists User's fields under it.
     */
    private void renderResultFields(int depth, StringBuilder builder, Type targetType, Class targetClass) {

        // JDK types, primitives included, are not expanded; the caller has already written their
        // row.
        if (targetClass == null || isJdkType(targetClass)) {
            return;
        }
        // A class already being expanded further up is listed but not expanded again, so a type
        // that refers to itself, such as a tree node with its children, ends.
        if (!RenderingClasses.get().add(targetClass)) {
            return;
        }
        // Diagnostic trace lines go to standard output for every class visited.
        System.out.println("renderResultFields:" + targetClass.getName());
        System.out.println("----getGenericSuperclass:" + targetClass.getGenericSuperclass());
        System.out.println("----getSuperclass:" + targetClass.getSuperclass());
        System.out.println("----targetType:" + targetType);

        // The superclass is walked first at the same depth so inherited fields come before
        // declared ones; an interface has a null superclass, and the recursive call then returns
        // at its null check. The generic superclass carries type arguments, e.g. class UserPage
        // extends Page<User> passes Page<User>.
        Class superClass = targetClass.getSuperclass();
        if (superClass != Object.class) {
            renderResultFields(depth, builder, targetClass.getGenericSuperclass(), superClass);
        }

        // parameterized Class
        Type genericParameterType = null;
        // Only the first type argument is used. A targetType that is a plain class fails the cast,
        // the exception is swallowed and genericParameterType stays null, which turns off the
        // parameterized-field branch below.
        try {
            ParameterizedType parameterizedType = (ParameterizedType) targetType;
            Type[] actualTypes = parameterizedType.getActualTypeArguments();
            for (Type type : actualTypes) {
                System.out.println("----getActualTypeArguments" + type);
            }
            genericParameterType = actualTypes[0];
        } catch (Exception e) {
        }

        Field[] fields = targetClass.getDeclaredFields();
        for (Field field : fields) {

            // Static fields are not part of an instance's data, e.g. a serialVersionUID constant,
            // so they get no row.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            // Fields whose type is Throwable or a subclass get no row at all and are not expanded.
            if(Throwable.class.isAssignableFrom(field.getType())){
                continue;
            }



            if (isBaseType(field.getType())) {
                System.out.println("----render base type Field:" + field.getName() + "," + field.getType().getName());
                Description description = field.getAnnotation(Description.class);
                builder.append("<tr>");

                // Indentation grows 10px per level from 5px: depth 0 gives 5px, depth 1 gives
                // 15px, depth 2 gives 25px.
                builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                builder.append(field.getName());
                builder.append("</td>");
                builder.append("<td>");
                // Simple names are shown here, e.g. BigDecimal rather than java.math.BigDecimal.
                builder.append(field.getType().getSimpleName());
                builder.append("</td>");
                builder.append("<td>");
                if (description != null) {
                    builder.append(description.value());
                } else {
                    builder.append(field.getName());
                }
                builder.append("</td>");
                builder.append("</tr>");
            } else if (field.getType() == List.class) {
                System.out.println("----render list Field:" + field.getName() + "," + field.getType().getName() + "," + field.getGenericType() + "," + field.getDeclaringClass());

                // This is the element type from the field's List<T> declaration; a raw List has
                // none and reads as Object.
                Type genericType = getGenericTypeForList(field);

                // A list of a base type gets one row typed like String[]; a list of another type
                // gets the row and then the element type's fields one level deeper.
                if (isBaseType(getRawClass(genericType))) {
                    builder.append("<tr>");

                    builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                    builder.append(field.getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(String.format("%s[]", getRawClass(genericType).getSimpleName()));
                    builder.append("</td>");
                    builder.append("<td>");
                    // This description joins the field's annotation with the element class's
                    // annotation, so a list can pick up the text of its element type.
                    builder.append(getDescription(field, getRawClass(genericType)));
                    builder.append("</td>");

                    builder.append("</tr>");
                } else {
                    builder.append("<tr>");

                    builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                    builder.append(field.getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(String.format("%s[]", getRawClass(genericType).getSimpleName()));
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(getDescription(field, getRawClass(genericType)));
                    builder.append("</td>");

                    builder.append("</tr>");
                    // For a raw list or a list of a type variable the element class is Object,
                    // which the isJdkType check stops at once.
                    renderResultFields(depth + 1, builder, genericType, getRawClass(genericType));

                }
            } else if (field.getGenericType() != null && genericParameterType != null) {

                // getGenericType never returns null for a field, so this branch is taken whenever
                // the enclosing type has a type argument. A field declared as Object, which is
                // what a field of type T erases to, is shown as that argument, e.g. User, with the
                // argument's fields one level deeper.
                if (field.getType() == Object.class) { //Json 扩展字段
                    Description description = field.getAnnotation(Description.class);
                    builder.append("<tr>");

                    builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                    builder.append(field.getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    // The type column shows the enclosing type argument's class and not Object; a
                    // type-variable argument shows Object.
                    builder.append(getRawClass(genericParameterType).getSimpleName());
                    builder.append("</td>");
                    builder.append("<td>");
                    if (description != null) {
                        builder.append(description.value());
                    } else {
                        builder.append(field.getName());
                    }
                    builder.append("</td>");
                    builder.append("</tr>");

                    renderResultFields(depth + 1, builder, genericParameterType, getRawClass(genericParameterType));
                } else {
                    // Any other field of a parameterized enclosing type goes to the five-argument
                    // overload. That overload receives the enclosing type argument as well as the
                    // field's own generic type, so a List<T> inside the field's class can resolve
                    // T.
                    System.out.println("----render parameter type Field:" + field.getName() + "," + field.getType().getName() + "," + field.getGenericType() + "," + field.getDeclaringClass());
                    Description description = field.getAnnotation(Description.class);
                    builder.append("<tr>");

                    builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                    builder.append(field.getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(field.getType().getSimpleName());
                    builder.append("</td>");
                    builder.append("<td>");
                    if (description != null) {
                        builder.append(description.value());
                    } else {
                        builder.append(field.getName());
                    }
                    builder.append("</td>");

                    builder.append("</tr>");

                    // genericParameterType is passed as the resolved argument, e.g. User when
                    // Result<User> has a field Page<T> page.
                    renderResultFields(depth + 1, builder, genericParameterType, field.getGenericType(), field.getType());
                }
            } else {
                // A field of an ordinary class gets its row, then that class's fields one level
                // deeper; JDK classes such as Map stop at the isJdkType check after their row.
                System.out.println("----render class type Field:" + field.getName() + "," + field.getType().getName() + "," + field.getDeclaringClass());
                Description description = field.getAnnotation(Description.class);
                builder.append("<tr>");

                builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                builder.append(field.getName());
                builder.append("</td>");
                builder.append("<td>");
                builder.append(field.getType().getSimpleName());
                builder.append("</td>");
                builder.append("<td>");
                if (description != null) {
                    builder.append(description.value());
                } else {
                    builder.append(field.getName());
                }
                builder.append("</td>");

                builder.append("</tr>");

                renderResultFields(depth + 1, builder, field.getGenericType(), field.getType());

            }
        }
        // Removal on exit limits cycle detection to the current path, so the same class under two
        // sibling fields is expanded both times.
        RenderingClasses.get().remove(targetClass);
    }

    /**
     * Overload for a field of a parameterized enclosing type: genericType is the enclosing type's
     * first argument, targetType is the field's generic type and targetClass its raw class. Unlike
     * the four-argument form, a List field with a type-variable element takes genericType,
     * Throwable fields are not skipped, and fields of a parameterized field type are inlined
     * without a row of their own.
     */
    private void renderResultFields(int depth, StringBuilder builder, Type genericType, Type targetType, Class targetClass) {

        // Same stopping rules as the four-argument form: no class, a JDK class or a class already
        // on the current path ends the walk here.
        if (targetClass == null || isJdkType(targetClass)) {
            return;
        }
        // A class already being expanded further up is listed but not expanded again, so a type
        // that refers to itself, such as a tree node with its children, ends.
        if (!RenderingClasses.get().add(targetClass)) {
            return;
        }
        System.out.println("renderResultFields:" + targetClass.getName());
        System.out.println("---getGenericSuperclass:" + targetClass.getGenericSuperclass());
        System.out.println("---getSuperclass:" + targetClass.getSuperclass());
        System.out.println("---targetType:" + targetType);

        // The superclass goes to the four-argument overload, so genericType is not carried into
        // inherited fields.
        Class superClass = targetClass.getSuperclass();
        if (superClass != Object.class) {
            renderResultFields(depth, builder, targetClass.getGenericSuperclass(), superClass);
        }

        // parameterized Class
        Type genericParameterType = null;
        // Here the first argument comes from the field's own type, e.g. T when the field is
        // Page<T>; it only decides which later fields are inlined without a row.
        try {
            ParameterizedType parameterizedType = (ParameterizedType) targetType;
            Type[] actualTypes = parameterizedType.getActualTypeArguments();
            for (Type type : actualTypes) {
                System.out.println("getActualTypeArguments" + type);
            }
            genericParameterType = actualTypes[0];
        } catch (Exception e) {
        }


        Field[] fields = targetClass.getDeclaredFields();
        for (Field field : fields) {

            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            if (isBaseType(field.getType())) {
                System.out.println("render base type Field:" + field.getName() + "," + field.getType().getName());
                Description description = field.getAnnotation(Description.class);
                builder.append("<tr>");

                builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                builder.append(field.getName());
                builder.append("</td>");
                builder.append("<td>");
                builder.append(field.getType().getSimpleName());
                builder.append("</td>");
                builder.append("<td>");
                if (description != null) {
                    builder.append(description.value());
                } else {
                    builder.append(field.getName());
                }
                builder.append("</td>");
                builder.append("</tr>");
            } else if (field.getType() == List.class) {
                System.out.println("render list Field:" + field.getName() + "," + field.getType().getName() + "," + field.getGenericType() + "," + field.getDeclaringClass());

                // A list declared with a class keeps it. A list of a type variable takes the
                // enclosing type argument: in Page<User>, "List<T> items" renders as "User[]".
                Type declaredType = getGenericTypeForList(field);
                // A wildcard element such as List<? extends User> is not a Class either, so it
                // also takes genericType.
                Type itemType = declaredType instanceof Class ? declaredType : genericType;
                if (isBaseType(getRawClass(itemType))) {
                    builder.append("<tr>");

                    builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                    builder.append(field.getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(String.format("%s[]", getRawClass(itemType).getSimpleName()));
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(getDescription(field, getRawClass(itemType)));
                    builder.append("</td>");

                    builder.append("</tr>");
                } else {
                    builder.append("<tr>");

                    builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                    builder.append(field.getName());
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(String.format("%s[]", getRawClass(itemType).getSimpleName()));
                    builder.append("</td>");
                    builder.append("<td>");
                    builder.append(getDescription(field, getRawClass(itemType)));
                    builder.append("</td>");

                    builder.append("</tr>");
                    // The element type is walked one level deeper with the four-argument form, so
                    // its own Object fields resolve only against the element's type arguments.
                    renderResultFields(depth + 1, builder, itemType, getRawClass(itemType));

                }
            } else if (field.getGenericType() != null && genericParameterType != null) {

                System.out.println("----render parameter type Field:" + field.getName() + "," + field.getType().getName() + "," + field.getGenericType() + "," + field.getDeclaringClass());
                // No row is written for this field itself; its class's fields join the table at
                // the same depth, and a field whose class is a JDK type, such as an erased T that
                // is Object, adds nothing.
                renderResultFields(depth, builder, field.getGenericType(), field.getType());
            } else {
                System.out.println("----render class type Field:" + field.getName() + "," + field.getType().getName() + "," + field.getDeclaringClass());
                Description description = field.getAnnotation(Description.class);
                builder.append("<tr>");

                builder.append(String.format("<td style=\"padding-left:%dpx\">", 5 + 10 * depth));
                builder.append(field.getName());
                builder.append("</td>");
                builder.append("<td>");
                builder.append(field.getType().getSimpleName());
                builder.append("</td>");
                builder.append("<td>");
                if (description != null) {
                    builder.append(description.value());
                } else {
                    builder.append(field.getName());
                }
                builder.append("</td>");

                builder.append("</tr>");

                // Plain class fields recurse one level deeper with the field's generic type as
                // their argument source.
                renderResultFields(depth + 1, builder, field.getGenericType(), field.getType());

            }
        }
        // Removing the class here, as in the four-argument form, lets it be expanded again on
        // another branch of the same page.
        RenderingClasses.get().remove(targetClass);
    }


    /**
     * The style block sits inside each page's head; the padding-left written inline on td cells
     * overrides the 5px td padding to show nesting.
     */
    private static void renderCss(StringBuilder builder) {
        builder.append("<style>");
        builder.append(" body{font-family:微软雅黑;color:#121212; font-size:0.8em;}");
        builder.append(" h1{color:#121212; font-size:1.2em;}");
        builder.append(" h2{color:#121212; font-size:1.1em;}");
        builder.append(" h3{color:#121212; font-size:1.0em;}");
        builder.append(" h4{color:#121212; font-size:0.9em;}");
        builder.append(" li{color:#121212; font-size:0.8em; margin-top:5px;}");
        builder.append(" table{width:100%; border-left:1px solid black; border-top:1px solid black;}");
        // Header cells are centred bold on a grey background; borders on the right and bottom of
        // cells plus the table's left and top borders make the full grid.
        builder.append(" th{padding-left:5px;padding-right:5px;font-size:0.8em;font-weight:bold; background-color:#8c8c8c; text-align:center; border-right:1px solid black;border-bottom:1px solid black;backgroud:#8c8c8c;}");
        builder.append(" td{padding-left:5px;padding-right:5px;font-size:0.8em;text-align:left; border-right:1px solid black;border-bottom:1px solid black;}");
        builder.append("</style>");
    }

    /**
     * Types rendered as a single row and never expanded: String, java.util.Date, BigDecimal, and
     * the eight primitive types with their wrappers. The checks compare exact classes, so a
     * subclass such as java.sql.Date is not matched, and a null argument throws
     * NullPointerException at the first equals call.
     */
    public static boolean isBaseType(Class targetClass) {
        if (targetClass == String.class || targetClass == Date.class || targetClass == BigDecimal.class
                || targetClass == Integer.class || targetClass.equals(Byte.class) ||
                targetClass.equals(Long.class) || targetClass.equals(Double.class) ||
                targetClass.equals(Float.class) || targetClass.equals(Character.class)
                || targetClass.equals(Short.class) || targetClass.equals(Boolean.class)
                || targetClass.equals(int.class) || targetClass.equals(byte.class) ||
                targetClass.equals(long.class) || targetClass.equals(double.class) ||
                targetClass.equals(float.class) || targetClass.equals(char.class)
                || targetClass.equals(short.class) || targetClass.equals(boolean.class)) {
            return true;
        }
        return false;
    }


    /**
     * The class of a type: a parameterized type gives its raw class, and a type variable, a
     * wildcard or no type gives Object.
     */
    private static Class getRawClass(Type type) {
        // Example: List<User> gives List, a type variable T gives Object.
        if (type instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class) type : Object.class;
    }

    /**
     * JDK types (BufferedImage, ConcurrentHashMap...) get a row of their own but are not expanded
     * into their internals.
     */
    private static boolean isJdkType(Class targetClass) {
        // Classes loaded from the classpath sit in the unnamed module, whose getName is null, so
        // application classes are walked. Primitive types and void report java.base and count as
        // JDK types.
        String moduleName = targetClass.getModule().getName();
        return moduleName != null && (moduleName.startsWith("java.") || moduleName.startsWith("jdk."));
    }

    /**
     * Joins the field's Description value and then the class's, with no separator: field text
     * buyers and class text user give buyersuser. With neither, or both empty, it falls back to
     * the field name; a failing class lookup, such as on a null class, leaves only the field part.
     */
    private static String getDescription(Field field, Class targetClass) {
        StringBuilder descriptionBuilder = new StringBuilder();
        Description description = field.getAnnotation(Description.class);
        Description descriptionFromClass = null;
        try {
            descriptionFromClass = (Description) targetClass.getAnnotation(Description.class);
        } catch (Exception e) {
        }
        if (description != null) {
            descriptionBuilder.append(description.value());
        }

        if (descriptionFromClass != null) {
            descriptionBuilder.append(descriptionFromClass.value());
        }

        if (descriptionBuilder.length() == 0) {
            descriptionBuilder.append(field.getName());
        }

        return descriptionBuilder.toString();
    }

    /**
     * Used for action descriptions on the service and action pages; the method name stands in when
     * the annotation is absent.
     */
    private static String getDescription(Method method) {
        Description description = method.getAnnotation(Description.class);
        if (description != null) {
            return description.value();
        }
        return method.getName();
    }

    /**
     * Used for module and service descriptions; the simple class name stands in when the
     * annotation is absent.
     */
    private static String getDescription(Class targetClass) {
        Description description = (Description) targetClass.getAnnotation(Description.class);
        if (description != null) {
            return description.value();
        }
        return targetClass.getSimpleName();
    }

    /**
     * Returns the first type argument of the field's declared type: User for List<User>, the type
     * variable T for List<T>, a wildcard for List<? extends User>. A raw List fails the cast to
     * ParameterizedType and returns null, which getRawClass turns into Object.
     */
    private Type getGenericTypeForList(Field listTypeField) {

        try {
            ParameterizedType parameterizedType = (ParameterizedType) listTypeField.getGenericType();
            Type[] actualTypes = parameterizedType.getActualTypeArguments();
            for (Type type : actualTypes) {
                System.out.println("getActualTypeArguments" + type);
            }
            return actualTypes[0];
        } catch (Exception e) {
            return null;
        }
    }

}
