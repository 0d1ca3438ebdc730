/*
 * Keeps one live instance per service class in a map keyed by class name, which every method
 * shares; each instance is built through Robolectric with onCreate already run. The constructor
 * creates the bound services and registers their binders, so it must run before any screen binds.
 * runStartedServices drains Robolectric's queue of started intents into onStartCommand, runs the
 * main looper between them, and destroys services that stopped themselves. waitFor repeats that
 * cycle until a condition holds. A new AppHost starts with an empty map, and so with new service
 * instances.
 */
package net.mivorio.dev285528.app313612;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part under Robolectric, which runs no started service and connects no bound one
 * by itself: it creates the app's services as Android would, hands their binders to the bindService calls,
 * delivers the startService intents, and lets the loopers run.
 */
public final class AppHost {

    /** The services that the screens bind; the cache comes first, since the playback service binds it when created. */
    static final String[] BOUND = {"AudioCacheService", "SoundboardService"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Live services by fully qualified class name; destroyStopped removes an entry when it ends
     * that service.
     */
    private final Map<String, Service> running = new HashMap<>();
    /**
     * The start id last given to each service, by class name, to compare with a later
     * stopSelf(id).
     */
    private final Map<String, Integer> lastStartId = new HashMap<>();
    /**
     * A single counter shared by all services, so start ids only grow over the whole run.
     */
    private int startId;

    /** The actions each bound service is bound with (a PLAY intent binds it as well as starting it). */
    static final Map<String, String[]> BIND_ACTIONS = Map.of(
            "SoundboardService", new String[] {"audio.action.START", "audio.action.PLAY"},
            "AudioCacheService", new String[] {"AudioCache.action.START"});
    /**
     * Every intent action is this package prefix plus an action suffix.
     */
    static final String PREFIX = "net.mivorio.dev285528.app313612.";

    /** Makes the bound services reachable; call before a screen is created. */
    public AppHost() {
        for (String name : BOUND) {
            // Going through service() also stores the instance, so get() later returns this same
            // object.
            Service service = service(new ComponentName(app, AppHost.class.getPackage().getName() + "." + name));
            ComponentName component = new ComponentName(app, service.getClass());
            // onBind is called once per service, and every bind to that service receives this one
            // binder object.
            IBinder binder = service.onBind(new Intent(app, service.getClass()));
            shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
            // That binder is Robolectric's one default for every bind; by intent, each service hands out its own.
            for (String action : BIND_ACTIONS.get(name)) {
                // Registers the same binder under each action the screens bind with, so binds
                // built with those intents resolve to it.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent(PREFIX + action, null, app, service.getClass()), component, binder);
            }
        }
    }

    /** The running instance of a service, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> type) {
        // The cast is unchecked but holds, since the stored instance was built from the class
        // named by the component.
        return (T) service(new ComponentName(app, type));
    }

    private Service service(ComponentName component) {
        Service service = running.get(component.getClassName());
        if (service == null) {
            try {
                // asSubclass throws if the named class is not a Service.
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                // create() runs onCreate, so any setup the service does there, such as binding
                // other services, happens on first use.
                service = org.robolectric.Robolectric.buildService(type).create().get();
            } catch (ClassNotFoundException e) {
                // A component that names no loadable class fails the test at once instead of
                // yielding null.
                throw new IllegalStateException(e);
            }
            running.put(component.getClassName(), service);
        }
        return service;
    }

    /** Delivers every startService intent sent so far (and those that their handling sends); returns how many. */
    public int runStartedServices() {
        ShadowApplication shadow = shadowOf(app);
        int count = 0;
        Intent intent;
        // getNextStartedService removes the intent it returns, so each intent is delivered once,
        // and intents sent while handling one are picked up on later turns.
        while ((intent = shadow.getNextStartedService()) != null) {
            Service service = service(intent.getComponent());
            ShadowService shadowService = shadowOf(service);
            // Clears any stop left on the shadow by an earlier start, so destroyStopped judges
            // only what this start does.
            ReflectionHelpers.setField(shadowService, "selfStopped", false);
            ReflectionHelpers.setField(shadowService, "stopSelfId", 0);
            // Recorded before the call, so a stopSelf(id) made inside onStartCommand can be
            // matched against it.
            lastStartId.put(intent.getComponent().getClassName(), ++startId);
            // Flags 0 marks a plain delivery, neither a redelivery nor a retry.
            service.onStartCommand(intent, 0, startId);
            count++;
            // Runs before idle(), so a service that stopped inside onStartCommand is destroyed
            // before queued main-thread work runs.
            destroyStopped();
            idle();
        }
        // Catches a service that stopped itself during the last idle() of the loop.
        destroyStopped();
        return count;
    }

    /**
     * As Android does, destroys each started, unbound service that stopped itself: by stopSelf(), or by
     * stopSelf(id) for the last start it was given; the next start creates a new one.
     */
    private void destroyStopped() {
        for (Map.Entry<String, Integer> last : lastStartId.entrySet()) {
            Service service = running.get(last.getKey());
            // Services listed in BOUND are never destroyed here. A stop id of 0 stands for
            // stopSelf() without an id; any other id must equal the last start. For example, after
            // starts 4 and 5, a stopSelf(4) leaves the service running.
            if (service != null && !java.util.Arrays.asList(BOUND).contains(service.getClass().getSimpleName())
                    && shadowOf(service).isStoppedBySelf()
                    && (shadowOf(service).getStopSelfId() == 0 || shadowOf(service).getStopSelfId() == last.getValue())) {
                // Removing the entry makes the next start of this class build a fresh instance.
                running.remove(last.getKey());
                service.onDestroy();
            }
        }
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs services and the main looper until the condition holds or the time is up; returns the condition. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // Real time is used so that background threads get actual time to make progress.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runStartedServices();
            idle();
            // The condition is checked at least once, even with a timeout of 0.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The short pause between rounds lets background threads progress without a busy
                // spin.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up as a timeout would.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
