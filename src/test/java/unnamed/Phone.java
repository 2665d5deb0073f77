package unnamed;

import it.evdano.NotesOnThePhone;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.fail;

/**
 * Test helper: the phone. MicroEmulator runs the MIDlet in this JVM, without a window, and the
 * tests act as its user: they start it from the emulator's launcher, press soft keys and wait for
 * screens.
 */
final class Phone {

    /** Whether the emulator has been started in this JVM. */
    private static boolean started;

    private Phone() {
    }

    /**
     * Ends the running MIDlet, empties its record stores and starts it again from the launcher,
     * as on a phone where it was never run; returns once the splash is over.
     *
     * @return the new MIDlet
     */
    static NotesOnThePhone firstRun() throws Exception {
        launchFirstRun();
        awaitPast(SplashCanvas.class);
        return midlet();
    }

    /** Ends the running MIDlet, empties its record stores and starts it again, not waiting. */
    static void launchFirstRun() throws Exception {
        if (!started) {
            Headless.main(new String[] {"--quiet", "--appclassloader", "system",
                    "--device", System.getProperty("emulator.device"),
                    "--impl", System.getProperty("emulator.files"), NotesOnThePhone.class.getName()});
            // The launcher lists the MIDlet, so that "Start" can run it again after it ends.
            Launcher.addMIDletEntry(new MIDletEntry("Notes On The Phone", NotesOnThePhone.class));
            started = true;
        } else {
            end();
            delete("NOTESONTHEPHONE");
            delete("NTSBKG");
            press("Start");
        }
    }

    /**
     * A first run, past the licence terms: the notes screen with no notes.
     *
     * @return the notes screen
     */
    static NotesCanvas notesScreen() throws Exception {
        firstRun();
        press("Ok");
        return (NotesCanvas) await(NotesCanvas.class);
    }

    /**
     * A first run with two notes added, the second one selected by a press on its corner that the
     * first does not cover.
     *
     * @param first the first note's text
     * @param second the second note's text
     * @return the notes screen
     */
    static NotesCanvas twoNotes(String first, String second) throws Exception {
        NotesCanvas notes = notesScreen();
        addNote(first);
        addNote(second);
        // The first paint places the notes.
        paint(notes);
        notes.pointerPressed(note(1).x + 179, note(1).y + 199);
        return notes;
    }

    /**
     * Ends the MIDlet and starts it again from the launcher, keeping its record stores.
     *
     * @return the first screen after the splash
     */
    static Displayable restart() throws Exception {
        end();
        return start();
    }

    /** Ends the running MIDlet, as its own quit() does, and waits for the launcher. */
    static void end() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() instanceof NotesOnThePhone) {
            awaitPast(SplashCanvas.class);
            midlet().quit();
        }
        awaitLauncher();
    }

    /** Waits until the emulator's launcher is back, and shows its list. */
    static void awaitLauncher() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof Launcher) || current() == null) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet did not end");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Presses "Start" in the emulator's launcher.
     *
     * @return the first screen after the splash
     */
    static Displayable start() throws Exception {
        press("Start");
        return awaitPast(SplashCanvas.class);
    }

    /**
     * Deletes a record store, if it is there.
     *
     * @param name the store's name
     */
    private static void delete(String name) throws Exception {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        }
    }

    /** @return the running MIDlet */
    static NotesOnThePhone midlet() {
        return (NotesOnThePhone) MIDletBridge.getCurrentMIDlet();
    }

    /** @return the display of the running MIDlet */
    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** @return the screen now shown */
    static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /**
     * Presses the soft key of the current screen's command with this label.
     *
     * @param label the command's label
     */
    static void press(String label) {
        DisplayAccess display = display();
        Displayable screen = display.getCurrent();
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /**
     * Waits until a screen of this class is shown.
     *
     * @param type the screen's class
     * @return the screen
     */
    static Displayable await(Class type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                fail("no " + type.getName() + ", but " + current());
            }
            Thread.sleep(20);
        }
        return current();
    }

    /**
     * Waits until a screen is shown that is not of this class.
     *
     * @param type the class of the screen to wait past
     * @return the screen shown then
     */
    static Displayable awaitPast(Class type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (current() == null || type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                fail("still " + current());
            }
            Thread.sleep(20);
        }
        return current();
    }

    /**
     * Paints a canvas on a Graphics that keeps what is drawn.
     *
     * @param canvas the canvas
     * @return what it drew
     */
    static Drawn paint(Canvas canvas) throws Exception {
        Drawn g = new Drawn();
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g);
        return g;
    }

    /**
     * Adds a note as a user does: "Add Note", the text, "Save".
     *
     * @param text the note's text
     */
    static void addNote(String text) throws Exception {
        press("Add Note");
        ((NoteEditor) await(NoteEditor.class)).setString(text);
        press("Save");
        await(NotesCanvas.class);
    }

    /**
     * @param index the note's index
     * @return the note
     */
    static Note note(int index) {
        return (Note) NoteStore.getNotes().elementAt(index);
    }

    /**
     * Writes a folder of files in the emulated file system's root "c": a picture, a file with a
     * picture's name that is not one, a text file and a sub-folder.
     *
     * @return the picture's bytes
     */
    static byte[] pictures() throws Exception {
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/pics");
        new File(folder, "sub").mkdirs();
        InputStream in = Phone.class.getResourceAsStream("/splash.png");
        byte[] picture = new byte[in.available()];
        new DataInputStream(in).readFully(picture);
        write(new File(folder, "pic.png"), picture);
        write(new File(folder, "bad.png"), "not a picture".getBytes());
        write(new File(folder, "notes.txt"), "text".getBytes());
        return picture;
    }

    /**
     * Writes a file.
     *
     * @param file the file
     * @param data its bytes
     */
    private static void write(File file, byte[] data) throws Exception {
        OutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /**
     * Opens an entry of the image browser, once its list shows it.
     *
     * @param browser the browser
     * @param entry the entry's text
     */
    static void open(ImageBrowser browser, String entry) throws Exception {
        int index = awaitEntry(browser, entry);
        // The browser drops Open while its own task still runs: let the listing's task end.
        Thread.sleep(200);
        browser.setSelectedIndex(index, true);
        press("Open");
    }

    /**
     * Waits until the image browser shows a folder, or the roots.
     *
     * @param browser the browser
     * @param title its title then
     */
    static void awaitTitle(ImageBrowser browser, String title) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!title.equals(browser.getTitle())) {
            if (System.currentTimeMillis() > end) {
                fail("no " + title + ", but " + browser.getTitle());
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the image browser lists an entry.
     *
     * @param browser the browser
     * @param entry the entry's text
     * @return its index
     */
    static int awaitEntry(ImageBrowser browser, String entry) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < browser.size(); i++) {
                if (browser.getString(i).equals(entry)) {
                    return i;
                }
            }
            Thread.sleep(20);
        }
        fail("no " + entry + " in " + browser.getTitle());
        return -1;
    }

    /** A Graphics that keeps the strings and images drawn on it, in their order. */
    static final class Drawn extends Graphics {

        /** The strings drawn. */
        final Vector strings = new Vector();

        /** The images drawn. */
        final Vector images = new Vector();

        /** The current font. */
        private Font font = Font.getDefaultFont();

        public void drawString(String s, int x, int y, int anchor) {
            strings.addElement(s);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            images.addElement(image);
        }

        public void setFont(Font f) {
            font = f;
        }

        public Font getFont() {
            return font;
        }

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void setClip(int x, int y, int w, int h) {
        }
    }
}
