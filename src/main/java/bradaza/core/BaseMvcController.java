/*
 * A Spring MVC base that serves GET /{verb}/{noun} with a view named from the subclass's
 * @Controller value, which must be "product/servicePath". When the subclass supplies an
 * MvcAuthentication, the logout path signs out and redirects to login. The login path clears any
 * session and renders. A signed-in user or an anonymous path gets a ViewModel under request
 * attribute "vm", and any other request is redirected to the login page. Any exception is logged
 * and gives the "/error" view.
 */
package bradaza.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import bradaza.core.integration.AdapterFactory;
import bradaza.core.integration.BaseAdapter;
import bradaza.core.integration.ModuleInfo;
import bradaza.core.integration.RunMode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

public abstract class BaseMvcController
{
    /**
     * Package-private and filled by Spring; it gives the adapter that supplies module info, base
     * URL and run mode.
     */
    @Autowired
    AdapterFactory adapterFactory;

    @RequestMapping(value = "/{verb}/{noun}", method = RequestMethod.GET)
    public Object page(@PathVariable("verb") String verb, @PathVariable("noun") String noun, HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // Only the annotation on the concrete class is read; without it the "error" view is
            // returned.
            Controller annotation = this.getClass().getAnnotation(Controller.class);
            String defName = null;
            if (annotation == null)
            {
                return "error";
            }
            defName = annotation.value();
            System.out.println(String.format("mvc defName:%s, hash%s", defName, this.hashCode()));

            BaseAdapter adapter = adapterFactory.getAdapter();
            // Example: value "shop/order" gives productName "shop" and serviceBasePath "order",
            // and /list/items then resolves to view "shop/order/list/items"; an empty value splits
            // into one part and gives "error".
            String[] defNameArr = defName.split("/");
            if (defNameArr.length != 2)
            {
                return "error";
            }

            String productName = defNameArr[defNameArr.length - 2];
            String serviceBasePath = defNameArr[defNameArr.length - 1];

            System.out.println("examplevendor:>>" + request.getRequestURI());
            String requestPath = String.format("%s/%s", verb, noun);

            // 读取权限设置信息
            MvcAuthentication mvcAuthentication = this.createAuthentication();
            if (mvcAuthentication != null)
            {
                // Checked first, so a logout request never reaches the login or session checks;
                // the base URL is joined to the product with no separator, e.g. "/app/" gives
                // "/app/shop/order/login".
                if (mvcAuthentication.getLogoutPath().equalsIgnoreCase(requestPath))
                {
                    FormAuthentication formAuthentication = new FormAuthentication();
                    formAuthentication.init(request, response);
                    formAuthentication.signOut();
                    response.sendRedirect(String.format("%s%s/%s/%s",
                            adapterFactory.getAdapter().getServerInfo().getBaseUrl(), productName, serviceBasePath,
                            mvcAuthentication.getLoginPath()));
                    // Returning null after the redirect leaves the already committed response as
                    // it is.
                    return null;
                }

                FormAuthentication formAuthentication = new FormAuthentication();
                formAuthentication.init(request, response);
                // Opening the login page ends any existing sign-in before the page is shown.
                if (mvcAuthentication.isLogin(requestPath))
                {
                    formAuthentication.signOut();

                    ModuleInfo moduleInfo = adapter.getModuleInfo();
                    ViewModel viewModel = new ViewModel();
                    viewModel.setTitle(resolveText(adapter, moduleInfo.getText()));
                    viewModel.setBaseurl(adapter.getServerInfo().getBaseUrl());
                    viewModel.setLogo(String.format("%s%s", adapter.getServerInfo().getBaseUrl(),
                            adapter.getModuleInfo().getLogo()));
                    viewModel.setLogoutUrl(String.format("%s%s/%s/%s",
                            adapterFactory.getAdapter().getServerInfo().getBaseUrl(), productName, serviceBasePath,
                            mvcAuthentication.getLogoutPath()));
                    request.setAttribute("vm", viewModel);
                    return String.format("%s/%s/%s", productName, serviceBasePath, requestPath);
                }
                // Anonymous paths pass with or without a session; the ViewModel is filled the same
                // way as for the login page.
                if (formAuthentication.hasAuthenticated() || mvcAuthentication.isAnonymous(requestPath))
                {
                    ModuleInfo moduleInfo = adapter.getModuleInfo();
                    ViewModel viewModel = new ViewModel();
                    viewModel.setTitle(resolveText(adapter, moduleInfo.getText()));
                    viewModel.setBaseurl(adapter.getServerInfo().getBaseUrl());
                    viewModel.setLogo(String.format("%s%s", adapter.getServerInfo().getBaseUrl(),
                            adapter.getModuleInfo().getLogo()));
                    viewModel.setLogoutUrl(String.format("%s%s/%s/%s",
                            adapterFactory.getAdapter().getServerInfo().getBaseUrl(), productName, serviceBasePath,
                            mvcAuthentication.getLogoutPath()));
                    request.setAttribute("vm", viewModel);
                    BaseAuthData baseAuthData = formAuthentication.getData(BaseAuthData.class);
                    // An anonymous page opened without a login has no auth data.
                    if (baseAuthData != null)
                    {
                        viewModel.setUserAccount(baseAuthData.getUserId());
                        viewModel.setUserName(baseAuthData.getUserName());
                        viewModel.setOrgCode(baseAuthData.getOrgCode());
                        viewModel.setOrgName(baseAuthData.getOrgName());
                    }
                }
                else
                {
                    response.sendRedirect(String.format("%s%s/%s/%s",
                            adapterFactory.getAdapter().getServerInfo().getBaseUrl(), productName, serviceBasePath,
                            mvcAuthentication.getLoginPath()));
                    return null;
                }
            }
            // Reached when there is no MvcAuthentication, or after an authenticated or anonymous
            // page has set its model.
            return String.format("%s/%s/%s", productName, serviceBasePath, requestPath);
        }
        catch (Exception e)
        {
            BradazaApplication.getLog().error(String.format("页面:%s/%s构建失败", verb, noun), e);
            return "/error";
        }
    }

    /**
     * Pro keeps the title unchanged, Dev appends a development marker, and any other run mode
     * appends a test marker, e.g. "Portal" in Dev becomes "Portal-[开发]".
     */
    private String resolveText(BaseAdapter adapter, String title)
    {

        if (adapter.getContext().getRunMode() == RunMode.Pro)
        {
            return title;
        }
        else if (adapter.getContext().getRunMode() == RunMode.Dev)
        {
            return String.format("%s-[开发]", title);
        }
        else
        {
            return String.format("%s-[测试]", title);
        }
    }

    /**
     * Returning null turns off every login check, and each page view is served directly.
     */
    protected abstract MvcAuthentication createAuthentication();
}
