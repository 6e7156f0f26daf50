import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Writes an image to a stream as a GIF file, through the GIF writer of javax.imageio.
 */
public class GifEncoder {

	private Image image;
	private OutputStream out;

	public GifEncoder(Image img, OutputStream out) {
		this.image = img;
		this.out = out;
	}

	public void encode() throws IOException {
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0)
			throw new IOException("Image has no size");
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		if (!ImageIO.write(bi, "gif", out))
			throw new IOException("No GIF writer available");
	}
}
