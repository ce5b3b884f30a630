package se.norlefen.aclient;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays an image along with a short text label and redraws itself about every 200 ms
 * until it is dismissed. The label is shown near the bottom-left corner.
 */
public class SplashCanvas
	extends Canvas
	implements Runnable
{
	protected Image image;
	protected boolean stopped = false;

	protected int bgColor = 0x000000;
	protected int dotColor = 0x000000;
	protected int dotIndex = 0;
	protected int dotCount = 5;
	protected int textColor = 0xFFFFFF;
	protected String text = null;

	protected Font font;

	public SplashCanvas()
	{
		font = BaseCanvas.getInstance().plainFont;
	}

	public SplashCanvas(String imageRes, int bgColor, int dotColor, String text, int textColor)
	{
		font = BaseCanvas.getInstance().plainFont;
		image = AppMidlet.loadImage(imageRes);
		this.bgColor = bgColor;
		this.dotColor = dotColor;
		this.text = text;
		this.textColor = textColor;
		setFullScreenMode(true);
		new Thread(this).start();
	}

	//draws the canvas
	public void paint (Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		
		g.setColor(bgColor);
		g.fillRect(0, 0, width, height);

		if (image != null)
			g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (text != null) {
			int textX = 2;
			int textY = height - font.getHeight() - 2;
			g.setFont(font);
			g.setColor(textColor);
			g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(dotColor);
		int cx = width - dotCount * 6;
		int y = height - 6;
		for (int i = 0; i < dotIndex; i ++) {
			g.fillRect(cx, y, 5, 5);
			cx += 6;
		}
	}

	/**
	 * Stops the thread that is making the canvas go.
	 */
	public void stop()
	{
		if (!stopped)
			stopped = true;
	}

	/**
	 * Redraws and waits ~200 ms in a loop.
	 */
	public void run()
	{
		while (!stopped) {
			dotIndex ++;
			if (dotIndex > dotCount)
				dotIndex = 0;

			repaint();
			serviceRepaints();

			//wait about 200 ms
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException ex) {
			}
		}

		//to free memory
		image = null;
	}
}
