package com.ixriza.sdk.service.provider;

import android.content.Context;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the implementation a module registers for a provider interface, in
 * META-INF/services/&lt;interface&gt;; it is made and given init(context) once.
 */
public class ARouterUtil {
    private static final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();

    /** The registered implementation of service; null when no module registers one. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T navigation(Class<T> service) {
        Object provider = providers.get(service);
        if (provider == null) {
            Iterator<T> found = ServiceLoader.load(service, ARouterUtil.class.getClassLoader()).iterator();
            if (!found.hasNext()) {
                LogUtil.e("No provider registered for " + service.getName());
                return null;
            }
            provider = found.next();
            try {
                provider.getClass().getMethod("init", Context.class).invoke(provider, IxriZaCore.getApplicationContext());
            } catch (Exception e) {
                LogUtil.e("Provider init failed: " + e);
            }
            providers.put(service, provider);
        }
        return (T) provider;
    }
}
