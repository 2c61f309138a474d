/* Stand-in of the host platform's UserRoleCache: the users of a role from the perm_userrole records {user, role}. */
package kd.bos.permission.cache;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class UserRoleCache {
    public static List<Long> getUsersByRoleId(String roleId) {
        List<Long> users = new ArrayList<>();
        for (DynamicObject row : hoststub.Store.get().find("perm_userrole", new QFilter[]{new QFilter("role", "=", roleId)})) {
            if (!users.contains(row.getLong("user"))) {
                users.add(row.getLong("user"));
            }
        }
        return users;
    }
}
