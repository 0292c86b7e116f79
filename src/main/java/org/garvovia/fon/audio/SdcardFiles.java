package org.garvovia.fon.audio;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SdcardFiles {
    private static List<String> files = new LinkedList<String>();

    static {
        // The listing runs once, when the class loads; where the folder is missing or unreadable
        // it stays empty.
        File baseDir = new File("/storage/sdcard1/a");
        File[] listed = baseDir.listFiles();
        for(File file : listed != null ? listed : new File[0]) {
            files.add(file.toString());
        }
    }

    /**
     * Needs at least three files; their order follows File.listFiles, which is unspecified.
     */
    public static String getThirdFile() {
        return files.get(2);
    }
}
