// Stand-in for the JPush SDK's (Jiguang) alias/tag result callback, which is not served.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answers a setAlias or setTags call: code 0 is success.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
