package unnamed;

import it.evdano.NotesOnThePhone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * This class is responsible for letting the user edit
 * the content of a note.
 */
public final class NoteEditor extends TextBox
        implements CommandListener {

    /**
     * The reference to the main Midlet.
     */
    private NotesOnThePhone midlet = null;

    /**
     * The reference to the note to be edited.
     */
    public Note note = null;

    /**
     * The index of the note to edit.
     */
    private int noteIndex = -1;

    /**
     * The command to save the content of the note.
     */
    public Command saveCommand = null;

    /**
     * The command to cancel the edit.
     */
    public Command cancelCommand = null;

    /**
     * Constructor.
     *
     * @param midlet the reference to the main Midlet.
     * @param index  the index of the note to edit.
     */
    public NoteEditor(NotesOnThePhone midlet, int index) {
        // The text box holds at most 100 characters of any kind.
        super("Notes On The Phone", "", 100, TextField.ANY);
        this.midlet = midlet;
        this.noteIndex = index;

        // initialize the commands
        saveCommand = new Command("Save", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 2);

        // add the commands
        addCommand(saveCommand);
        addCommand(cancelCommand);

        // set the command listener
        setCommandListener(this);

        // if an already existing note is to be edited
        // ask for its content and put it in the text box.
        if (index >= 0) {
            // A non-negative index edits the stored Note object itself. saveNote therefore only
            // has to persist, not re-insert it.
            note = (Note) NoteStore.getNotes().elementAt(index);
            this.setString(note.text);
        } else {
            // A negative index means a new note, titled from today's date by the Note constructor.
            note = new Note("");
        }
    }

    /**
     * Handler for the events from the user.
     *
     * @param command     the command to handle.
     * @param displayable the screen that the command
     *                    has been received from.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            midlet.showNotesCanvas();
        } else if (command == saveCommand) {
            // save text into the note
            saveNote();
        }
    }

    /**
     * Saves the string edited by the user.
     */
    private void saveNote() {
        note.text = this.getString();
        // Only new notes are appended; an existing note is already in the store's vector.
        if (noteIndex < 0) {
            NoteStore.addNote(note);
        }
        // Saving happens for both new and edited notes before returning to the canvas.
        NoteStore.saveNotes();
        midlet.showNotesCanvas();
    }
}
