/*
 * Maps file names to paths under a root directory chosen by init, with an optional subDir in
 * between, and opens streams on them. init must run first, because rootPath stays null until then.
 * Failures to open are printed and come back as null streams.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileStore {

    public Context context = null;
    public String rootPath = null;
    public int mode = 1;
    /**
     * When non-null, it is placed between rootPath and the file name.
     */
    public String subDir;

    // mode 1: app-private files directory; mode 2: external storage, only when mounted
    public boolean init(Context context, int mode) {

        this.context = context;
        this.mode = mode;
        boolean res = true;

        // Mode 2 does not create any directory. Any other mode returns false and leaves rootPath
        // as it was.
        switch (mode) {

            case 1:
                rootPath = context.getFilesDir().getPath();
                // An empty name creates rootPath itself.
                makeDir("");
                break;

            case 2:
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    rootPath = Environment.getExternalStorageDirectory().getPath();
                else res = false;
                break;
            default:
                res = false;
        }

        return res;
    }

    /**
     * Returns null when the file cannot be opened, so callers must check.
     */
    public FileInputStream openInput(String fileName) {

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(getFile(fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    public FileOutputStream openOutput(String fileName) {

        FileOutputStream fos = null;

        try {
            File f = getFile(fileName);
            // false truncates an existing file instead of appending.
            fos = new FileOutputStream(f, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fos;
    }

    public boolean makeDir(String dirName) {

        boolean res = false;

        // mkdirs also returns false when the directory already exists, so false does not always
        // mean failure.
        res = new File(rootPath, dirName).mkdirs();

        return res;
    }

    public File getFile(String fName) {

        return new File(resolvePath(fName));
    }

    public String resolvePath(String fName) {

        String fPath = null;

        // With rootPath "/r", subDir "s" and fName "a" this gives "/r/s/a". Without subDir it
        // gives "/r/a".
        if (subDir != null)
            fPath = rootPath + File.separator + subDir + File.separator + fName;
        else fPath = rootPath + File.separator + fName;

        return fPath;
    }
}
