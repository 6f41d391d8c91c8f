import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This is the game canvas class.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Stores the game engine instance used for handling input and rendering.
     */
    private GameEngine engine;

    /**
     * Delay between calls to repaint.
     */
    private int frameDelay = 40;

    /**
     * The default font used for drawing text to the screen.
     */
    protected final static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    
    /**
     * Top-left of the 128x128 game area on the canvas. backgroundColor fills the borders around
     * it.
     */
    private int offsetX, offsetY, backgroundColor;

    /**
     * Constructs a new GameCanvas object for the specified game engine.
     * 
     * @param engine
     *            the game engine instance used for handling input.
     */
    protected GameCanvas(GameEngine engine) {
        this.engine = engine;
    }

    /**
     * Implementation from MIDP's canvas.
     * 
     * Pauses the game when the canvas is hidden. In showNotify() the game
     * continues.
     * 
     * @see javax.microedition.lcdui.Canvas#hideNotify()
     */
    protected void hideNotify() {
        // Set paused before hiding, so both loops stop updating and repainting the scene.
        engine.paused = true;
        engine.hideScene();
    }

    /**
     * Implementation from MIDP's canvas.
     * 
     * This method is called immediately before the Canvas is made visible, or
     * when the MIDlet is brought to the foreground.
     * 
     * @see javax.microedition.lcdui.Canvas#showNotify()
     */
    protected void showNotify() {
        // Only a showNotify that follows a hide resumes the scene. The first show, when not
        // paused, centres the viewport with a white border instead.
        if (engine.paused) {
            engine.paused = false;
            engine.showScene();
        }
        else {
            setViewport(true, 0xFFFFFF);
        }
    }

    /**
     * Paints the game graphics on the canvas surface. Repaints are requested
     * by run() every frameDelay ms.
     * 
     * @param g
     *            the graphic context used for drawing, set by the OS.
     */
    protected void paint(Graphics g) {
        g.setFont(font);
        // we use our own Graphics wrapper
        Renderer painter = engine.getPainter();
        painter.setGraphics(g);
        // Scenes always draw in 0..127 coordinates; the translation places them on the canvas.
        painter.translate(offsetX, offsetY);

        engine.renderScene();
        
        // Undo the translation and widen the clip. Scene drawing (for example BitmapFont) leaves
        // the clip at the 128x128 area, which would hide the border fills.
        if (offsetY > 0 || offsetX > 0) {
            painter.translate(-offsetX, -offsetY); 
            painter.setClip(0, 0, getWidth(), getHeight());
            painter.setRgb(backgroundColor);
        }
        
        // fill the borders around the 128x128 game area
        if (offsetY > 0) {
            // On a 176x208 screen offsetY is 40. The top strip covers 0..40 and the bottom strip
            // 168..208.
            painter.fillRect(0, 0, engine.getCanvas().getWidth(), offsetY);
            painter.fillRect(0, 128+offsetY, engine.getCanvas().getWidth(), offsetY);
        }
        if (offsetX > 0) {
            // The side strips span only the game area's height, because the top and bottom strips
            // already cover the corners.
            painter.fillRect(0, offsetY, offsetX, 128);
            painter.fillRect(128+offsetX, offsetY, offsetX, 128);
        }
    }

    /**
     * Forwards key releases to the game engine.
     * 
     * @see javax.microedition.lcdui.Canvas#keyReleased(int)
     */
    protected void keyReleased(int keyCode) {
        engine.releaseKey(keyCode);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected void keyPressed(int keyCode) {
        engine.pressKey(keyCode);
    }

    /**
     * Sets the offset of the 128x128 game area on the canvas.
     * 
     * @param bounded if true, the game area is centered and the border is
     *            filled with the background color; otherwise no offset is used
     * @param backgroundColor the border color
     */
    public void setViewport(boolean bounded, int backgroundColor) {
        if(bounded) {
            // On a screen smaller than 128 the offset is negative. The area is shifted and no
            // border is filled, since filling needs a positive offset.
            offsetX = (getWidth()-128)/2;
            offsetY = (getHeight()-128)/2;
            this.backgroundColor = backgroundColor;
        } else {
            offsetX = 0;
            offsetY = 0;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        /*
         * The canvas repaint loop runs separately from the engine's main loop.
         */
        while (!engine.stopped) {

            // if the game is not paused
            if (!engine.paused) {
                // serviceRepaints blocks until paint has run, so repaints never queue up. Each
                // frame takes paint time plus frameDelay.
                repaint();
                serviceRepaints();
            }

            try {
                // Interruption is ignored; the loop only ends when engine.stopped is set.
                Thread.sleep(frameDelay);
            }
            catch (Exception e) {
            }

        } // end canvas main loop
    }
}
