/*
 * Draws a string one character at a time so an extra gap can follow each character, in white or
 * black as set by setStyle. Horizontal centring is done here by hand, and each character is then
 * anchored at its left.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws the game's text with the system font: style 0 white, style 1 black. */
public final class FontRenderer {

    private int style;
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    final void setStyle(int style){
        this.style = style;
    }

    final void drawText(Graphics g, String s, int x, int y, int anchor){
        this.drawText(g, s, x, y, anchor, 0);
    }

    /** Draws s at the anchor, spacing px between characters. */
    final void drawText(Graphics g, String s, int x, int y, int anchor, int spacing){
        if (s == null || s.length() == 0)
        {
            return;
        }
        // The total width adds spacing only between characters: two characters with spacing 2 gain
        // 2 px.
        int width = this.font.stringWidth(s) + spacing * (s.length() - 1);
        if ((anchor & Graphics.HCENTER) != 0)
        {
            x -= width / 2;
        }
        int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
        g.setFont(this.font);
        g.setColor(this.style == 0 ? 0xFFFFFF : 0x000000);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // When the anchor has no vertical flag, TOP is used so that drawChar gets a full
            // anchor.
            g.drawChar(c, x, y, Graphics.LEFT | (vertical == 0 ? Graphics.TOP : vertical));
            x += this.font.charWidth(c) + spacing;
        }
    }
}
