package unnamed;

import it.evdano.NotesOnThePhone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The goodbye screen, shown before the midlet ends.
 */
public final class ExitScreen extends Canvas implements Runnable {

        /** Reference to midlet object. */
        public NotesOnThePhone midlet;

        /**
         * Constructor. Starts the thread that ends the midlet.
         * @param midlet A reference to midlet main object.
         */
        public ExitScreen (NotesOnThePhone midlet) {
                this.midlet = midlet;
                Thread thread = new Thread(this);
                thread.start();
        }

        /**
         * Waits about 2 seconds, then ends the midlet.
         */
        public final void run () {
                synchronized (this) {
                        try {
                                wait(2000);
                        } catch (InterruptedException e) {
                        }
                        midlet.quit();
                }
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
                g.setColor(0);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("Goodbye!", canvasWidth / 2, canvasHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
}
