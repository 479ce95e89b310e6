package cn.sharesdk.framework;

import com.mob.MobSDK;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK (not served by any registry). getPlatform hands out the five platforms
 * the app shares to (MobSDK.init must have run). Nothing leaves the device: the last share is
 * recorded here, so a test reads what was shared with getLastShared() (the ShareParams tells its
 * platform name through getPlatform()), and clearShared() empties the record.
 */
public class ShareSDK {
    private static Platform.ShareParams lastShared;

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
        lastShared = params;
    }

    public static synchronized Platform.ShareParams getLastShared() {
        return lastShared;
    }

    public static synchronized void clearShared() {
        lastShared = null;
    }
}
