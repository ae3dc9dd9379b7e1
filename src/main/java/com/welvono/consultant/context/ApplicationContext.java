/*
 * Per-type singleton registry. getBean is synchronized, so two threads asking for a type for the
 * first time get the same instance. A type without an accessible no-arg constructor causes an
 * IllegalStateException. Keys are exact classes, so asking for a supertype creates a separate
 * instance.
 */
package com.welvono.consultant.context;

import java.util.HashMap;
import java.util.Map;

/** Shared services of the program: one instance per type, made on first request with its no-arg constructor. */
public class ApplicationContext {

    private final Map<Class<?>, Object> beans = new HashMap<>();

    public synchronized <T> T getBean(Class<T> type) {
        Object bean = beans.get(type);
        if (bean == null) {
            try {
                bean = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            beans.put(type, bean);
        }
        return type.cast(bean);
    }
}
