package unnamed;

import it.evdano.NotesOnThePhone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The licence terms of the application.
 */
public final class LicenseCanvas extends Canvas implements CommandListener {

        /** The lines of the licence terms. */
        private static final String[] TERMS = {
                "Notes On The Phone",
                "License terms",
                "",
                "This application is free:",
                "you may use it and give it",
                "to others at no charge.",
                "It is provided as is, without",
                "warranty of any kind. The author",
                "is not liable for any loss",
                "arising from its use."
        };

        /** Ok command. */
        private Command okCommand;

        /** A reference to main midlet. */
        public NotesOnThePhone midlet;

        /**
         * Constructor. Create the class canvas.
         * @param midlet A reference to midlet main object.
         */
        public LicenseCanvas (NotesOnThePhone midlet) {
                this.midlet = midlet;
                okCommand = new Command("Ok", Command.OK, 0);
                addCommand(okCommand);
                setCommandListener(this);
        }

        /**
         * Paints the canvas.
         * @param g Graphics context
         */
        public final void paint (Graphics g) {
                int canvasWidth = getWidth();
                int canvasHeight = getHeight();
                g.setColor(0xffffff);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(f);
                g.setColor(0);
                int h = f.getHeight() + 6;
                int startY = (canvasHeight - h * TERMS.length) / 2;
                for (int i = 0; i < TERMS.length; i++) {
                        g.drawString(TERMS[i], canvasWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
                        startY += h;
                }
        }

        /**
         * Command listener: Ok goes on to the notes screen.
         * @param cmd The command
         * @param dspl The displayable of the event
         */
        public final void commandAction (Command cmd, Displayable dspl) {
                if (cmd == okCommand) {
                        midlet.showMainScreen();
                }
        }
}
