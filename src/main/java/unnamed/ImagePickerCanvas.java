package unnamed;

import it.evdano.NotesOnThePhone;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Class that extends Canvas for manage a canvas for choose to choose an image for background.
 */
public final class ImagePickerCanvas extends Canvas implements CommandListener {

	/** A reference to main midlet. */
	private NotesOnThePhone midlet;
	/** Image object to view. */
	private Image image;
        /** Path of the file */
        private String path;

	/** Cancel command. */
	private Command cancelCommand;
	/** Ok command. */
	private Command okCommand;

	/**
	 * Constructor for the class that load the image.
         * @param midlet Parent midlet
         * @param path FIle path
         * @throws OutOfMemoryError
         * @throws IOException
	 */
	public ImagePickerCanvas (NotesOnThePhone midlet, String path) throws OutOfMemoryError, IOException {

		// Salva il riferiemnto
		this.midlet = midlet;
                this.path = path;

		// Carica e traforma il file in una immagine
                FileConnection fc =(FileConnection) Connector.open(path, Connector.READ);
                // The whole file is decoded here only for the preview. OutOfMemoryError and
                // IOException propagate to whoever builds this canvas, once the file is closed.
                InputStream is = fc.openInputStream(); 
                try {
                        image = Image.createImage(is);
                } finally {
                        is.close();
                        fc.close();
                }
		// Create the commands
                okCommand = new Command("Ok", Command.OK, 1);
                cancelCommand = new Command("Cancel", Command.CANCEL, 2);

		// add the commands
		addCommand(okCommand);
		addCommand(cancelCommand);

		// set the command listener
		setCommandListener(this);
		// Fai il primo paint
		repaint();
	}

	/**
	 * Method that handle game key events.
	 */
	public final void keyPressed (int keycode) {
		// Only negative key codes are handled
		if (keycode < 0) {
			// FIRE saves directly, like the Ok command, but without removing the commands first.
			switch (getGameAction(keycode)) {
				case FIRE:
					saveImage();
					break;
			}
			repaint();
		}
	}

	/**
         * Method that paint the class canvas
         * @param g
         */
	public final void paint (Graphics g) {
		// Get canvas dimension
		int width = getWidth();
		// A canvas wider than tall is treated as landscape and shows only a message. The preview
		// is drawn only in portrait.
		int height = getHeight();

		// Check for landscape view
		if (width > height) {

			// Fill in blue
			g.setColor(0x0000ff);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			// Set font
			Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(f);
			// Write message
			g.drawString("Landscape mode not supported.", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
			g.drawString("Please turn the phone.", width / 2, height / 2 + f.getHeight() + 6, Graphics.HCENTER | Graphics.BASELINE);
		} else {

			// Fill with black
			g.setColor(0);
			g.fillRect(0, 0, width, height);

			// Check if image object exists
			if (image != null) {
				// Draw the image
				g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.setColor(0xffffff);
				g.drawString("No image", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
			}
		}
	}

        /**
         * Method that save the selected image into store.
         */
        private void saveImage () {
            // The file and its stream are closed at the end, saved or not, and so is the record
            // store if an error left it open.
            FileConnection fc = null;
            DataInputStream dis = null;
            RecordStore rs = null;
            try {
                // This releases the decoded preview before the raw file is read into memory. If
                // the canvas is painted again it shows "No image".
                image = null;
                fc =(FileConnection) Connector.open(path, Connector.READ);
                dis = fc.openDataInputStream();
		// Open the backgorund record
                rs = RecordStore.openRecordStore("NTSBKG", true);
                // The raw file bytes are stored, not the decoded image, so loadBackground decodes
                // the original file format. The file size is cast to int.
                byte[] data = new byte[(int)fc.fileSize()];
                dis.readFully(data);
                // This is a single-record store like the notes store: record 1 is added once and
                // then overwritten.
                if (rs.getNumRecords() == 0) {
                        rs.addRecord(data, 0, data.length);
                } else {
                        rs.setRecord(1, data, 0, data.length);
                }
                rs.closeRecordStore();
                rs = null;
                // Reload canvas
                midlet.reloadNotesCanvas();
            } catch (OutOfMemoryError oome) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both
                // alerts return to this picker.
                midlet.showError("Image too big. Resize the image and repeat the operation.", this);
            } catch (Exception e) {
                midlet.showError(e.getMessage(), this);
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }
                    if (fc != null) {
                        fc.close();
                    }
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (Exception e) {
                }
            }
        }
	/**
	 * Method that handles command events.
	 * @param cmd Genereted command.
	 * @param dspl The event Displayable.
	 */
	public final void commandAction (Command cmd, Displayable dspl) {

		if (cmd == okCommand) {
                        // The commands are removed while saving so they cannot fire again
                        // mid-save. They are restored afterwards, which matters when an error
                        // alert returns to this canvas.
                        removeCommand(okCommand);
                        removeCommand(cancelCommand);
                        saveImage();
                        addCommand(okCommand);
                        addCommand(cancelCommand);
		} else {
			// Return to main canvas
			midlet.reloadNotesCanvas();
		}
	}
}
