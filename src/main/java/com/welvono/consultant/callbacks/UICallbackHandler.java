/*
 * Backs a dynamic proxy of UICallback so background threads can use the UI without touching Swing
 * themselves. Each call is queued to the event thread and the proxy returns null at once. Calls
 * run in the order they were queued, so a closeProgressDialog queued after a showProgressDialog
 * closes that dialog.
 */
package com.welvono.consultant.callbacks;

import javax.swing.SwingUtilities;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands every {@link UICallback} call to the Swing thread with invokeLater and returns at once
 * (all callback methods are void). Never invokeAndWait: a caller of showQuestionDialog holds the
 * answer array's monitor until it waits on it. Object's own methods are answered directly.
 */
public class UICallbackHandler implements InvocationHandler {

    private static final Logger log = LoggerFactory.getLogger(UICallbackHandler.class);

    private final UICallback target;

    public UICallbackHandler(UICallback target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Without this branch, equals, hashCode and toString on the proxy would be queued too and
        // return null, and a null hashCode cannot be unboxed to int.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                // Identity, so two proxies are never equal even when they share a target.
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return "UICallback proxy for " + target;
            }
        }
        SwingUtilities.invokeLater(() -> {
            try {
                // The caller has already returned, so a failure in the target can only be logged,
                // never rethrown to it.
                method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // getCause logs the target's own exception rather than the reflective wrapper.
                log.error("UI callback {} failed", method.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                log.error("UI callback {} not accessible", method.getName(), e);
            }
        });
        return null;
    }
}
