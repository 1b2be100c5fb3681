package com.obletec.bplusc.downloadmanager;

import java.lang.reflect.Field;

/**
 * Sets a field a framework class keeps to itself (looked up in the class and its superclasses).
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /** True when the field was found and set. */
    public static boolean setField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
