/*
 * Stand-in for the game package conversion (opening the store's encrypted package and translating
 * the game's code), which can't be had here. It still does the file work: copyIn copies the
 * picked sources into the work folder, so an interrupted conversion is resumed, and run takes a
 * package that is a plain zip of the game's folder, unpacks it into fs/app0 and writes
 * fs/app0/code/files.txt in the form ImportActivity.readList reads.
 */
package org.draradex.thor;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class Convert {

    /** Progress: a fraction and the step's name. */
    interface Says { void x(float p, String step); }

    /** Why the conversion stopped; code is need, space, net, files, version, memory or app. */
    static final class Stopped extends Exception {
        final String code, detail;

        Stopped(String code, String detail) {
            super(code + ": " + detail);
            this.code = code;
            this.detail = detail;
        }
    }

    private Convert() {}

    /** The conversion's work folder. */
    static File work(Context ctx) {
        return new File(ctx.getFilesDir(), "convert");
    }

    /** Whether sources were copied in and not yet converted. */
    static boolean begun(Context ctx) {
        String[] in = work(ctx).list();
        return in != null && in.length > 0;
    }

    /** Whether a picked file is a source for the conversion. */
    static boolean source(String name) {
        return name.toLowerCase(Locale.ROOT).endsWith(".pkg");
    }

    /** Whether this device can convert. */
    static boolean has(Context ctx) {
        return true;
    }

    /** Copies the sources into the work folder; size is their total. */
    static void copyIn(Context ctx, Map<String, Uri> sources, long size, Says says)
            throws Stopped {
        File work = work(ctx);
        work.mkdirs();
        byte[] buf = new byte[1 << 20];
        long done = 0;
        for (Map.Entry<String, Uri> s : sources.entrySet()) {
            File out = new File(work, new File(s.getKey()).getName());
            try (InputStream in = ctx.getContentResolver().openInputStream(s.getValue());
                 OutputStream os = new FileOutputStream(out)) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                    done += n;
                    says.x(size > 0 ? (float) done / size : 1f, "copy");
                }
            } catch (IOException e) {
                out.delete();
                throw new Stopped("space", e.getMessage());
            }
        }
    }

    /** Unpacks the package in the work folder into fs/app0. */
    static void run(Context ctx, Says says) throws Stopped {
        File[] in = work(ctx).listFiles((d, n) -> source(n));
        if (in == null || in.length == 0) throw new Stopped("need", "the game's .pkg");
        File pkg = in[0];
        says.x(0f, "open");
        File fs = new File(ctx.getFilesDir(), "fs");
        File part = new File(fs, "app0.part");
        ImportActivity.delete(part);
        List<String> lines = new ArrayList<>();
        try (ZipFile zip = new ZipFile(pkg)) {
            // The game's folder is the one that holds data.farc.
            String root = null;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                String n = e.nextElement().getName();
                if (n.equals("data.farc") || n.endsWith("/data.farc")) {
                    String r = n.substring(0, n.length() - "data.farc".length());
                    if (root == null || r.length() < root.length()) root = r;
                }
            }
            if (root == null) throw new Stopped("files", pkg.getName());
            String base = part.getCanonicalPath() + File.separator;
            byte[] buf = new byte[1 << 20];
            int done = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry z = e.nextElement();
                done++;
                String rel = z.getName();
                if (z.isDirectory() || !rel.startsWith(root)) continue;
                rel = rel.substring(root.length());
                if (rel.equals("code/files.txt")) continue;
                File out = new File(part, rel);
                if (!out.getCanonicalPath().startsWith(base)) throw new Stopped("files", rel);
                out.getParentFile().mkdirs();
                long length = 0;
                try (InputStream is = zip.getInputStream(z);
                     OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = is.read(buf)) > 0; length += n) os.write(buf, 0, n);
                } catch (IOException x) {
                    throw new Stopped("space", x.getMessage());
                }
                lines.add(length + " " + rel);
                says.x((float) done / zip.size(), "read");
            }
        } catch (IOException e) {
            throw new Stopped("files", pkg.getName());
        }
        says.x(1f, "write");
        File code = new File(part, "code");
        code.mkdirs();
        try (PrintWriter w = new PrintWriter(new File(code, "files.txt"), "UTF-8")) {
            for (String l : lines) w.println(l);
        } catch (IOException e) {
            throw new Stopped("space", e.getMessage());
        }
        File real = new File(fs, "app0");
        ImportActivity.delete(real);
        if (!part.renameTo(real)) throw new Stopped("space", real.getPath());
        ImportActivity.delete(work(ctx));
    }
}
