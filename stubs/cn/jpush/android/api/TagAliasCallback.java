package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush client SDK (not served by any registry): the answer to
 * JPushInterface.setAliasAndTags, on the main thread. code 0 is success; other codes are the
 * JPush 60xx errors (see JPushInterface).
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
