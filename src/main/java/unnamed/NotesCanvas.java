package unnamed;

import it.evdano.NotesOnThePhone;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;

/**
 * This class is responsible for drawing the notes on the screen.
 */
public final class NotesCanvas extends Canvas
        implements CommandListener, Runnable {

    /**
     * The reference to the main Midlet object.
     */
    private NotesOnThePhone midlet = null;

    /**
     * Holds the background image.
     */
    private Image background = null;

    /**
     * The icon of the note.
     */
    private Image noteIcon = null;

    /**
     * The pin to attach the note to the background.
     */
    private Image pinIcon = null;

    /**
     * The command to exit the application.
     */
    private Command exitCommand = null;

    /**
     * The command to send Midlet in the background.
     */
    private Command sendBackgroundCommand = null;

    /**
     * The command to add a note.
     */
    private Command addNoteCommand = null;

    /**
     * The command to edit a note.
     */
    private Command editCommand = null;

    /**
     * The command to remove a note.
     */
    private Command trashCommand = null;

    /**
     * The command to access the license information.
     */
    private Command licenseCommand = null;

    /**
     * The command to access information about the application.
     */
    private Command aboutCommand = null;

    /**
     * The command to access the settings.
     */
    private Command settingsCommand = null;

    /**
     * The command to import another background image.
     */
    private Command importCommand = null;

    /**
     * the index of the selected note.
     */
    private int selectedIndex = 0;

    /**
     * The time of the last paint request.
     */
    private static long lastPaintTime = 0;

    /**
     * The selected note.
     */
    private Note selectedNote = null;

    /**
     * The note being dragged.
     */
    private Note draggedNote;

    /**
     * The X coordinate difference of the drag.
     * The difference is between the coordinate
     * of the event occurrence and the note
     * reference coordinate.
     */
    private int dragOffsetX;

    /**
     * The Y coordinate difference of the drag.
     * The difference is between the coordinate
     * of the event occurrence and the note
     * reference coordinate.
     */
    private int dragOffsetY;

    /**
     * The thread to execute the note cycling.
     */
    private Thread thread;

    /**
     * Constructor.
     * Creates the commands and adds them to the screen.
     * Adds the note cycling thread to the Canvas and initializes it.
     *
     * @param midlet the reference to the Midlet to which the Canvas belongs.
     */
    public NotesCanvas(NotesOnThePhone midlet) {
        this.midlet = midlet;

        loadImages();

        // initialize the commands
        addNoteCommand =
                new Command("Add Note", Command.ITEM, 2);
        editCommand =
                new Command("Edit Note", Command.ITEM, 3);
        trashCommand =
                new Command("Trash Note", Command.ITEM, 4);
        settingsCommand = new Command("Settings", Command.ITEM, 5);
        importCommand =
                new Command("Import Background Image", Command.ITEM, 6);
        licenseCommand =
                new Command("View License", Command.ITEM, 7);
        aboutCommand =
                new Command("About", Command.ITEM, 8);
        exitCommand =
                new Command("Exit", Command.ITEM, 9);
        sendBackgroundCommand =
                new Command("Send In Background", Command.EXIT, 1);

        // add the commands
        addCommand(addNoteCommand);
        addCommand(editCommand);
        addCommand(trashCommand);
        addCommand(settingsCommand);
        addCommand(importCommand);
        addCommand(sendBackgroundCommand);
        addCommand(licenseCommand);
        addCommand(aboutCommand);
        addCommand(exitCommand);

        // set the command listener
        setCommandListener(this);

        // The cycling thread starts before any note is selected. It acts only when at least two
        // notes exist.
        thread = new Thread(this);
        thread.start();

        // The first note is preselected to match selectedIndex 0, and its text is shown in the
        // ticker.
        if (NoteStore.getNoteCount() > 0) {
            selectedNote = (Note) NoteStore.getNotes().elementAt(0);
            // Show in ticker
            setTicker(new Ticker(selectedNote.text));
        }
    }


    /**
     * Loads the images from the persistent store.
     */
    private void loadImages() {
        try {
            // A stored background wins. Any failure, including a null result, falls back to the
            // bundled "/bkg.jpg" below.
            background = NoteStore.loadBackground();
        } catch (Throwable e) {
        }

        // Loads the note and pin icons. They are used to
        // draw images of notes on the screen.
        try {
            noteIcon = Image.createImage("/note.png");
            pinIcon = Image.createImage("/pin.png");

            if (background == null) {
                background = Image.createImage("/bkg.jpg");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the pointer pressed events
     * and executes the selection of a note.
     *
     * @param x the x coordinate of the event.
     * @param y the y coordinate of the event.
     */
    public void pointerPressed(int x, int y) {
        // Traps the pointer pressed event.
        if (selectNoteAt(x, y)) {
            repaint();
        }
    }

    /**
     * Handles the pointer released events.
     * Terminates any drag event.
     *
     * @param x the x coordinate of the event.
     * @param y the y coordinate of the event.
     */
    public void pointerReleased(int x, int y) {
        // Releasing the pointer ends the drag, so later drag events move nothing until a note is
        // pressed again.
        draggedNote = null;
    }

    /**
     * Handles the pointer dragged events
     * and executes the dragging of the note.
     *
     * @param x the x coordinate of the event.
     * @param y the y coordinate of the event.
     */
    public void pointerDragged(int x, int y) {
        // Traps the pointer drag events.
        if (dragNote(x, y)) {
            repaint();
        }
    }

    /**
     * Drags the note to the new coordinate.
     *
     * @param x x coordinate.
     * @param y y coordinate.
     * @return true if the note instance has been dragged
     *         false otherwise.
     */
    private boolean dragNote(int x, int y) {
        // Drags the selected note to the specified coordinate.
        if (draggedNote != null) {
            // Subtracting the offset taken at press time keeps the grabbed point of the note under
            // the pointer.
            draggedNote.x = x - dragOffsetX;
            draggedNote.y = y - dragOffsetY;

            // Clamp to the screen: 180 is the note width and 60 the lowest allowed top margin. On
            // a 240x320 screen, x stays in 0..60 and y in 0..260.
            if (draggedNote.x < 0) {
                draggedNote.x = 0;
            } else if (draggedNote.x > (getWidth() - 180)) {
                draggedNote.x = (getWidth() - 180);
            }

            if (draggedNote.y < 0) {
                draggedNote.y = 0;
            } else if (draggedNote.y > (getHeight() - 60)) {
                draggedNote.y = (getHeight() - 60);
            }

            // savedY records where the user placed the note, and cycleNote restores y from it.
            draggedNote.savedY = draggedNote.y;
            return true;
        }
        return false;
    }

    /**
     * Paints the notes on the background canvas.
     *
     * @param g the reference to the Graphics object to use to draw.
     */
    public void paint(Graphics g) {
        // In landscape orientation only ask the user
        // to turn the phone.
        int width = this.getWidth();
        int height = this.getHeight();
        // In landscape only the message is drawn; lastPaintTime is not updated, so cycling can
        // still happen.
        if (width > height) {
            g.setColor(0xff);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffffff);
            Font font =
                    Font.getFont(
                    Font.FACE_PROPORTIONAL,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            g.drawString("Landscape mode not supported.",
                    width / 2, height / 2,
                    Graphics.HCENTER | Graphics.BASELINE);
            g.drawString(
                    "Please turn the phone.",
                    width / 2, height / 2 + font.getHeight() + 6,
                    Graphics.HCENTER | Graphics.BASELINE);
            return;
        }


        // The cycling thread advances notes only after 30 s with no portrait repaint.
        lastPaintTime = System.currentTimeMillis();
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (background != null) {
            try {
                g.drawImage(background,
                        width / 2, height / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            } catch (Exception e) {
            }
        }

        // First draw any unselected note
        // and then draw the selected note
        // so it's always on top.
        int count = NoteStore.getNoteCount();
        // Notes are drawn in index order, skipping the selected one, which is drawn last and so
        // appears on top.
        if (count > 0) {
            for (int i = 0; i < count; i++) // Draw unselected
            {
                if (i != selectedIndex) // note first.
                {
                    drawNote(g, i);
                }
            }
            // Draw the selected note.
            // The selected note is the one on top of
            // all the others because it's drawn last.
            drawNote(g, selectedIndex);
        } else {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_PLAIN, Font.SIZE_LARGE));
            g.setColor(0xaaaaaa);
            // The grey copy, offset by 1 pixel, is a drop shadow under the white text.
            g.drawString("No Notes",
                    (width / 2) + 1, (height / 2) + 1,
                    Graphics.HCENTER | Graphics.BASELINE);
            g.setColor(0xffffff);
            g.drawString("No Notes",
                    (width / 2), (height / 2),
                    Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    /**
     * Draws a note.
     *
     * @param g     the Graphics object used to draw.
     * @param index the index of the note to draw.
     */
    private void drawNote(Graphics g, int index) {
        // In landscape orientation only ask the user
        // to turn the phone.
        int width = this.getWidth();
        int height = this.getHeight();
        if (width > height) {
            g.setColor(0xff);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffffff);
            Font font =
                    Font.getFont(
                    Font.FACE_PROPORTIONAL,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);
            g.drawString("Landscape mode not supported.",
                    width / 2, height / 2,
                    Graphics.HCENTER | Graphics.BASELINE);
            g.drawString("Please turn the phone.",
                    width / 2, height / 2 + font.getHeight() + 6,
                    Graphics.HCENTER | Graphics.BASELINE);
            return;
        }

        // An unplaced note at index i goes to x = i*xStep + marginY and y = i*xStep + marginX. On
        // 240x320 that is xStep 6, marginX 17, marginY 22, so note 2 lands at (34, 29). The result
        // is stored in the note, so it keeps that place.
        int marginX = width / 14;
        int marginY = height / 14;
        int xStep = width / 40;
        // Lines wrap once their measured width passes 174 pixels, inside the 180-pixel note.
        int EOL = 174;
        int x;
        int y;
        Note aNote = (Note) NoteStore.getNotes().elementAt(index);
        // notes without a position are placed on a diagonal
        if (aNote.x < 0) {
            x = index * xStep + marginY;
            aNote.x = x;
        } else {
            x = aNote.x;
        }
        if (aNote.y < 0) {
            y = index * xStep + marginX;
            aNote.y = y;
        } else {
            y = aNote.y;
        }
        // draw note image icon
        if (noteIcon != null) {
            // draw top left
            g.drawImage(noteIcon, x, y, Graphics.TOP | Graphics.LEFT);
        }
        // draw the pin icon for the note
        // go to top left corner and then move
        if (pinIcon != null) {
            g.drawImage(pinIcon, x + 180, y + 2,
                    Graphics.TOP | Graphics.RIGHT);
        }
        // draw rectangle to indicate selection
        if (index == selectedIndex) {
            // The selection frame is 180x200. Its bottom and right edges stop 14 pixels short of
            // the bottom-right corner.
            g.setColor(0xffff00);
            g.drawLine(x, y, x + 180, y);
            g.drawLine(x, y, x, y + 200);
            g.drawLine(x, y + 200, x + 180 - 14, y + 200);
            g.drawLine(x + 180, y, x + 180, (y + 200) - 14);
        }
        // draw the title
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_ITALIC, Font.SIZE_SMALL));
        g.setColor(0xAA00);
        g.drawString(aNote.title,
                x + 2, y + 2,
                Graphics.TOP | Graphics.LEFT);

        // draw the text of the note
        Font font = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0x0);
        int lineHeight = font.getHeight() + 2;
        int yPos = y;
        // Text is clipped to the 180x200 note box, and the full-screen clip is restored after
        // drawing.
        g.setClip(x, y, 180, 200);
        yPos += 2;

        String texto = aNote.text;
        Vector vTexto = new Vector();
        int pos = 0;
        int lastSpace = 0;
        int mark = 0;
        // compute the splits
        StringBuffer sb = new StringBuffer();
        // Split the text into lines. A '\n' always ends a line, and width is measured with the
        // Graphics' current font.
        while (pos < texto.length()) {
            char c = texto.charAt(pos);
            if (c == ' ') {
                lastSpace = pos;
            }
            if (c == '\n') {
                vTexto.addElement(sb.toString());
                pos++;
                mark = pos;
                sb = new StringBuffer();
                continue;
            }
            sb.append(c);
            int len = g.getFont().stringWidth(sb.toString());
            // If a space lies after the start of the current line, the line ends at it and
            // scanning resumes just past it. Otherwise the over-wide buffer is emitted as it is, and
            // the next line starts after its last character.
            if (len > EOL) {
                if (mark < lastSpace) {
                    vTexto.addElement(texto.substring(mark, lastSpace));
                    pos = lastSpace;
                    mark = lastSpace;
                    sb = new StringBuffer();
                } else {
                    vTexto.addElement(sb.toString());
                    mark = pos + 1;
                    sb = new StringBuffer();
                }
            }
            pos++;
        }
        // The tail after the last break is always added, so empty text still yields one empty
        // line.
        vTexto.addElement(texto.substring(mark));
        // draw the text one line at a time
        for (int i = 0; i < vTexto.size(); i++) {
            String line = vTexto.elementAt(i).toString();
            // yPos is advanced before each draw, so the first text line sits one line height below
            // the title.
            yPos += lineHeight;
            g.drawString(line, x + 3, yPos, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Callback method for the command events
     * available on this screen.
     *
     * @param command the user command associated with the event.
     * @param screen  the screen on which the source canvas
     *                has been displayed.
     */
    public void commandAction(Command command, Displayable screen) {

        if (command == addNoteCommand) {
            midlet.addNote();
        } else if (command == editCommand) {
            // With no notes there is nothing to edit and the command is ignored.
            if (NoteStore.getNoteCount() > 0) {
                // Send the index of the selected note.
                midlet.editNote(selectedIndex);
            }
        } else if (command == trashCommand) {
            confirmTrash();
        } else if (command == settingsCommand) {
            midlet.showSettings();
        } else if (command == importCommand) {
            // Show the image browser.
            ImageBrowser ib = new ImageBrowser(midlet);
            // A new browser is built for each import.
            midlet.getDisplay().setCurrent(ib);
        } else if (command == this.sendBackgroundCommand) {
            runInBackground();
        } else if (command == licenseCommand) {
            midlet.showLicenseScreen();
        } else if (command == aboutCommand) {
            midlet.getDisplay().
                    setCurrent(new AboutCanvas(midlet, this));
        } else if (command == exitCommand) {
            midlet.bye();
        }
    }

    /**
     * Notifies the main Midlet to let it run
     * in background.
     */
    private void runInBackground() {
        try {
            midlet.runInBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the cycling thread to run its
     * execution.
     */
    public void run() {
        while (true) {
            // loop forever
            try {
                Thread.sleep(30000L);
            } catch (InterruptedException e) {
            }
            // Cycling happens at most once per 30 s sleep, and only if nothing was painted in that
            // time and there are at least two notes.
            if (System.currentTimeMillis() - lastPaintTime > 30000L) {
                int count = NoteStore.getNoteCount();
                if (count > 1) {
                    cycleNote();
                    repaint();
                }
            }
        }
    }

    /**
     * Selects the next note to display.
     */
    private void cycleNote() {
        if (NoteStore.getNoteCount() > 1) {
            selectedNote =
                    (Note) NoteStore.getNotes().elementAt(selectedIndex);
            // The note losing selection goes back to its user-placed y. The new one is raised so
            // its 200-pixel box fits: on a 320-pixel-high screen, y 250 becomes 120.
            selectedNote.y = selectedNote.savedY;
            selectedIndex++;
            if (selectedIndex >= NoteStore.getNoteCount()) {
                selectedIndex = 0;
            }
            selectedNote =
                    (Note) NoteStore.getNotes().elementAt(selectedIndex);
            selectedNote.savedY = selectedNote.y;
            if (selectedNote.y > getHeight() - 200) {
                selectedNote.y = getHeight() - 200;
            }
            // Set the ticker text for the note.
            setTicker(new Ticker(selectedNote.text));
        }
    }

    /**
     * Ask the user if the selected note has to be deleted.
     */
    private void confirmTrash() {
        if (NoteStore.getNoteCount() > 0) {
            // The cycling thread may move the selection while the alert is shown.
            final int trashedIndex = selectedIndex;
            Alert alert = new Alert("Warning!", "Trash Note?", null,
                    AlertType.CONFIRMATION);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(new Command("Yes", Command.OK, 1));
            alert.addCommand(new Command("No", Command.CANCEL, 2));
            alert.setCommandListener(new CommandListener() {
                /**
                 * Method called to manage the
                 * command events for this screen.
                 */
                public void commandAction(Command command, Displayable d) {
                    if (command.getCommandType() == Command.OK) {
                        // The note selected when the alert was shown is removed, the list is
                        // saved, and the selection resets to the first note.
                        NoteStore.getNotes().removeElementAt(trashedIndex);
                        NoteStore.saveNotes();
                        selectedIndex = 0;
                        if (NoteStore.getNoteCount() == 0) {
                            selectedNote = null;
                            setTicker(new Ticker(""));
                        } else {
                            selectedNote = (Note) NoteStore.
                                    getNotes().elementAt(0);
                            setTicker(new Ticker(selectedNote.text));
                        }
                        repaint();
                    }
                    // Returns to the notes canvas
                    midlet.showNotesCanvas();
                }
            });
            // Passing this as the next displayable brings the canvas back once the alert is
            // dismissed.
            midlet.getDisplay().setCurrent(alert, this);
        }
    }

    /**
     * Select the note located at the x,y coordinate.
     *
     * @param x the x coordinate of the event.
     * @param y the y coordinate of the event.
     * @return true if a note is located at x,y
     *         coordinate, false otherwise.
     */
    private boolean selectNoteAt(int x, int y) {
        // Select the note located at (x,y), if any, and
        // prepare it for dragging.
        draggedNote = null;
        Vector notes = NoteStore.getNotes();
        // check the selected note first
        if (selectedNote != null && selectedNote.contains(x, y)) {
            // since no change in the selected note, no need to
            // call setTicker again.
            draggedNote = selectedNote;
            dragOffsetX = x - draggedNote.x;
            dragOffsetY = y - draggedNote.y;
            return true;
        }
        // otherwise search from top to bottom
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note note = (Note) notes.elementAt(i);
            if (note.contains(x, y)) {
                draggedNote = note;
                selectedNote = note;
                selectedIndex = i;
                // Now the selected note is different, need
                // to call setTicker.
                setTicker(new Ticker(selectedNote.text));
                // Coorection used to avoid the note jumping
                // while being dragged.
                dragOffsetX = x - draggedNote.x;
                dragOffsetY = y - draggedNote.y;
                return true;
            }
        }
        // No change in the selected note, no need to call setTicker again.
        return false;
    }
}
