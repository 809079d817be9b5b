/*
 * Holds the app's own interface text in thirteen languages and remembers which one the player
 * picked. Each text is one row of the table T, and each row has one column per language in the
 * same order as KEYS and NAMES, so a chooser index, a settings key and a table column all share
 * one number. chosen reads the game_language entry from settings.ini in the app's files folder and
 * turns it into that number. choose writes a new entry and keeps every other line of the file. tr
 * then takes that number and one of the int constants, which are row numbers into T, and returns
 * the text.
 */
package org.draradex.thor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

// The app's own words in every language the game has.
final class Lang
{
    // Keys as they go in settings.ini.
    static final String[] KEYS  = { "english_us", "french", "german",
        "italian", "spanish", "portuguese_pt", "dutch", "russian",
        "polish", "swedish", "danish", "norwegian", "finnish" };
    // Names shown on the chooser.
    static final String[] NAMES = { "English", "Français", "Deutsch",
        "Italiano", "Español", "Português", "Nederlands", "Русский",
        "Polski", "Svenska", "Dansk", "Norsk", "Suomi" };

    /**
     * Reads settings.ini and returns the column index of the saved language, from 0 to KEYS.length
     * - 1. For example, the line "game_language = french" gives 1. A missing file, an unreadable
     * file, no game_language line or an unknown value all give 0, the first key.
     */
    static int chosen(Context ctx)
    {
        // Keeps this starting value when no line names the language, and then it matches no entry
        // of KEYS.
        String val = "";
        // Uses the same path that choose writes to, so both methods must keep naming the same
        // file.
        File ini = new File(ctx.getFilesDir(), "settings.ini");
        // Try-with-resources closes the reader even when a read fails. A missing file throws
        // FileNotFoundException, which is an IOException, so it falls into the empty catch below.
        try (BufferedReader r = new BufferedReader(new FileReader(ini)))
        {
            // Holds each line in turn, with its line ending already removed by readLine.
            String ln;
            // Reads every line to the end instead of stopping at the first match, so when the key
            // appears more than once the last value wins.
            while ((ln = r.readLine()) != null)
            {
                // Splits at the first '=', so a value may itself contain '=' and stays whole after
                // the split.
                int eq = ln.indexOf('=');
                // eq > 0 skips lines with no '=' (eq is -1) and lines that start with '='. The key
                // is trimmed and compared case-sensitively, so "Game_Language" is not matched.
                if (eq > 0
                    && ln.substring(0, eq).trim().equals("game_language"))
                    val = ln.substring(eq + 1).trim();
            }
        }
        catch (IOException e) { }
        // Searches the thirteen keys in order with an exact, case-sensitive comparison on the
        // trimmed value. For example, "russian" matches at index 7, while "Russian" matches
        // nothing.
        for (int i = 0; i < KEYS.length; i++)
            if (KEYS[i].equals(val)) return i;
        // Falls back to the first column, which also holds the text that tr uses when a row is
        // short.
        return 0;
    }

    // Keeps everything else in settings.ini; sets the language.
    static void choose(Context ctx, int lang)
    {
        // Uses the same file that chosen reads. If it does not exist yet, the read fails and the
        // file is created by the write below.
        File ini = new File(ctx.getFilesDir(), "settings.ini");
        // Collects the whole new file in memory before anything is written, because the writer
        // below truncates the file it opens.
        StringBuilder keep = new StringBuilder();
        // Reads the old contents first, so the other settings can be copied forward.
        try (BufferedReader r = new BufferedReader(new FileReader(ini)))
        {
            // Holds each old line in turn.
            String ln;
            // Walks every line, so every game_language line is dropped, not only the first.
            while ((ln = r.readLine()) != null)
            {
                // Uses the first '=' only, which matches the way chosen splits a line.
                int eq = ln.indexOf('=');
                // eq >= 0 differs from chosen's eq > 0 only at eq 0, where the key is empty and
                // cannot equal game_language. Both methods therefore treat the same lines as the
                // language line.
                if (eq >= 0
                    && ln.substring(0, eq).trim().equals("game_language"))
                    continue;
                // Rewrites every kept line with '\n', whatever ending it had before. A last line
                // that had no newline gains one.
                keep.append(ln).append('\n');
            }
        }
        catch (IOException e) { }
        // Puts the new entry last, with spaces around '=' that chosen trims away; choose(ctx, 7)
        // followed by chosen gives 7. lang must lie between 0 and 12, or this indexing throws
        // before anything is written.
        keep.append("game_language = ").append(KEYS[lang]).append('\n');
        // FileWriter truncates settings.ini and writes the collected text. A write that fails is
        // caught and ignored, so the caller gets no signal, and the next chosen reads whatever is
        // left on disk.
        try (FileWriter w = new FileWriter(ini))
        { w.write(keep.toString()); }
        catch (IOException e) { }
    }

    /**
     * This is row 0 of T. Every constant here is a row number, so tr(lang, SETTINGS) reads
     * T[0][lang]; for example, tr(1, SETTINGS) gives "Réglages".
     */
    static final int SETTINGS = 0;   // "Settings"
    /**
     * These are rows 1 and 2, a title and its note. Each X_NOTE sits one row after its X, and most
     * settings below follow the same pattern.
     */
    static final int SKIP = 1, SKIP_NOTE = 2;   // skip the cutscene talk
    /**
     * These are rows 3 and 4, "Show FPS" with the note "On the top screen"; tr(8, FPS) gives
     * "Pokaż FPS".
     */
    static final int FPS = 3, FPS_NOTE = 4;     // frame rate readout
    /**
     * These are rows 5 and 6, "Resolution" with the note "Lower runs faster".
     */
    static final int RES = 5, RES_NOTE = 6;
    /**
     * These are rows 7 and 8. The note row holds the short hint "Hold L2, touch above".
     */
    static final int L2 = 7, L2_NOTE = 8;       // rear touch through L2
    /**
     * These are rows 9 and 10, the title and note for sharpness. Its choices are the three words
     * in rows 11 to 13.
     */
    static final int SHARP = 9, SHARP_NOTE = 10;    // picture sharpness
    /**
     * This is row 11, "Off", the first of the consecutive rows 11, 12 and 13, which name the
     * levels from none to most.
     */
    static final int OFF = 11;
    /**
     * This is row 12, "Soft", the middle level.
     */
    static final int SOFT = 12;
    /**
     * This is row 13, "Strong"; tr(2, STRONG) gives "Stark".
     */
    static final int STRONG = 13;
    /**
     * These are rows 14 and 15, "Buzz" with the note "When you touch the pad".
     */
    static final int BUZZ = 14, BUZZ_NOTE = 15;     // vibration when touched
    /**
     * These are rows 16 and 17, "Volume" with the note "The game's sound". Several columns of row
     * 16 repeat the English word.
     */
    static final int VOLUME = 16, VOLUME_NOTE = 17; // in-game volume
    /**
     * This is row 18; tr(0, TO_GAME) returns the quoted English exactly.
     */
    static final int TO_GAME = 18;  // "Back to the game"
    /**
     * This is row 19, lower case in most columns, so it reads as a label inside other text rather
     * than as a heading.
     */
    static final int PAD = 19;      // "rear touch pad"
    /**
     * This is row 20, the heading over the help lines in rows 21 to 24.
     */
    static final int HELP_TITLE = 20;   // "Touching the back"
    /**
     * Row 21 ends with a colon and row 22 starts in lower case, so the two rows read as one
     * sentence split over two lines.
     */
    static final int HELP1 = 21;    // "This screen is the Vita's..."
    /**
     * This is row 22, the second half of the sentence that row 21 begins.
     */
    static final int HELP2 = 22;    // "touch the pad to touch the back."
    /**
     * This is row 23, the second way to touch the back, with L2 held.
     */
    static final int HELP3 = 23;    // "Or hold L2 and touch top screen."
    /**
     * This is row 24, the last line of that help text.
     */
    static final int HELP4 = 24;    // "The cog opens the settings."
    /**
     * This is row 25, the button that closes the help text in rows 20 to 24.
     */
    static final int GOT_IT = 25;   // "Got it"
    /**
     * These are rows 26 and 27, "Language" with the note "Text and voices". The language chooser
     * itself lists NAMES, not a row of T.
     */
    static final int LANGUAGE = 26, LANGUAGE_NOTE = 27;
    /**
     * This is row 28. The text in row 30 says the switch happens on restart, which fits choose
     * only writing settings.ini.
     */
    static final int RESTART = 28;  // "Restart now"
    /**
     * This is row 29, "Back", a separate row from TO_GAME (18), so either can change without
     * affecting the other.
     */
    static final int BACK = 29;     // "Back"
    /**
     * This is row 30, the warning that the game switches on restart and that unsaved progress is
     * lost.
     */
    static final int LOSS = 30;     // "the game changes; what isn't saved ..."
    /**
     * This is row 31, the heading for the game-file steps.
     */
    static final int FILES = 31;    // "Your game files"
    /**
     * This is row 32, "All set", shown when nothing more is needed.
     */
    static final int ALL_SET = 32;  // "All set"
    /**
     * This is row 33. The count 4 is written into every column; it is not filled in through a
     * placeholder.
     */
    static final int CHOOSE = 33;   // "Choose the folder with your 4 files."
    /**
     * This is row 34, an alternative folder name that is left untranslated in every column.
     */
    static final int CHOOSE_NOTE = 34;  // or LittleBigPlanet Ready
    /**
     * This is row 35. The required update number is typed into each column's text.
     */
    static final int NO_UPDATE = 35;    // folder lacks the update
    /**
     * This is row 36, for a chosen folder that holds no game at all.
     */
    static final int NO_GAME = 36;      // not the game at all
    /**
     * Row 37 is a format string: %1$d takes an int count and %2$s takes a string. tr returns it
     * unformatted, so String.format(tr(0, MISSING), 2, "a, b") gives "Game files missing or cut
     * short: 2 (a, b).".
     */
    static final int MISSING = 37;      // some are absent/short
    /**
     * This is row 38, the sentence form of asking for the folder again; row 48 is the button form.
     */
    static final int AGAIN_NOTE = 38;   // pick them once more
    /**
     * This is row 39, shown when the device cannot offer a folder chooser.
     */
    static final int NO_PICKER = 39;    // no folder picker on this handheld
    /**
     * This is row 40, "Looking at the folder", a status label with no final period.
     */
    static final int LOOKING = 40;
    /**
     * Row 41 takes two floating-point values: %1$.1f for the space needed and %2$.1f for the space
     * free, each with one decimal. For example, 12.0 and 4.5 give "The game needs 12.0 GB free;
     * there is 4.5 GB." in a locale that uses '.' as the decimal mark.
     */
    static final int SPACE = 41;        // not enough free space
    /**
     * This is row 42, the status label while copying.
     */
    static final int COPYING = 42;      // "Copying the game"
    /**
     * This is row 43, a whole sentence with no reason attached; row 46 is the form that takes one.
     */
    static final int NOT_DONE = 43;     // the copy couldn't be finished
    /**
     * This is row 44, shown once the copy is complete.
     */
    static final int READY = 44;        // "The game is ready."
    /**
     * Row 45 has a single unnumbered %.1f, so the caller passes one number; 3.5 gives "... to free
     * 3.5 GB.".
     */
    static final int FREE_IT = 45;      // "delete the folder: GB free"
    /**
     * Row 46 ends with ": " including the trailing space in every column, so the reason is joined
     * straight on: tr(lang, STOPPED) + reason.
     */
    static final int STOPPED = 46;      // copy broke off: reason appended
    /**
     * This is row 47, "Play".
     */
    static final int PLAY = 47;         // "Play"
    /**
     * This is row 48, the short button for picking the folder once more.
     */
    static final int CHOOSE_AGAIN = 48; // "Choose again"
    /**
     * This is row 49, the first-time button; rows 48 and 109 are different words for similar
     * actions.
     */
    static final int CHOOSE_FOLDER = 49;    // "Choose folder"
    /**
     * Row 50 takes one %s, the missing item or items, and must go through String.format before it
     * is shown.
     */
    static final int NEED = 50;         // still missing from the folder
    /**
     * This is row 51. The text tells the player to convert the game again and that their saves are
     * kept.
     */
    static final int OLD = 51;          // files from another version
    /**
     * This is row 52, shown for the one-time conversion. It asks the player to keep the screen
     * open and the device charging.
     */
    static final int KEEP_OPEN = 52;    // "keep it open meanwhile"
    /**
     * Rows 53, 54 and 55 are three successive stage labels of the conversion: opening, translating
     * and building.
     */
    static final int S_OPEN = 53;       // "opening your files"
    /**
     * This is row 54, the second stage label.
     */
    static final int S_READ = 54;       // "translating the game"
    /**
     * This is row 55, the third stage label.
     */
    static final int S_BUILD = 55;      // "building the game"
    /**
     * Row 56, like row 46, ends with ": " so a reason can be appended by concatenation.
     */
    static final int FAILED = 56;       // build step broke off: reason
    /**
     * This is row 57; it says internet access is needed only for this one conversion.
     */
    static final int NET = 57;          // "connect to the internet to convert"
    /**
     * These are rows 58 and 59, "Motion sensor" with the note about tilting, or holding R2 and
     * using a stick.
     */
    static final int MOTION = 58, MOTION_NOTE = 59;     // tilt, or R2 and a stick
    /**
     * Row 60 holds the same words as row 0 in every column, yet it is its own row, so editing one
     * leaves the other unchanged.
     */
    static final int TAB_BASIC = 60;    // tab names
    /**
     * This is row 61, "Tweaks", the second tab name.
     */
    static final int TAB_MORE = 61;
    /**
     * These are rows 62 and 63, the title and the note about a smoother picture with slightly
     * later button response.
     */
    static final int SMOOTH = 62, SMOOTH_NOTE = 63;     // 60 fps
    /**
     * These are rows 64 and 65. The note says the unlock stays in the save even after the setting
     * is turned off.
     */
    static final int UNLOCK = 64, UNLOCK_NOTE = 65;     // unlock every level
    /**
     * This is row 73. It is declared ahead of rows 66 to 72, which does no harm, because each
     * constant's value, not its place in the file, picks the row.
     */
    static final int H_FELT = 73;   // "The touch pad"
    /**
     * Row 74 ends with a colon and continues in row 75.
     */
    static final int H_FELT_A = 74; // "This screen is the back of the Vita too:"
    /**
     * This is row 75, which completes the sentence begun in row 74.
     */
    static final int H_FELT_B = 75; // "touch the pad where you want to push."
    /**
     * This is row 76, about opening and closing the screen from the controller.
     */
    static final int H_MENU_A = 76; // "Open and close this screen..."
    /**
     * This is row 77, which says the game waits while the screen is open.
     */
    static final int H_MENU_B = 77; // "The game waits while it is open."
    /**
     * This is row 78, "Shake", the heading for rows 79 and 80.
     */
    static final int H_SHAKE = 78;      // shake: L2 and R2, or the Thor itself
    /**
     * This is row 79, which explains shaking by holding L2 and R2 together.
     */
    static final int H_SHAKE_A = 79;
    /**
     * This is row 80, which says shaking the device itself also works.
     */
    static final int H_SHAKE_B = 80;
    /**
     * This is row 66, "Help". It is declared after rows 73 to 80, but in T it lies between rows 65
     * and 67.
     */
    static final int TAB_HELP = 66;     // "Help" tab
    /**
     * This is row 67, the heading for rows 68 and 69.
     */
    static final int H_L2 = 67;         // help on touching the back
    /**
     * Row 68 ends with a colon and continues in row 69.
     */
    static final int H_L2_A = 68;
    /**
     * This is row 69, which completes the sentence begun in row 68.
     */
    static final int H_L2_B = 69;
    /**
     * This is row 70, "Tilt", the heading for rows 71 and 72.
     */
    static final int H_TILT = 70;       // help on tilting
    /**
     * This is row 71, about holding R2 and pushing a stick.
     */
    static final int H_TILT_A = 71;
    /**
     * This is row 72, which says letting go of R2 returns things to normal.
     */
    static final int H_TILT_B = 72;
    /**
     * This is row 81. Row 138 carries the same words as a separate row.
     */
    static final int THEME = 81;            // "Theme"
    /**
     * This is row 82, "How this screen looks".
     */
    static final int THEME_NOTE = 82;
    /**
     * This is row 83. The theme choices are rows 83, 84, 85 and 88; WHITE sits apart from the
     * others.
     */
    static final int THEME_ADAPT = 83;      // "Automatic"
    /**
     * This is row 84, "Classic".
     */
    static final int THEME_CLASSIC = 84;
    /**
     * Row 85 holds the same English name in all thirteen columns.
     */
    static final int THEME_PIANO = 85;      // "Black Piano"
    /**
     * These are rows 86 and 87, the title and the note "Straight to the game, one loading".
     */
    static final int SKIP_INTRO = 86, SKIP_INTRO_NOTE = 87; // skip the game's intro
    /**
     * This is row 88, the fourth theme name.
     */
    static final int THEME_WHITE = 88;      // "White"
    /**
     * This is row 89, a tab name.
     */
    static final int TAB_GENERAL = 89;  // "general"
    /**
     * This is row 90, a tab name.
     */
    static final int TAB_PICTURE = 90;  // "picture"
    /**
     * These are rows 91 and 92, "Rear touch glow" with the note that it shows on the top screen.
     */
    static final int MARK = 91, MARK_NOTE = 92; // glow where the back is touched
    /**
     * This is row 93. Rows 93 to 96 are full-sentence failure texts, each telling the player what
     * to do next.
     */
    static final int F_FILES = 93;      // the game's files couldn't be opened
    /**
     * This is row 94, which names the exact game edition and update that are required.
     */
    static final int F_VERSION = 94;    // the game's code couldn't be read
    /**
     * This is row 95. It asks the player to close other apps, restart and try again, and says work
     * resumes from where it stopped.
     */
    static final int F_MEMORY = 95;     // out of memory
    /**
     * This is row 96. Its text points to "the line below", so the caller shows a further line
     * under it.
     */
    static final int F_APP = 96;        // a fault in the app
    /**
     * These are rows 97 and 98, the entry that groups the look options in rows 99 to 108.
     */
    static final int PAD_LOOK = 97, PAD_LOOK_NOTE = 98; // what the pad shows
    /**
     * These are rows 99 and 100, the symbols option with the note about shapes all over the pad.
     */
    static final int SYMBOLS = 99, SYMBOLS_NOTE = 100;  // the shapes on it
    /**
     * These are rows 101 and 102, the picture option with the note about the player's own picture
     * inside the pad.
     */
    static final int PAD_PIC = 101, PAD_PIC_NOTE = 102; // its picture
    /**
     * These are rows 103 and 104, "Background picture" with the note about the player's own
     * picture around the pad.
     */
    static final int BOARD_PIC = 103, BOARD_PIC_NOTE = 104;
    /**
     * These are rows 105 and 106, "Buttons colour" with the note about matching the picture or the
     * theme.
     */
    static final int COG = 105, COG_NOTE = 106; // the buttons' colour
    /**
     * These are rows 107 and 108, "Touch pad label" with the note about the words next to the
     * button.
     */
    static final int PAD_NAME = 107, PAD_NAME_NOTE = 108;
    /**
     * This is row 109, the short word "Choose", separate from the folder buttons in rows 48 and
     * 49.
     */
    static final int CHOOSE_PIC = 109;   // "choose"
    /**
     * This is row 110, "Remove".
     */
    static final int REMOVE = 110;       // "remove"
    // Typing keyboard
    static final int TYPE = 112;        // "type the text"
    /**
     * This is row 111. It is declared after TYPE (112), yet in T, "Cancel" comes first and "Type
     * the text" follows.
     */
    static final int CANCEL = 111;      // "cancel"
    /**
     * This is row 113, the word shown on the space key, in lower case in most columns.
     */
    static final int SPACE_KEY = 113;   // the space's name on the button
    /**
     * These are rows 114 and 115, the title and the note about keeping the player's own levels and
     * create mode for good.
     */
    static final int MOON = 114, MOON_NOTE = 115;
    /**
     * This is row 116, the question that heads the confirmation in row 117.
     */
    static final int MOON_ASK_TITLE = 116;  // "Unlock the Moon?"
    /**
     * This is row 117. It says the unlock is written to the save, cannot be undone, and also
     * reveals the community planet.
     */
    static final int MOON_ASK = 117;        // what unlocking does
    /**
     * This is row 118, the confirming button for row 117.
     */
    static final int UNLOCK_IT = 118;       // button
    /**
     * This is row 119, the state shown after unlocking.
     */
    static final int UNLOCKED = 119;        // "Unlocked"
    /**
     * This is row 120, "Touch pad" in title case. Rows 19 and 73 are other wordings of the same
     * thing.
     */
    static final int TOUCH_PAD = 120;       // "Touch pad"
    /**
     * This is row 121, "Community".
     */
    static final int COMMUNITY = 121;       // "Community"
    // Sharing levels
    static final int IMPORT_LEVEL = 122;    // "import a level"
    /**
     * This is row 123, which says the file must be a .zip made with Export on another device.
     */
    static final int IMPORT_NOTE = 123;     // "A .zip made with Export..."
    /**
     * This is row 124, "Export".
     */
    static final int EXPORT = 124;          // "Export"
    // The levels screen
    static final int NO_LEVELS = 125;       // "no levels here yet"
    /**
     * Row 126 takes one %s, the author's name; String.format(tr(1, LEVEL_BY), "Ana") gives "par
     * Ana".
     */
    static final int LEVEL_BY = 126;        // "by %s"
    /**
     * This is row 127, "More levels".
     */
    static final int MORE_LEVELS = 127;     // "More levels"
    /**
     * Row 128 takes one %s, the name of the imported level.
     */
    static final int IMPORTED = 128;        // "imported: <name>"
    /**
     * This is row 129, shown for a file that is not an exported level.
     */
    static final int NOT_LEVEL = 129;       // not an exported level
    /**
     * Row 130 takes one %s, the place where the export was saved.
     */
    static final int SAVED = 130;           // export: where it went
    /**
     * This is row 131, a general failure line that asks the player to try again.
     */
    static final int DIDNT_WORK = 131;  // "That didn't work"
    // Crash report
    static final int CRASH_REPORT = 132;    // button: "crash report"
    /**
     * This is row 133, which describes the file of game logs to send after the game closed by
     * itself.
     */
    static final int CRASH_NOTE = 133;      // "the game's logs..."
    /**
     * This is row 134, "Save".
     */
    static final int SAVE = 134;
    /**
     * This is row 135, "Adjust".
     */
    static final int ADJUST = 135;      // "Adjust"
    /**
     * This is row 136, the gesture hint: one finger moves, two fingers zoom and turn.
     */
    static final int PLACE_HINT = 136;      // "One finger moves it, two zoom and turn it"
    /**
     * This is row 137, "Done"; the French column uses "OK".
     */
    static final int DONE = 137;            // "Done"
    /**
     * This is row 138. It holds the same words as row 81 in every column but is a separate row.
     */
    static final int COLOR_THEME = 138;     // "Theme"
    /**
     * This is row 139, the hint for picking any colour by sliding along the rainbow.
     */
    static final int COLOR_ANY = 139;       // any colour along the rainbow
    /**
     * Row 140 is the last row of T. A new string goes after it as row 141, with a new constant set
     * to 141; inserting a row earlier would shift every later index and mismatch the constants.
     */
    static final int REPORT_SAVED = 140;    // "Saved. Send that file..."

    // One row per string, one column per language, in the order of KEYS.
    private static final String[][] T = {
        { "Settings", "Réglages", "Einstellungen", "Impostazioni", "Ajustes", "Configurações", "Instellingen", "Настройки", "Ustawienia", "Inställningar", "Indstillinger", "Innstillinger", "Asetukset" },
        { "Skip the talking", "Passer les dialogues", "Dialoge überspringen", "Salta i dialoghi", "Saltar los diálogos", "Pular as falas", "Praatjes overslaan", "Пропускать диалоги", "Pomijaj rozmowy", "Hoppa över pratet", "Spring snakken over", "Hopp over praten", "Ohita puheet" },
        { "Cutscenes and speech end by themselves", "Scènes et dialogues se terminent tout seuls", "Szenen und Dialoge enden von selbst", "Scene e dialoghi finiscono da soli", "Escenas y diálogos terminan solos", "Cenas e falas terminam sozinhas", "Scènes en gesprekken stoppen vanzelf", "Сцены и реплики кончаются сами", "Scenki i rozmowy kończą się same", "Scener och repliker slutar av sig själva", "Scener og replikker slutter af sig selv", "Scener og replikker slutter av seg selv", "Kohtaukset ja puheet päättyvät itsestään" },
        { "Show FPS", "Afficher les FPS", "FPS anzeigen", "Mostra FPS", "Mostrar FPS", "Mostrar FPS", "FPS tonen", "Показывать FPS", "Pokaż FPS", "Visa FPS", "Vis FPS", "Vis FPS", "Näytä FPS" },
        { "On the top screen", "Sur l'écran du haut", "Auf dem oberen Bildschirm", "Sullo schermo in alto", "En la pantalla de arriba", "Na tela de cima", "Op het bovenste scherm", "На верхнем экране", "Na górnym ekranie", "På den övre skärmen", "På den øverste skærm", "På den øvre skjermen", "Ylänäytöllä" },
        { "Resolution", "Résolution", "Auflösung", "Risoluzione", "Resolución", "Resolução", "Resolutie", "Разрешение", "Rozdzielczość", "Upplösning", "Opløsning", "Oppløsning", "Tarkkuus" },
        { "Lower runs faster", "Plus bas, plus rapide", "Niedriger läuft schneller", "Più bassa, più veloce", "Más baja, más rápido", "Menor, mais rápido", "Lager is sneller", "Ниже — быстрее", "Niższa działa szybciej", "Lägre går snabbare", "Lavere kører hurtigere", "Lavere går raskere", "Pienempi on nopeampi" },
        { "L2 rear touch", "Tactile arrière L2", "L2: Rückseite", "Tocco dietro con L2", "Táctil trasero L2", "Toque traseiro L2", "L2: achterkant", "L2: тыльная панель", "L2: tylny panel", "L2: baksidan", "L2: bagsiden", "L2: baksiden", "L2: takapaneeli" },
        { "Hold L2, touch above", "Maintenir L2, toucher en haut", "L2 halten, oben berühren", "Tieni L2, tocca sopra", "Mantén L2 y toca arriba", "Segure L2, toque em cima", "Houd L2, tik bovenaan", "Держите L2, касайтесь сверху", "Trzymaj L2, dotknij góry", "Håll L2, rör ovanför", "Hold L2, rør foroven", "Hold L2, trykk oppe", "Pidä L2, kosketa ylhäällä" },
        { "Sharpness", "Netteté", "Schärfe", "Nitidezza", "Nitidez", "Nitidez", "Scherpte", "Чёткость", "Ostrość", "Skärpa", "Skarphed", "Skarphet", "Terävyys" },
        { "How crisp it looks", "Image plus ou moins nette", "Wie scharf das Bild ist", "Quanto è nitida l'immagine", "Lo nítida que se ve", "Quão nítida é a imagem", "Hoe scherp het beeld is", "Насколько чёткая картинка", "Jak ostry jest obraz", "Hur skarp bilden är", "Hvor skarpt billedet er", "Hvor skarpt bildet er", "Kuinka terävä kuva on" },
        { "Off", "Non", "Aus", "No", "No", "Não", "Uit", "Выкл.", "Wył.", "Av", "Fra", "Av", "Pois" },
        { "Soft", "Douce", "Sanft", "Leggera", "Suave", "Suave", "Zacht", "Мягко", "Lekka", "Mjuk", "Blød", "Myk", "Pehmeä" },
        { "Strong", "Forte", "Stark", "Forte", "Fuerte", "Forte", "Sterk", "Сильно", "Mocna", "Stark", "Stærk", "Sterk", "Vahva" },
        { "Buzz", "Vibration", "Vibration", "Vibrazione", "Vibración", "Vibração", "Trillen", "Вибрация", "Wibracje", "Vibration", "Vibration", "Vibrasjon", "Värinä" },
        { "When you touch the pad", "En touchant le pavé", "Beim Berühren des Touchpads", "Quando tocchi il touchpad", "Al tocar el panel", "Ao tocar no painel", "Als je het touchpad aanraakt", "При касании панели", "Przy dotknięciu panelu", "När du rör plattan", "Når du rører pladen", "Når du tar på platen", "Kun kosketat levyä" },
        { "Volume", "Volume", "Lautstärke", "Volume", "Volumen", "Volume", "Volume", "Громкость", "Głośność", "Volym", "Lydstyrke", "Volum", "Voimakkuus" },
        { "The game's sound", "Le son du jeu", "Der Ton des Spiels", "L'audio del gioco", "El sonido del juego", "O som do jogo", "Het geluid van het spel", "Звук игры", "Dźwięk gry", "Spelets ljud", "Spillets lyd", "Spillets lyd", "Pelin ääni" },
        { "Back to the game", "Retour au jeu", "Zurück zum Spiel", "Torna al gioco", "Volver al juego", "Voltar ao jogo", "Terug naar het spel", "Назад в игру", "Wróć do gry", "Tillbaka till spelet", "Tilbage til spillet", "Tilbake til spillet", "Takaisin peliin" },
        { "rear touch pad", "pavé tactile arrière", "hinteres Touchpad", "touchpad posteriore", "panel táctil trasero", "painel traseiro", "touchpad achterkant", "тыльная панель", "tylny panel dotykowy", "bakre pekplatta", "bageste touchpad", "bakre berøringsflate", "takakosketuslevy" },
        { "Touching the back", "Toucher l'arrière", "Die Rückseite berühren", "Toccare il retro", "Tocar por detrás", "Tocar atrás", "De achterkant aanraken", "Касание сзади", "Dotykanie tyłu", "Röra baksidan", "Røre ved bagsiden", "Ta på baksiden", "Takaosan kosketus" },
        { "This screen is the Vita's rear touch pad:", "Cet écran est le pavé arrière de la Vita :", "Dieser Bildschirm ist das hintere Touchpad der Vita:", "Questo schermo è il touchpad posteriore di Vita:", "Esta pantalla es el panel trasero de la Vita:", "Esta tela é o painel traseiro do Vita:", "Dit scherm is de achterkant van de Vita:", "Этот экран — тыльная панель Vita:", "Ten ekran to tylny panel Vity:", "Den här skärmen är Vitas bakre pekplatta:", "Denne skærm er Vitas bageste touchpad:", "Denne skjermen er Vitas bakre flate:", "Tämä näyttö on Vitan takakosketuslevy:" },
        { "touch the pad to touch the back.", "touchez le pavé pour toucher l'arrière.", "Touchpad berühren heißt Rückseite berühren.", "tocca il touchpad per toccare il retro.", "toca el panel para tocar por detrás.", "toque no painel para tocar atrás.", "raak het touchpad aan om de achterkant te raken.", "касайтесь панели, чтобы коснуться сзади.", "dotknij panelu, aby dotknąć tyłu.", "rör plattan för att röra baksidan.", "rør pladen for at røre bagsiden.", "ta på platen for å ta på baksiden.", "kosketa levyä koskettaaksesi taakse." },
        { "Or hold L2 and touch the top screen.", "Ou maintenez L2 et touchez l'écran du haut.", "Oder L2 halten und oben berühren.", "Oppure tieni L2 e tocca lo schermo in alto.", "O mantén L2 y toca la pantalla de arriba.", "Ou segure L2 e toque na tela de cima.", "Of houd L2 vast en tik op het bovenste scherm.", "Или держите L2 и касайтесь верхнего экрана.", "Albo trzymaj L2 i dotknij górnego ekranu.", "Eller håll L2 och rör den övre skärmen.", "Eller hold L2 og rør den øverste skærm.", "Eller hold L2 og ta på den øvre skjermen.", "Tai pidä L2 ja kosketa ylänäyttöä." },
        { "The cog opens the settings.", "L'engrenage ouvre les réglages.", "Das Zahnrad öffnet die Einstellungen.", "L'ingranaggio apre le impostazioni.", "El engranaje abre los ajustes.", "A engrenagem abre as configurações.", "Het tandwiel opent de instellingen.", "Шестерёнка открывает настройки.", "Zębatka otwiera ustawienia.", "Kugghjulet öppnar inställningarna.", "Tandhjulet åbner indstillingerne.", "Tannhjulet åpner innstillingene.", "Ratas avaa asetukset." },
        { "Got it", "Compris", "Alles klar", "Ho capito", "Entendido", "Entendi", "Begrepen", "Понятно", "Jasne", "Jag fattar", "Forstået", "Skjønner", "Selvä" },
        { "Language", "Langue", "Sprache", "Lingua", "Idioma", "Idioma", "Taal", "Язык", "Język", "Språk", "Sprog", "Språk", "Kieli" },
        { "Text and voices", "Textes et voix", "Texte und Stimmen", "Testi e voci", "Textos y voces", "Textos e vozes", "Teksten en stemmen", "Текст и голоса", "Teksty i głosy", "Text och röster", "Tekst og stemmer", "Tekst og stemmer", "Tekstit ja äänet" },
        { "Restart now", "Redémarrer", "Neu starten", "Riavvia ora", "Reiniciar", "Reiniciar", "Herstarten", "Перезапуск", "Uruchom ponownie", "Starta om", "Genstart nu", "Start på nytt", "Käynnistä uudelleen" },
        { "Back", "Retour", "Zurück", "Indietro", "Volver", "Voltar", "Terug", "Назад", "Wróć", "Tillbaka", "Tilbage", "Tilbake", "Takaisin" },
        { "The game changes when it restarts. What isn't saved is lost.", "Le jeu change au redémarrage. Ce qui n'est pas sauvegardé est perdu.", "Das Spiel wechselt beim Neustart. Nicht Gespeichertes geht verloren.", "Il gioco cambia al riavvio. Ciò che non è salvato va perso.", "El juego cambia al reiniciar. Lo no guardado se pierde.", "O jogo muda ao reiniciar. O que não foi salvo se perde.", "Het spel wisselt na herstarten. Wat niet bewaard is, gaat verloren.", "Игра сменит язык после перезапуска. Несохранённое пропадёт.", "Gra zmieni język po restarcie. Niezapisane postępy przepadną.", "Spelet byter vid omstart. Det som inte sparats går förlorat.", "Spillet skifter ved genstart. Det, der ikke er gemt, går tabt.", "Spillet bytter ved omstart. Det som ikke er lagret, går tapt.", "Peli vaihtuu uudelleen käynnistettäessä. Tallentamaton katoaa." },
        { "Your game files", "Vos fichiers du jeu", "Deine Spieldateien", "I tuoi file di gioco", "Tus archivos del juego", "Os arquivos do seu jogo", "Je spelbestanden", "Файлы игры", "Twoje pliki gry", "Dina spelfiler", "Dine spilfiler", "Spillfilene dine", "Pelitiedostosi" },
        { "All set", "C'est prêt", "Alles bereit", "Tutto pronto", "Todo listo", "Tudo pronto", "Klaar", "Всё готово", "Gotowe", "Allt klart", "Alt er klar", "Alt er klart", "Kaikki valmista" },
        { "Choose the folder with your 4 files.", "Choisissez le dossier avec vos 4 fichiers.", "Wähle den Ordner mit deinen 4 Dateien.", "Scegli la cartella con i tuoi 4 file.", "Elige la carpeta con tus 4 archivos.", "Escolha a pasta com os seus 4 arquivos.", "Kies de map met je 4 bestanden.", "Выберите папку с вашими 4 файлами.", "Wybierz folder z twoimi 4 plikami.", "Välj mappen med dina 4 filer.", "Vælg mappen med dine 4 filer.", "Velg mappen med de 4 filene dine.", "Valitse kansio, jossa on 4 tiedostoasi." },
        { "Or LittleBigPlanet Ready, if you used a computer.", "Ou LittleBigPlanet Ready, si vous avez utilisé un ordinateur.", "Oder LittleBigPlanet Ready, wenn du einen Computer benutzt hast.", "O LittleBigPlanet Ready, se hai usato un computer.", "O LittleBigPlanet Ready, si usaste un ordenador.", "Ou a LittleBigPlanet Ready, se usou um computador.", "Of LittleBigPlanet Ready, als je een computer gebruikte.", "Или LittleBigPlanet Ready, если вы использовали компьютер.", "Albo LittleBigPlanet Ready, jeśli użyto komputera.", "Eller LittleBigPlanet Ready, om du använde en dator.", "Eller LittleBigPlanet Ready, hvis du brugte en computer.", "Eller LittleBigPlanet Ready, hvis du brukte en datamaskin.", "Tai LittleBigPlanet Ready, jos käytit tietokonetta." },
        { "The game's update (1.22) isn't in this folder.", "La mise à jour (1.22) n'est pas dans ce dossier.", "Das Update (1.22) ist nicht in diesem Ordner.", "L'aggiornamento (1.22) non è in questa cartella.", "La actualización (1.22) no está en esta carpeta.", "A atualização (1.22) não está nesta pasta.", "De update (1.22) staat niet in deze map.", "В этой папке нет обновления (1.22).", "W tym folderze nie ma aktualizacji (1.22).", "Uppdateringen (1.22) finns inte i mappen.", "Opdateringen (1.22) er ikke i mappen.", "Oppdateringen (1.22) er ikke i mappen.", "Päivitys (1.22) puuttuu kansiosta." },
        { "This folder doesn't hold the game.", "Le jeu n'est pas dans ce dossier.", "Das Spiel ist nicht in diesem Ordner.", "Il gioco non è in questa cartella.", "El juego no está en esta carpeta.", "O jogo não está nesta pasta.", "Het spel staat niet in deze map.", "В этой папке нет игры.", "W tym folderze nie ma gry.", "Spelet finns inte i mappen.", "Spillet er ikke i mappen.", "Spillet er ikke i mappen.", "Peli ei ole tässä kansiossa." },
        { "Game files missing or cut short: %1$d (%2$s).", "Fichiers manquants ou incomplets : %1$d (%2$s).", "Fehlende oder unvollständige Dateien: %1$d (%2$s).", "File mancanti o incompleti: %1$d (%2$s).", "Archivos que faltan o incompletos: %1$d (%2$s).", "Arquivos faltando ou incompletos: %1$d (%2$s).", "Ontbrekende of onvolledige bestanden: %1$d (%2$s).", "Нет или неполные файлы: %1$d (%2$s).", "Brakujące lub niepełne pliki: %1$d (%2$s).", "Filer saknas eller är ofullständiga: %1$d (%2$s).", "Filer mangler eller er ufuldstændige: %1$d (%2$s).", "Filer mangler eller er ufullstendige: %1$d (%2$s).", "Puuttuvia tai vajaita tiedostoja: %1$d (%2$s)." },
        { "Choose the folder again.", "Choisissez à nouveau le dossier.", "Wähle den Ordner noch einmal.", "Scegli di nuovo la cartella.", "Vuelve a elegir la carpeta.", "Escolha a pasta de novo.", "Kies de map opnieuw.", "Выберите папку ещё раз.", "Wybierz folder ponownie.", "Välj mappen igen.", "Vælg mappen igen.", "Velg mappen på nytt.", "Valitse kansio uudelleen." },
        { "This handheld has no folder picker.", "Cette console n'a pas de sélecteur de dossiers.", "Dieses Gerät hat keine Ordnerauswahl.", "Questa console non può scegliere cartelle.", "Esta consola no puede elegir carpetas.", "Este aparelho não tem seletor de pastas.", "Dit apparaat kan geen mappen kiezen.", "На устройстве нет выбора папок.", "To urządzenie nie ma wyboru folderów.", "Enheten saknar mappväljare.", "Enheden har ingen mappevælger.", "Enheten har ingen mappevelger.", "Laitteessa ei ole kansionvalitsinta." },
        { "Looking at the folder", "Lecture du dossier", "Ordner wird geprüft", "Controllo la cartella", "Mirando la carpeta", "Olhando a pasta", "Map bekijken", "Проверяем папку", "Sprawdzanie folderu", "Tittar i mappen", "Kigger i mappen", "Ser i mappen", "Tutkitaan kansiota" },
        { "The game needs %1$.1f GB free; there is %2$.1f GB.", "Il faut %1$.1f Go libres ; il y en a %2$.1f.", "Es braucht %1$.1f GB freien Platz; frei sind %2$.1f GB.", "Servono %1$.1f GB liberi; ce ne sono %2$.1f.", "Hacen falta %1$.1f GB libres; hay %2$.1f.", "O jogo precisa de %1$.1f GB livres; há %2$.1f GB.", "Er is %1$.1f GB nodig; er is %2$.1f GB vrij.", "Нужно %1$.1f ГБ, свободно %2$.1f ГБ.", "Potrzeba %1$.1f GB, wolne jest %2$.1f GB.", "Det behövs %1$.1f GB; %2$.1f GB är ledigt.", "Der kræves %1$.1f GB; der er %2$.1f GB ledig.", "Det trengs %1$.1f GB; %2$.1f GB er ledig.", "Tarvitaan %1$.1f Gt; vapaana on %2$.1f Gt." },
        { "Copying the game", "Copie du jeu", "Spiel wird kopiert", "Copia del gioco", "Copiando el juego", "Copiando o jogo", "Spel kopiëren", "Копируем игру", "Kopiowanie gry", "Kopierar spelet", "Kopierer spillet", "Kopierer spillet", "Kopioidaan peliä" },
        { "The copy couldn't be finished.", "La copie n'a pas pu se terminer.", "Das Kopieren wurde nicht fertig.", "Copia non completata.", "No se pudo terminar la copia.", "A cópia não pôde terminar.", "Het kopiëren is niet gelukt.", "Копирование не завершено.", "Nie udało się dokończyć kopiowania.", "Kopieringen blev inte klar.", "Kopieringen blev ikke færdig.", "Kopieringen ble ikke ferdig.", "Kopiointi ei valmistunut." },
        { "The game is ready.", "Le jeu est prêt.", "Das Spiel ist bereit.", "Il gioco è pronto.", "El juego está listo.", "O jogo está pronto.", "Het spel is klaar.", "Игра готова.", "Gra jest gotowa.", "Spelet är klart.", "Spillet er klar.", "Spillet er klart.", "Peli on valmis." },
        { "You can delete the folder you picked to free %.1f GB.", "Supprimez le dossier choisi pour libérer %.1f Go.", "Du kannst den gewählten Ordner löschen: %.1f GB frei.", "Puoi eliminare la cartella scelta e liberare %.1f GB.", "Puedes borrar la carpeta elegida y liberar %.1f GB.", "Você pode apagar a pasta escolhida e liberar %.1f GB.", "Verwijder de gekozen map om %.1f GB vrij te maken.", "Выбранную папку можно удалить: освободится %.1f ГБ.", "Możesz usunąć wybrany folder i zwolnić %.1f GB.", "Du kan ta bort mappen du valde och frigöra %.1f GB.", "Du kan slette den valgte mappe og frigøre %.1f GB.", "Du kan slette mappen du valgte og frigjøre %.1f GB.", "Voit poistaa valitun kansion: %.1f Gt vapautuu." },
        { "The copy stopped: ", "La copie s'est arrêtée : ", "Das Kopieren wurde abgebrochen: ", "La copia si è interrotta: ", "La copia se detuvo: ", "A cópia parou: ", "Het kopiëren is gestopt: ", "Копирование прервано: ", "Kopiowanie przerwane: ", "Kopieringen avbröts: ", "Kopieringen stoppede: ", "Kopieringen stoppet: ", "Kopiointi keskeytyi: " },
        { "Play", "Jouer", "Spielen", "Gioca", "Jugar", "Jogar", "Spelen", "Играть", "Graj", "Spela", "Spil", "Spill", "Pelaa" },
        { "Choose again", "Choisir à nouveau", "Neu wählen", "Scegli di nuovo", "Elegir otra vez", "Escolher de novo", "Opnieuw kiezen", "Выбрать снова", "Wybierz ponownie", "Välj igen", "Vælg igen", "Velg igjen", "Valitse uudelleen" },
        { "Choose folder", "Choisir le dossier", "Ordner wählen", "Scegli cartella", "Elegir carpeta", "Escolher pasta", "Map kiezen", "Выбрать папку", "Wybierz folder", "Välj mapp", "Vælg mappe", "Velg mappe", "Valitse kansio" },
        { "Still missing from the folder: %s", "Il manque dans le dossier : %s", "Im Ordner fehlt noch: %s", "Nella cartella manca ancora: %s", "Falta en la carpeta: %s", "Ainda falta na pasta: %s", "Ontbreekt nog in de map: %s", "В папке ещё не хватает: %s", "W folderze brakuje jeszcze: %s", "Saknas fortfarande i mappen: %s", "Mangler stadig i mappen: %s", "Mangler fortsatt i mappen: %s", "Kansiosta puuttuu vielä: %s" },
        { "These files are from another version. Convert the game again. Your saves are kept.", "Ces fichiers viennent d'une autre version. Convertissez à nouveau le jeu. Vos sauvegardes sont conservées.", "Diese Dateien sind von einer anderen Version. Wandle das Spiel neu um. Deine Spielstände bleiben erhalten.", "Questi file sono di un'altra versione. Converti di nuovo il gioco. I tuoi salvataggi restano.", "Estos archivos son de otra versión. Convierte el juego otra vez. Tus partidas guardadas se conservan.", "Estes arquivos são de outra versão. Converta o jogo de novo. Seus saves continuam.", "Deze bestanden zijn van een andere versie. Zet het spel opnieuw om. Je opgeslagen spellen blijven bewaard.", "Эти файлы от другой версии. Преобразуйте игру заново. Сохранения останутся.", "Te pliki są z innej wersji. Przekonwertuj grę ponownie. Twoje zapisy zostają.", "Filerna är från en annan version. Konvertera spelet igen. Dina sparade spel finns kvar.", "Filerne er fra en anden version. Konverter spillet igen. Dine gemte spil bevares.", "Filene er fra en annen versjon. Konverter spillet på nytt. Lagringene dine beholdes.", "Tiedostot ovat toisesta versiosta. Muunna peli uudelleen. Tallennuksesi säilyvät." },
        { "Only once, but it takes a while. Keep this open and the Thor charging.", "Une seule fois, mais c'est long. Laissez ceci ouvert et le Thor en charge.", "Nur einmal, dauert aber. Lass das offen und den Thor am Ladegerät.", "Solo una volta, ma ci vuole tempo. Lascia aperto e il Thor in carica.", "Solo una vez, pero tarda. Deja esto abierto y la Thor cargando.", "Só uma vez, mas demora. Deixe aberto e o Thor carregando.", "Eén keer, maar het duurt even. Laat dit open en de Thor aan de lader.", "Один раз, но это долго. Не закрывайте и держите Thor на зарядке.", "Tylko raz, ale to trwa. Nie zamykaj i podłącz Thora do ładowania.", "Bara en gång, men det tar tid. Håll detta öppet och Thor på laddning.", "Kun én gang, men det tager tid. Hold dette åbent og Thor til opladning.", "Bare én gang, men det tar tid. Hold dette åpent og Thor til lading.", "Vain kerran, mutta se kestää. Pidä tämä auki ja Thor laturissa." },
        { "Opening your files", "Ouverture de vos fichiers", "Deine Dateien werden geöffnet", "Apertura dei tuoi file", "Abriendo tus archivos", "Abrindo os seus arquivos", "Je bestanden openen", "Открываем ваши файлы", "Otwieranie plików", "Öppnar dina filer", "Åbner dine filer", "Åpner filene dine", "Avataan tiedostojasi" },
        { "Translating the game", "Traduction du jeu", "Spiel wird übersetzt", "Traduzione del gioco", "Traduciendo el juego", "Traduzindo o jogo", "Spel vertalen", "Переводим игру", "Tłumaczenie gry", "Översätter spelet", "Oversætter spillet", "Oversetter spillet", "Käännetään peliä" },
        { "Building the game", "Construction du jeu", "Spiel wird gebaut", "Costruzione del gioco", "Construyendo el juego", "Montando o jogo", "Spel bouwen", "Собираем игру", "Budowanie gry", "Bygger spelet", "Bygger spillet", "Bygger spillet", "Rakennetaan peliä" },
        { "It couldn't be finished: ", "Impossible de terminer : ", "Es wurde nicht fertig: ", "Non completato: ", "No se pudo terminar: ", "Não deu para terminar: ", "Het is niet gelukt: ", "Не удалось закончить: ", "Nie udało się dokończyć: ", "Det gick inte att slutföra: ", "Det blev ikke færdigt: ", "Det ble ikke ferdig: ", "Ei valmistunut: " },
        { "Connect to the internet to convert (only this once).", "Connectez-vous à Internet pour convertir (une seule fois).", "Zum Umwandeln brauchst du Internet (nur dieses eine Mal).", "Collegati a Internet per convertire (solo questa volta).", "Conéctate a internet para convertir (solo esta vez).", "Conecte à internet para converter (só desta vez).", "Maak verbinding met internet om om te zetten (alleen nu).", "Подключитесь к интернету для преобразования (один раз).", "Połącz się z internetem, aby przekonwertować (tylko raz).", "Anslut till internet för att konvertera (bara denna gång).", "Gå på internettet for at konvertere (kun denne ene gang).", "Koble til internett for å konvertere (bare denne gangen).", "Yhdistä internetiin muuntamista varten (vain tämän kerran)." },
        { "Motion sensor", "Capteur de mouvement", "Bewegungssensor", "Sensore di movimento", "Sensor de movimiento", "Sensor de movimento", "Bewegingssensor", "Датчик движения", "Czujnik ruchu", "Rörelsesensor", "Bevægelsessensor", "Bevegelsessensor", "Liiketunnistin" },
        { "Tilt the Thor. Or hold R2 and move a stick", "Inclinez la Thor. Ou maintenez R2 et un stick", "Neige den Thor. Oder halte R2 und nutze einen Stick", "Inclina il Thor. Oppure tieni R2 e usa una levetta", "Inclina la Thor. O mantén R2 y usa un stick", "Incline o Thor. Ou segure R2 e use um analógico", "Kantel de Thor. Of houd R2 vast en gebruik een stick", "Наклоняйте Thor. Или держите R2 и стик", "Przechyl Thora. Albo trzymaj R2 i użyj gałki", "Luta Thor. Eller håll R2 och använd en spak", "Vip Thor. Eller hold R2 og brug en pind", "Vipp Thor. Eller hold R2 og bruk en spak", "Kallista Thoria. Tai pidä R2 ja käytä sauvaa" },
        { "Settings", "Réglages", "Einstellungen", "Impostazioni", "Ajustes", "Configurações", "Instellingen", "Настройки", "Ustawienia", "Inställningar", "Indstillinger", "Innstillinger", "Asetukset" },
        { "Tweaks", "Astuces", "Extras", "Trucchi", "Trucos", "Truques", "Extra's", "Хитрости", "Sztuczki", "Knep", "Tricks", "Triks", "Niksit" },
        { "60 fps (experimental)", "60 fps (expérimental)", "60 fps (experimentell)", "60 fps (sperimentale)", "60 fps (experimental)", "60 fps (experimental)", "60 fps (experimenteel)", "60 fps (эксперимент)", "60 fps (eksperymentalne)", "60 fps (experimentellt)", "60 fps (eksperimentelt)", "60 fps (eksperimentelt)", "60 fps (kokeellinen)" },
        { "Smoother picture; buttons respond a little later", "Image plus fluide ; les boutons répondent un peu plus tard", "Flüssigeres Bild; Tasten reagieren etwas später", "Immagine più fluida; i tasti rispondono un po' dopo", "Imagen más fluida; los botones responden algo más tarde", "Imagem mais lisa; os botões respondem um pouco depois", "Vloeiender beeld; knoppen reageren iets later", "Картинка плавнее, кнопки отвечают чуть позже", "Płynniejszy obraz; przyciski reagują nieco później", "Mjukare bild; knapparna svarar lite senare", "Mere flydende billede; knapperne svarer lidt senere", "Jevnere bilde; knappene svarer litt senere", "Sulavampi kuva; painikkeet vastaavat hieman myöhemmin" },
        { "Unlock every level", "Débloquer tous les niveaux", "Alle Level freischalten", "Sblocca tutti i livelli", "Desbloquear todos los niveles", "Desbloquear todos os níveis", "Alle levels ontgrendelen", "Открыть все уровни", "Odblokuj wszystkie poziomy", "Lås upp alla banor", "Lås alle baner op", "Lås opp alle brettene", "Avaa kaikki tasot" },
        { "Stays in your save, even turned off", "Reste dans ta sauvegarde, même désactivé", "Bleibt im Spielstand, auch ausgeschaltet", "Resta nel salvataggio, anche se disattivato", "Queda en tu partida, aunque lo apagues", "Fica no teu progresso, mesmo desligado", "Blijft in je opslag, ook uitgeschakeld", "Останется в сохранении, даже если выключить", "Zostaje w zapisie, nawet po wyłączeniu", "Stannar i din sparfil, även avstängt", "Bliver i dit gemte spil, også slået fra", "Blir i lagringen din, også av", "Jää tallennukseesi, vaikka sen kytkee pois" },
        { "Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda", "Help", "Помощь", "Pomoc", "Hjälp", "Hjælp", "Hjelp", "Ohje" },
        { "Touch the back", "Toucher l'arrière", "Rückseite berühren", "Toccare il retro", "Tocar por detrás", "Tocar atrás", "Achterkant aanraken", "Касание сзади", "Dotyk z tyłu", "Röra baksidan", "Røre bagsiden", "Ta på baksiden", "Takapaneelin kosketus" },
        { "Hold L2 and touch the top screen:", "Maintenez L2 et touchez l'écran du haut :", "Halte L2 und berühre den oberen Bildschirm:", "Tieni L2 e tocca lo schermo in alto:", "Mantén L2 y toca la pantalla de arriba:", "Segure L2 e toque na tela de cima:", "Houd L2 vast en tik op het bovenste scherm:", "Держите L2 и касайтесь верхнего экрана:", "Trzymaj L2 i dotknij górnego ekranu:", "Håll L2 och rör den övre skärmen:", "Hold L2 og rør den øverste skærm:", "Hold L2 og trykk på den øvre skjermen:", "Pidä L2 pohjassa ja kosketa ylänäyttöä:" },
        { "your finger touches the back of the Vita.", "votre doigt touche l'arrière de la Vita.", "dein Finger berührt die Rückseite der Vita.", "il dito tocca il retro della Vita.", "tu dedo toca la parte trasera de la Vita.", "seu dedo toca a traseira do Vita.", "je vinger raakt de achterkant van de Vita.", "палец касается тыльной панели Vita.", "palec dotyka tylnego panelu Vity.", "fingret rör Vitans baksida.", "fingeren rører Vitaens bagside.", "fingeren treffer baksiden av Vitaen.", "sormi koskettaa Vitan takapaneelia." },
        { "Tilt", "Inclinaison", "Neigen", "Inclinazione", "Inclinar", "Inclinar", "Kantelen", "Наклон", "Przechylanie", "Luta", "Vippe", "Vippe", "Kallistus" },
        { "Hold R2 and push a stick: what rolls goes that way.", "Maintenez R2 et poussez un stick : ce qui roule va par là.", "Halte R2 und drück einen Stick: was rollt, rollt dorthin.", "Tieni R2 e spingi una levetta: ciò che rotola va di là.", "Mantén R2 y mueve un stick: lo que rueda va hacia allí.", "Segure R2 e mova um analógico: o que rola vai para lá.", "Houd R2 vast en duw een stick: wat rolt, gaat die kant op.", "Держите R2 и отклоните стик: всё покатится туда.", "Trzymaj R2 i wychyl gałkę: co się toczy, jedzie w tę stronę.", "Håll R2 och för en spak: det som rullar går dit.", "Hold R2 og skub en pind: det, der ruller, går derhen.", "Hold R2 og skyv en spak: det som ruller går dit.", "Pidä R2 ja käännä sauvaa: mikä vierii, menee sinne." },
        { "Hold the stick in one direction. Let go of R2: back to normal.", "Gardez le stick dans une direction. Lâchez R2 : retour à la normale.", "Halte den Stick in eine Richtung. R2 loslassen: wieder normal.", "Tieni la levetta in una direzione. Rilascia R2: torna normale.", "Mantén el stick en una dirección. Suelta R2: vuelve a la normalidad.", "Segure o analógico numa direção. Solte o R2: volta ao normal.", "Houd de stick in één richting. R2 los: weer normaal.", "Держите стик в одном направлении. Отпустите R2 — всё как было.", "Trzymaj gałkę w jednym kierunku. Puść R2: wraca do normy.", "Håll spaken åt ett håll. Släpp R2: som vanligt igen.", "Hold pinden i én retning. Slip R2: normalt igen.", "Hold spaken i én retning. Slipp R2: normalt igjen.", "Pidä sauvaa yhteen suuntaan. Päästä R2: taas normaali." },
        { "The touch pad", "Le pavé tactile", "Das Touchpad", "Il touchpad", "El panel táctil", "O touchpad", "Het touchpad", "Сенсорная панель", "Panel dotykowy", "Pekplattan", "Touchpladen", "Berøringsplaten", "Kosketuslevy" },
        { "This screen is the back of the Vita too:", "Cet écran est aussi l'arrière de la Vita :", "Dieser Bildschirm ist auch die Rückseite der Vita:", "Anche questo schermo è il retro della Vita:", "Esta pantalla también es la parte trasera:", "Esta tela também é a traseira do Vita:", "Dit scherm is ook de achterkant van de Vita:", "Этот экран — тоже тыльная панель Vita:", "Ten ekran to też tylny panel Vity:", "Den här skärmen är också Vitans baksida:", "Denne skærm er også Vitaens bagside:", "Denne skjermen er også baksiden av Vitaen:", "Tämä näyttö on myös Vitan takapaneeli:" },
        { "touch the pad where you want to push.", "touchez le pavé là où vous voulez pousser.", "berühre das Touchpad dort, wo du drücken willst.", "tocca il touchpad dove vuoi spingere.", "toca el panel donde quieras empujar.", "toque no touchpad onde quiser empurrar.", "tik op het touchpad waar je wilt duwen.", "касайтесь панели там, где нужно нажать.", "dotknij panelu tam, gdzie chcesz pchnąć.", "rör plattan där du vill trycka.", "rør pladen der, hvor du vil skubbe.", "trykk på platen der du vil dytte.", "kosketa levyä kohdasta, jota haluat painaa." },
        { "Open and close this screen from the controller.", "Ouvrez et fermez cet écran depuis la manette.", "Öffne und schließe diesen Bildschirm mit dem Controller.", "Apri e chiudi questa schermata dal controller.", "Abre y cierra esta pantalla desde el mando.", "Abra e feche esta tela pelo controle.", "Open en sluit dit scherm met de controller.", "Открывайте и закрывайте этот экран с геймпада.", "Otwieraj i zamykaj ten ekran kontrolerem.", "Öppna och stäng den här skärmen med handkontrollen.", "Åbn og luk denne skærm med controlleren.", "Åpne og lukk denne skjermen med kontrolleren.", "Avaa ja sulje tämä näyttö ohjaimella." },
        { "The game waits while it is open.", "Le jeu attend tant qu'il est ouvert.", "Das Spiel wartet, solange er offen ist.", "Il gioco resta in pausa finché è aperta.", "El juego espera mientras está abierta.", "O jogo fica pausado enquanto ela está aberta.", "Het spel wacht zolang het open is.", "Пока он открыт, игра на паузе.", "Gra czeka, gdy jest otwarty.", "Spelet väntar medan den är öppen.", "Spillet venter, mens den er åben.", "Spillet venter mens den er åpen.", "Peli odottaa, kun se on auki." },
        { "Shake", "Secouer", "Schütteln", "Scuotere", "Agitar", "Chacoalhar", "Schudden", "Встряска", "Potrząsanie", "Skaka", "Ryste", "Riste", "Ravistus" },
        { "Hold L2 and R2 together to shake the Vita.", "Maintenez L2 et R2 ensemble pour secouer la Vita.", "Halte L2 und R2 zusammen, um die Vita zu schütteln.", "Tieni premuti L2 e R2 insieme per scuotere la Vita.", "Mantén L2 y R2 a la vez para agitar la Vita.", "Segure L2 e R2 juntos para chacoalhar o Vita.", "Houd L2 en R2 samen vast om de Vita te schudden.", "Держите L2 и R2 вместе, чтобы встряхнуть Vita.", "Trzymaj razem L2 i R2, by potrząsnąć Vitą.", "Håll L2 och R2 samtidigt för att skaka Vitan.", "Hold L2 og R2 sammen for at ryste Vitaen.", "Hold L2 og R2 samtidig for å riste Vitaen.", "Pidä L2 ja R2 yhdessä ravistaaksesi Vitaa." },
        { "Shaking the Thor itself works too.", "Secouer la Thor elle-même marche aussi.", "Den Thor selbst zu schütteln geht auch.", "Funziona anche scuotere il Thor stesso.", "Agitar la propia Thor también funciona.", "Chacoalhar o próprio Thor também funciona.", "De Thor zelf schudden werkt ook.", "Можно и просто встряхнуть сам Thor.", "Potrząśnięcie samym Thorem też działa.", "Att skaka själva Thor fungerar också.", "Det virker også at ryste selve Thor.", "Å riste selve Thor fungerer også.", "Myös itse Thorin ravistaminen toimii." },
        { "Theme", "Thème", "Design", "Tema", "Tema", "Tema", "Thema", "Тема", "Motyw", "Tema", "Tema", "Tema", "Teema" },
        { "How this screen looks", "L'apparence de cet écran", "Wie dieser Bildschirm aussieht", "L'aspetto di questo schermo", "El aspecto de esta pantalla", "A aparência desta tela", "Hoe dit scherm eruitziet", "Вид этого экрана", "Wygląd tego ekranu", "Hur skärmen ser ut", "Hvordan skærmen ser ud", "Hvordan skjermen ser ut", "Tämän näytön ulkoasu" },
        { "Automatic", "Automatique", "Automatisch", "Automatico", "Automático", "Automático", "Automatisch", "Авто", "Automatyczny", "Automatiskt", "Automatisk", "Automatisk", "Automaattinen" },
        { "Classic", "Classique", "Klassisch", "Classico", "Clásico", "Clássico", "Klassiek", "Классика", "Klasyczny", "Klassisk", "Klassisk", "Klassisk", "Klassinen" },
        { "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano", "Black Piano" },
        { "Skip the game's intro", "Passer l'intro du jeu", "Intro des Spiels überspringen", "Salta l'intro del gioco", "Saltar la intro del juego", "Pular a intro do jogo", "Intro van het spel overslaan", "Пропускать вступление", "Pomiń intro gry", "Hoppa över spelets intro", "Spring spillets intro over", "Hopp over spillets intro", "Ohita pelin intro" },
        { "Straight to the game, one loading", "Direct au jeu, un seul chargement", "Direkt ins Spiel, ein Ladebildschirm", "Dritto al gioco, un solo caricamento", "Directo al juego, una sola carga", "Direto para o jogo, um só loading", "Meteen naar het spel, één keer laden", "Сразу в игру, одна загрузка", "Prosto do gry, jedno wczytywanie", "Direkt till spelet, en laddning", "Direkte til spillet, én indlæsning", "Rett til spillet, én lasting", "Suoraan peliin, yksi lataus" },
        { "White", "Blanc", "Weiß", "Bianco", "Blanco", "Branco", "Wit", "Белая", "Biały", "Vit", "Hvid", "Hvit", "Valkoinen" },
        { "General", "Général", "Allgemein", "Generale", "General", "Geral", "Algemeen", "Общие", "Ogólne", "Allmänt", "Generelt", "Generelt", "Yleiset" },
        { "Picture", "Image", "Bild", "Immagine", "Imagen", "Imagem", "Beeld", "Картинка", "Obraz", "Bild", "Billede", "Bilde", "Kuva" },
        { "Rear touch glow", "Halo du toucher arrière", "Leuchten bei Rückseiten-Touch", "Alone del tocco posteriore", "Halo del toque trasero", "Brilho do toque traseiro", "Gloed bij aanraking achter", "Свечение касания сзади", "Poświata dotyku z tyłu", "Sken vid beröring bak", "Skær ved berøring bagpå", "Skinn ved berøring bak", "Takakosketuksen hehku" },
        { "Shows on the top screen where you touch", "Montre en haut où vous touchez", "Zeigt oben, wo du berührst", "Mostra in alto dove tocchi", "Muestra arriba dónde tocas", "Mostra na tela de cima onde você toca", "Toont bovenaan waar je aanraakt", "Показывает сверху, где вы касаетесь", "Pokazuje u góry, gdzie dotykasz", "Visar upptill var du rör", "Viser foroven, hvor du rører", "Viser oppe hvor du berører", "Näyttää ylhäällä, mihin kosketat" },
        { "The game's files could not be opened. One may be incomplete or damaged, or the licence is from another copy. Copy them again.", "Impossible d'ouvrir les fichiers du jeu. L'un d'eux est peut-être incomplet ou abîmé, ou la licence vient d'une autre copie. Copiez-les à nouveau.", "Die Spieldateien ließen sich nicht öffnen. Eine ist vielleicht unvollständig oder beschädigt, oder die Lizenz gehört zu einer anderen Kopie. Kopiere sie noch einmal.", "Impossibile aprire i file del gioco. Uno potrebbe essere incompleto o danneggiato, oppure la licenza è di un'altra copia. Copiali di nuovo.", "No se pudieron abrir los archivos del juego. Puede que uno esté incompleto o dañado, o que la licencia sea de otra copia. Cópialos de nuevo.", "Não foi possível abrir os arquivos do jogo. Um deles pode estar incompleto ou danificado, ou a licença é de outra cópia. Copie-os de novo.", "De spelbestanden konden niet worden geopend. Eén is misschien onvolledig of beschadigd, of de licentie hoort bij een andere kopie. Kopieer ze opnieuw.", "Не удалось открыть файлы игры. Возможно, один из них неполный или повреждён, или лицензия от другой копии. Скопируйте их заново.", "Nie udało się otworzyć plików gry. Któryś może być niepełny lub uszkodzony albo licencja pochodzi z innej kopii. Skopiuj je ponownie.", "Spelets filer kunde inte öppnas. Någon kan vara ofullständig eller skadad, eller så hör licensen till en annan kopia. Kopiera dem igen.", "Spillets filer kunne ikke åbnes. En af dem er måske ufuldstændig eller beskadiget, eller licensen hører til en anden kopi. Kopiér dem igen.", "Spillets filer kunne ikke åpnes. En av dem kan være ufullstendig eller skadet, eller lisensen hører til en annen kopi. Kopier dem på nytt.", "Pelin tiedostoja ei voitu avata. Jokin voi olla vajaa tai vioittunut, tai lisenssi kuuluu toiseen kopioon. Kopioi ne uudelleen." },
        { "The game's code could not be read. It must be the European version (PCSF00021) with update 1.22.", "Impossible de lire le code du jeu. Il faut la version européenne (PCSF00021) avec la mise à jour 1.22.", "Der Spielcode ließ sich nicht lesen. Es muss die europäische Version (PCSF00021) mit Update 1.22 sein.", "Impossibile leggere il codice del gioco. Serve la versione europea (PCSF00021) con l'aggiornamento 1.22.", "No se pudo leer el código del juego. Debe ser la versión europea (PCSF00021) con la actualización 1.22.", "Não foi possível ler o código do jogo. Tem de ser a versão europeia (PCSF00021) com a atualização 1.22.", "De spelcode kon niet worden gelezen. Het moet de Europese versie (PCSF00021) met update 1.22 zijn.", "Не удалось прочитать код игры. Нужна европейская версия (PCSF00021) с обновлением 1.22.", "Nie udało się odczytać kodu gry. To musi być wersja europejska (PCSF00021) z aktualizacją 1.22.", "Spelets kod kunde inte läsas. Det måste vara den europeiska versionen (PCSF00021) med uppdatering 1.22.", "Spillets kode kunne ikke læses. Det skal være den europæiske version (PCSF00021) med opdatering 1.22.", "Spillets kode kunne ikke leses. Det må være den europeiske versjonen (PCSF00021) med oppdatering 1.22.", "Pelin koodia ei voitu lukea. Sen on oltava eurooppalainen versio (PCSF00021) ja päivitys 1.22." },
        { "The Thor ran out of memory. Close the other apps, restart the Thor and try again: it goes on from where it stopped.", "Le Thor a manqué de mémoire. Fermez les autres applis, redémarrez le Thor et réessayez : il reprend là où il s'est arrêté.", "Dem Thor ging der Speicher aus. Schließe die anderen Apps, starte den Thor neu und versuche es noch einmal: Es geht dort weiter, wo es stehen blieb.", "Il Thor ha esaurito la memoria. Chiudi le altre app, riavvia il Thor e riprova: riprende da dove si era fermato.", "El Thor se quedó sin memoria. Cierra las demás apps, reinicia el Thor e inténtalo de nuevo: sigue desde donde se detuvo.", "O Thor ficou sem memória. Feche os outros apps, reinicie o Thor e tente de novo: ele continua de onde parou.", "De Thor had geen geheugen meer. Sluit de andere apps, herstart de Thor en probeer het opnieuw: het gaat verder waar het stopte.", "Thor не хватило памяти. Закройте другие приложения, перезагрузите Thor и попробуйте снова: работа продолжится с места остановки.", "Thorowi zabrakło pamięci. Zamknij inne aplikacje, uruchom Thora ponownie i spróbuj jeszcze raz: zacznie tam, gdzie przerwał.", "Thor fick slut på minne. Stäng de andra apparna, starta om Thor och försök igen: den fortsätter där den stannade.", "Thor løb tør for hukommelse. Luk de andre apps, genstart Thor og prøv igen: den fortsætter, hvor den stoppede.", "Thor gikk tom for minne. Lukk de andre appene, start Thor på nytt og prøv igjen: den fortsetter der den stoppet.", "Thorin muisti loppui. Sulje muut sovellukset, käynnistä Thor uudelleen ja yritä uudestaan: se jatkaa siitä, mihin jäi." },
        { "This is a fault in the app, not in your files. Install the newest version; if it still happens, send us the line below.", "C'est un défaut de l'appli, pas de vos fichiers. Installez la dernière version ; si cela continue, envoyez-nous la ligne ci-dessous.", "Das ist ein Fehler der App, nicht deiner Dateien. Installiere die neueste Version; passiert es weiter, schick uns die Zeile unten.", "È un difetto dell'app, non dei tuoi file. Installa l'ultima versione; se succede ancora, mandaci la riga qui sotto.", "Es un fallo de la app, no de tus archivos. Instala la versión más reciente; si sigue pasando, envíanos la línea de abajo.", "É uma falha do app, não dos seus arquivos. Instale a versão mais recente; se continuar, envie-nos a linha abaixo.", "Dit is een fout in de app, niet in je bestanden. Installeer de nieuwste versie; gebeurt het nog steeds, stuur ons dan de regel hieronder.", "Это ошибка приложения, а не ваших файлов. Установите последнюю версию; если повторится, пришлите нам строку ниже.", "To błąd aplikacji, nie twoich plików. Zainstaluj najnowszą wersję; jeśli się powtórzy, wyślij nam linijkę poniżej.", "Det här är ett fel i appen, inte i dina filer. Installera den senaste versionen; händer det igen, skicka oss raden nedan.", "Det er en fejl i appen, ikke i dine filer. Installér den nyeste version; sker det stadig, så send os linjen nedenfor.", "Dette er en feil i appen, ikke i filene dine. Installer den nyeste versjonen; skjer det fortsatt, send oss linjen nedenfor.", "Tämä on sovelluksen vika, ei tiedostojesi. Asenna uusin versio; jos vika toistuu, lähetä meille alla oleva rivi." },
        { "Touch pad look", "Apparence du pavé", "Aussehen des Touchpads", "Aspetto del touchpad", "Aspecto del panel", "Visual do touchpad", "Uiterlijk van het touchpad", "Вид сенсорной панели", "Wygląd panelu", "Pekplattans utseende", "Touchpladens udseende", "Berøringsplatens utseende", "Kosketuslevyn ulkoasu" },
        { "Symbols, pictures and the button's colour", "Symboles, images et couleur du bouton", "Symbole, Bilder und Farbe des Knopfs", "Simboli, immagini e colore del pulsante", "Símbolos, imágenes y color del botón", "Símbolos, imagens e cor do botão", "Symbolen, plaatjes en de kleur van de knop", "Символы, картинки и цвет кнопки", "Symbole, obrazy i kolor przycisku", "Symboler, bilder och knappens färg", "Symboler, billeder og knappens farve", "Symboler, bilder og knappens farge", "Symbolit, kuvat ja painikkeen väri" },
        { "PlayStation symbols", "Symboles PlayStation", "PlayStation-Symbole", "Simboli PlayStation", "Símbolos de PlayStation", "Símbolos do PlayStation", "PlayStation-symbolen", "Символы PlayStation", "Symbole PlayStation", "PlayStation-symboler", "PlayStation-symboler", "PlayStation-symboler", "PlayStation-symbolit" },
        { "The shapes all over the pad", "Les formes sur tout le pavé", "Die Formen auf dem ganzen Touchpad", "Le forme su tutto il touchpad", "Las formas por todo el panel", "As formas no touchpad todo", "De vormen over het hele touchpad", "Фигуры по всей панели", "Kształty na całym panelu", "Formerna över hela plattan", "Figurerne over hele pladen", "Figurene over hele platen", "Kuviot koko levyllä" },
        { "Touch pad picture", "Image du pavé", "Bild im Touchpad", "Immagine del touchpad", "Imagen del panel", "Imagem do touchpad", "Plaatje in het touchpad", "Картинка на панели", "Obraz w panelu", "Bild i plattan", "Billede i pladen", "Bilde i platen", "Kuva levyllä" },
        { "Your own picture inside the pad", "Votre image dans le pavé", "Dein eigenes Bild im Touchpad", "Una tua immagine nel touchpad", "Tu propia imagen dentro del panel", "Uma imagem sua dentro do touchpad", "Je eigen plaatje in het touchpad", "Ваша картинка внутри панели", "Twój obraz w panelu", "Din egen bild i plattan", "Dit eget billede i pladen", "Ditt eget bilde i platen", "Oma kuvasi levyn sisällä" },
        { "Background picture", "Image de fond", "Hintergrundbild", "Immagine di sfondo", "Imagen de fondo", "Imagem de fundo", "Achtergrondplaatje", "Фоновая картинка", "Obraz tła", "Bakgrundsbild", "Baggrundsbillede", "Bakgrunnsbilde", "Taustakuva" },
        { "Your own picture around the pad", "Votre image autour du pavé", "Dein eigenes Bild um das Touchpad", "Una tua immagine intorno al touchpad", "Tu propia imagen alrededor del panel", "Uma imagem sua em volta do touchpad", "Je eigen plaatje rond het touchpad", "Ваша картинка вокруг панели", "Twój obraz wokół panelu", "Din egen bild runt plattan", "Dit eget billede rundt om pladen", "Ditt eget bilde rundt platen", "Oma kuvasi levyn ympärillä" },
        { "Buttons colour", "Couleur des boutons", "Farbe der Knöpfe", "Colore dei pulsanti", "Color de los botones", "Cor dos botões", "Kleur van de knoppen", "Цвет кнопок", "Kolor przycisków", "Knapparnas färg", "Knappernes farve", "Knappenes farge", "Painikkeiden väri" },
        { "The buttons below, to match your picture or the theme", "Les boutons du bas, avec votre image ou le thème", "Die Knöpfe unten, passend zu Bild oder Design", "I pulsanti in basso, abbinati all'immagine o al tema", "Los botones de abajo, a juego con tu imagen o el tema", "Os botões de baixo, combinando com sua imagem ou o tema", "De knoppen onderaan, passend bij je plaatje of het thema", "Кнопки внизу, под картинку или тему", "Przyciski na dole, pod obraz lub motyw", "Knapparna nedtill, så de passar bilden eller temat", "Knapperne forneden, så de passer til billedet eller temaet", "Knappene nederst, så de passer til bildet eller temaet", "Alareunan painikkeet, sopimaan kuvaan tai teemaan" },
        { "Touch pad label", "Nom du pavé", "Touchpad-Beschriftung", "Scritta del touchpad", "Rótulo del panel", "Nome do touchpad", "Naam van het touchpad", "Подпись панели", "Napis panelu", "Plattans namn", "Pladens navn", "Platens navn", "Levyn nimi" },
        { "The words next to the button", "Le texte à côté du bouton", "Der Text neben dem Knopf", "Il testo accanto al pulsante", "El texto junto al botón", "O texto ao lado do botão", "De tekst naast de knop", "Надпись рядом с кнопкой", "Tekst obok przycisku", "Texten bredvid knappen", "Teksten ved siden af knappen", "Teksten ved siden av knappen", "Teksti painikkeen vieressä" },
        { "Choose", "Choisir", "Wählen", "Scegli", "Elegir", "Escolher", "Kiezen", "Выбрать", "Wybierz", "Välj", "Vælg", "Velg", "Valitse" },
        { "Remove", "Retirer", "Entfernen", "Rimuovi", "Quitar", "Remover", "Weghalen", "Убрать", "Usuń", "Ta bort", "Fjern", "Fjern", "Poista" },
        { "Cancel", "Annuler", "Abbrechen", "Annulla", "Cancelar", "Cancelar", "Annuleren", "Отмена", "Anuluj", "Avbryt", "Annuller", "Avbryt", "Peruuta" },
        { "Type the text", "Saisissez le texte", "Text eingeben", "Scrivi il testo", "Escribe el texto", "Digite o texto", "Typ de tekst", "Введите текст", "Wpisz tekst", "Skriv texten", "Skriv teksten", "Skriv teksten", "Kirjoita teksti" },
        { "space", "espace", "Leerzeichen", "spazio", "espacio", "espaço", "spatie", "пробел", "spacja", "mellanslag", "mellemrum", "mellomrom", "välilyönti" },
        { "Unlock the Moon", "Débloquer la Lune", "Mond freischalten", "Sblocca la Luna", "Desbloquear la Luna", "Liberar a Lua", "De maan vrijspelen", "Открыть Луну", "Odblokuj Księżyc", "Lås upp månen", "Lås månen op", "Lås opp månen", "Avaa kuu" },
        { "My Levels and create mode, for good", "Mes niveaux et le mode création, pour de bon", "Meine Level und der Erstellmodus, für immer", "I miei livelli e la modalità creazione, per sempre", "Mis niveles y el modo creación, para siempre", "Minhas Fases e o modo de criação, de vez", "Mijn levels en de bouwmodus, voorgoed", "Мои уровни и режим создания, навсегда", "Moje poziomy i tryb tworzenia, na stałe", "Mina banor och skaparläget, för gott", "Mine baner og byggetilstand, for altid", "Mine brett og byggemodus, for godt", "Omat kentät ja luontitila, pysyvästi" },
        { "Unlock the Moon?", "Débloquer la Lune ?", "Mond freischalten?", "Sbloccare la Luna?", "¿Desbloquear la Luna?", "Liberar a Lua?", "De maan vrijspelen?", "Открыть Луну?", "Odblokować Księżyc?", "Låsa upp månen?", "Låse månen op?", "Låse opp månen?", "Avataanko kuu?" },
        { "It goes into your save and can't be undone. The Community planet shows up too, with the levels made or imported on this Thor.", "Cela entre dans votre sauvegarde et ne peut pas être annulé. La planète Communauté apparaît aussi, avec les niveaux créés ou importés sur ce Thor.", "Es kommt in deinen Spielstand und lässt sich nicht rückgängig machen. Auch der Community-Planet erscheint, mit den auf diesem Thor erstellten oder importierten Leveln.", "Entra nel salvataggio e non si può annullare. Appare anche il pianeta Community, con i livelli creati o importati su questo Thor.", "Se guarda en tu partida y no se puede deshacer. También aparece el planeta Comunidad, con los niveles creados o importados en este Thor.", "Isso vai para o seu save e não pode ser desfeito. O planeta Comunidade também aparece, com as fases criadas ou importadas neste Thor.", "Het gaat in je opslag en kan niet ongedaan worden. De Community-planeet verschijnt ook, met de levels die op deze Thor gemaakt of geïmporteerd zijn.", "Это записывается в сохранение и не отменяется. Появится и планета «Сообщество» с уровнями, созданными или импортированными на этом Thor.", "Trafia do zapisu i nie da się tego cofnąć. Pojawi się też planeta Społeczność z poziomami stworzonymi lub zaimportowanymi na tym Thorze.", "Det sparas i ditt spel och kan inte ångras. Community-planeten dyker också upp, med banor gjorda eller importerade på den här Thor.", "Det gemmes i dit spil og kan ikke fortrydes. Community-planeten dukker også op, med baner lavet eller importeret på denne Thor.", "Det lagres i spillet ditt og kan ikke angres. Community-planeten dukker også opp, med brett laget eller importert på denne Thor.", "Se tallentuu peliisi eikä sitä voi perua. Myös Yhteisö-planeetta ilmestyy, ja siinä ovat tällä Thorilla tehdyt tai tuodut kentät." },
        { "Unlock", "Débloquer", "Freischalten", "Sblocca", "Desbloquear", "Liberar", "Vrijspelen", "Открыть", "Odblokuj", "Lås upp", "Lås op", "Lås opp", "Avaa" },
        { "Unlocked", "Débloquée", "Freigeschaltet", "Sbloccata", "Desbloqueada", "Liberada", "Vrijgespeeld", "Открыта", "Odblokowany", "Upplåst", "Låst op", "Låst opp", "Avattu" },
        { "Touch pad", "Pavé tactile", "Touchpad", "Touchpad", "Panel táctil", "Touchpad", "Touchpad", "Сенсорная панель", "Panel dotykowy", "Pekplatta", "Touchplade", "Berøringsplate", "Kosketuslevy" },
        { "Community", "Communauté", "Community", "Community", "Comunidad", "Comunidade", "Community", "Сообщество", "Społeczność", "Community", "Community", "Community", "Yhteisö" },
        { "Import a level", "Importer un niveau", "Level importieren", "Importa un livello", "Importar un nivel", "Importar uma fase", "Level importeren", "Импортировать уровень", "Importuj poziom", "Importera en bana", "Importér en bane", "Importer et brett", "Tuo kenttä" },
        { "A .zip made with Export on another Thor", "Un .zip créé avec Exporter sur un autre Thor", "Eine .zip, mit Exportieren auf einem anderen Thor erstellt", "Uno .zip creato con Esporta su un altro Thor", "Un .zip hecho con Exportar en otro Thor", "Um .zip feito com Exportar em outro Thor", "Een .zip gemaakt met Exporteren op een andere Thor", "Файл .zip, созданный экспортом на другом Thor", "Plik .zip z eksportu na innym Thorze", "En .zip gjord med Exportera på en annan Thor", "En .zip lavet med Eksportér på en anden Thor", "En .zip laget med Eksporter på en annen Thor", "Toisella Thorilla viety .zip-tiedosto" },
        { "Export", "Exporter", "Exportieren", "Esporta", "Exportar", "Exportar", "Exporteren", "Экспорт", "Eksportuj", "Exportera", "Eksportér", "Eksporter", "Vie" },
        { "No levels yet. Publish one from the moon, or import one.", "Pas encore de niveau. Publiez-en un depuis la lune, ou importez-en un.", "Noch keine Level. Veröffentliche eins vom Mond aus oder importiere eins.", "Ancora nessun livello. Pubblicane uno dalla luna o importane uno.", "Aún no hay niveles. Publica uno desde la luna o importa uno.", "Nenhuma fase ainda. Publique uma da Lua ou importe uma.", "Nog geen levels. Publiceer er een vanaf de maan of importeer er een.", "Уровней пока нет. Опубликуйте уровень с Луны или импортируйте.", "Brak poziomów. Opublikuj poziom z Księżyca albo zaimportuj.", "Inga banor än. Publicera en från månen eller importera en.", "Ingen baner endnu. Udgiv en fra månen, eller importér en.", "Ingen brett ennå. Publiser et fra månen, eller importer et.", "Ei vielä kenttiä. Julkaise kenttä kuusta tai tuo kenttä." },
        { "by %s", "par %s", "von %s", "di %s", "de %s", "de %s", "door %s", "автор: %s", "autor: %s", "av %s", "af %s", "av %s", "tekijä: %s" },
        { "More levels", "Plus de niveaux", "Mehr Level", "Altri livelli", "Más niveles", "Mais fases", "Meer levels", "Ещё уровни", "Więcej poziomów", "Fler banor", "Flere baner", "Flere brett", "Lisää kenttiä" },
        { "Imported: %s", "Importé : %s", "Importiert: %s", "Importato: %s", "Importado: %s", "Importada: %s", "Geïmporteerd: %s", "Импортировано: %s", "Zaimportowano: %s", "Importerad: %s", "Importeret: %s", "Importert: %s", "Tuotu: %s" },
        { "That file isn't an exported level", "Ce fichier n'est pas un niveau exporté", "Diese Datei ist kein exportiertes Level", "Questo file non è un livello esportato", "Ese archivo no es un nivel exportado", "Esse arquivo não é uma fase exportada", "Dat bestand is geen geëxporteerd level", "Этот файл не является экспортированным уровнем", "Ten plik nie jest wyeksportowanym poziomem", "Filen är inte en exporterad bana", "Filen er ikke en eksporteret bane", "Filen er ikke et eksportert brett", "Tiedosto ei ole viety kenttä" },
        { "Saved: %s", "Enregistré : %s", "Gespeichert: %s", "Salvato: %s", "Guardado: %s", "Salva: %s", "Opgeslagen: %s", "Сохранено: %s", "Zapisano: %s", "Sparad: %s", "Gemt: %s", "Lagret: %s", "Tallennettu: %s" },
        { "That didn't work. Try again.", "Ça n'a pas marché. Réessayez.", "Das hat nicht geklappt. Versuch es noch einmal.", "Non ha funzionato. Riprova.", "No funcionó. Inténtalo de nuevo.", "Não deu certo. Tente de novo.", "Dat lukte niet. Probeer het opnieuw.", "Не получилось. Попробуйте ещё раз.", "Nie udało się. Spróbuj ponownie.", "Det gick inte. Försök igen.", "Det virkede ikke. Prøv igen.", "Det fungerte ikke. Prøv igjen.", "Ei onnistunut. Yritä uudelleen." },
        { "Crash report", "Rapport de plantage", "Absturzbericht", "Rapporto di crash", "Informe de fallos", "Relatório de travamento", "Crashrapport", "Отчёт о сбоях", "Raport awarii", "Kraschrapport", "Nedbrudsrapport", "Krasjrapport", "Kaatumisraportti" },
        { "The game's logs in a file, to send if it closed by itself", "Les journaux du jeu dans un fichier, à envoyer s'il s'est fermé tout seul", "Die Protokolle des Spiels als Datei, zum Senden, wenn es sich selbst beendet hat", "I log del gioco in un file, da inviare se si è chiuso da solo", "Los registros del juego en un archivo, para enviar si se cerró solo", "Os registros do jogo num arquivo, para enviar se ele fechou sozinho", "De logboeken van het spel in een bestand, om te sturen als het vanzelf sloot", "Журналы игры в файле — отправьте, если она закрылась сама", "Dzienniki gry w pliku, do wysłania, jeśli sama się zamknęła", "Spelets loggar i en fil, att skicka om det stängdes av sig självt", "Spillets logfiler i en fil, til at sende hvis det lukkede af sig selv", "Spillets logger i en fil, til å sende hvis det lukket seg selv", "Pelin lokit tiedostoon lähetettäväksi, jos se sulkeutui itsestään" },
        { "Save", "Enregistrer", "Speichern", "Salva", "Guardar", "Salvar", "Opslaan", "Сохранить", "Zapisz", "Spara", "Gem", "Lagre", "Tallenna" },
        { "Adjust", "Ajuster", "Anpassen", "Regola", "Ajustar", "Ajustar", "Aanpassen", "Настроить", "Dopasuj", "Justera", "Justér", "Juster", "Säädä" },
        { "One finger moves it, two zoom and turn it", "Un doigt la déplace, deux la zooment et la tournent", "Ein Finger verschiebt, zwei zoomen und drehen", "Un dito la sposta, due la ingrandiscono e la ruotano", "Un dedo la mueve, dos la amplían y la giran", "Um dedo move, dois dão zoom e giram", "Eén vinger verschuift, twee zoomen en draaien", "Один палец двигает, два — увеличивают и вращают", "Jeden palec przesuwa, dwa powiększają i obracają", "Ett finger flyttar, två zoomar och vrider", "Én finger flytter, to zoomer og drejer", "Én finger flytter, to zoomer og roterer", "Yksi sormi siirtää, kaksi zoomaa ja kääntää" },
        { "Done", "OK", "Fertig", "Fatto", "Listo", "Pronto", "Klaar", "Готово", "Gotowe", "Klar", "Færdig", "Ferdig", "Valmis" },
        { "Theme", "Thème", "Design", "Tema", "Tema", "Tema", "Thema", "Тема", "Motyw", "Tema", "Tema", "Tema", "Teema" },
        { "Any colour: slide along the rainbow", "N'importe quelle couleur : glissez sur l'arc-en-ciel", "Jede Farbe: über den Regenbogen streichen", "Qualsiasi colore: scorri sull'arcobaleno", "Cualquier color: desliza por el arcoíris", "Qualquer cor: deslize no arco-íris", "Elke kleur: schuif over de regenboog", "Любой цвет: проведите по радуге", "Dowolny kolor: przesuń po tęczy", "Valfri färg: dra längs regnbågen", "Enhver farve: glid hen over regnbuen", "Hvilken som helst farge: dra langs regnbuen", "Mikä tahansa väri: liu'uta sateenkaarella" },
        { "Saved. Send that file to whoever is helping you.", "Enregistré. Envoyez ce fichier à la personne qui vous aide.", "Gespeichert. Schick die Datei an die Person, die dir hilft.", "Salvato. Invia il file a chi ti sta aiutando.", "Guardado. Envía ese archivo a quien te esté ayudando.", "Salvo. Envie esse arquivo para quem está te ajudando.", "Opgeslagen. Stuur dat bestand naar wie je helpt.", "Сохранено. Отправьте файл тому, кто вам помогает.", "Zapisano. Wyślij ten plik osobie, która ci pomaga.", "Sparad. Skicka filen till den som hjälper dig.", "Gemt. Send filen til den, der hjælper dig.", "Lagret. Send filen til den som hjelper deg.", "Tallennettu. Lähetä tiedosto auttajallesi." },
    };

    /**
     * Indexes T by string first and language second, and does no formatting, so rows 37, 41, 45,
     * 50, 126, 128 and 130 come back with their placeholders still in them. An i outside 0 to 140,
     * or a negative lang, throws ArrayIndexOutOfBoundsException. For example, tr(chosen(ctx),
     * PLAY) with "french" saved gives "Jouer".
     */
    static String tr(int lang, int i)
    {
        // Rows may be shorter than KEYS; the first column's English is the
        // fallback
        return T[i][lang >= T[i].length ? 0 : lang];
    }

    /**
     * The private constructor blocks instances; every member is static and is used through the
     * class name.
     */
    private Lang() { }
}
