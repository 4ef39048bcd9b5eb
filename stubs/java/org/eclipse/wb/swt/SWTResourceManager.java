/*
 * Stand-in for WindowBuilder's SWT resource helper, which no registry serves: the window's images
 * are loaded once from their file path and kept, and colours are the display's system colours.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

    private static final Map<String, Image> images = new HashMap<String, Image>();

    public static Image getImage(String path) {
        Image image = images.get(path);
        if (image == null) {
            image = new Image(Display.getCurrent(), path);
            images.put(path, image);
        }
        return image;
    }

    public static Color getColor(int systemColorID) {
        return Display.getCurrent().getSystemColor(systemColorID);
    }
}
