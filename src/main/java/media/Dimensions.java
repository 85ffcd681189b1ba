/*
 * Holds an immutable width and height in pixels; toString joins them with an x, so 1080 and 1920
 * print as 1080 x 1920.
 */
package media;

/**
 * Width and height of a wallpaper in pixels.
 */
public class Dimensions {
    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + " x " + height;
    }
}
