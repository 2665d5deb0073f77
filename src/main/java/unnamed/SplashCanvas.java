/*
 * Shows a splash image on a white screen and then hands control to the midlet. A thread started in
 * the constructor waits about two seconds and then calls splashScreenDone. Each paint calls
 * splashScreenPainted.
 */
package unnamed;

import it.evdano.NotesOnThePhone;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash canvas.
 */
public final class SplashCanvas extends Canvas implements Runnable {

        /** Splash image. */
        private Image splashImage;

        /** Reference to midlet object. */
        public NotesOnThePhone midlet;
        public SplashCanvas (NotesOnThePhone midlet) {
                super();
                this.midlet = midlet;
                try {
                        // If the resource cannot be read, splashImage stays null and paint shows
                        // only the white background.
                        splashImage = Image.createImage("/splash.png");
                } catch (IOException ioe) {
                        ioe.printStackTrace();
                }
                // Because the thread starts in the constructor, the delay runs from creation, not
                // from the first paint.
                Thread thread = new Thread(this);
                thread.start();
        }
        public final void run () {
                synchronized (this) {
                        try {
                                // wait must hold the monitor, hence the synchronized block;
                                // nothing calls notify, so this returns after the timeout or an
                                // interrupt.
                                wait(2000);
                        } catch (InterruptedException e) {
                        }
                        midlet.splashScreenDone();
                }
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
                // Draw the splash image only once
                if (splashImage != null) {
                        g.drawImage(splashImage, canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                        // Clearing the reference means any later repaint shows only the white
                        // background.
                        splashImage = null;
                }
                // Notify the midlet
                 midlet.splashScreenPainted();
        }
}
