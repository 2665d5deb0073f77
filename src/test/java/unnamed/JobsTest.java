package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.addNote;
import static unnamed.Phone.await;
import static unnamed.Phone.awaitClosed;
import static unnamed.Phone.awaitCycle;
import static unnamed.Phone.awaitEntry;
import static unnamed.Phone.awaitLauncher;
import static unnamed.Phone.current;
import static unnamed.Phone.firstRun;
import static unnamed.Phone.launchFirstRun;
import static unnamed.Phone.midlet;
import static unnamed.Phone.note;
import static unnamed.Phone.notesScreen;
import static unnamed.Phone.open;
import static unnamed.Phone.paint;
import static unnamed.Phone.pictures;
import static unnamed.Phone.press;
import static unnamed.Phone.restart;
import static unnamed.Phone.twoNotes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * One test for each job of the MIDlet, run in MicroEmulator as a user runs it.
 */
public class JobsTest {

    /** Job 1: the splash, then the licence on a first run and the stored notes later; a resume skips the splash. */
    @Test
    public void startShowsTheSplashThenTheLicenceOnAFirstRunAndTheNotesLater() throws Exception {
        launchFirstRun();
        await(SplashCanvas.class);
        long shown = System.currentTimeMillis();
        await(LicenseCanvas.class);
        assertTrue(System.currentTimeMillis() - shown > 1500);
        press("Ok");
        await(NotesCanvas.class);
        addNote("milk");

        Displayable notes = restart();
        assertTrue(notes instanceof NotesCanvas);
        assertEquals("milk", note(0).text);

        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        access.startApp();
        Thread.sleep(500);
        assertSame(notes, current());
    }

    /** Job 2: the licence terms, on a first run and from "View License"; Ok goes to the notes. */
    @Test
    public void licenceTermsLeadToTheNotes() throws Exception {
        firstRun();
        assertTrue(current() instanceof LicenseCanvas);
        press("Ok");
        Displayable notes = await(NotesCanvas.class);
        press("View License");
        await(LicenseCanvas.class);
        press("Ok");
        assertSame(notes, await(NotesCanvas.class));
    }

    /** Job 3: "Add Note" appends a note titled from today and saves it; Cancel adds nothing. */
    @Test
    public void addNoteAppendsADatedNoteAndSavesIt() throws Exception {
        NotesCanvas notes = notesScreen();
        press("Add Note");
        NoteEditor editor = (NoteEditor) await(NoteEditor.class);
        assertEquals(100, editor.getMaxSize());
        editor.setString("Buy milk");
        press("Save");
        assertSame(notes, await(NotesCanvas.class));
        press("Add Note");
        await(NoteEditor.class);
        press("Cancel");
        await(NotesCanvas.class);

        NoteStore.loadNotes();
        assertEquals(1, NoteStore.getNoteCount());
        assertEquals("Buy milk", note(0).text);
        assertEquals(new SimpleDateFormat("EEE dd", Locale.ENGLISH).format(new Date()), note(0).title);
    }

    /** Job 4: "Edit Note" changes the selected note and saves it. */
    @Test
    public void editNoteChangesTheSelectedNote() throws Exception {
        notesScreen();
        addNote("old");
        press("Edit Note");
        NoteEditor editor = (NoteEditor) await(NoteEditor.class);
        assertEquals("old", editor.getString());
        editor.setString("new");
        press("Save");
        await(NotesCanvas.class);

        NoteStore.loadNotes();
        assertEquals(1, NoteStore.getNoteCount());
        assertEquals("new", note(0).text);
    }

    /** Job 5: "Trash Note" asks first; No keeps the note, Yes removes the one selected when asked and selects the first. */
    @Test
    public void trashNoteRemovesTheSelectedNoteOnYes() throws Exception {
        NotesCanvas notes = twoNotes("first", "second");
        press("Trash Note");
        assertEquals("Trash Note?", ((Alert) await(Alert.class)).getString());
        press("No");
        await(NotesCanvas.class);
        assertEquals(2, NoteStore.getNoteCount());
        press("Trash Note");
        await(Alert.class);
        // The selection cycles while the alert waits.
        awaitCycle(notes, "second");
        press("Yes");
        await(NotesCanvas.class);

        assertEquals("first", notes.getTicker().getString());
        NoteStore.loadNotes();
        assertEquals(1, NoteStore.getNoteCount());
        assertEquals("first", note(0).text);
    }

    /** Job 6: pressing a note selects it and puts it on top; dragging moves it until released. */
    @Test
    public void pressSelectsANoteAndDragMovesIt() throws Exception {
        NotesCanvas notes = twoNotes("under", "over");
        Note over = note(1);
        int x = over.x;
        int y = over.y;
        assertEquals("over", notes.getTicker().getString());
        assertEquals("over", paint(notes).strings.lastElement());

        notes.pointerDragged(x + 184, y + 206);
        assertEquals(x + 5, over.x);
        assertEquals(y + 7, over.y);
        notes.pointerReleased(x + 184, y + 206);
        notes.pointerDragged(x + 200, y + 220);
        assertEquals(x + 5, over.x);
    }

    /** Job 7: background, note, pin, title and the text wrapped inside the note; "No Notes" when empty. */
    @Test
    public void drawingWrapsTheTextInsideTheNote() throws Exception {
        NotesCanvas notes = notesScreen();
        Phone.Drawn drawn = paint(notes);
        assertTrue(drawn.strings.contains("No Notes"));
        assertEquals(240, ((Image) drawn.images.elementAt(0)).getWidth());

        String text = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGH";
        addNote(text);
        drawn = paint(notes);
        assertEquals(3, drawn.images.size());
        assertEquals(note(0).title, drawn.strings.elementAt(0));
        StringBuffer lines = new StringBuffer();
        for (int i = 1; i < drawn.strings.size(); i++) {
            String line = (String) drawn.strings.elementAt(i);
            assertTrue(line, drawn.getFont().stringWidth(line) <= 180);
            lines.append(line);
        }
        assertTrue(drawn.strings.size() > 2);
        assertEquals(text, lines.toString());
    }

    /** Job 8: after 30 s with no repaint the selection moves on, wrapping to the first note. */
    @Test
    public void selectionCyclesWhenNothingIsPainted() throws Exception {
        NotesCanvas notes = twoNotes("first", "last");
        assertEquals("last", notes.getTicker().getString());
        // The emulator repaints a screen with a ticker all the time: the notes rest behind another.
        press("About");
        await(AboutCanvas.class);
        awaitCycle(notes, "last");
        assertEquals("first", notes.getTicker().getString());
        press("Ok");
        assertEquals("first", paint((NotesCanvas) await(NotesCanvas.class)).strings.lastElement());
    }

    /** Job 9: Settings shows the stored delay; Save stores the new one, Back keeps the old. */
    @Test
    public void settingsStoreTheDelayInMinutes() throws Exception {
        NotesCanvas notes = notesScreen();
        press("Settings");
        Gauge gauge = (Gauge) ((Form) await(SettingsForm.class)).get(1);
        assertEquals("Delay (min):", gauge.getLabel());
        assertEquals(120, gauge.getMaxValue());
        assertEquals(NoteStore.getDelay() / 60000, gauge.getValue());
        gauge.setValue(5);
        press("Save");
        assertNotSame(notes, await(NotesCanvas.class));
        assertEquals(300000, NoteStore.getDelay());

        press("Settings");
        gauge = (Gauge) ((Form) await(SettingsForm.class)).get(1);
        assertEquals(5, gauge.getValue());
        gauge.setValue(9);
        press("Back");
        await(NotesCanvas.class);
        assertEquals(300000, NoteStore.getDelay());

        NoteStore.setDelay(1);
        NoteStore.loadNotes();
        assertEquals(300000, NoteStore.getDelay());
    }

    /** Job 10: "Send In Background" saves the notes and brings the notes back after the delay. */
    @Test
    public void sendInBackgroundSavesAndComesBackAfterTheDelay() throws Exception {
        NotesCanvas notes = notesScreen();
        NoteStore.setDelay(1500);
        NoteStore.addNote(new Note("unsaved"));
        press("Send In Background");
        // The phone shows a screen of its own while the MIDlet is hidden.
        Form phone = new Form("phone");
        Display.getDisplay(midlet()).setCurrent(phone);
        Thread.sleep(700);
        assertSame(phone, current());
        assertSame(notes, await(NotesCanvas.class));

        NoteStore.loadNotes();
        assertEquals("unsaved", note(0).text);
    }

    /** Job 11: a picture picked in the file system becomes the notes' background, kept in "NTSBKG". */
    @Test
    public void importedPictureBecomesTheBackground() throws Exception {
        byte[] picture = pictures();
        NotesCanvas notes = notesScreen();
        press("Import Background Image");
        ImageBrowser browser = (ImageBrowser) await(ImageBrowser.class);
        open(browser, "c/");
        open(browser, "pics/");
        awaitEntry(browser, "pic.png");
        awaitEntry(browser, "sub/");
        assertEquals(-1, Phone.indexOf(browser, "notes.txt"));
        open(browser, "pic.png");
        await(ImagePickerCanvas.class);
        press("Ok");
        assertNotSame(notes, await(NotesCanvas.class));
        awaitClosed("pic.png");

        RecordStore store = RecordStore.openRecordStore("NTSBKG", false);
        assertArrayEquals(picture, store.getRecord(1));
        store.closeRecordStore();
        assertEquals(120, ((Image) paint((NotesCanvas) current()).images.elementAt(0)).getWidth());
        assertEquals(120, ((Image) paint((NotesCanvas) restart()).images.elementAt(0)).getWidth());
    }

    /** Job 12: About shows the credits; Ok returns to the notes. */
    @Test
    public void aboutShowsTheCreditsAndReturns() throws Exception {
        NotesCanvas notes = notesScreen();
        press("About");
        assertTrue(paint((AboutCanvas) await(AboutCanvas.class)).strings.contains("Ver. 5.0"));
        press("Ok");
        assertSame(notes, await(NotesCanvas.class));
    }

    /** Job 13: Exit says goodbye, then ends the MIDlet with its notes saved. */
    @Test
    public void exitSaysGoodbyeAndEndsWithTheNotesSaved() throws Exception {
        notesScreen();
        NoteStore.addNote(new Note("kept"));
        press("Exit");
        await(ExitScreen.class);
        awaitLauncher();
        assertTrue(restart() instanceof NotesCanvas);
        assertEquals("kept", note(0).text);
    }

    /** Job 14: notes (title, text, position) and the delay survive a restart. */
    @Test
    public void notesAndDelaySurviveARestart() throws Exception {
        NotesCanvas notes = twoNotes("one", "two");
        Note two = note(1);
        notes.pointerDragged(two.x + 189, two.y + 219);
        notes.pointerReleased(0, 0);
        press("Settings");
        ((Gauge) ((Form) await(SettingsForm.class)).get(1)).setValue(3);
        press("Save");
        await(NotesCanvas.class);
        Phone.end();
        // A new start of the MIDlet begins with the class's own default.
        NoteStore.setDelay(0x1b7740);

        assertTrue(Phone.start() instanceof NotesCanvas);
        assertEquals(180000, NoteStore.getDelay());
        assertEquals(2, NoteStore.getNoteCount());
        Note loaded = note(1);
        assertEquals(two.title, loaded.title);
        assertEquals("two", loaded.text);
        assertEquals(two.x, loaded.x);
        assertEquals(two.y, loaded.y);
    }
}
