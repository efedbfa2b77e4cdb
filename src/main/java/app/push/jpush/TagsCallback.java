/*
 * Shared callback for JPush tag requests that only logs: code 0 as success, any other code with
 * its value; the string and set arguments go unused.
 */
package app.push.jpush;

import app.util.LogUtil;

import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public final class TagsCallback implements TagAliasCallback {

    public static final TagsCallback INSTANCE = new TagsCallback();

    @Override
    public final void gotResult(int i, String s, Set<String> set) {
        if (0 == i) {
            LogUtil.info("xx_push", "JPushWorker--setTags: success");
        } else {
            LogUtil.info("xx_push", "JPushWorker--setTags: failed and the responseCode = " + i);
        }
    }

}
