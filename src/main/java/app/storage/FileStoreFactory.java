/*
 * Static access to file storage. resolve, exists and listNames go through the shared store.
 * createStore builds a separate store from the static context, mode and rootDir.
 */
package app.storage;

import android.content.Context;

import java.io.File;

public class FileStoreFactory {

    public static FileStore store = new FileStore();

    public static Context context;
    public static String rootDir;
    public static int mode;

    public static FileStore createStore() {

        // This local shadows the static store, so the returned store is independent of it.
        FileStore store = new FileStore();
        store.init(context, mode);
        // Set after init, so rootDir is joined under the root that init chose.
        store.subDir = rootDir;

        return store;
    }

    public static String resolve(String fName) {

        return store.resolvePath(fName);
    }

    public static boolean exists(String name) {

        return store.getFile(name).exists();
    }

    public static String[] listNames(String root) {

        String r[] = null;

        String dirName = store.resolvePath(root);
        File dir = new File(dirName);
        File ff[] = dir.listFiles();
        // A folder that does not exist yet lists no names.
        if(ff == null) ff = new File[0];

        r = new String[ff.length];

        // Only bare names are returned, in whatever order listFiles gives.
        for(int i = 0; i < ff.length; i++)
            r[i] = ff[i].getName();

        return r;
    }

    public static void setRootDir(String rootDir) {

        FileStoreFactory.rootDir = rootDir;
        // Stores already returned by createStore keep their old subDir.
        store.subDir = rootDir;
    }
}
