package unnamed;

import it.evdano.NotesOnThePhone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Form for settings
 */
public final class SettingsForm extends Form implements CommandListener {

	/** Main midlet instance. */
        private NotesOnThePhone midlet;
	/** Save command. */
	private Command saveCommand;
	/** Back command. */
	private Command backCommand;
        /** Level of the delay. */
        public static Gauge delayGauge;

	/**
	 * Constructor to create form.
	 * @param midlet Reference to main midlet.
	 */
	public SettingsForm (NotesOnThePhone midlet) {
		super("Notes On The Phone");
		// Save a reference of the midlet
                
                this.midlet = midlet;
                // Append items
                append("Settings");
                
                // The gauge is interactive with range 0..120 minutes. The stored milliseconds are
                // truncated to whole minutes, so 90000 ms shows as 1.
                delayGauge = new Gauge("Delay (min):", true, 120, (int)(NoteStore.getDelay()/60000L));
                append(delayGauge);
        
		// Crea i comandi per settings
		saveCommand = new Command("Save", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);  // back
		// Abilita il comando listener sul form
		setCommandListener(this);
		// Aggiungi i comandi al form
		addCommand(saveCommand);
		addCommand(backCommand);
	}

	/**
	 * Method that handles command events
	 */
	public final void commandAction (Command cmd, Displayable dspl) {

		// Back leaves the stored delay unchanged; gauge moves are discarded.
		if (cmd == backCommand) {
			// Back to main screen
			midlet.showNotesCanvas();
		} else if (cmd == saveCommand) {
			// Salva i setting
			// A gauge value of 0 is stored as one minute, so saved delays run 1..120 minutes
			// (60000..7200000 ms).
			long delay = delayGauge.getValue()*60000L;
                        if (delay == 0) {
                                delay = 60000;
                        }
                        NoteStore.setDelay(delay);
                        // Re-save notes
                        NoteStore.saveNotes();
                        // Mostra la canvas
                        midlet.reloadNotesCanvas();
		}
	}
}
