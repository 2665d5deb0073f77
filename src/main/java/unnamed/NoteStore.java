/*
 * Keeps the notes list, the delay and a save timestamp in static fields, and persists them as one
 * record in the "NOTESONTHEPHONE" record store. A separate "NTSBKG" store holds the background
 * image bytes that loadBackground decodes. At start-up, isFirstRun treats any failure to open the
 * notes store as a first run and writes an empty record through resetStore; otherwise loadNotes
 * replaces the list with the stored notes. saveNotes writes fields in exactly the order loadNotes
 * reads them, so the two must change together. Other classes share the live list through getNotes
 * and addNote.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Class for manage the application data store
 */
public final class NoteStore {

        /**
         * Vector of Notes.
         */
        private static Vector notes = new Vector();
        /**
         * Length (in milliseconds) of the delay (default to 30m).
         */
        private static long delayMillis = 1800000L;
        /**
         * Timestamp of last save.
         */
        private static long timestamp;

        /**
         * Method for load the custom background image.
         * @return The background image
         * @throws RecordStoreException
         */
        public static Image loadBackground () throws RecordStoreException {
                // Opening with create set to false means a missing background store throws
                // RecordStoreException to the caller instead of creating an empty store; record 1
                // is the only record read.
                RecordStore store = RecordStore.openRecordStore("NTSBKG", false);
                byte[] data = store.getRecord(1);
                Image image = Image.createImage(data, 0, data.length);
                store.closeRecordStore();
                return image;
        }

        /**
         * Test if application has already been runned.
         * @return Return true if is the first run.
         */
        public static boolean isFirstRun () {
                try {
                        // Without create, the open succeeds only if the store already exists.
                        RecordStore store = RecordStore.openRecordStore("NOTESONTHEPHONE", false);
                        store.closeRecordStore();
                        return false;
                } catch (Throwable t) {
                        // Any Throwable, not only a missing store, counts as a first run and
                        // resets the data, which creates the store through saveNotes.
                        resetStore();
                        return true;
                }
        }

        /**
         * Reset the application data.
         */
        private static void resetStore () {
            // Default settings
            notes = new Vector();
            // Only the list and timestamp are reset; delayMillis keeps its current value, 30
            // minutes unless setDelay changed it.
            timestamp = System.currentTimeMillis();
            // Save it
            saveNotes();
        }

        /**
         * Save the notes.
         */
        public static void saveNotes () {
                RecordStore store = null;
                ByteArrayOutputStream baos = null;
                DataOutputStream dos = null;
                try {
                        // Create is true so the first save also creates the store.
                        store = RecordStore.openRecordStore("NOTESONTHEPHONE", true);
                        baos = new ByteArrayOutputStream();
                        dos = new DataOutputStream(baos);

                        // Record layout: long timestamp, long delay, int count, then for each note
                        // int x, int y, UTF title, UTF text. For example, one note with title "a"
                        // and text "bc" takes 8+8+4+4+4+3+4 = 35 bytes.
                        dos.writeLong(timestamp);
                        dos.writeLong(delayMillis);
                        
                        dos.writeInt(notes.size());
                        for (int i = 0; i < notes.size(); i++) {
                                Note note = (Note) notes.elementAt(i);
                                dos.writeInt(note.x);
                                dos.writeInt(note.y);
                                // writeUTF throws UTFDataFormatException, an IOException, if a
                                // string encodes to more than 65535 bytes; that aborts the whole
                                // save and leaves the old record in place.
                                dos.writeUTF(note.title);
                                dos.writeUTF(note.text);
                        }
                        byte[] data = baos.toByteArray();
                        // Only record 1 is used: an empty store gets it through addRecord, and
                        // later saves overwrite it.
                        if (store.getNumRecords() == 0) {
                                store.addRecord(data, 0, data.length);
                        } else {
                                store.setRecord(1, data, 0, data.length);
                        }
                } catch (RecordStoreException rse) {
                        // Failures are only printed, so callers get no sign that the save did not
                        // happen.
                        rse.printStackTrace();
                } catch (IOException ioe) {
                        ioe.printStackTrace();
                } finally {
                        // The streams are closed before the store, and close errors are ignored so
                        // that every resource gets its close attempt.
                        if (dos != null) {
                                try {
                                        dos.close();
                                } catch (IOException e) {
                                }
                        }
                        if (baos != null) {
                                try {
                                        baos.close();
                                } catch (IOException e) {
                                }
                        }
                        if (store != null) {
                                try {
                                        store.closeRecordStore();
                                } catch (RecordStoreException e) {
                                }
                        }
                }
        }

        /**
         * Load the notes.
         * @return Return the null value.
         */
        public static String loadNotes () {
                // The list is replaced before reading, so on a read error the notes parsed before
                // it stay loaded, and timestamp and delay may already hold stored values.
                notes = new Vector();
                RecordStore store = null;
                ByteArrayInputStream bais = null;
                DataInputStream dis = null;
                try {
                        store = RecordStore.openRecordStore("NOTESONTHEPHONE", false);
                        // An existing but empty store leaves the list empty and keeps the
                        // in-memory timestamp and delay.
                        if (store.getNumRecords() == 0) {
                                // No notes vecord
                        } else {
                                // Carico il byte array dallo store
                                byte[] data = store.getRecord(1);
                                bais = new ByteArrayInputStream(data);
                                dis = new DataInputStream(bais);

                                timestamp = dis.readLong();
                                delayMillis = dis.readLong();

                                int notesCount = dis.readInt();
                                for (int i = 0; i < notesCount; i++) {
                                        int x = dis.readInt();
                                        int y = dis.readInt();
                                        String title = dis.readUTF();
                                        String text = dis.readUTF();

                                        // Crate the new Note
                                        Note nota = new Note(title, text);
                                        // Set coordinates and savedY
                                        nota.x = x;
                                        nota.y = y;
                                        // savedY starts equal to the stored y, since only x and y
                                        // are persisted.
                                        nota.savedY = y;
                                        // Aggiungo la nota al vector
                                        notes.addElement(nota);
                                }
                        }
                } catch (RecordStoreException rse) {
                        rse.printStackTrace();
                } catch (Exception e) {
                        // A truncated record ends in an EOFException that is caught here like any
                        // other error.
                        e.printStackTrace();
                } finally {
                        if (dis != null) {
                                try {
                                        dis.close();
                                } catch (Exception e) {
                                }
                        }
                        if (bais != null) {
                                try {
                                        bais.close();
                                } catch (Exception e) {
                                }
                        }
                        if (store != null) {
                                try {
                                        store.closeRecordStore();
                                } catch (Exception e) {
                                }
                        }
                }
                // The result is always null; the loaded notes are read through getNotes.
                return null;
        }

        /**
         * @return Return the vector of the notes.
         */
        public static Vector getNotes () {
                // Returns the live Vector, so changes made through it are what the next saveNotes
                // writes.
                return notes;
        }

        /**
         * Method for add a new note in the application (Vector)
         */
        public static void addNote (Note note) {
                // The note exists only in memory until the next saveNotes.
                notes.addElement(note);
        }

        /**
         * @return Return notes number.
         */
        public static int getNoteCount() {
                return notes.size();
        }

        /**
         * @return the delayMillis
         */
        public static long getDelay() {
                // The midlet's background thread sleeps for this many milliseconds before showing
                // the notes again.
                return delayMillis;
        }

        /**
         * @param delay the delayMillis to set
         */
        public static void setDelay(final long delay) {
                // No range check is done here; SettingsForm passes 60000 to 7200000. The value is
                // kept only after a later saveNotes.
                delayMillis = delay;
        }
}
