package com.library.framework.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 删除文件; a path that names no file is left alone.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
