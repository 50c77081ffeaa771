/*
 * Holds one label's text, position, color, alignment and rotation; CustomCanvas.addText builds
 * these and drawTextLabels reads their fields to paint them.
 */
import java.awt.Color;

/* 
* class TxtLabel - text label class.
*
*/
public class TxtLabel {

	/**
	 * Device coordinates; for ROTATE labels drawTextLabels uses -yval as x and xval as y in the
	 * rotated frame.
	 */
	int xval, yval;
	Color labelcolor;
	String txt, alignmentType, rotation;

    public TxtLabel(String text, int x, int y, Color txtcolor, String align, String rotationStyle) {

        txt = text;
        xval = x;
        yval = y;
        labelcolor = txtcolor;
        alignmentType = align;
        rotation = rotationStyle;
    }

}
