/*
 * Packs the given files and directories into one zip archive. zipFiles opens a buffered output
 * stream and hands each source to zipFileRecursive. zipFileRecursive walks directories depth-first
 * and adds one entry per regular file, named relative to the source's parent. The stream is closed
 * in a finally block, including when a file fails.
 */
package com.pelnezo.ivms8700.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *Zip 文件压缩类
*/
public class ZipUtil{
	
	/**
	 *压缩多个文件
	 *srcFiles  源文件
	 *zipFile   输出文件
	 */
	public static void zipFiles(Collection<File> srcFiles, File zipFile) throws IOException {
        // Output buffering and each per-file copy buffer use 1048576 bytes (1 MiB).
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1048576 ));
        try {
            for (File src : srcFiles) {
                zipFileRecursive(src, zipout, "");
            }
        } finally {
            zipout.close();
        }
   }
   
   /*
    * 所有文件夹均递归压缩
    */
   private static void zipFileRecursive(File zipFile, ZipOutputStream zipout, String baseDir) throws IOException {
       if (zipFile == null || zipout == null || baseDir == null) {
    	   Logger2.log("ZipUtil", "zipFile param is null");
           return;
       }

       // A top-level source gets its bare name, while nested files are prefixed by their parents'
       // entry names. For example, directory "logs" holding "a.txt" gives "logs", then the
       // separator, then "a.txt".
       String entryName = baseDir + (baseDir.trim().length() == 0 ? "" : File.separator) + zipFile.getName();
       if (zipFile.isDirectory()) {
           // An empty directory adds no entry at all, and a null listing is logged and skipped.
           File[] fileList = zipFile.listFiles();
           if (fileList == null) {
        	   Logger2.log("ZipUtil", "fileList = null");
           } else {
               for (File file : fileList) {
                   zipFileRecursive(file, zipout, entryName);
               }
           }
       } else {
           byte[] buffer = new byte[1048576 ];
           BufferedInputStream ins = null;
           try {
               ins = new BufferedInputStream(new FileInputStream(zipFile), 1048576 );
               zipout.putNextEntry(new ZipEntry(entryName));
               int len = 0;
               while ((len = ins.read(buffer)) != -1)
                   zipout.write(buffer, 0, len);
           } finally {
               if (ins != null)
                   ins.close();
               // Flushing and closing the entry happen in finally, also when reading throws.
               zipout.flush();
               zipout.closeEntry();
           }
       }
   }
}
