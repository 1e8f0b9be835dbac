/*
 * Loads images and makes tinted copies of them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageUtil
{
    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch(IOException e)
        {
            // A missing or unreadable resource ends in an unchecked error that names it.
            throw new RuntimeException(name);
        }
    }

    /**
     * Returns a copy of the image blended toward argb's colour by argb's alpha. Each pixel keeps
     * its own alpha.
     */
    public static Image tint(Image image, int argb)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        // The unsigned shift keeps the alpha in the range 0 to 255.
        int a = argb >>> 24;
        for(int i = 0; i < pixels.length; i++)
        {
            int p = pixels[i];
            int out = p & 0xFF000000;
            for(int shift = 0; shift < 24; shift += 8)
            {
                int c = p >> shift & 0xFF;
                // Moves each channel toward the target by alpha/255: a channel of 0 moving toward
                // 0xFF at alpha 0x99 gives 0 + 255 * 153 / 255 = 153, or 0x99.
                c += ((argb >> shift & 0xFF) - c) * a / 255;
                out |= c << shift;
            }
            pixels[i] = out;
        }
        return Image.createRGBImage(pixels, w, h, true);
    }
}
