/*
 * Draws one labelled row: a background, an optional right image and a line of text, with colours
 * and a border that change when the item is focused. The background comes from a tiled left image
 * or left TiledImage if one is set, and from a colour fill otherwise. The three constructors fix
 * the item's height from the font height plus two, raised to fit any taller image. paint draws the
 * background, then the right image, then the text; it moves currentX as it goes, so where the text
 * lands depends on where the image was placed.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

/**
 * ItemFactory lets one instance act as a prototype: getType reports 1, and createItem builds new
 * labels from argument vectors.
 */
public class LabelItem extends Item implements ItemFactory
{
    // Alignment values used below: 0 = left, 1 = center, 2 = right

    private String text=null;
    /**
     * -1 means no fill, so paint skips fillRect and whatever lies behind the item stays visible.
     */
    private int bgColor=-1;
    private int textColor=0;
    private int textAlign=0;
    private int borderColor=-1;
    /**
     * -1 falls back to the normal colour when the item is focused; focusTextColor works the same
     * way for the text.
     */
    private int focusBgColor=-1;
    private int focusTextColor=-1;
    /**
     * When not -1, a one-pixel line is drawn on the bottom row and the focus border is shortened
     * to end above it.
     */
    private int separatorColor=-1;
    private Font font;
    private Image leftImage=null;
    private Image rightImage=null;
    private TiledImage leftDrawable=null;
    private TiledImage rightDrawable=null;
    /**
     * Placement of the right image: 0 at the left after imageGap, 1 centred, 2 at the right edge
     * inset by imageGap; any other value draws no right image.
     */
    private int imageAlign=0;
    private int textGap;
    private int imageGap;

    public LabelItem()
    {
        // Set default font
        font=BaseCanvas.getInstance().plainFont;
        textGap=2;
        imageGap=2;
        imageAlign=0; // Default image alignment
        leftImage=null;
        rightImage=null;
        leftDrawable=null;
        rightDrawable=null;
    }

    /**
     * Passing -1 for textAlign or textGap keeps the defaults of 0 and 2, but imageAlign is stored
     * as given. Only Image arguments are accepted here, so no TiledImage can be set through this
     * constructor.
     */
    public LabelItem(String text,int bgColor,int textColor,
                     int textAlign,int textGap,
                     Image leftImage,Image rightImage,int imageAlign,
                     int separatorColor,
                     int borderColor,int focusBgColor,int focusTextColor)
    {
        // Set default font
        font=BaseCanvas.getInstance().plainFont;
        this.textGap=2;
        imageGap=2;

        this.text=text;
        this.bgColor=bgColor;
        this.textColor=textColor;
        if(textAlign!=-1)
            this.textAlign=textAlign;
        this.separatorColor=separatorColor;
        this.borderColor=borderColor;
        this.focusBgColor=focusBgColor;
        this.focusTextColor=focusTextColor;
        if(textGap!=-1)
            this.textGap=textGap;
        this.leftImage=leftImage;
        this.rightImage=rightImage;
        this.imageAlign=imageAlign;
        // Example: with a font 16 high and a 24-pixel image, the height is max(18, 24) = 24.
        height=font.getHeight()+2;
        if(leftImage!=null)
            height=Math.max(height,leftImage.getHeight());
        if(rightImage!=null)
            height=Math.max(height,rightImage.getHeight());
    }

    /**
     * Elements 1 to 6 must be present, and elementAt throws if there are fewer than seven.
     * Elements 7 to 13 are optional and are read in order. Each numeric element goes through
     * Integer.parseInt, which throws NumberFormatException on non-numeric text. Element 0 is never
     * read.
     */
    public LabelItem(Vector args)
    {
        // Set default font
        font=BaseCanvas.getInstance().plainFont;
        textGap=2;
        imageGap=2;

        text=args.elementAt(1).toString();
        bgColor=Integer.parseInt(args.elementAt(2).toString());
        textColor=Integer.parseInt(args.elementAt(3).toString());
        textAlign=Integer.parseInt(args.elementAt(4).toString());
        // An element that is neither an Image nor a TiledImage, such as a string, leaves that side
        // without an image.
        if(args.elementAt(5) instanceof Image)
            leftImage=(Image)args.elementAt(5);
        else if(args.elementAt(5) instanceof TiledImage)
            leftDrawable=(TiledImage)args.elementAt(5);

        if(args.elementAt(6) instanceof Image)
            rightImage=(Image)args.elementAt(6);
        else if(args.elementAt(6) instanceof TiledImage)
            rightDrawable=(TiledImage)args.elementAt(6);
        if(args.size()>7)
            textGap=Integer.parseInt(args.elementAt(7).toString());
        if(args.size()>8)
        {
            separatorColor=Integer.parseInt(args.elementAt(8).toString());
        }
        if(args.size()>9)
            borderColor=Integer.parseInt(args.elementAt(9).toString());

        if(args.size()>10)
            focusBgColor=Integer.parseInt(args.elementAt(10).toString());
        if(args.size()>11)
            focusTextColor=Integer.parseInt(args.elementAt(11).toString());
        if(args.size()>12)
        {
            imageAlign=Integer.parseInt(args.elementAt(12).toString());
        }
        if(args.size()>13)
        {
            imageGap=Integer.parseInt(args.elementAt(13).toString());
        }
        height=font.getHeight()+2;
        if(leftImage!=null)
            height=Math.max(height,leftImage.getHeight());
        if(rightImage!=null)
            height=Math.max(height,rightImage.getHeight());
        // Unlike the explicit constructor, the TiledImage heights also count towards the item's
        // height here.
        if(leftDrawable!=null)
            height=Math.max(height,leftDrawable.getHeight());
        if(rightDrawable!=null)
            height=Math.max(height,rightDrawable.getHeight());
    }

    public int getType()
    {
        return 1;
    }

    public Item createItem(Vector args)
    {
        return new LabelItem(args);
    }

    public void setText(String text)
    {
        this.text=text;
    }

    /**
     * Height is not recalculated, so it stays as computed in the constructor.
     */
    public void setRightImage(Image rightImage)
    {
        this.rightImage=rightImage;
    }

    public void paint(Graphics g)
    {
        int newTextAlign=0;

        int fg=(focused && focusTextColor!=-1)?focusTextColor:textColor;
        // Horizontal pen position; after a left-aligned right image it sits past that image, so
        // left-aligned text follows it.
        int currentX=x;
        g.setFont(font);

        // Draw the leftImage repeatedly to fill the whole area
        if(leftImage!=null)
        {
            // Tiles the image across the full width. Example: width 100 and image width 30 give
            // full copies at offsets 0, 30 and 60, then a copy at 90 clipped to 10 pixels.
            int imageWidth=leftImage.getWidth();

            // Center image
            int imageY=y+(height-leftImage.getHeight())/2;
            int imageX=x;
            // For each image to the right
            while(imageX<x+width)
            {
                // If the image is wholly visible
                if(imageX+imageWidth<=x+width)
                    g.drawImage(leftImage,imageX,imageY,Graphics.TOP|Graphics.LEFT);
                else // Otherwise, use clipped image instead
                    TiledImage.drawImageClipped(g,leftImage,0,0,
                                                x+width-imageX,leftImage.getHeight(),
                                                imageX,imageY);
                imageX+=imageWidth;
            }
        }
        else if(leftDrawable!=null)
        {
            int imageWidth=leftDrawable.getWidth();

            // Center image
            int imageY=y+(height-leftDrawable.getHeight())/2;
            int imageX=x;
            // For each image to the right
            while(imageX<x+width)
            {
                // If the image is wholly visible
                if(imageX+imageWidth<=x+width)
                    leftDrawable.drawAt(g,imageX,imageY);
                else // Otherwise, use clipped image instead
                    leftDrawable.drawRegion(g,imageX,imageY,
                                x+width-imageX,leftDrawable.getHeight());
                imageX+=imageWidth;
            }
        }
        else // Otherwise, use simple color
        {
            // The colour fill is used only when there is no left image or left drawable.
            int bg=(focused && focusBgColor!=-1)?focusBgColor:bgColor;
            if(bg!=-1)
            {
                g.setColor(bg);
                g.fillRect(x,y,width,height);
            }
        }

        if(rightImage!=null)
        {
            // Centres the image vertically; a height of 20 and an image 16 high give an offset of
            // 2.
            int imageY=y+(height-rightImage.getHeight())/2;
            switch(imageAlign)
            {
                case 0:
                    currentX+=imageGap;
                    g.drawImage(rightImage,currentX,imageY,Graphics.TOP|Graphics.LEFT);
                    currentX+=rightImage.getWidth();
                    break;
                case 1:
                    // With centred text, the image sits just left of the centred block of textGap
                    // plus text width. Example: width 100, text width 40, gap 2 and image width 10
                    // put the image at x+19, and the text is then placed at x+31.
                    if(textAlign==1)
                    {
                        int sw=font.stringWidth(text);
                        currentX=x+(width-(textGap+sw))/2-rightImage.getWidth();
                        g.drawImage(rightImage,currentX,imageY,Graphics.TOP|Graphics.LEFT);
                    }
                    else
                    {
                        // The HCENTER anchor centres the image. currentX is then reset to x so the
                        // text is measured from the left edge.
                        currentX=x+width/2;
                        g.drawImage(rightImage,currentX,imageY,Graphics.TOP|Graphics.HCENTER);
                    }
                    currentX=x;
                    break;
                case 2:
                    currentX=x+width-imageGap;
                    g.drawImage(rightImage,currentX,imageY,Graphics.TOP|Graphics.RIGHT);
                    currentX=x;
                    break;
            }
        }
        else if(rightDrawable!=null)
        {
            int imageY=y+(height-rightDrawable.getHeight())/2;
            switch(imageAlign)
            {
                case 0:
                    currentX+=imageGap;
                    rightDrawable.drawAt(g,currentX,imageY);
                    currentX+=rightDrawable.getWidth();
                    break;
                case 1:
                    if(textAlign==1)
                    {
                        int sw=font.stringWidth(text);
                        currentX=x+(width-(textGap+sw))/2-rightDrawable.getWidth();
                        rightDrawable.drawAt(g,currentX,imageY);
                    }
                    else
                    {
                        // drawAt has no anchor argument, so half the drawable's width is
                        // subtracted by hand to centre it.
                        currentX=x+width/2-rightDrawable.getWidth()/2;
                        rightDrawable.drawAt(g,currentX,imageY);
                    }
                    currentX=x;
                    break;
                case 2:
                    // drawAt places the drawable by its top-left corner, so its width is
                    // subtracted to keep its right edge imageGap from the item's edge.
                    currentX=x+width-imageGap-rightDrawable.getWidth();
                    rightDrawable.drawAt(g,currentX,imageY);
                    currentX=x;
                    break;
            }
        }

        g.setColor(fg);

        // Draw the text
        switch(textAlign)
        {
            // Any unknown textAlign value is treated as left alignment.
            default:
            case 0:
                currentX+=textGap;
                newTextAlign=Graphics.TOP|Graphics.LEFT;
                break;
            case 1:
                currentX=x+width/2; // Center horizontally
                newTextAlign=Graphics.TOP|Graphics.HCENTER;

                // If there is an image, adjust
                if(rightImage!=null && imageAlign==1)
                {
                    // Text starts after the centred gap, so it does not overlap the image placed
                    // before it.
                    currentX=x+(width-(textGap+font.stringWidth(text)))/2+textGap;
                    newTextAlign=Graphics.TOP|Graphics.LEFT;
                }
                else if(rightDrawable!=null && imageAlign==1)
                {
                    currentX=x+(width-(textGap+font.stringWidth(text)))/2+textGap;
                    newTextAlign=Graphics.TOP|Graphics.LEFT;
                }
                break;
            case 2:
                // Example: width 100, imageGap 2, textGap 2, image width 10 and imageAlign 2: the
                // image spans x+88 to x+98, and the text's right edge lands at x+86.
                currentX=x+width-textGap;
                newTextAlign=Graphics.TOP|Graphics.RIGHT;

                // If there is an image, adjust
                if(rightImage!=null && imageAlign==2)
                    currentX-=rightImage.getWidth()+textGap;
                else if(rightDrawable!=null && imageAlign==2)
                    currentX-=rightDrawable.getWidth()+textGap;
                break;
        }

        // The text's top is centred vertically, at y+2 for a height of 20 and a font 16 high,
        // before TextItem.baselineY turns it into the y value passed to drawString.
        int baseY=TextItem.baselineY(font,y+(height-font.getHeight())/2);
        g.drawString(text,currentX,baseY,newTextAlign);

        // Draw separator line at the bottom of this item
        if(separatorColor!=-1)
        {
            // If focused, draw border
            if(focused && borderColor!=-1)
            {
                // Two nested rectangles make a border two pixels thick. The outer one stops at row
                // y+height-2 so the separator line keeps the bottom row.
                g.setColor(borderColor);
                g.drawRect(x,y,width-1,height-2);
                g.drawRect(x+1,y+1,width-3,height-4);
            }
            g.setColor(separatorColor);
            g.drawLine(x,y+height-1,x+width-1,y+height-1);
        }
        else if(focused && borderColor!=-1) // If focused, draw border only
        {
            g.setColor(borderColor);
            // With no separator, the border covers the full height.
            g.drawRect(x,y,width-1,height-1);
            g.drawRect(x+1,y+1,width-3,height-3);
        }
    }
}
