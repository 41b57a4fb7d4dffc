// Stand-in for the maker's ApiFactoryProvider (not the real framework): the signed-in user of the current request (set by the launcher's sign-in filter), an in-memory cache, file deletion.
package com.me.devicemanagement.framework.server.factory;

import com.me.dc.uac.api.v1.model.DCUser;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiFactoryProvider {
    private static final ThreadLocal<DCUser> CURRENT_USER = new ThreadLocal<>();
    private static final CacheAccessAPI CACHE = new CacheAccessAPI();

    /** Called by the launcher's sign-in filter for each request (null to clear). */
    public static void setCurrentUser(DCUser user) {
        if (user == null) CURRENT_USER.remove(); else CURRENT_USER.set(user);
    }

    public static ApiFactoryProvider.CacheAccessAPI getCacheAccessAPI() { return CACHE; }

    public static class CacheAccessAPI {
        private final Map<String, Object> cache = new ConcurrentHashMap<>();
        public void putCache(String key, Object value) { cache.put(key, value); }
        public Object getCache(String key) { return cache.get(key); }
    }

    public static ApiFactoryProvider.AuthUtilAccessAPI getAuthUtilAccessAPI() { return new AuthUtilAccessAPI(); }

    public static class AuthUtilAccessAPI {
        public Long getLoginID() { DCUser u = CURRENT_USER.get(); return u == null ? null : u.getLoginID(); }
        public Long getUserID() { DCUser u = CURRENT_USER.get(); return u == null ? null : u.getUserID(); }
        public String getLoginName() { DCUser u = CURRENT_USER.get(); return u == null ? null : u.getName(); }
    }

    public static ApiFactoryProvider.FileAccessAPI getFileAccessAPI() { return new FileAccessAPI(); }

    public static class FileAccessAPI {
        public void deleteFile(String path) { new File(path).delete(); }
    }
}
