/*
 * Lists menus for given parameters and looks up one menu by id.
 */
package bradaza.core.integration;

import bradaza.core.ListResult;

public interface IPrivilegeProvider {
    ListResult<Menu> listMenu(ListMenuParams params);

    Menu parMenu(String menuId);
}
