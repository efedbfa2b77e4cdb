/*
 * Declares the operations every push vendor client provides: device lookup, init, register, alias,
 * tags and unregister.
 */
package app.push.center;

import java.util.Set;

public interface PushClient {
    String getDevice();

    void init();

    void register();

    void setAlias(String str);

    void setTags(Set<String> set);

    void unregister();
}
