// Stand-in for the Flutter engine's PluginRegistry (the engine is a host program not served here).
package io.flutter.plugin.common;

/** Where plugins are registered by key, each able to publish one value. */
public interface PluginRegistry {
    /** @throws IllegalStateException if the key is already in use */
    Registrar registrarFor(String pluginKey);

    boolean hasPlugin(String pluginKey);

    /** The value the plugin published, or null. */
    <T> T valuePublishedByPlugin(String pluginKey);

    /** One plugin's handle on the registry. */
    interface Registrar {
        /** Publishes a value that valuePublishedByPlugin then returns for this plugin's key. */
        Registrar publish(Object value);
    }
}
