/*
 * Measures a directory tree's total byte size and formats a byte count as a short readable string.
 */
package cn.melvirio.colorfulflower.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Returns 0 for null, for a plain file, or for a directory that cannot be listed. Otherwise it
     * sums file lengths recursively and also adds each subdirectory's own length() value.
     */
    public static long getDirSize(File dir) {
        if (dir == null) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 0;
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        if (files == null) { // not readable: nothing to count
            return dirSize;
        }
        for (File file : files) {
            if (file.isFile()) {
                dirSize += file.length();
            } else if (file.isDirectory()) {
                dirSize += file.length();
                dirSize += getDirSize(file); // 递归调用继续统计
            }
        }
        return dirSize;
    }

    public static String formatFileSize(long fileS) {// 转换文件大小
        // "#.00" always prints two decimals and no leading zero below one: 1536 gives 1.5, so
        // "1.50KB", and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Thresholds are 1024, 1024² and 1024³, so each unit is a binary multiple.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
