package apps.corbelbiz.nevendo.demo;

import java.io.File;

public class UtilsFile {
    /**
     * Whether the downloaded image of this name is already in GlobalStuffs.imagepath.
     */
    public static boolean checkImageStatus(String fileName) {
        return new File(GlobalStuffs.imagepath, fileName).exists();
    }
}
