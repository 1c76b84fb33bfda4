package LorlaTec;

import java.io.File;
import java.io.IOException;

public class PathUtils {
    /** Creates an empty temporary file in dir (the system's temporary folder when empty). */
    public static File createTempFile(String dir) {
        try {
            return File.createTempFile("tmp", ".tmp", dir == null || dir.length() == 0 ? null : new File(dir));
        } catch (IOException e) {
            throw new ExceptionMessages(e, 611, "Cannot create a temporary file: " + ExceptionMessages.messageOf(e));
        }
    }
}
