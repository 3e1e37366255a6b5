package com.cyvevex.identikey;

import com.cyvevex.identikey.controller.ConfigurationBean;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

/**
 * Loads the library's classes afresh, with the settings files beside them taken from the given
 * folder alone, as an application that ships other settings files would.
 */
public final class Isolated extends URLClassLoader {
    private final URLClassLoader settings;

    public Isolated(Path settingsFolder) throws Exception {
        super(new URL[] {ConfigurationBean.class.getProtectionDomain().getCodeSource().getLocation()},
                Isolated.class.getClassLoader());
        settings = new URLClassLoader(new URL[] {settingsFolder.toUri().toURL()}, null);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("com.cyvevex.")) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : findClass(name);
        }
    }

    @Override
    public URL getResource(String name) {
        return name.startsWith("com/cyvevex/") ? settings.getResource(name) : super.getResource(name);
    }

    /** A new instance of the named library class, loaded afresh. */
    public Object create(String className) throws Exception {
        return loadClass(className).getConstructor().newInstance();
    }

    public static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }
}
