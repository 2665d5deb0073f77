package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.addNote;
import static unnamed.Phone.await;
import static unnamed.Phone.awaitTitle;
import static unnamed.Phone.current;
import static unnamed.Phone.midlet;
import static unnamed.Phone.note;
import static unnamed.Phone.notesScreen;
import static unnamed.Phone.open;
import static unnamed.Phone.paint;
import static unnamed.Phone.pictures;
import static unnamed.Phone.press;

import java.lang.reflect.Field;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest {

    /** Settings: a delay of 0 minutes is stored as one minute. */
    @Test
    public void zeroMinutesAreStoredAsOneMinute() throws Exception {
        notesScreen();
        press("Settings");
        ((Gauge) ((Form) await(SettingsForm.class)).get(1)).setValue(0);
        press("Save");
        await(NotesCanvas.class);
        assertEquals(60000, NoteStore.getDelay());
    }

    /** With no notes, Edit Note and Trash Note do nothing. */
    @Test
    public void editAndTrashDoNothingWithNoNotes() throws Exception {
        NotesCanvas notes = notesScreen();
        press("Edit Note");
        press("Trash Note");
        Thread.sleep(300);
        assertSame(notes, current());
    }

    /** Drag: a note stays on the screen however far it goes, and a press beside the notes drags none. */
    @Test
    public void dragIsClampedToTheScreen() throws Exception {
        NotesCanvas notes = notesScreen();
        addNote("a");
        paint(notes);
        Note a = note(0);
        notes.pointerPressed(a.x + 10, a.y + 10);
        notes.pointerDragged(1000, 1000);
        assertEquals(notes.getWidth() - 180, a.x);
        assertEquals(notes.getHeight() - 60, a.y);
        notes.pointerDragged(-1000, -1000);
        assertEquals(0, a.x);
        assertEquals(0, a.y);

        notes.pointerPressed(notes.getWidth() - 1, notes.getHeight() - 1);
        notes.pointerDragged(100, 100);
        assertEquals(0, a.x);
    }

    /** Browser: a file that is no picture gives an error and the browser stays; ".." goes up, from a root to the roots, closing the folder it leaves. */
    @Test
    public void browserGoesUpAndStaysOnAFileThatIsNoPicture() throws Exception {
        pictures();
        notesScreen();
        press("Import Background Image");
        ImageBrowser browser = (ImageBrowser) await(ImageBrowser.class);
        awaitTitle(browser, "[Roots]");
        open(browser, "c/");
        open(browser, "pics/");
        open(browser, "bad.png");
        assertEquals(AlertType.ERROR, ((Alert) await(Alert.class)).getType());
        press("OK");
        assertSame(browser, await(ImageBrowser.class));

        FileConnection pics = connection(browser);
        open(browser, "..");
        awaitTitle(browser, "[file:///c/]");
        FileConnection root = connection(browser);
        open(browser, "..");
        awaitTitle(browser, "[Roots]");
        assertFalse(pics.isOpen());
        assertFalse(root.isOpen());
    }

    /** @return the folder that the image browser has open */
    private static FileConnection connection(ImageBrowser browser) throws Exception {
        Field field = ImageBrowser.class.getDeclaredField("currentConnection");
        field.setAccessible(true);
        return (FileConnection) field.get(browser);
    }

    /** Browser: the phone's graphics folder, where it names one, opens at once. */
    @Test
    public void browserOpensThePhonesGraphicsFolder() throws Exception {
        pictures();
        notesScreen();
        System.setProperty("fileconn.dir.graphics", "file:///c/pics/");
        try {
            press("Import Background Image");
            awaitTitle((ImageBrowser) await(ImageBrowser.class), "[file:///c/pics/]");
        } finally {
            System.clearProperty("fileconn.dir.graphics");
        }
    }

    /** Picker: Cancel stores nothing; the FIRE key stores the picture as Ok does. */
    @Test
    public void pickerCancelStoresNothingAndFireStores() throws Exception {
        pictures();
        NotesCanvas notes = notesScreen();
        ImagePickerCanvas picker = new ImagePickerCanvas(midlet(), "file:///c/pics/pic.png");
        midlet().getDisplay().setCurrent(picker);
        await(ImagePickerCanvas.class);
        press("Cancel");
        await(NotesCanvas.class);
        try {
            RecordStore.openRecordStore("NTSBKG", false);
            assertTrue("a background was stored", false);
        } catch (RecordStoreNotFoundException e) {
        }

        midlet().getDisplay().setCurrent(picker);
        await(ImagePickerCanvas.class);
        picker.keyPressed(picker.getKeyCode(Canvas.FIRE));
        assertNotSame(notes, await(NotesCanvas.class));
        RecordStore.openRecordStore("NTSBKG", false).closeRecordStore();
    }

    /** A screen wider than tall: the notes and the picker show only the landscape message. */
    @Test
    public void landscapeShowsOnlyTheMessage() throws Exception {
        pictures();
        NotesCanvas notes = notesScreen();
        addNote("a");
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle portrait = display.getDisplayPaintable();
        display.setDisplayPaintable(new Rectangle(0, 27, 320, 200));
        try {
            MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
            Phone.Drawn drawn = paint(notes);
            assertEquals("Landscape mode not supported.", drawn.strings.elementAt(0));
            assertEquals(0, drawn.images.size());
            drawn = paint(new ImagePickerCanvas(midlet(), "file:///c/pics/pic.png"));
            assertEquals("Landscape mode not supported.", drawn.strings.elementAt(0));
            assertEquals(0, drawn.images.size());
        } finally {
            display.setDisplayPaintable(portrait);
            MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        }
    }
}
