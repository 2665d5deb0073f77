package it.evdano;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ExitScreen;
import unnamed.LicenseCanvas;
import unnamed.NoteEditor;
import unnamed.NoteStore;
import unnamed.NotesCanvas;
import unnamed.SettingsForm;
import unnamed.SplashCanvas;

/**
 * Main midlet
 */
public class NotesOnThePhone extends MIDlet implements Runnable {

        /** Main canvas instance. */
        private NotesCanvas notesCanvas;
        /** Splash screen canvas. */
        private SplashCanvas splashCanvas;
        /** License screen canvas. */
        private LicenseCanvas licenseCanvas;
        /** Thread for delay before show the notes. */
        private Thread bkThread;

        /**
         * Create the midlet and show the splash screen.
         */
        public void startApp () {
                // notesCanvas stays null until the main screen has been shown once. A later
                // startApp after a pause goes straight back to the notes and does not replay the
                // splash.
                if (notesCanvas == null) {
                        splashCanvas = new SplashCanvas(this);
                        getDisplay().setCurrent(splashCanvas);
                } else {
                        getDisplay().setCurrent(notesCanvas);
                }
        }

        /**
         * Obtaint the correct screen when the MIDlet starts (first running).
         */
        private void showStartScreen () {
                try {
                        // On first run the notes are not loaded, because isFirstRun has already
                        // reset the store to an empty list and saved it. Any exception shows an
                        // alert with no next screen, so dismissing it returns to the screen that
                        // was current.
                        if (NoteStore.isFirstRun()) {
                                licenseCanvas = new LicenseCanvas(this);
                                getDisplay().setCurrent(licenseCanvas);
                        } else {
                                NoteStore.loadNotes();
                                showMainScreen();
                        }
                } catch (Exception e) {
                        showError(e.getMessage(), null);
                }
        }

        public void pauseApp () {
        }

        public void destroyApp (boolean unconditional) {
                // Notes are saved whether or not the destroy is unconditional.
                NoteStore.saveNotes();
        }

        /**
         * Show the notes canvas.
         */
        public void showNotesCanvas() {
                if (notesCanvas == null) {
                        notesCanvas = new NotesCanvas(this);
                }
                getDisplay().setCurrent(notesCanvas);
        }

        /**
         * Recreate the notes canvas and show it.
         */
        public void reloadNotesCanvas () {
                // Reload everithing
                notesCanvas = new NotesCanvas(this);
                getDisplay().setCurrent(notesCanvas);
        }

        /**
         * Run in background whit a Thread sleep
         */
        public void runInBackground () {
                // Notes are saved before hiding, so they persist even if the app is ended while
                // hidden. Passing null to setCurrent asks the device to move the app to the
                // background. The thread started next brings the notes canvas back after the
                // configured delay.
                NoteStore.saveNotes();
                getDisplay().setCurrent(null);
                bkThread = new Thread(this);
                bkThread.start();
        }

        /**
         * Show the editor for a new note.
         */
        public void addNote () {
                // -1 is passed in place of an index when the editor is for a new note.
                NoteEditor editor = new NoteEditor(this, -1);
                getDisplay().setCurrent(editor);
        }

        /**
         * Show the editor for edit a note.
         * @param noteIndex Index of the note to edit
         */
        public void editNote (int noteIndex) {
                NoteEditor editor = new NoteEditor(this, noteIndex);
                getDisplay().setCurrent(editor);
        }

        /**
         * Show the settings form.
         */
        public void showSettings () {
                SettingsForm settings = new SettingsForm(this);
                getDisplay().setCurrent(settings);
        }

        /**
         * Show the licence terms screen.
         */
        public void showLicenseScreen () {
                // A new license canvas is built on every call, unlike the notes canvas, which is
                // reused.
                getDisplay().setCurrent(new LicenseCanvas(this));
        }

        /**
         * Show the main notes screen.
         */
        public void showMainScreen () {
                showNotesCanvas();
        }

        /**
         * Called when the splash screen has been painted. Does nothing.
         */
        public void splashScreenPainted() {
        }

        /**
         * When the splash screen is done, show the application screen.
         */
        public void splashScreenDone() {
                // This is called from the splash canvas's own timer thread, not the UI event
                // thread.
                showStartScreen();
        }

        /**
         * @return MIDlet Returns the main midlet instance
         */
        public MIDlet getApplicationMidlet() {
                return this;
        }

        /**
         * @return Display Return the reference to the application Display.
         */
        public Display getDisplay() {
                return Display.getDisplay(this);
        }

        /**
         * @return Displayable Return the reference to the notesCanvas object.
         */
        public Displayable getNotesCanvas() {
                return notesCanvas;
        }

        /**
         * Exit MIDlet and save notes to the memory.
         */
	public void quit () {
                NoteStore.saveNotes();
		// notifyDestroyed does not call destroyApp, so the save has to happen here.
		notifyDestroyed();
	}

        /**
         * Show a goodbye screen
         */
        public void bye () {
                ExitScreen exit = new ExitScreen(this);
                getDisplay().setCurrent(exit);
        }

        /**
         * Method that show an error alert
         * @param message Error message
         * @param nextScreen Screen to show after the alert, or null
         */
        public void showError (String message, Displayable nextScreen) {

                Alert alert = new Alert("Error!", message, null, AlertType.ERROR);
                // FOREVER means the user must dismiss the alert. After that the display moves to
                // nextScreen if one is given, otherwise it returns to the previous screen.
                alert.setTimeout(Alert.FOREVER);
                if (nextScreen != null) {
                        getDisplay().setCurrent(alert, nextScreen);
                } else {
                        getDisplay().setCurrent(alert);
                }
        }

        /**
         * Run method of the background thread
         */
        public void run () {
                try {
                        // Sleeps for the stored delay, which is at least 60000 ms when set through
                        // the settings form. An interrupt skips bringing the notes canvas back.
                        Thread.sleep(NoteStore.getDelay());
                        getDisplay().setCurrent(notesCanvas);
                } catch (InterruptedException e) {
                }
        }
}
