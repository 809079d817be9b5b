/*
 * Tests ImportActivity's first run: the launcher is pressed, the folder picker is answered with a
 * Folder tree, and the test polls while the static state is 1. The state then tells the outcome: 3
 * when the game was copied or converted, and 2 when a package could not be read. Pressing A again
 * must start the game activity, and a later start must go there at once. setUp resets the state,
 * so every test begins on the first screen.
 */
package org.draradex.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run import, started as the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * Gives each test its own picked folders.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Launch.host();
        Field state = ImportActivity.class.getDeclaredField("state");
        state.setAccessible(true);
        // The field is static, so it is set with a null target; Launch.field reads it the same
        // way.
        state.set(null, 0);
    }

    /** A folder made ready on a computer. */
    private File ready() throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "code").mkdirs();
        // 1000 zero bytes.
        Files.write(new File(dir, "data.farc").toPath(), new byte[1000]);
        Files.writeString(new File(dir, "code/eboot.bin").toPath(), "boot\n");
        // The list gives each file's size and path, and both match the files just written: 1000
        // for data.farc and 5 for code/eboot.bin.
        Files.writeString(new File(dir, "code/files.txt").toPath(),
                "1000 data.farc\n5 code/eboot.bin\n");
        return dir;
    }

    /** Starts the launcher, picks dir, waits for the work; returns the screen. */
    private ImportActivity pick(File dir) throws Exception {
        ImportActivity a = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // Pressing A on the first screen must open the system folder picker.
        Launch.press(a);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Folder.tree(dir)));
        // Up to 100 waits of 50 ms each, ending early once state leaves 1.
        for (int i = 0; i < 100 && (int) Launch.field(a, "state") == 1; i++) Launch.idle(50);
        return a;
    }

    private static void plays(Activity a) {
        // A second press, after the work is done, must start the game activity.
        Launch.press(a);
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals("org.draradex.pcsf00021.NativActivity", game.getComponent().getClassName());
    }

    @Test
    public void readyFolderIsCopiedAndPlayStartsTheGame() throws Exception {
        ImportActivity a = pick(ready());
        assertEquals(3, Launch.field(a, "state"));
        // The picked folder's data.farc is copied to fs/app0 with all 1000 bytes.
        assertEquals(1000, new File(a.getFilesDir(), "fs/app0/data.farc").length());
        plays(a);
    }

    @Test
    public void packageIsConverted() throws Exception {
        File src = ready(), dir = tmp.newFolder();
        // game.pkg is a zip that holds the ready files under a game/ prefix, and no files.txt.
        try (ZipOutputStream zip = new ZipOutputStream(
                new FileOutputStream(new File(dir, "game.pkg")))) {
            for (String name : new String[] {"data.farc", "code/eboot.bin"}) {
                zip.putNextEntry(new ZipEntry("game/" + name));
                zip.write(Files.readAllBytes(new File(src, name).toPath()));
            }
        }
        ImportActivity a = pick(dir);
        assertEquals(3, Launch.field(a, "state"));
        // files.txt is written anew in the same "size path" form that ready() uses.
        String list = Files.readString(new File(a.getFilesDir(), "fs/app0/code/files.txt").toPath());
        assertTrue(list, list.contains("1000 data.farc\n") && list.contains("5 code/eboot.bin\n"));
        // The test also expects Convert.begun to be false once the work has finished.
        assertTrue(!Convert.begun(a));
        plays(a);
    }

    @Test
    public void packageThatIsNotAZipStopsWithFiles() throws Exception {
        File dir = tmp.newFolder();
        // A .pkg that is not a zip.
        Files.writeString(new File(dir, "game.pkg").toPath(), "not a zip");
        ImportActivity a = pick(dir);
        assertEquals(2, Launch.field(a, "state"));
        // The message must name the file.
        assertTrue((String) Launch.field(a, "line2"),
                ((String) Launch.field(a, "line2")).contains("game.pkg"));
    }

    @Test
    public void folderWithoutTheGameIsRefused() throws Exception {
        File dir = tmp.newFolder();
        // A folder with neither the game's files nor a package.
        Files.writeString(new File(dir, "notes.txt").toPath(), "nothing");
        ImportActivity a = pick(dir);
        assertEquals("This folder doesn't hold the game.", Launch.field(a, "line1"));
    }

    @Test
    public void secondStartGoesStraightToTheGame() throws Exception {
        // The first import finishes, so the next launcher start finds the game in place.
        pick(ready());
        ImportActivity b = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // The second launcher finishes at once and starts the game activity itself.
        assertTrue(b.isFinishing());
        assertEquals("org.draradex.pcsf00021.NativActivity",
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }
}
