/*
 * Lets a client bound in the same process call the service object directly through getService; T
 * spares callers a cast.
 */
package net.mivorio.dev285528.app313612;

import android.os.Binder;

/** The binder that a local service hands to its clients: it gives them the service itself. */
public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
