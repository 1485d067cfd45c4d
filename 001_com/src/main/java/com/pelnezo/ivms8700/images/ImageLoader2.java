/*
 * Decodes image files into half-size bitmaps and hands them to a callback, keeping each in a
 * path-keyed cache of soft references that the garbage collector may clear under memory pressure.
 * A load checks the cache first, then decodes either on the calling thread or on a pool of five
 * threads, posting the result back through a Handler. The one shared instance is created on first
 * use. release() shuts the pool and empties the cache, and the next async load creates a new pool.
 */
package com.pelnezo.ivms8700.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载工具类，采用软引用的方式缓存图片
 */
public class ImageLoader2 {

    private static ImageLoader2 instance = null;

    /**
     * 缓存map，使用了软引用，当Jvm需要回收内存时，将会自动回收缓存的bitmap，避免OOM
     */
    private Map<String, SoftReference<Bitmap>> cache = null;

    private Handler handler = null;
    private ExecutorService executor = null;

    private ImageLoader2() {
        cache = new HashMap<>();
        // new Handler() binds to the looper of the thread that first calls getInstance, so async
        // callbacks run on that thread; that thread must have a looper, such as the main thread,
        // or the constructor throws.
        handler = new Handler();
    }

    public synchronized static ImageLoader2 getInstance() {
        if (null == instance) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    /**
     * shutdown lets decodes already submitted finish, so they can still put bitmaps into the
     * cleared cache and post their callbacks.
     */
    public void release() {
        if (null != executor) {
            //如果线程池没有关闭，关闭线程池
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
            executor = null;
        }

        //清空缓存的bitmap
        synchronized (cache) {
            cache.clear();
        }
    }

    /**
     * 加载图片时，先从缓存中查找，如图找不到则从文件路径中读取图片
     *
     * @param imagePath image file path
     * @param imageView image view
     * @param callback  callback
     */
    public void loadImage(final String imagePath, final ImageView imageView, final boolean isAsync, final ImageLoadCallback callback) {
        // A cache hit calls the callback at once on the calling thread, even when isAsync is true.
        // If decoding returns null, as for a missing or unreadable file, the callback is never
        // called in either mode.
        Bitmap map = getCachedBitmap(imagePath);

        if (null != map) {
            callback.onImageLoaded(map, imageView);
            return;
        }

        if (!isAsync) {
            //同步
            Bitmap bitMap = decodeBitmap(imagePath);
            if (null != bitMap) {
                //加入缓存
                synchronized (cache) {
                    cache.put(imagePath, new SoftReference<>(bitMap));
                }

                //回调加载完成的图片
                callback.onImageLoaded(bitMap, imageView);
            }
        } else {
            //异步
            if (null == executor) {
                executor = Executors.newFixedThreadPool(5);
            }

            executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bmp = decodeBitmap(imagePath);
                    if (null != bmp) {
                        synchronized (cache) {
                            cache.put(imagePath, new SoftReference<>(bmp));
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onImageLoaded(bmp, imageView);
                            }
                        });
                    }
                }
            });
        }

    }

    private Bitmap getCachedBitmap(String imagePath) {
        synchronized (cache) {
            if (cache.containsKey(imagePath)) {
                SoftReference<Bitmap> softReference = cache.get(imagePath);
                if (null != softReference) {
                    // Null here means the soft reference was cleared, and the caller then decodes
                    // the file again.
                    return softReference.get();
                }
            }
            return null;
        }
    }

    /**
     * 解析bitmap
     *
     * @param imagePath imagePath
     * @return bitmap
     */
    private Bitmap decodeBitmap(String imagePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes to 2000x1500, about a
        // quarter of the pixels.
        option.inSampleSize = 2;
        return BitmapFactory.decodeFile(imagePath, option);
    }

    public interface ImageLoadCallback {
        /**
         * 图片加载完成
         *
         * @param bitmap    bitmap
         * @param imageView imageView
         */
        void onImageLoaded(Bitmap bitmap, ImageView imageView);
    }
}
