package com.obbefen.im.core;

import android.content.Context;

/**
 * A start-up step run once by {@link ImCore#init}. Implementations are listed in
 * META-INF/services/com.obbefen.im.core.ServiceInitializer and need a public no-argument
 * constructor.
 */
public abstract class ServiceInitializer {

    public abstract void initialize(Context context);
}
