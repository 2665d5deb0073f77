package unnamed;

import static org.junit.Assert.fail;

import it.evdano.NotesOnThePhone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.function.BooleanSupplier;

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

    /** Ends the running MIDlet, empties its record stores and starts it again, as never run; returns at once. */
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
            for (String name : new String[] {"NOTESONTHEPHONE", "NTSBKG"}) {
                try {
                    RecordStore.deleteRecordStore(name);
                } catch (RecordStoreNotFoundException e) {
                }
            }
            press("Start");
        }
    }

    /** A first run, once the splash is over. */
    static void firstRun() throws Exception {
        launchFirstRun();
        awaitPast(SplashCanvas.class);
    }

    /** @return the notes screen of a first run, past the licence terms, with no notes */
    static NotesCanvas notesScreen() throws Exception {
        firstRun();
        press("Ok");
        return (NotesCanvas) await(NotesCanvas.class);
    }

    /**
     * A first run with two notes added, the second one selected by a press on its corner that the
     * first does not cover.
     *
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

    /** @return the first screen after the splash, once the MIDlet is ended and started again */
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

    /** Waits until the MIDlet has ended and the emulator's launcher shows its list. */
    static void awaitLauncher() throws Exception {
        until("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher && current() != null);
    }

    /** @return the first screen after the splash, once "Start" is pressed in the launcher */
    static Displayable start() throws Exception {
        press("Start");
        return awaitPast(SplashCanvas.class);
    }

    /** @return the running MIDlet */
    static NotesOnThePhone midlet() {
        return (NotesOnThePhone) MIDletBridge.getCurrentMIDlet();
    }

    /** @return the screen now shown */
    static Displayable current() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** Presses the soft key of the current screen's command with this label. */
    static void press(String label) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, display.getCurrent());
                return;
            }
        }
        fail("no command " + label + " on " + display.getCurrent());
    }

    /** Waits up to 10 s for a condition. */
    private static void until(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + ", but " + current());
            }
            Thread.sleep(20);
        }
    }

    /** Waits up to 75 s for the cycling thread to select another note than the one with this text. */
    static void awaitCycle(NotesCanvas notes, String from) throws Exception {
        long end = System.currentTimeMillis() + 75000;
        while (notes.getTicker().getString().equals(from) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }

    /** Waits until the phone holds no file of this name open (Linux's /proc/self/fd). */
    static void awaitClosed(String name) throws Exception {
        until(name + " closed", () -> {
            for (File fd : new File("/proc/self/fd").listFiles()) {
                try {
                    if (fd.getCanonicalFile().getName().equals(name)) {
                        return false;
                    }
                } catch (IOException e) {
                }
            }
            return true;
        });
    }

    /** @return the screen of this class, once it is shown */
    static Displayable await(Class type) throws Exception {
        until(type.getName(), () -> type.isInstance(current()));
        return current();
    }

    /** @return the screen shown next that is not of this class */
    static Displayable awaitPast(Class type) throws Exception {
        until("screen past " + type.getName(), () -> current() != null && !type.isInstance(current()));
        return current();
    }

    /** @return what the canvas draws, painted on a Graphics that keeps it */
    static Drawn paint(Canvas canvas) throws Exception {
        Drawn g = new Drawn();
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g);
        return g;
    }

    /** Adds a note as a user does: "Add Note", the text, "Save". */
    static void addNote(String text) throws Exception {
        press("Add Note");
        ((NoteEditor) await(NoteEditor.class)).setString(text);
        press("Save");
        await(NotesCanvas.class);
    }

    /** @return the note at this index */
    static Note note(int index) {
        return (Note) NoteStore.getNotes().elementAt(index);
    }

    /**
     * Writes a folder "pics" in the emulated file system's root "c": a picture, a file with a
     * picture's name that is not one, a text file and a sub-folder.
     *
     * @return the picture's bytes
     */
    static byte[] pictures() throws Exception {
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/pics");
        new File(folder, "sub").mkdirs();
        byte[] picture = Files.readAllBytes(Paths.get(Phone.class.getResource("/splash.png").toURI()));
        Files.write(new File(folder, "pic.png").toPath(), picture);
        Files.write(new File(folder, "bad.png").toPath(), "not a picture".getBytes());
        Files.write(new File(folder, "notes.txt").toPath(), "text".getBytes());
        return picture;
    }

    /** Opens an entry of the image browser, once its list shows it. */
    static void open(ImageBrowser browser, String entry) throws Exception {
        awaitEntry(browser, entry);
        // The browser drops Open while its own task still runs: let the listing's task end.
        Thread.sleep(200);
        browser.setSelectedIndex(indexOf(browser, entry), true);
        press("Open");
    }

    /** Waits until the image browser shows a folder, or the roots, under this title. */
    static void awaitTitle(ImageBrowser browser, String title) throws Exception {
        until(title, () -> title.equals(browser.getTitle()));
    }

    /** Waits until the image browser lists an entry. */
    static void awaitEntry(ImageBrowser browser, String entry) throws Exception {
        until(entry, () -> indexOf(browser, entry) >= 0);
    }

    /** @return the index of an entry of the image browser, or -1 */
    static int indexOf(ImageBrowser browser, String entry) {
        for (int i = 0; i < browser.size(); i++) {
            if (browser.getString(i).equals(entry)) {
                return i;
            }
        }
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
