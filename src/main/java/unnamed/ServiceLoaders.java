/*
 * Supplies fixed provider lists for coroutine exception pre-handlers and main dispatcher
 * factories. Each method builds a one-element list holding the Android implementation and returns
 * its iterator, instead of finding providers at run time. Any failure while building a provider is
 * rethrown as a ServiceConfigurationError that carries the original cause.
 */
package unnamed;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

/**
 * Fixed service provider lists for coroutine exception handlers and main dispatcher factories.
 */
public final class ServiceLoaders {

    public static Iterator<CoroutineExceptionHandler> loadExceptionPreHandlers() {
        try {
            List<CoroutineExceptionHandler> preHandlers = Arrays.asList(
                    new AndroidExceptionPreHandler()
            );
            return preHandlers.iterator();
        } catch (Throwable e) {
            // ServiceConfigurationError is the error java.util.ServiceLoader raises when a
            // provider fails, so failures here surface in the same form.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator<MainDispatcherFactory> loadDispatcherFactories() {
        try {
            List<MainDispatcherFactory> factories = Arrays.asList(
                new AndroidDispatcherFactory()
            );
            return factories.iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
