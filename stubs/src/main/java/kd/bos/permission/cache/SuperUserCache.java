/* Stand-in of the host platform's SuperUserCache: a bos_user record with issuperuser set is a super user. */
package kd.bos.permission.cache;

import kd.bos.dataentity.entity.DynamicObject;

public class SuperUserCache {
    public static boolean isSuperUser(long userId) {
        DynamicObject user = hoststub.Store.get().live("bos_user", userId);
        return user != null && user.getBoolean("issuperuser");
    }
}
