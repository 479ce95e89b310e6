package cn.sharesdk.framework;

import com.mob.MobSDK;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ShareSDK (not served by any registry). getPlatform hands out the five platforms
 * the app shares to (MobSDK.init must have run). Nothing leaves the device: every share is
 * recorded here, in order, so a test reads what was shared with getSharedList() or
 * getLastShared() (each ShareParams tells its platform name through getPlatform()), and
 * clearShared() empties the record.
 */
public class ShareSDK {
    private static final List<Platform.ShareParams> SHARED = new ArrayList<Platform.ShareParams>();

    public static Platform getPlatform(String name) {
        if (MobSDK.getContext() == null) {
            throw new IllegalStateException("MobSDK.init(Context) must run before ShareSDK.getPlatform");
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        return null;
    }

    static synchronized void record(Platform.ShareParams params) {
        SHARED.add(params);
    }

    public static synchronized List<Platform.ShareParams> getSharedList() {
        return Collections.unmodifiableList(new ArrayList<Platform.ShareParams>(SHARED));
    }

    public static synchronized Platform.ShareParams getLastShared() {
        return SHARED.isEmpty() ? null : SHARED.get(SHARED.size() - 1);
    }

    public static synchronized void clearShared() {
        SHARED.clear();
    }
}
