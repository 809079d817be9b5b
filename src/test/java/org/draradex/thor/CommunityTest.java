/*
 * Checks Community's listing, and the export and import results that ThorBottom reports, by
 * writing level folders straight into the app's files folder the way the game keeps them. The
 * second test expects no stored level when it starts.
 */
package org.draradex.thor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pad's community page: levels kept in the game's save folder, exported and imported. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Keeps a level in the game's save folder, as the game does. */
    static void level(Context app, int id, String info) throws Exception {
        File dir = new File(app.getFilesDir(), "fs/savedata0/.community/" + id);
        dir.mkdirs();
        Files.writeString(new File(dir, "level.ini").toPath(), info);
        Files.write(new File(dir, "level.bin").toPath(), new byte[] {1, 2, 3});
    }

    @Test
    public void levelIsListedExportedAndImportedUnderANewId() throws Exception {
        // Level 4's time 1000 is read as seconds, which is 1,000,000 ms. Level 7's 1700000000 is
        // also below 1e11, so it becomes 1,700,000,000,000 ms, which puts Castle first.
        level(app, 4, "name = Old\nauthor = sam\ntime = 1000\n");
        level(app, 7, "name = Castle\nauthor = ada\ntime = 1700000000\n");
        List<Community.Level> levels = Community.list(app);
        assertEquals("Castle", levels.get(0).name);
        assertEquals("ada", levels.get(0).author);
        // The listed time stays as written; the conversion to milliseconds is used only for
        // ordering.
        assertEquals(1700000000L, levels.get(0).time);

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        assertEquals("+Castle", ThorBottom.exportTo(app, 7, zip));
        assertEquals(null, ThorBottom.exportTo(app, 99, new ByteArrayOutputStream()));
        // The highest stored id is 7, so the import lands in folder 8.
        assertEquals("+Castle", ThorBottom.importFrom(app,
                new ByteArrayInputStream(zip.toByteArray())));

        File copy = new File(app.getFilesDir(), "fs/savedata0/.community/8");
        assertEquals(3, new File(copy, "level.bin").length());
        // Levels 4 and 7 plus the imported 8.
        assertEquals(3, Community.list(app).size());
    }

    @Test
    public void fileThatIsNotALevelIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The entry name holds a slash, so the import refuses it and deletes what it had
            // begun.
            zip.putNextEntry(new ZipEntry("../photo.jpg"));
            zip.write(1);
        }
        assertEquals("!", ThorBottom.importFrom(app, new ByteArrayInputStream(bytes.toByteArray())));
        // Bytes that are not a zip yield no entries, so there is no level.ini and the import is
        // refused as well.
        assertEquals("!", ThorBottom.importFrom(app, new ByteArrayInputStream("text".getBytes())));
        assertEquals(0, Community.list(app).size());
    }
}
