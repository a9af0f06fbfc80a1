/*
 * Reflection helper for the MVP bases: createPresenter walks from the concrete class up toward the
 * given base, looks for the superclass written as base with type arguments, and creates the second
 * argument through its no-argument constructor.
 */
package com.norbelia.rx_base.mvp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Finds the presenter class given as the second type argument of the MVP base and creates it.
 */
final class MVPHelper {

    private MVPHelper() {
    }

    @SuppressWarnings("unchecked")
    static <P> P createPresenter(Class<?> cls, Class<?> base) {
        // For B extends A where A extends IMVPActivity<V, P>, B's generic superclass is the plain
        // class A, so the walk moves on and finds P on A.
        for (Class<?> c = cls; c != null && c != base; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[1];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                // A type variable in place of P, as in a still-generic subclass, yields null and
                // no presenter.
                if (!(arg instanceof Class)) {
                    return null;
                }
                try {
                    return (P) ((Class<?>) arg).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create presenter " + arg, e);
                }
            }
        }
        return null;
    }
}
