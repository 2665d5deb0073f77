package unnamed;

import it.evdano.NotesOnThePhone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Information about the application.
 */
public final class AboutCanvas extends Canvas implements CommandListener {

        /** Ok command. */
        private Command okCommand;

        /** A refernce to main midlet. */
        public NotesOnThePhone midlet;
        /** Return screen. */
        public Displayable returnScreen;

        /**
         * Constructor. Create the class canvas.
         * @param midlet A reference to midlet main object.
         * @param returnScreen Screen to show when Ok is pressed.
         */
        public AboutCanvas (NotesOnThePhone midlet, Displayable returnScreen) {

                // Salva un riferiemnto al midlet
                this.midlet = midlet;
                // Ok shows returnScreen exactly as given. A null here asks the device to move the
                // app to the background.
                this.returnScreen = returnScreen;
                // Crea i comandi per il canvas
                okCommand = new Command("Ok", Command.OK, 0);
                // Abilita i comandi sulla canvas
                addCommand(okCommand);
                // Abilita l'event listener di comandi per il canvas
                setCommandListener(this);
        }

        /**
         * Overrided paint method for repaint thr canvas
         * @param g Graphics context
         */
        public final void paint (Graphics g) {

                // Dimensioni canvas
                int canvasWidth = getWidth();
                int canvasHeight = getHeight();
                // Crea uno sfondo bianco
                g.setColor(0xffffff);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                // Create the font
                Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(f);
                g.setColor(0);
                // Calculate h for lines
                int h = f.getHeight() + 6;
                // Stamp credits lines
                int startY = (canvasHeight - h * 7) / 2;
                g.drawString("Notes On The Phone", canvasWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
                startY += h;
                g.drawString("Ver. 5.0", canvasWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
                startY += h;
                g.drawString("by", canvasWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
                startY += h;
                g.drawString("Example Software", canvasWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
                startY += h;
                // The second step leaves one blank line between the credits and the rest.
                startY += h;
                g.drawString("For more FREE applications", canvasWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
                startY += h;
                g.drawString("visit", canvasWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
                startY += h;
                // Only the final line uses the bold font.
                f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                g.setFont(f);
                g.drawString("www.freeapps.example", canvasWidth / 2, startY, Graphics.BASELINE | Graphics.HCENTER);
        }
        /**
         * Implementazione del command listener che gestisce l'evento associato ai comandi.
         * @param cmd Il comando generato
         * @param dspl Il displayable che ha generato l'evento
         */
        public final void commandAction (Command cmd, Displayable dspl) {
                // Ok is the only command added, so nothing else reaches this listener.
                if (cmd == okCommand) {
                        // Torna alla schermata indicata
                        midlet.getDisplay().setCurrent(returnScreen);
                }
        }
}
