/*
 * Wraps the global Universal Image Loader in an app singleton. initImageLoader configures the
 * global loader and must be called before any load or cache call, since every one of them goes
 * through ImageLoader.getInstance(). downLoad turns a bare file path into a file URI, picks
 * display options from a getBuilder variant, and hands the view to the loader.
 * getBuilder(Context,int) plugs in CustomRoundDisplayer, whose drawable center-crops the bitmap
 * through a shader matrix and paints it as a rounded rectangle. The cache methods only forward to
 * the global loader.
 */
package com.norvetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ihimee.chs.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

public class CustomImageLoader {

    private static CustomImageLoader customImageLoader;

    /**
     * Double-checked creation: a fast unlocked check, then a second check under the class lock so
     * threads that both saw null create at most one instance.
     */
    public static CustomImageLoader getInstance(){
        if(customImageLoader == null){
            synchronized (CustomImageLoader.class) {
                if(customImageLoader == null)
                    customImageLoader = new CustomImageLoader();
            }
        }
        return customImageLoader;
    }

    /**
     * 加载图片 默认加载策略
     * @param uriStr
     * @param imageView
     */
    public void downLoad(String uriStr,ImageView imageView){
        // Uses the DEFAULT placeholders and no loading listener.
        downLoad(uriStr,imageView,getBuilder(CustomImageType.DEFAULT),null);
    }


    /**
     * 加载图片 自定义加载策略
     * @param uriStr
     * @param imageView
     * @param imageType
     * @param listener
     */
    public void downLoad(String uriStr, ImageView imageView, CustomImageType imageType, ImageLoadingListener listener){
        downLoad(uriStr,imageView, getBuilder(imageType),listener);
    }

    /**
     * 加载图片 自定义加载策略
     * @param uriStr
     * @param imageView
     * @param builder
     * @param listener
     */
    public void downLoad(String uriStr, ImageView imageView, DisplayImageOptions.Builder builder,
                         ImageLoadingListener listener) {
        String uri;
        if (!TextUtils.isEmpty(uriStr)
                && !uriStr.contains("http://")
                && !uriStr.contains("https://")
                && !uriStr.contains("content://")
                && !uriStr.contains("assets://")
                && !uriStr.contains("file://")) {
            uri = "file:///" + uriStr;
        } else {
            uri = uriStr;
        }
        // A null builder falls back to the DEFAULT placeholders.
        if(builder == null){
            builder = getBuilder(CustomImageType.DEFAULT);
        }
        ImageAware imageAware = new ImageViewAware(imageView,false);
        // build() is called per request, so the same builder can be reused for several views.
        ImageLoader.getInstance().displayImage(uri, imageAware, builder.build(), listener);
    }

    /**
     * Starts from the default options and adds three placeholders per type; CIRCLE_AVATAR falls to
     * default and gets none. imageType must be non-null, since switching on a null enum throws
     * NullPointerException.
     */
    public DisplayImageOptions.Builder getBuilder(CustomImageType imageType){
        DisplayImageOptions.Builder mBuilder = getDefaultBuilder();
        switch (imageType){
            case SMALL_AVATAR:
                mBuilder.showImageOnLoading(R.drawable.avatar_default_circle_two)
                        .showImageForEmptyUri(R.drawable.avatar_default_circle_two)
                        .showImageOnFail(R.drawable.avatar_default_circle_two);
                break;
            case CHAT:
                mBuilder.showImageForEmptyUri(R.drawable.picture_fail)
                        .showImageOnLoading(R.color.transparent)
                        .showImageOnFail(R.drawable.picture_fail);
                break;
            case DEFAULT:
                mBuilder.showImageForEmptyUri(R.color.white_smoke)
                        .showImageOnLoading(R.color.white_smoke)
                        .showImageOnFail(R.color.white_smoke);
                break;
            default:
                break;
        }
        return mBuilder;
    }

    /**
     * radius is in dp and converted to pixels before it reaches the rounded displayer; avatar
     * placeholders are set for loading, empty and failed states.
     */
    public DisplayImageOptions.Builder getBuilder(Context context,int radius){
        int mRadius = Helper.dip2px(context, radius);

        DisplayImageOptions.Builder mAvatarBuilder = getDefaultBuilder();

        mAvatarBuilder.showImageOnLoading(R.drawable.avatar_default_circle)
                .showImageForEmptyUri(R.drawable.avatar_default_circle)
                .showImageOnFail(R.drawable.avatar_default_circle);
        mAvatarBuilder.displayer(new CustomRoundDisplayer(mRadius));


        return mAvatarBuilder;
    }

    /**
     * Returns a new builder on each call. RGB_565 uses two bytes per pixel and has no alpha. new
     * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
     * one.
     */
    public DisplayImageOptions.Builder getDefaultBuilder() {
        DisplayImageOptions.Builder defaultBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler());
        return defaultBuilder;
    }

    /**
     * Loader threads run two steps below normal priority, disk cache names are hashes with no
     * extension, tasks run in FIFO order, and only one size per image is kept in memory. The
     * memory cache is an LRU of 2 MB, and the disk cache is capped at 50 MB and 100 files.
     */
    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);

        config.threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())// 缓存文件名不带后缀
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100);

        // Turns off the loader library's own log output.
        L.writeLogs(false);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Size of the loader's disk cache directory, as computed by FileManager.
     */
    public long getDiskCacheSize() {
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        return FileManager.getInstance().getFileSize(dir);
    }

    public void clearDiskCache(){
        ImageLoader.getInstance().clearDiskCache();
    }

    public void clearMemoryCache(){
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Clears memory and drops the singleton, so the next getInstance builds a new wrapper; the
     * global loader keeps its configuration.
     */
    public void close(){
        clearMemoryCache();
        customImageLoader = null;
    }

    public void releaseMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * CIRCLE_AVATAR has no case in getBuilder and so gets the default options without
     * placeholders.
     */
    public enum CustomImageType{
        SMALL_AVATAR,CHAT,DEFAULT,CIRCLE_AVATAR
    }

    /**
     * Displays each bitmap as a CustomRoundedDrawable; it accepts only ImageViewAware targets and
     * throws otherwise.
     */
    public static class CustomRoundDisplayer implements BitmapDisplayer {
        protected final int cornerRadius;
        /**
         * Indexed by ScaleType ordinal minus one, so FIT_XY, FIT_START, FIT_CENTER and FIT_END map
         * to FILL, START, CENTER and END.
         */
        private final Matrix.ScaleToFit[] sS2FArray = new Matrix.ScaleToFit[] {Matrix.ScaleToFit.FILL, Matrix.ScaleToFit.START, Matrix.ScaleToFit.CENTER, Matrix.ScaleToFit.END};

        public CustomRoundDisplayer(int cornerRadiusPixels) {
            this.cornerRadius = cornerRadiusPixels;
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            if (!(imageAware instanceof ImageViewAware)) {
                throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
            }
            imageAware.setImageDrawable(new CustomRoundedDrawable(bitmap, cornerRadius));
        }

        /**
         * Computes the matrix that maps a dwidth×dheight bitmap into a vwidth×vheight area for the
         * given scale type; it returns null when no transform is needed.
         */
        private Matrix configureBounds(float dwidth,float dheight,float vwidth,
                                       float vheight,ImageView.ScaleType mScaleType) {
            // A dimension counts as matching if it is negative or equal to the view's.
            boolean fits = (dwidth < 0 || vwidth == dwidth)
                    && (dheight < 0 || vheight == dheight);
            // Matrix
            Matrix mMatrix = new Matrix();
            Matrix mDrawMatrix = null;
            // Scale
            float scale;
            float dx = 0, dy = 0;
            if (ImageView.ScaleType.MATRIX == mScaleType) {
                // The matrix was just created and is the identity, so MATRIX always yields null
                // here.
                if (mMatrix.isIdentity()) {
                    mDrawMatrix = null;
                } else {
                    mDrawMatrix = mMatrix;
                }
            } else if (fits) {
                mDrawMatrix = null;
            } else if (ImageView.ScaleType.CENTER == mScaleType) {
                mDrawMatrix = mMatrix;
                mDrawMatrix.setTranslate((int) ((vwidth - dwidth) * 0.5f + 0.5f),
                        (int) ((vheight - dheight) * 0.5f + 0.5f));
            } else if (ImageView.ScaleType.CENTER_CROP == mScaleType) {
                mDrawMatrix = mMatrix;

                // Scales the side that overflows least and centers the other. For example, a
                // 200×100 bitmap in a 100×100 view gives 20000 > 10000, so scale = 1 and dx =
                // (100−200)·0.5 = −50, which shows the middle 100 pixels.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = vheight / dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                } else {
                    scale = vwidth / dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                }
                mDrawMatrix.setScale(scale, scale);
                // Adding 0.5 before the int cast snaps the offsets to whole pixels.
                mDrawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            } else if (ImageView.ScaleType.CENTER_INSIDE == mScaleType) {
                mDrawMatrix = mMatrix;
                // Only shrinks, never enlarges. For example, 400×200 in 100×100 gives scale
                // min(0.25, 0.5) = 0.25, so 100×50 with dy = (int)(25 + 0.5) = 25.
                if (dwidth <= vwidth && dheight <= vheight) {
                    scale = 1.0f;
                } else {
                    scale = Math.min(vwidth / dwidth,
                            vheight / dheight);
                }
                dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
                dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);
                mDrawMatrix.setScale(scale, scale);
                mDrawMatrix.postTranslate(dx, dy);
            } else {
                // Only the FIT_* types reach this branch; setRectToRect fits the whole bitmap
                // using the alignment from scaleTypeToScaleToFit.
                RectF mTempSrc = new RectF();
                RectF mTempDst = new RectF();
                // Generate the required transform.
                mTempSrc.set(0, 0, dwidth, dheight);
                mTempDst.set(0, 0, vwidth, vheight);
                mDrawMatrix = mMatrix;
                mDrawMatrix.setRectToRect(mTempSrc, mTempDst, scaleTypeToScaleToFit(mScaleType));
            }
            return mDrawMatrix;
        }

        private Matrix.ScaleToFit scaleTypeToScaleToFit(ImageView.ScaleType st)  {
            // MATRIX (ordinal 0) and the CENTER types are handled earlier in configureBounds, so
            // only FIT_XY to FIT_END get here, at indexes 0 to 3.
            return sS2FArray[st.ordinal() - 1];
        }

        /**
         * An inner class, so it can call the enclosing displayer's configureBounds.
         */
        class CustomRoundedDrawable extends Drawable {
            protected final float cornerRadius;
            protected final RectF mRect = new RectF();
            protected final BitmapShader bitmapShader;
            protected final Paint paint;
            /**
             * Bitmap size captured once at construction and used for every bounds change.
             */
            float dwidth;
            float dheight;

            public CustomRoundedDrawable(Bitmap bitmap, int cornerRadius) {
                this.cornerRadius = cornerRadius;
                // CLAMP repeats edge pixels wherever the matrix leaves part of the bounds
                // uncovered.
                bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                dwidth=bitmap.getWidth();
                dheight=bitmap.getHeight();
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(bitmapShader);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                mRect.set(0, 0, bounds.width(), bounds.height());
                Matrix mDrawMatrix = configureBounds(dwidth, dheight, bounds.width(),
                        bounds.height(), ImageView.ScaleType.CENTER_CROP);
                bitmapShader.setLocalMatrix(mDrawMatrix);
            }

            @Override
            public void draw(Canvas canvas) {
                // The shader supplies the cropped bitmap, and the corner radius in pixels rounds
                // all four corners.
                canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
            }

            @Override
            public int getOpacity() {
                // Translucent because the rounded corners leave transparent pixels.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }
        }
    }

}
