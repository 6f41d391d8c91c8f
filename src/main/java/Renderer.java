import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Renderer
{
	// Fields
	private Image[] images;
	private Graphics graphics = null;
	private DirectGraphics directGraphics = null;
	
	// Construct
	protected Renderer(short size)
	{
		images = new Image[size];
	}
	
	// To load images
	public void loadImage(int n)
	{
		try
		{
			if(images[n] == null)
				images[n] = Image.createImage("/" + n + ".png");
		}
		catch(Exception err)
		{
			try
			{
				DataInputStream input = RecordStoreHelper.openResourceStream("/image.dat");
				int[] p = new int[input.readInt() + 1];
				if(n < p.length - 1)
				{
					for(int i = 0; i < p.length; i++)
						p[i] = input.readInt();
					byte[] image = new byte[p[n + 1] - p[n]];
					input.skip(p[n]);
					input.read(image);
					images[n] = Image.createImage(image, 0, image.length);
				}
			}
			catch(Exception e)
			{
			}
		}
	}
	// Gets a loaded image
	private Image getImage(int n)
	{
		if(images[n] == null)
			loadImage(n);
		return images[n];
	}
	// Gets the width of an image
	public int getImageWidth(int n)
	{
		return getImage(n).getWidth();
	}
	// Gets the height of an image
	public int getImageHeight(int n)
	{
		return getImage(n).getHeight();
	}
	// Clears all images
	public void clearImages()
	{
		for(int i = 0; i < images.length; i++)
			images[i] = null;
	}

	// Sets the graphics
	protected void setGraphics(Graphics g)
	{
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(g);
	}
	// Draws an image
	public void drawImage(int n, int x, int y)
	{
		graphics.drawImage(getImage(n), x, y, 0);
	}
	// Fills a rectangle
	public void fillRect(int x, int y, int width, int height)
	{
		graphics.fillRect(x, y, width, height);
	}
	// Adjusts the clip
	public void setClip(int x, int y, int width, int height)
	{
		graphics.setClip(x, y, width, height);
	}
	// Sets the color
	public void setColor(int r, int g, int b)
	{
		graphics.setColor(r, g, b);
	}
	// Sets the color using a RGB value
	public void setRgb(int color)
	{
		graphics.setColor(color);
	}
	// Translates the origin
	public void translate(int x, int y)
	{
		graphics.translate(x, y);
	}
	// Draws an image with Directgraphics' drawImage()
	public void drawImageTransformed(int n, int x, int y, int t)
	{
		directGraphics.drawImage(getImage(n), x, y, 0, t);
	}
}
