/*
 * Holds and draws one list row made of a title/subtitle pair, left and right values with optional
 * notes, up to three icons, and optional bottom or extra texts, in one of several layouts chosen
 * by flag bits. Data arrives as a Vector of parameters through the constructor or populate.
 * Populate also decides whether relayout must shorten the cached display strings to the current
 * width. Paint reads those cached strings, the focused and updated states and the flags. SetSize
 * and setUpdated trigger relayout, while expand and collapse switch between one- and two-row
 * drawing and reset the height through updateHeight.
 */
package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.TiledImage;

public class DualLineItem extends Item implements Selectable, ItemFactory {
 
	private Image icon = null;
	private TiledImage iconRenderer = null;

	private String title = null;
	private String subtitle = null;
	private String leftText = null;
	private String rightText = null;
	
        private String leftNote = null;
        private String rightNote = null;
        
        private String bottomText = null;
	/**
	 * Defaults to 0xFFFFFFFF, which equals -1, so paint skips the background fill unless a
	 * different color is supplied.
	 */
	public int backColor = 0xFFFFFFFF;
	private int textColor = 0x00000000;
	private int secondaryValue = 0;
	
	private Image leftIcon = null;
	private TiledImage leftIconRenderer = null;

	private Image rightIcon = null;
	private TiledImage rightIconRenderer = null;
	private Font font;

	/**
	 * For borderColor, selectedBackColor, selectedTextColor and dividerColor, -1 means unset:
	 * paint then keeps the normal colors or draws no border or divider.
	 */
	private int borderColor;
	private int selectedBackColor;
	private int selectedTextColor;
	private int dividerColor;
	/**
	 * Two-row mode; it is reset from flag bit 1 on every populate and otherwise changed by expand
	 * and collapse.
	 */
	private boolean expanded;


	/**
	 * Display copies: relayout truncates titleText and subtitleText from title and subtitle, while
	 * leftShort and rightShort are truncated in place.
	 */
	private String leftShort;
	private String rightShort;
	private String titleText;
	private String subtitleText;
	private String fullText;
        
       private String extraText1;
	private String extraText2;
	/**
	 * The right icon is only drawn while this is true, and relayout reserves room for a right
	 * Image only then, so a change triggers a relayout.
	 */
	private boolean updated;
        
    /**
     * Colors for the first row or left side and for the second row or right side; when both equal
     * textColor, paint keeps the normal or selected color instead.
     */
    private int secondaryColor;
    private int secondaryTextColor;
    
	// Flag bits:
	// 1: two-line layout
	// 2: item is not bound
	// 0x100 / 0x200: left / right icon is drawn at the right edge instead of the left
	// 0x400: note is drawn in parentheses after the text instead of before it
	// 0x800: centered layout with divider lines

	public DualLineItem() {
		// Both constructors set the same defaults, with -1 marking the optional colors as unset.
		font = BaseCanvas.getInstance().plainFont;
		dividerColor = -1;
		selectedTextColor = selectedBackColor = -1;
		borderColor = -1;
                leftShort = null;
		rightShort = null;
		titleText = null;
		subtitleText = null;
		fullText = null;
                extraText1 = null;
		extraText2 = null;
		updated = false;

                secondaryColor =  0x00000000;
                secondaryTextColor = 0x00000000;
	}

	/**
	 * Same defaults as the no-argument constructor, then populate fills the fields, so params must
	 * hold at least 16 elements.
	 */
	public DualLineItem(Vector params) {
		font = BaseCanvas.getInstance().plainFont;
		dividerColor = -1;
		selectedTextColor = selectedBackColor = -1;
		borderColor = -1;
                leftShort = null;
		rightShort = null;
		titleText = null;
		subtitleText = null;
		fullText = null;
                extraText1 = null;
		extraText2 = null;
		updated = false;
               
                secondaryColor =  0x00000000;
                secondaryTextColor = 0x00000000;
		populate(params);
	}
        
        

	public int getType() {
		return 8;
	}

	/**
	 * Factory entry: builds a new item from the same parameter layout that populate reads.
	 */
	public Item createItem(Vector params) {
		return new DualLineItem(params);
	}

	/**
	 * Element 0 is not read here. Elements 1 to 15 are required: elementAt throws if any is
	 * missing, and numeric ones go through Integer.parseInt, which throws NumberFormatException on
	 * non-numeric text. Elements 16 to 25 are optional and fall back to defaults. textChanged
	 * records whether a display text was assigned for the first time, which is what makes a
	 * relayout necessary.
	 */
	public void populate(Vector params) {

		boolean textChanged = false;
		// An element that is neither an Image nor a TiledImage leaves the previous icon in place;
		// when both an Image and a renderer are set, paint uses the Image.
		if (params.elementAt(1) instanceof Image)
		{
			icon = (Image) params.elementAt(1);
		}
		else if ( params.elementAt(1) instanceof TiledImage)
		{
			iconRenderer = (TiledImage) params.elementAt(1);
		}
		
		// Assigned only while still null, so later populate calls keep the first title and
		// subtitle.
		if (title == null) { title = params.elementAt(2).toString();textChanged = true; }
		if (subtitle == null) { subtitle = params.elementAt(3).toString(); textChanged = true; }
		
		leftText = params.elementAt(4).toString();
		rightText = params.elementAt(5).toString();
                
                 leftNote = params.elementAt(6).toString();
		rightNote = params.elementAt(7).toString();
                
                bottomText = params.elementAt(8).toString();
		backColor = Integer.parseInt(params.elementAt(9).toString());
		textColor = Integer.parseInt(params.elementAt(10).toString());
		index = Integer.parseInt(params.elementAt(11).toString());
		secondaryValue = Integer.parseInt(params.elementAt(12).toString());
		
		if (params.elementAt(13) instanceof Image )
		{
			leftIcon = (Image) params.elementAt(13);
		}
		else if (params.elementAt(13) instanceof TiledImage)
		{
			leftIconRenderer = (TiledImage) params.elementAt(13);
		}

		if (params.elementAt(14) instanceof Image)
		{
			rightIcon = (Image) params.elementAt(14);
		}
		else if (params.elementAt(14) instanceof TiledImage)
		{
			rightIconRenderer = (TiledImage) params.elementAt(14);
		}
		
		// Layout flag bits, as listed above the constructor; bit 1 also resets expanded further
		// down on every call.
		flags = Integer.parseInt(params.elementAt(15).toString());
		if (params.size() > 16) dividerColor = Integer.parseInt(params.elementAt(16).toString());
		if (params.size() > 17) 
					borderColor = Integer.parseInt(params.elementAt(17).toString()); 
		if (params.size() > 18) selectedBackColor = Integer.parseInt(params.elementAt(18).toString());
		if (params.size() > 19) selectedTextColor = Integer.parseInt(params.elementAt(19).toString());
		 // Missing extra texts become empty strings, which the paint branches test with
		 // equals("").
		 if (params.size() > 20) extraText1 =  params.elementAt(20).toString();   else extraText1="";
    if (params.size() > 21) extraText2 =  params.elementAt(21).toString();   else extraText2="";

        // A value from element 22 or 23 is only taken while leftShort or rightShort is still null,
        // because relayout truncates these fields in place. Without the element, they copy title
        // and subtitle on every call.
        if (params.size() > 22) {
		  if (leftShort == null) {
		    leftShort = params.elementAt(22).toString();
		    textChanged = true;
		  }
		} else {
		  leftShort = title;
		}
		
		if (params.size() > 23) {
		  if (rightShort == null) {
		    rightShort = params.elementAt(23).toString();
		    textChanged = true;
		  }
		} else {
		  rightShort = subtitle;
		}

		// Without elements 24 and 25 both secondary colors equal textColor, which paint treats as
		// no secondary coloring.
		if (params.size() > 24) secondaryColor = Integer.parseInt(params.elementAt(24).toString());
		else secondaryColor=textColor;
                 
		if (params.size() > 25) secondaryTextColor = Integer.parseInt(params.elementAt(25).toString());
		else secondaryTextColor=textColor;


		// Bit 1 expands or collapses the row again on every populate, replacing an earlier expand
		// or collapse.
		expanded =  (flags & 1) != 0;
		fullText = leftText + " - " + rightText;

		// Reset to the full strings here; they are shortened again only when relayout runs, that
		// is, when a width is known and textChanged is set.
		titleText = title;
		subtitleText = subtitle;
		
		if (width > 0 && textChanged) {
		  relayout();
		}
		// Height follows expanded, which may have just changed through flag bit 1.
		updateHeight();
		  
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Relayouts only on a real change and only once a width exists, because relayout divides up
	 * the width.
	 */
	public void setUpdated(boolean updated) {
		if (updated != this.updated) {
			this.updated = updated;
			if (width > 0) relayout();
		}
	}

	/**
	 * An equal width returns before super.setSize, so a height-only change is not applied; a new
	 * width recomputes the truncated texts.
	 */
	public void setSize(int width, int height) {
		if (width == this.width) return;
		super.setSize(width, height);
		relayout();
	}

	/**
	 * Places icons from right to left: startX is the right edge, the Image is anchored RIGHT, and
	 * a TiledImage is given startX already reduced by its width. Returns the next free right edge
	 * after a 2-pixel gap; for example, startX 100 and a 16-pixel icon give 82.
	 */
	private int drawLeftIcon(Graphics graphics, int startX) {
	  if (leftIcon != null) {
	    int iy = y + (height - leftIcon.getHeight()) / 2;
	    graphics.drawImage(leftIcon, startX, iy, Graphics.TOP | Graphics.RIGHT);
	    startX -= leftIcon.getWidth() + 2;
	  } else if (leftIconRenderer != null) {
	    int iy = y + (height- leftIconRenderer.getHeight()) / 2;
	    startX -= leftIconRenderer.getWidth();
	    leftIconRenderer.drawAt(graphics, startX, iy);
	    startX -= 2;
	  }
	  return startX;
	}

	/**
	 * Same right-to-left placement as drawLeftIcon, applied to the right icon.
	 */
	private int drawRightIcon(Graphics graphics, int startX) {
	  if (rightIcon != null) {
	    int iy = y + (height - rightIcon.getHeight()) / 2;
	    graphics.drawImage(rightIcon, startX, iy, Graphics.TOP | Graphics.RIGHT);
	    startX -= rightIcon.getWidth() + 2;
	  } else if (rightIconRenderer != null) {
	    int iy = y + (height - rightIconRenderer.getHeight()) / 2;
	    startX -= rightIconRenderer.getWidth();
	    rightIconRenderer.drawAt(graphics, startX, iy);
	    startX -= 2;
	  }
	  return startX;
	}

	/**
	 * Fills the background, draws left-placed icons, then one of three text layouts (expanded two
	 * rows, flag 0x800 centered columns, or a single row), and finally the border and divider. The
	 * left icon is shown only when focused and moves to the right edge when 0x100 is set. The
	 * right icon is shown only when updated; it goes to the left side when 0x200 is set and to the
	 * right edge otherwise.
	 */
	public void paint(Graphics graphics) {

		// Selected colors replace the normal ones only while focused and only when they are not
		// -1.
		int ft = selectedTextColor != -1 && focused? selectedTextColor : textColor;
		int fb = selectedBackColor != -1 && focused? selectedBackColor : backColor;
		boolean showRightIcon = (rightIcon != null || rightIconRenderer != null) && (flags &   0x200) != 0;
		boolean onlyRightIcon = (rightIcon != null || rightIconRenderer != null) && (flags & 0x200) == 0;
		boolean showLeftIcon = (leftIcon != null || leftIconRenderer != null) && (flags & 0x100) == 0;
		boolean onlyLeftIcon = (leftIcon != null || leftIconRenderer != null) && (flags & 0x100) != 0;
		graphics.setFont(font);
		if (fb != -1) {
			graphics.setColor(fb);
			graphics.fillRect(x, y, width, height);
		}
		graphics.setColor(ft);
		// ix is the running left edge; each icon drawn on the left advances it by its width plus a
		// 2-pixel gap.
		int ix = x + 2;
		if (focused && showLeftIcon) {
		  if (leftIcon != null) {
		    int iy = y + (height - leftIcon.getHeight()) / 2;
		    graphics.drawImage(leftIcon, ix, iy, Graphics.LEFT | Graphics.TOP);
		    ix += leftIcon.getWidth() + 2;
		  }
		  else if (leftIconRenderer != null) {
		    int iy = y + (height- leftIconRenderer.getHeight()) / 2;
		    leftIconRenderer.drawAt(graphics, ix, iy);
		    ix += leftIconRenderer.getWidth() + 2;
		  }
		}
		if (updated && showRightIcon) {
		  if (rightIcon != null) {
		    int iy = y + (height - rightIcon.getHeight()) / 2;
		    graphics.drawImage(rightIcon, ix, iy, Graphics.LEFT | Graphics.TOP);
		    ix += rightIcon.getWidth() + 2;
		  }
		  else if (rightIconRenderer != null) {
		    int iy = y + (height - rightIconRenderer.getHeight()) / 2;
		    rightIconRenderer.drawAt(graphics, ix, iy);
		    ix += rightIconRenderer.getWidth() + 2;
		  }
		}
		
		// The main icon, when present, follows any left-placed side icons and is centered
		// vertically.
		if (icon != null) {
			int iy = y + (height - icon.getHeight()) / 2;
			graphics.drawImage(icon, ix, iy, Graphics.LEFT | Graphics.TOP);
			ix += icon.getWidth() + 2;
		}
		else if (iconRenderer != null) {
			int iy = y + (height- iconRenderer.getHeight()) / 2;
			iconRenderer.drawAt(graphics, ix, iy);
			ix += iconRenderer.getWidth() + 2;
		}
                
                		
		// Two rows: title and subtitle start at the same x (tx) on the left. On the right go
		// either the values with their notes, or bottomText, or extraText1 and extraText2 when any
		// of those three is non-empty.
		if(expanded) {
	  int tx =ix;
	  int ty = TextItem.baselineY(font, y);
                  
                    // Secondary colors apply only when one of them differs from textColor;
                    // otherwise ft stays in effect.
                    if(secondaryColor != textColor||secondaryTextColor != textColor)
                    graphics.setColor(secondaryColor);
              
                    
	  graphics.drawString(titleText, ix, ty, Graphics.LEFT | Graphics.TOP);

                    // Values are shown only when bottomText and both extra texts are empty.
                    if("".equals(bottomText)&&"".equals(extraText1)&&"".equals(extraText2)) {
                    									
	  ix = x + width - 2;
	  if(updated && onlyRightIcon)
	    ix = drawRightIcon(graphics, ix);
	  if (focused && onlyLeftIcon)
	    ix = drawLeftIcon(graphics, ix);
	  											
	
	  ty = TextItem.baselineY(font, y);
	  // Without a note only leftText is drawn. Otherwise the pair is laid out from the right: with
	  // 0x400 it reads "text (note)", without it "note (text)". Each part is right-aligned and the
	  // next one moves left by its width plus 2; for example, ix 200 and a 20-pixel "(ab)" put the
	  // text's right edge at 178.
	  if ("".equals(leftNote)) graphics.drawString(leftText, ix, ty, Graphics.TOP | Graphics.RIGHT);
	  else {
	    
	  if((flags & 0x400) != 0)
	    {
	    String lstr = "(" + leftNote + ")";
	    graphics.drawString(lstr, ix, ty, Graphics.TOP | Graphics.RIGHT);
	    ix = ix - (font.stringWidth(lstr) + 2);

	    graphics.drawString(leftText, ix, ty, Graphics.TOP | Graphics.RIGHT);
	   }
	    else
	    {
	    String rstr = "(" + leftText + ")";
	    graphics.drawString(rstr, ix, ty, Graphics.TOP | Graphics.RIGHT);
	    ix = ix - (font.stringWidth(rstr) + 2);
          
	    graphics.drawString(leftNote, ix, ty, Graphics.TOP | Graphics.RIGHT);
            }
		
	    }
	  }
	
	  // The second row starts again at tx, one font height lower.
	  ix = tx;
	  ty = TextItem.baselineY(font, y + font.getHeight());
          
          if(secondaryColor != textColor|| secondaryTextColor != textColor)
          graphics.setColor(secondaryTextColor);

	  graphics.drawString(subtitleText, ix, ty, Graphics.LEFT | Graphics.TOP);
	  if("".equals(bottomText)&&"".equals(extraText1)&&"".equals(extraText2)) {
	  // Right-edge icons are drawn only on the first row; here their widths are only skipped so
	  // that both value columns end at the same x.
	  ix = x + width - 2;
	  if(updated && onlyRightIcon) {
	    if (rightIcon != null) ix -= rightIcon.getWidth() + 2;
	    else if (rightIconRenderer != null) 
	    ix -= rightIconRenderer.getWidth() + 2;
	  }
	  if (focused && onlyLeftIcon) {
	    if (leftIcon != null) ix -= leftIcon.getWidth() + 2;
	    else if(leftIconRenderer != null)
	    ix -= leftIconRenderer.getWidth() + 2;
	  }
	  if ("".equals(rightNote))
	    graphics.drawString(rightText, ix, ty, Graphics.TOP | Graphics.RIGHT);
	  else {
                    
	    if((flags & 0x400) != 0)
	    {
	    String lstr = "(" + rightNote + ")";
	    graphics.drawString(lstr, ix, ty, Graphics.TOP | Graphics.RIGHT);
	    ix = ix - (font.stringWidth(lstr) + 2);

	    graphics.drawString(rightText, ix, ty, Graphics.TOP | Graphics.RIGHT);
	   }
	    else
	    {
	    String rstr = "(" + rightText + ")";
	    graphics.drawString(rstr, ix, ty, Graphics.TOP | Graphics.RIGHT);
	    ix = ix - (font.stringWidth(rstr) + 2);
	    graphics.drawString(rightNote, ix, ty, Graphics.TOP | Graphics.RIGHT);
            }
	  }
         }
         
         else { 
             
              // When secondary colors are in use, bottomText and the extra texts are drawn in
              // white.
              if(secondaryColor != textColor || secondaryTextColor != textColor)
       graphics.setColor(0xFFFFFF);
       
    		ix = x + width - 2;
    		
		if(!"".equals(bottomText))
    		{
    		  	if(updated && onlyRightIcon)
	    			ix = drawRightIcon(graphics, ix);
	         	if (focused && onlyLeftIcon)
	    			ix = drawLeftIcon(graphics, ix);
	                int bHeight=font.getHeight()+2;
    					// Centers bottomText vertically: with a 12-pixel font the expanded height
    					// is 26 and bHeight is 14, so the text moves down (26-14)/2 = 6 pixels.
    					ty = TextItem.baselineY(font, y) + ((height - bHeight)/2);
    		  	
    		  	graphics.drawString(bottomText, ix, ty, Graphics.TOP | Graphics.RIGHT);
    			
    		   }
    		else
    		{
    		  	if(updated && onlyRightIcon)
	    			ix = drawRightIcon(graphics, ix);
	         	if (focused && onlyLeftIcon)
	    			ix = drawLeftIcon(graphics, ix);
    		  	// extraText1 goes on the first row and extraText2 on the second, both
    		  	// right-aligned at the icon-adjusted edge.
    		  	ty = TextItem.baselineY(font, y);
    		  	graphics.drawString(extraText1, ix, ty, Graphics.TOP | Graphics.RIGHT);
    		  	ty += font.getHeight();
    		  	graphics.drawString(extraText2, ix, ty, Graphics.TOP | Graphics.RIGHT);
    		   }
    		}
	}

		else
		
		{
	  int ty = TextItem.baselineY(font, y);
	  // Flag 0x800: text columns around the horizontal center, separated by vertical lines drawn
	  // in color 0.
	  if ((flags & 0x800) != 0) {
	    if("".equals(bottomText)&&"".equals(extraText1)&&"".equals(extraText2)) 
	  {
	  
	
	  String lstr ="0";
	  // lstr only supplies a width, so each value column is one "0" wide. With center 120 and a
	  // 6-pixel "0": line at 120, leftText ends at 116, next line at 106, leftShort ends at 102.
	  // The right side mirrors this with left-anchored text at 124, a line at 134 and rightShort
	  // at 138.
	  int bx = x + width / 2;
	  graphics.setColor(0);
	  graphics.drawLine(bx, y, bx, y + height);
	  bx =bx -4;
          
          
          if(secondaryColor == textColor && secondaryTextColor == textColor)
           graphics.setColor(ft);
       else
          graphics.setColor(secondaryColor);
          
          
	  graphics.drawString(leftText, bx, ty, Graphics.TOP | Graphics.RIGHT);
          bx = bx -(font.stringWidth(lstr) +4);
	  graphics.setColor(0);
	  graphics.drawLine(bx, y, bx, y + height);
          bx =bx -4;
         
          if(secondaryColor == textColor && secondaryTextColor == textColor)
           graphics.setColor(ft);
        else
           graphics.setColor(secondaryColor);
           
              
	  graphics.drawString(leftShort, bx, ty, Graphics.TOP | Graphics.RIGHT);
	  bx = x + width / 2;
          
           bx =bx +4;
          	  
           if(secondaryColor == textColor && secondaryTextColor == textColor)
           graphics.setColor(ft);
        else
           graphics.setColor(secondaryTextColor);
           	  	  
	  graphics.drawString(rightText, bx, ty, Graphics.LEFT | Graphics.TOP);
          
   
	  bx = bx + font.stringWidth(lstr) + 4;
	  graphics.setColor(0);
	  graphics.drawLine(bx, y, bx, y + height);
	  bx = bx + 4;
          
          
           if(secondaryColor == textColor && secondaryTextColor == textColor)
           graphics.setColor(ft);
       else
           graphics.setColor(secondaryTextColor);
         	 
            
	  graphics.drawString(rightShort, bx, ty, Graphics.LEFT | Graphics.TOP);
	  // Icons in this layout start at x + width, without the 2-pixel margin the other layouts use.
	  ix = x + width;
	  if(updated && onlyRightIcon)
	    ix = drawRightIcon(graphics, ix);
	  if (focused && onlyLeftIcon)
	    ix = drawLeftIcon(graphics, ix);
	  
	  }
	  else
	  {
	  
	  // extraText1 takes precedence over bottomText; the chosen text is centered and the short
	  // names sit 4 pixels to either side of it.
	  String etext = "";
	  
	  if(!"".equals(extraText1))
	  etext = extraText1;
	  else etext = bottomText;
    
	  int ex = x+ width / 2 - (font.stringWidth(etext) / 2);
	  int ey =TextItem.baselineY(font, y);
                                    

        if(secondaryColor != textColor || secondaryTextColor != textColor)
            graphics.setColor(0xFFFFFF);
      
	  graphics.drawString(etext, ex, ey, Graphics.LEFT | Graphics.TOP);
          
          if(secondaryColor != textColor || secondaryTextColor != textColor)
       graphics.setColor(secondaryColor);
       
    	 
	  int bx = (ex -4);
	  
	  graphics.drawString(leftShort, bx, ey, Graphics.TOP | Graphics.RIGHT);
	  
          if(secondaryColor != textColor || secondaryTextColor != textColor)
       graphics.setColor(secondaryTextColor);
       
      

	  // Right edge of the centered text plus 4; for example, center 120 and a 40-pixel text give
	  // 144.
	  bx = (x + width / 2 + font.stringWidth(etext) / 2 + 4);
	  
	  graphics.drawString(rightShort, bx, ey, Graphics.LEFT | Graphics.TOP);
               
	  ix = x + width;
	  if(updated && onlyRightIcon)
	    ix = drawRightIcon(graphics, ix);
	  if (focused && onlyLeftIcon)
	    ix = drawLeftIcon(graphics, ix);
	     }
	  }
	  else {
	  
    	 // Single-row layout: "leftShort v rightShort" from the left, then fullText or the
    	 // extra/bottom text right-aligned before any right-edge icons.
    	 graphics.drawString(leftShort, ix, ty, Graphics.LEFT | Graphics.TOP);
	     ix += font.stringWidth(leftShort);
	     graphics.drawString(" v ", ix, ty, Graphics.LEFT | Graphics.TOP);
	     ix += font.stringWidth(" v ");
	     graphics.drawString(rightShort, ix, ty, Graphics.LEFT | Graphics.TOP);
	  		       	
	    if("".equals(bottomText)&&"".equals(extraText1)&&"".equals(extraText2) )
	    {
	  
	  ix = x + width - 2;
	  if(updated && onlyRightIcon)
	    ix = drawRightIcon(graphics, ix);
	  if (focused && onlyLeftIcon)
	    ix = drawLeftIcon(graphics, ix);
	  ty = TextItem.baselineY(font, y);
	  graphics.drawString(fullText, ix, ty, Graphics.TOP | Graphics.RIGHT);
	  
	   }
	   else
	    {  
	        String etext ="";

	   	  if(!"".equals(extraText1)) etext = extraText1;
	   	  else etext = bottomText;
	  			
                ix = x + width - 2;
	  		if(updated && onlyRightIcon)
	    			ix = drawRightIcon(graphics, ix);
	  		if (focused && onlyLeftIcon)
	    			ix = drawLeftIcon(graphics, ix);
	  		int by = TextItem.baselineY(font, y);
	  		graphics.drawString(etext, ix, by, Graphics.TOP | Graphics.RIGHT);
		}
	}
    }
    
		// With a divider, the bottom pixel row holds the divider line, so the border is one pixel
		// shorter; both cases draw a 2-pixel border as two nested rectangles.
		if (dividerColor != -1) {
			if (focused && borderColor != -1) {
				graphics.setColor(borderColor);
				graphics.drawRect(x, y, width-1, height-2);
				graphics.drawRect(x+1, y+1, width-3, height-4);
			}
			graphics.setColor(dividerColor);
			graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		} else if (focused && borderColor != -1) {
			graphics.setColor(borderColor);
			graphics.drawRect(x, y, width-1, height-1);
			graphics.drawRect(x+1, y+1, width-3, height-3);
		}
	}

	/**
	 * Flag bit 2 set marks the item as not bound.
	 */
	public boolean isBound() {
		return (flags & 2) == 0;
	}

	/**
	 * Width budget for title and subtitle: the row width minus the " v " separator, 2 pixels, each
	 * icon that may sit on the row, and the widest right-hand text. For example, width 240, a
	 * 12-pixel separator, one 16-pixel icon and a 60-pixel fullText give 240-12-2-18-62 = 146 for
	 * the title and 73 for each short name.
	 */
	private void relayout() {

		int textWidth = width - font.stringWidth(" v ") - 2;
		if (leftIcon != null) {
		  textWidth -= leftIcon.getWidth() + 2;
		}
		else if (leftIconRenderer != null) {
		  textWidth -= leftIconRenderer.getWidth() + 2;
                }
		if (icon != null) 
		{
			textWidth -= icon.getWidth() + 2;
		}
		else if (iconRenderer != null)
		{
			textWidth -= iconRenderer.getWidth() + 2;        
		}
		// The right Image counts only while updated; otherwise a right TiledImage, if set, is
		// counted whatever updated is.
		if (updated && rightIcon != null) {
		  textWidth -= rightIcon.getWidth() + 2;
		}
		else if(rightIconRenderer != null)
		{
		textWidth -= rightIconRenderer.getWidth() + 2; 
		}
                    
		// Expanded rows reserve the wider of the two values, or of the two parenthesised notes
		// when either note is set; single rows reserve fullText; a non-empty bottomText replaces
		// both.
		if ("".equals(bottomText)) {
		  if  (expanded) {
		    if("".equals(leftNote) && "".equals(rightNote))

		  textWidth -=  ((Math.max( font.stringWidth(leftText), font.stringWidth(rightText))) + 2);
		  else

		  textWidth -=  ((Math.max( font.stringWidth("(" + leftNote + ")"), font.stringWidth("(" + rightNote + ")"))) + 2);
		  } else {
		    textWidth -= (font.stringWidth(fullText) + 2);
		  }
		} else {
		  textWidth -= (font.stringWidth(bottomText) + 2);
		}
		

		titleText = TextItem.truncate(font, title, textWidth);
		
			
		subtitleText = TextItem.truncate(font, subtitle, textWidth);
		textWidth /= 2;
		// leftShort and rightShort are truncated from their current value, so each relayout starts
		// from the previously shortened text.
		leftShort = TextItem.truncate(font, leftShort, textWidth);
		rightShort = TextItem.truncate(font, rightShort, textWidth);

	}

	private void updateHeight() {
		// Two text rows plus 2 pixels, for example 26 for a 12-pixel font versus 14 when
		// collapsed.
		if (expanded) height = font.getHeight() * 2+ 2;
		else height = font.getHeight() + 2;
	}

	/**
	 * deep is ignored, and only the height changes; cached truncations are not recomputed.
	 */
	public void expand(boolean deep) {
		expanded = true;
		updateHeight();
	}
	
	public void collapse(boolean deep) {
		expanded = false;
		updateHeight();
	}

	public void toggle(boolean deep) {
		if (expanded) collapse(deep);
		else expand(deep);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isExpandable() {
		return true;
	}
	
	/**
	 * Builds a one-line text version of the row for the given pixel width. The middle part (the
	 * values with notes, or " - " and the extra or bottom text) is kept whole, and the short names
	 * are truncated to half of the remaining width; for example, width 200 and an 80-pixel middle
	 * give 60 pixels per side.
	 */
	public String describe(int width) {
		String result = null;
		String midText = "";
		if ("".equals(bottomText)&&"".equals(extraText1)&&"".equals(extraText2)) {
		  if("".equals(leftNote) && "".equals(rightNote))
		midText = " " + leftText + " - " + rightText + " ";
		  else 
                    if((flags & 0x400) != 0)
		midText = " " + leftText + "(" + leftNote + ")-" + rightText + "(" + rightNote + ") ";
		  else
		midText = " " + leftNote + "(" + leftText + ")-" + rightNote + "(" + rightText + ") ";
		int edgeWidth = (width - font.stringWidth(midText)) / 2;
		String start = TextItem.truncate(font, leftShort, edgeWidth);
		String end = TextItem.truncate(font, rightShort, edgeWidth);
		result = start + midText + end;
		}
		else
		{
		 String etext="";
		        	
	         if(!"".equals(extraText1)) 
	         etext = extraText1;
	  	 else etext = bottomText;
		      		
	       	 midText = " - " + etext; 
		
		 int edgeWidth = (width - font.stringWidth(midText)) / 2;
		String start = TextItem.truncate(font, leftShort, edgeWidth);
                String end = TextItem.truncate(font, rightShort, edgeWidth);
		// The result does not match the measured midText layout: " - " sits between the names and
		// etext is appended at the end.
		result = start + " - " + end + etext;
				    
		}
		return result != null ? result : "";
		
	}
}
