/*
 * Keeps the community levels that the pad's community page lists, exports and imports. They live
 * under fs/savedata0/.community in the app's files folder, one folder per level named by its
 * numeric id. Each folder holds the level's files and, beside them, level.ini with the lines
 * "name = ...", "author = ..." and "time = ..." (seconds or milliseconds since 1970). An export
 * is a zip of that folder's files, level.ini included, with no folder part in the entry names;
 * an import stores such a zip under the next free id.
 */
package org.draradex.thor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class Community {

    /** The file beside a level's files that holds its name, author and time. */
    private static final String INFO = "level.ini";

    /** One stored level. */
    static final class Level {
        int id;
        String name = "", author = "";
        long time;
    }

    private Community() {}

    private static File root(Context context) {
        return new File(context.getFilesDir(), "fs/savedata0/.community");
    }

    /** The stored levels, newest first. */
    static List<Level> list(Context context) {
        List<Level> out = new ArrayList<>();
        File[] dirs = root(context).listFiles(File::isDirectory);
        if (dirs == null) return out;
        for (File d : dirs) {
            Level l = new Level();
            try { l.id = Integer.parseInt(d.getName()); } catch (NumberFormatException e) { continue; }
            l.time = d.lastModified();
            try (BufferedReader r = new BufferedReader(new FileReader(new File(d, INFO)))) {
                for (String ln; (ln = r.readLine()) != null; ) {
                    int eq = ln.indexOf('=');
                    if (eq <= 0) continue;
                    String k = ln.substring(0, eq).trim(), v = ln.substring(eq + 1).trim();
                    if (k.equals("name")) l.name = v;
                    else if (k.equals("author")) l.author = v;
                    else if (k.equals("time")) l.time = Long.parseLong(v);
                }
            } catch (IOException | NumberFormatException e) { }
            out.add(l);
        }
        // Times below 1e11 are in seconds, as FeltPadView reads them.
        out.sort((a, b) -> Long.compare(millis(b.time), millis(a.time)));
        return out;
    }

    private static long millis(long time) {
        return time < 100_000_000_000L ? time * 1000L : time;
    }

    /** Writes the level's folder to out as a zip. */
    static void export(Context context, Level level, OutputStream out) throws IOException {
        File dir = new File(root(context), Integer.toString(level.id));
        ZipOutputStream zip = new ZipOutputStream(out);
        File[] files = dir.listFiles(File::isFile);
        if (files != null) for (File f : files) {
            zip.putNextEntry(new ZipEntry(f.getName()));
            try (InputStream in = new FileInputStream(f)) { in.transferTo(zip); }
            zip.closeEntry();
        }
        zip.finish();
    }

    /**
     * Stores an exported level under the next free id and returns its name, or null when the
     * stream is not an exported level.
     */
    static String importFrom(Context context, InputStream in) throws IOException {
        File root = root(context);
        int id = 0;
        for (Level l : list(context)) id = Math.max(id, l.id);
        File part = new File(root, ".import");
        ImportActivity.delete(part);
        part.mkdirs();
        boolean info = false;
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            String n = e.getName();
            // Only plain file names, as export writes them.
            if (e.isDirectory() || n.isEmpty() || n.contains("/") || n.contains("\\")
                    || n.startsWith(".")) {
                ImportActivity.delete(part);
                return null;
            }
            info |= n.equals(INFO);
            try (OutputStream os = new FileOutputStream(new File(part, n))) { zip.transferTo(os); }
        }
        File dir = new File(root, Integer.toString(id + 1));
        if (!info || !part.renameTo(dir)) { ImportActivity.delete(part); return null; }
        for (Level l : list(context)) if (l.id == id + 1) return l.name;
        return null;
    }
}
