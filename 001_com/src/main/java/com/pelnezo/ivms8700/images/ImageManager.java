/*
 * Keeps one in-memory list of local snapshots and recordings, with no two entries sharing a file
 * path. getInstance scans both storage directories on each call and adds what it finds. getGroups
 * then copies the list, sorts it newest first and splits it into one ImagesGroup per date string.
 * add and getGroups share the list under the instance lock.
 */
package com.pelnezo.ivms8700.images;

import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.images.bean.ImagesGroup;
import com.pelnezo.ivms8700.util.FileNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地图片和录像的登记表：启动时读入抓图目录和录像目录，之后由抓图者 add
 */
public class ImageManager {
    private static ImageManager instance;
    private final List<Image> images = new ArrayList<>();

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        // 每次取用都重读两个目录：播放器后来存下的抓图和录像也要列出（add 按路径去重）
        instance.scan(FileNameUtil.getPicturePath("x", false), Image.ImageType.PICTURE);
        instance.scan(FileNameUtil.getRecordPath("x", false), Image.ImageType.VIDEO);
        return instance;
    }

    private void scan(String samplePath, Image.ImageType type) {
        // FileNameUtil builds a path for a placeholder name, and its parent is the directory to
        // list; a null path or a missing directory yields no files.
        File[] files = samplePath == null ? null : new File(samplePath).getParentFile().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Strips only the last extension: "snap.1.jpg" becomes "snap.1", and a name without a
            // dot is kept whole.
            String base = f.getName().replaceAll("\\.[^.]*$", "");
            // The same lastModified value gives both the date and the time; %tF formats it as
            // year-month-day.
            add(new Image(type, f.getName(), f.getPath(), FileNameUtil.getThumbPath(base, false),
                    String.format("%tF", f.lastModified()), f.lastModified()));
        }
    }

    public synchronized void add(Image image) {
        // Linear search on the full path, so each add costs O(n), and a rescan adds nothing
        // already listed.
        for (Image i : images) {
            if (i.getImagePath().equals(image.getImagePath())) {
                return;
            }
        }
        images.add(image);
    }

    /** Newest first, one group per day. */
    public synchronized List<ImagesGroup> getGroups() {
        List<Image> sorted = new ArrayList<>(images);
        Collections.sort(sorted, new Comparator<Image>() {
            @Override
            public int compare(Image a, Image b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        List<ImagesGroup> groups = new ArrayList<>();
        for (Image image : sorted) {
            // After sorting by time, scanned files with the same date are adjacent, since both
            // values come from one timestamp, so each date opens one group. Example: times on days
            // B, B, A give [B: 2 items] and then [A: 1 item].
            if (groups.isEmpty() || !groups.get(groups.size() - 1).getDateInfo().equals(image.getDate())) {
                groups.add(new ImagesGroup(image.getDate()));
            }
            groups.get(groups.size() - 1).getThumbnailList().add(image);
        }
        return groups;
    }
}
