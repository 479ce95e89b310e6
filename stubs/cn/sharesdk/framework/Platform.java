package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (not served by any registry). share() sends nothing anywhere:
 * it records the params (ShareSDK.getLastShared) and answers the listener on the main thread,
 * onComplete(this, ACTION_SHARE, params as a map), or onError when there is nothing to share.
 */
public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no client app to sign in through, so single sign-on is always off. */
    public boolean isSSODisable() {
        return true;
    }

    public void share(final ShareParams params) {
        params.platform = getName();
        final boolean empty = TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.text)
                && TextUtils.isEmpty(params.url) && TextUtils.isEmpty(params.imageUrl)
                && TextUtils.isEmpty(params.imagePath);
        if (!empty) {
            ShareSDK.record(params);
        }
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                } else {
                    l.onComplete(Platform.this, ACTION_SHARE, params.toMap());
                }
            }
        });
    }

    /** What is shared; the getters let a test read it back. */
    public static class ShareParams {
        String platform;
        String imageUrl;
        String imagePath;
        int shareType;
        String title;
        String text;
        String url;
        String titleUrl;
        String site;
        String siteUrl;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        /** The NAME of the platform it was shared to (set by share). */
        public String getPlatform() {
            return platform;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        HashMap<String, Object> toMap() {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("platform", platform);
            map.put("imageUrl", imageUrl);
            map.put("imagePath", imagePath);
            map.put("shareType", shareType);
            map.put("title", title);
            map.put("text", text);
            map.put("url", url);
            map.put("titleUrl", titleUrl);
            map.put("site", site);
            map.put("siteUrl", siteUrl);
            return map;
        }
    }
}
