import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Loads and draws the game's images; a missing image is drawn as nothing. */
public final class ImageHelper {

    private ImageHelper(){
    }

    static Image loadImage(String path){
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            System.out.println("Cannot load image " + path + ": " + e);
            return null;
        }
    }

    static void drawImage(Graphics g, Image img, int x, int y, int anchor){
        if (img != null)
        {
            g.drawImage(img, x, y, anchor);
        }
    }

    /** Draws value with digits digit images, zero-padded, step px apart. */
    static void drawNumber(Graphics g, Image[] digitImages, int x, int y, int anchor, int step, int value, int digits){
        for (int i = digits - 1; i >= 0; i--)
        {
            drawImage(g, digitImages[value % 10], x + i * step, y, anchor);
            value /= 10;
        }
    }

    /** A black box of w x h centred on the 128 x 160 screen. */
    static void drawTransition(Graphics g, int w, int h){
        g.setColor(0x000000);
        g.fillRect((128 - w) / 2, (160 - h) / 2, w, h);
    }
}
