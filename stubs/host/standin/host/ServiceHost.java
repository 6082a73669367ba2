/*
 * Stand-in for the system's part in binding services, under Robolectric (which creates no bound
 * service by itself): once install() has run, a bindService to a service that the app's manifest
 * declares creates that service (onCreate) and hands its onBind binder to the connection's
 * onServiceConnected on the main looper, as the system does. Robolectric 4.18.1 does this itself
 * when its setting robolectric.bindRealServices is on; install() turns it on for this JVM.
 */
package standin.host;

public final class ServiceHost {
    private ServiceHost() {
    }

    public static void install() {
        System.setProperty("robolectric.bindRealServices", "true");
    }
}
