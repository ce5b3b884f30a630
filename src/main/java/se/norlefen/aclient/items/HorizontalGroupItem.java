package se.norlefen.aclient.items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import se.norlefen.aclient.BaseCanvas;
import se.norlefen.aclient.ItemContainer;
import se.norlefen.aclient.Task;
import se.norlefen.aclient.ResultListener;

/**
 * Lays sub-items side by side in equal-width columns. One index marks the selected sub-item, and
 * focus, keys and links go to that sub-item. The group counts as bound when any sub-item is.
 */
public class HorizontalGroupItem extends Item implements Layoutable,Measurable,
                                                Scrollable,ItemProvider
{
    private int bgColor=-1;
    private int focusBgColor=-1;
    private boolean open=false;
    private int maxHeight=0;
    private int selectedIndex=0;
    private Font font;
    private int scrollOffset;
    private int rowCount;
    private Vector items;

    public HorizontalGroupItem(int bgColor,int focusBgColor)
    {
        // The plain font's height is the unit for scroll rows and scroll offsets.
        font=BaseCanvas.getInstance().plainFont;
        scrollOffset=0;
        rowCount=0;
        items=new Vector();

        this.bgColor=bgColor;
        this.focusBgColor=focusBgColor;
    }

    // Collects and returns all the sub-items in this item
    public Item[] getItems(boolean rec)
    {
        Item item;
        ItemProvider ip;
        Item[] ar;
        Vector v=new Vector();
        for(int i=0;i<items.size();i++)
        {
            item=(Item)items.elementAt(i);
            if(item!=null)
            {
                if(rec)
                {
                    if(item instanceof ItemProvider)
                    {
                        ip=(ItemProvider)item;
                        // Nested providers are flattened, so with rec true a provider itself is
                        // never in the result, only its leaves.
                        ar=ip.getItems(true);
                        for(int j=0;j<ar.length;j++)
                            v.addElement(ar[j]);
                    }
                    else
                        v.addElement(item);
                }
                else
                    v.addElement(item);
            }
        }
        return BaseCanvas.toItemArray(v);
    }

    public Item getItem(boolean rec)
    {
        // There must be at least one item, because the index is not range-checked here.
        Item item=(Item)items.elementAt(selectedIndex);
        if(item instanceof ItemProvider)
            item=((ItemProvider)item).getItem(rec);
        return item;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int index)
    {
        // Clamps into range. With 3 items, 7 gives 2, and a negative index gives 0. With no items
        // the index is always 0.
        if(index>=0 && index<items.size())
        {
            selectedIndex=index;
        }
        else if(items.size()>0 && index>=items.size())
        {
            // Set it to the last element if index is too high
            selectedIndex=items.size()-1;
        }
        else // Otherwise, set it to zero
        {
            selectedIndex=0;
        }
    }

    // Move selection to the previous bound item
    public boolean selectPrevious()
    {
        // Skips unbound items. If none is found before index 0, the selection and the focus stay
        // as they were.
        boolean ok=false;
        int i=selectedIndex-1;
        while(i>=0 && !ok)
        {
            if(((Item)items.elementAt(i)).isBound())
                ok=true;
            else
                i--;
        }
        if(i>=0)
        {
            selectedIndex=i;
            // Focus the new item
            setFocused(true);
        }
        return ok;
    }

    // Move selection to the next bound item
    public boolean selectNext()
    {
        // Mirrors selectPrevious going forward. It returns false at the end of the list and leaves
        // the selection unchanged.
        boolean ok=false;
        int i=selectedIndex+1;
        while(i<items.size() && !ok)
        {
            if(((Item)items.elementAt(i)).isBound())
                ok=true;
            else
                i++;
        }
        if(i<items.size())
        {
            selectedIndex=i;
            // Focus the new item
            setFocused(true);
        }
        return ok;
    }

    public boolean isVisibleRow()
    {
        return open;
    }

    public void setOpen(boolean b)
    {
        open=b;
    }

    // Return the largest sub-item height
    public int getRowHeight()
    {
        return maxHeight;
    }

    public void addItem(Item item)
    {
        items.addElement(item);
        // Heights only grow here. Adding a tall item raises the row height and the group height
        // for good.
        maxHeight=Math.max(maxHeight,item.getHeight());
        height=Math.max(maxHeight,height);
    }

    // Focus the selected bound sub-item along with this one
    public void setFocused(boolean focused)
    {
        // Only bound sub-items are touched, so an unbound one keeps whatever focus state it had.
        super.setFocused(focused);
        for(int i=0;i<items.size();i++)
        {
            Item item=(Item)items.elementAt(i);
            if(item.isBound())
                item.setFocused(i==selectedIndex && focused);
        }
    }

    public boolean isSelected()
    {
        boolean sel=false;
        // The group counts as selected if it or any sub-item is.
        if(super.isSelected())
            return true;
        for(int i=0;i<items.size();i++)
        {
            if(((Item)items.elementAt(i)).isSelected())
            {
                sel=true;
                break;
            }
        }
        return sel;
    }

    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        for(int i=0;i<items.size();i++)
            ((Item)items.elementAt(i)).setSelected(selected);
    }

    public boolean handleKey(int key,int upDown,ResultListener rl)
    {
        boolean result=false;
        if(selectedIndex>=0 && selectedIndex<items.size())
        {
            // The group's selected state follows the child only when the child handled the event.
            // Otherwise it is left as is.
            result=ItemContainer.handleEvent(key,upDown,rl,
                       (Item)items.elementAt(selectedIndex),null);
            if(result)
            {
                // Mark parent item as selected or not, depending on child
                setSelected(
                    ((Item)items.elementAt(selectedIndex)).isSelected());
            }
        }
        return result;
    }

    public boolean handleSoftKey(int key,int upDown,ResultListener rl)
    {
        boolean res=false;
        if(selectedIndex>=0 && selectedIndex<items.size())
        {
            res=((Item)items.elementAt(selectedIndex)).
                            handleSoftKey(key,upDown,rl);
            if(res)
            {
                // Mark parent item as selected or not, depending on child
                setSelected(
                    ((Item)items.elementAt(selectedIndex)).isSelected());
            }
        }
        return res;
    }

    // Handle touch actions
    public boolean handleTouch(int touchX,int touchY,int kind,
                               ResultListener rl)
    {
        // The first sub-item whose box holds the point decides. Box edges are inclusive, so a
        // touch on a shared border goes to the left item.
        boolean res=false;
        boolean newSelected=false;
        for(int i=0;i<items.size();i++)
        {
            Item item=(Item)items.elementAt(i);
            if(item!=null)
            {
                if(touchY>=item.getY() &&
                   touchY<=(item.getY()+item.getHeight()) &&
                   touchX>=item.getX() &&
                   touchX<=(item.getX()+item.getWidth()))
                {
                    if(item.isBound()) // Only interact with bound items
                    {
                        // If is pressing on the same row
                        if(i==selectedIndex)
                        {
                            // A touch on the already selected item is handed to it. Kind 0 on an
                            // unhandled Selectable without a link is turned into a FIRE press.
                            res=item.handleTouch(touchX,touchY,kind,rl);
                            // If item does not handle touch, and this is
                            // a "real" item without link, translate to fire event
                            if(!res && kind==0 &&
                               item instanceof Selectable &&
                               item.getLink()==null)
                            {
                                newSelected=handleKey(
                                    BaseCanvas.getInstance().
                                    getKeyCode(Canvas.FIRE),
                                    Canvas.FIRE,rl);
                            }
                            // If touch is handled, set selection status of
                            // row to that of item
                            if(res)
                                newSelected=item.isSelected();
                        }
                        else // Touching another row than the selected one
                        {
                            // Unfocus old row
                            if(selectedIndex>=0 && selectedIndex<items.size())
                                ((Item)items.elementAt(selectedIndex)).
                                    setFocused(false);
                            // Set new index
                            selectedIndex=i;
                            // Focus the new row
                            item.setFocused(true);
                            // Note that we did set selection on new row
                            res=newSelected=true;
                        }
                    } // If not bound, just stop immediately
                    // The loop ends after any hit, even on an unbound item, and then nothing is
                    // handled.
                    break;
                }
            }
        }
        // Moving to another item does not pass the touch on to it. Instead it marks the whole
        // group, and so every sub-item, as selected.
        if(res)
            setSelected(newSelected);

        return res;
    }

    public void setSize(int width,int height)
    {
        // Divide items equally over the width
        int iw=(items.size()>0)?(width/items.size()):0;
        // The group is never shorter than its tallest sub-item.
        super.setSize(width,Math.max(height,maxHeight));
        for(int i=0;i<items.size();i++)
        {
            Item item=(Item)items.elementAt(i);
            // Visible rows get the given height, others keep their own
            if(item instanceof Measurable &&
               ((Measurable)item).isVisibleRow())
            {
                item.setSize(iw,height);
            }
            else
            {
                item.setSize(iw,item.getHeight()); // Use item height instead
            }
        }
        // Compute scrollable rows in advance in setSize
        rowCount=height/font.getHeight();
        if((height%font.getHeight())>(font.getHeight()/2))
            rowCount++;
    }

    public void setPosition(int newx,int newy)
    {
        int iy,ix;
        ix=newx;
        // This uses the width from the last setSize, so setSize must come before setPosition.
        int iw=(items.size()>0)?(width/items.size()):0;
        int hh=getHeightFor(false); // Item height with scroll applied
        // Item top is shifted by the scrolled-away part
        iy=newy-(height-hh);
        super.setPosition(newx,newy);
        for(int i=0;i<items.size();i++)
        {
            Item item=(Item)items.elementAt(i);
            // Each sub-item is centred in its column and, vertically, in the full unscrolled
            // height.
            item.setPosition(ix+(iw-item.getWidth())/2,
                             iy+(height-item.getHeight())/2);
            ix+=iw;
        }
    }

    // If at least one sub-item is bound, return true here
    public boolean isBound()
    {
        boolean res=false;
        for(int i=0;i<items.size();i++)
        {
            if(((Item)items.elementAt(i)).isBound())
            {
                res=true;
                break;
            }
        }
        return res;
    }

    // A group item is always scrollable
    public boolean isScrollable()
    {
        return true;
    }

    public int getHeightFor(boolean max)
    {
        // With max true it gives the full height. Otherwise each scrolled row takes one font
        // height off.
        return (max || scrollOffset==0)?height:height-
                    scrollOffset*font.getHeight();
    }

    // Get the rows in this scrollable item
    public int getRowCount()
    {
        return rowCount;
    }

    public void resetScroll()
    {
        scrollOffset=0;
    }

    public boolean scrollDown()
    {
        // At least one row always stays visible, since the offset stops at rowCount-1.
        if(scrollOffset<rowCount-1)
        {
            scrollOffset++;
            return true;
        }
        return false;
    }

    public boolean scrollUp()
    {
        if(scrollOffset>0)
        {
            scrollOffset--;
            return true;
        }
        return false;
    }

    public Task getLink()
    {
        if(selectedIndex>=0 && selectedIndex<items.size())
            return ((Item)items.elementAt(selectedIndex)).getLink();
        else
            return null;
    }

    public void paint(Graphics g)
    {
        // When scrolled, clip to the visible part
        int sx=0,sy=0,sw=0,sh=0;
        // The clip is saved and narrowed only while scrolled, and it is restored after the
        // sub-items paint.
        int hh=this.height;
        if(scrollOffset>0)
        {
            hh=getHeightFor(false);
            sx=g.getClipX();
            sy=g.getClipY();
            sw=g.getClipWidth();
            sh=g.getClipHeight();
            g.clipRect(x,y,width,hh);
        }

        // -1 means no colour. A missing focus colour falls back to the normal background, and no
        // background skips the fill.
        int bg=(focused && focusBgColor!=-1)?focusBgColor:bgColor;
        if(bg!=-1)
        {
            g.setColor(bg);
            g.fillRect(x,y,width,hh);
        }

        for(int i=0;i<items.size();i++)
            ((Item)items.elementAt(i)).paint(g);
        if(scrollOffset>0)
        {
            g.setClip(sx,sy,sw,sh);
        }
    }
}
