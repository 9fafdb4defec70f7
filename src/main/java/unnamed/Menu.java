/*
 * A centred pop-up menu of numbered text items: it sizes itself to its widest label, draws a
 * tiled, framed panel, and turns key presses into the chosen item's int value passed to the
 * listener's setMode. Items come either from arrays given to a constructor, which lays the panel
 * out at once, or from addItem calls after the count constructor, followed by computeLayout.
 * update turns off player input and records row positions, and release reads the keys on each
 * call. Every path that commits closes the screen and turns player input back on before the
 * listener is told. An optional flags array marks disabled items, which are greyed out, skipped by
 * up and down navigation and not reported.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu extends UiScreen
{
    /**
     * Byte 1, used as the idle frame kind in drawItemFrame and as the red component of the row box
     * colours; O is 0, the focused kind and the zero used for counters and enabled flags.
     */
    private static final byte X = (byte) 1;
    private static final byte O = (byte) 0;

    /* selection listener */
    private Widget2 listener;
    
    /* selected menu index */
    private int selectedIndex;
    
    /* menu pixel position */
    private int menuX, menuY;
    
    /* item count */
    private int itemCount;
    
    /* item labels */
    public String[] labels;
    
    /* action argument values */
    private int[] values;
    
    /* optional per-item flags, 1 marks a disabled item */
    public byte[] flags;

    /**
     * The layout fields below are set only by computeLayout and stay zero until it runs.
     */
    private int maxTextWidth;

    /**
     * Width of "[8]" in the current font, added to every row's content width.
     */
    private byte bracketWidth;

    private int contentWidth;

    private int lineHeight;

    private int width;

    private int height;

    /**
     * Shared by all menus: the sprite sheet and its frames load once when the class initialises,
     * so every instance draws with the same images.
     */
    private static SpriteSheet imageBank;
    
    private static Image focusCorner;
    private static Image focusEdge;
    private static Image focusFill;
    private static Image focusSide;
    
    private static Image idleCorner;
    private static Image idleEdge;
    private static Image idleFill;
    private static Image idleSide;
    
    private static Image titleBar;
    private static Image headerTile;
    private static Image footerBar;

	/**
	 * Top y of each row, rebuilt by update with the same spacing that paint computes on its own.
	 */
	private int[] itemYs;

    static {
        // load menu image strip
    	imageBank = UiScreen.loadBlz("menu");
    	// focused item frame parts
    	focusCorner = imageBank.getFrame(7);
    	focusEdge = imageBank.getFrame(9);
    	focusFill = imageBank.getFrame(8);
    	focusSide = imageBank.getFrame(10);
    	// unfocused item frame parts
    	idleCorner = imageBank.getFrame(3);
    	idleEdge = imageBank.getFrame(5);
    	idleFill = imageBank.getFrame(4);
    	idleSide = imageBank.getFrame(6);
    	// title / header / footer assets
    	titleBar = imageBank.getFrame(0);
    	headerTile = imageBank.getFrame(1);
    	footerBar = imageBank.getFrame(2);
    }

    public Menu(int count, Widget2 listener)
    {
        // The arrays are sized once and flags start at 0, so every item starts enabled; layout
        // fields stay zero until computeLayout is called after the items are added.
        this.labels = new String[count];
        this.flags = new byte[count];
        this.values = new int[count];
        this.listener = listener;
    }

    // adds one item entry
    public final void addItem(String label, int value, boolean sortedRange)
    {
        // Each call fills the next free slot and marks it enabled; calling it more times than the
        // constructor's count throws ArrayIndexOutOfBoundsException.
        this.labels[this.itemCount] = label;
        this.values[this.itemCount] = value;
        this.flags[this.itemCount] = O;
        this.itemCount++;
    }

    public Menu(int[] values, String[] labels, Widget2 listener, @SuppressWarnings("unused") byte ignored)
    {
        // A null label array only logs a message, leaving labels, values and listener null and the
        // layout zero.
        if (labels == null)
        {
            System.out.println("Menu.Menu()  values  null");
        }
        else
        {
            this.labels = labels;
            // Digit keys check itemCount, which comes from labels, while up and down wrapping uses
            // values.length.
            this.itemCount = labels.length;
            this.values = values;
            this.listener = listener;

            this.computeLayout();
        }
    }

	// sizes the panel to the widest label and centres it
	public final void computeLayout()
    {
        Menu _this = this;
        
        int maxTextWidth = O;
        for (int w, i = O; i < _this.labels.length; i++)
        {
            if ((w = GraphicUtil.measureText(_this.labels[i])) > maxTextWidth) { maxTextWidth = w; }
        }
        this.maxTextWidth = maxTextWidth;

        this.bracketWidth = (byte) GraphicUtil.font.stringWidth("[8]");
        // Worked example: a widest label of 60 and a bracket width of 18 give contentWidth 88 and
        // width 109; with lineHeight 12 and three labels the height is 16 * 3 + 10 = 58.
        this.contentWidth = this.maxTextWidth + this.bracketWidth + 10;
        this.lineHeight = GraphicUtil.lineHeight;
        this.width = this.contentWidth + 21;
        this.height = (GraphicUtil.lineHeight + 4) * _this.labels.length + 10;
        
        // Subtraction binds tighter than the shift, so this is half the spare space: a design
        // width of 240 and width 109 give menuX 65.
        _this.menuX = GameScreen.designWidth - _this.width >> 1;
        _this.menuY = GameScreen.designHeight - _this.height >> 1;
    }

    public final void setFlags(byte[] flags) { this.flags = flags; }

    public Menu(int[] values, String[] labels, byte[] flags, Widget2 listener)
    {
        this(values, labels, listener, O);
        
        this.flags = flags;
        // Starting at -1 and stepping forward lands on the first enabled item: with flags {1, 0,
        // 0} the index moves to 0, is rejected there, then stops at 1.
        this.selectedIndex = -1;
        this.moveSelection(true);
    }

    public Menu(int[] values, String[] labels, Widget2 listener)
    {
        this(values, labels, listener, O);
    }

	@Override
	public final void tick()
	{
	}

	// computes the y position of each item row
	@SuppressWarnings("static-access")
    @Override
	public final void update()
	{
        // Player input stays off while the menu is open; commitSelection turns it back on.
        if (Player.instance != null) { Player.instance.disableInput(); }
        
        Menu _this = this;
        
		if (_this.labels != null)
        {
            // Rows start 5 pixels below the panel top and are lineHeight + 4 apart, matching
            // paint.
            int rowY = _this.menuY + 5;
            _this.itemYs = new int[_this.labels.length];
            
            for (int i = O; i < _this.labels.length; i++)
            {
                _this.itemYs[i] = rowY;
                rowY += _this.lineHeight + 4;
            }
        }
	}

	// key handling: move selection, digit shortcuts, confirm and close
	@SuppressWarnings("static-access")
    @Override
	public final void release()
    {  
        boolean isValid = true;
        
        Menu _this = this;
        Menu _this0 = this;
		// Up and down navigation needs values, because clampSelection wraps on its length.
		if (_this0.values != null)
		{
		    if (KeyState.consumeKey(0, isValid = true) && isValid)
            {
		        // Without flags the index just wraps, for example from 0 to the last item; with
		        // flags, moveSelection also skips disabled items.
		        if (_this0.flags == null)
		        {
		            _this0.selectedIndex--;
		            _this0.clampSelection();
		        }
		        else
		        {
		            _this0.moveSelection(false);
		        }
            }
            if (KeyState.consumeKey(1, isValid = true) && isValid)
            {
                if (_this0.flags == null)
                {
                    _this0.selectedIndex++;
                    _this0.clampSelection();
                }
                else
                {
                    _this0.moveSelection(true);
                }
            }
        } 
        
        _this0 = _this;
        // Key 10 closes the menu and reports 0 to the listener instead of an item value.
        if (KeyState.consumeKey(10, isValid = true) && isValid)
        {
            _this0 = _this;
            _this0.commitSelection(true);
        }
        // digit keys select an item directly
        for (int digit = 0; digit < 10; digit++)
        {
            // Key code digit + 12 picks item index digit directly; a disabled item ends the scan,
            // so later digit keys are not checked in this call.
            if (KeyState.consumeKey(digit + 12, isValid = true) && isValid)
            {
                if (_this0.itemCount > digit)
                {
                    if (_this0.flags != null && _this0.flags[digit] == 1)
                    {
                        break;
                    }
                    
                    _this0.selectedIndex = digit;
                    _this0.commitSelection(false);
                    _this0.listener.setMode(_this0.values[digit]);
                }
            }
            else if (KeyState.consumeKey(11, isValid = true) && isValid
                    && _this0.values.length > 9)
            {
                // When the digit key is not pressed, key 11 is tested instead; with more than nine
                // values it reports the last item's value and sets the index to the current digit.
                _this0.selectedIndex = digit;
                _this0.commitSelection(false);
                _this0.listener.setMode(_this0.values[_this0.values.length - 1]);
            }
        }
        
        _this0 = _this;
        
        // Only keys 4 and 9 confirm; otherwise the call ends, and clearKeys drops any other
        // pressed keys on both exits.
        if (!(KeyState.consumeKey(4, isValid = true) && isValid)
                && !(KeyState.consumeKey(9, isValid)))
        {
            KeyState.clearKeys();
            return;
        }
        
        _this = _this0;
        _this0.commitSelection(false);
        
        // A disabled selection still closes the menu but is not reported; an index past the end of
        // flags counts as enabled.
        if (_this0.listener != null && 
                (_this.flags == null || _this.flags.length <= _this.selectedIndex || _this.flags[_this.selectedIndex] != 1))
        {
            _this.listener.setMode(_this.values[_this.selectedIndex]);
        }
        
        KeyState.clearKeys();
    }

    /**
     * Steps the selection, wrapping through clampSelection, until it rests on an item whose flag
     * is 0; for example, with flags {0, 1, 0, 0} a backward move from 2 passes 1 and stops at 0.
     * With no flags it only increments, without wrapping.
     */
    private void moveSelection(boolean forward)
    {
        if (this.flags == null)
        {
            this.selectedIndex++;
            return;
        }
        if (forward)
        {
            do
            {
                this.selectedIndex++;
                this.clampSelection();
            } while (this.flags[this.selectedIndex] != O);
            return;
        }
        do
        {
            this.selectedIndex--;
            this.clampSelection();
        } while (this.flags[this.selectedIndex] != O);
    }

    /**
     * Closes the screen and restores player input; notify sends setMode(0) and is true only for
     * key 10, while the other paths send the item value themselves.
     */
    private void commitSelection(boolean notify)
    {
        if (Player.instance != null) { Player.instance.enableInput(); }
        
        this.closeScreen();
        if (this.listener != null && notify)
        {
            this.listener.setMode(O);
        }
    }

	// render menu panel and rows
	@Override
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        
        Graphics graphics = g;
        Menu _this = this;
        
        // Background fill over the panel area, then three rectangles drawn one pixel outside the
        // panel, one pixel inside it and on its edge.
        GraphicUtil.fillColorBand(graphics, _this.menuX, _this.menuY, _this.width, _this.height, -2013265920);
        
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        
        // layered border
        graphics.setColor(44018);
        graphics.drawRect(_this.menuX - 1, _this.menuY - 1, _this.width + 2, _this.height + 2);
        graphics.setColor(547453);
        graphics.drawRect(_this.menuX + 1, _this.menuY + 1, _this.width - 2, _this.height - 2);
        graphics.setColor(10741247);
        graphics.drawRect(_this.menuX, _this.menuY, _this.width, _this.height);
        
        // tile the header strip across the panel width
        Image tile = Menu.headerTile;
        int tileX1 = _this.menuX;
        int tileY = _this.menuY - 7;
        int tileX2 = _this.menuX + _this.width;
        // The header image repeats from the panel's left edge to its right edge, 7 pixels above
        // the top, and the clip is then reset to the whole screen.
        setClip(graphics, tileX1, tileY, tileX2 - tileX1, _this.menuY);
        int tileWidth = tile.getWidth();
        tile.getHeight();
        for (int x = tileX1; x < tileX2; x += tileWidth)
        {
            drawImage(graphics, tile, x, tileY, 20);
        }
        setClip(graphics, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        
        // The title bar overhangs the panel by 13 pixels on each side; the footer sits 5 pixels
        // above the bottom edge, extending 3 pixels past the left side and 5 past the right.
        GraphicUtil.drawSideCorners(graphics, Menu.titleBar, _this.menuX - 13, _this.menuY - 7,
                _this.width + 26);
        GraphicUtil.drawSideCorners(graphics, Menu.footerBar, _this.menuX - 3,
                _this.menuY + _this.height - 5, _this.width + 8);
        
        
        for (int y = _this.menuY + 5, i = O; _this.labels != null && i < _this.labels.length; y += _this.lineHeight + 4, i++)
        {
            int color;
            
            // The selected row gets the focused frame and the first text colour, other rows the
            // idle frame; a disabled flag overrides the colour, even on the selected row.
            if (i == _this.selectedIndex)
            {
                color = 16777215;
                Menu.drawItemFrame(graphics, _this.menuX + 6, y, _this.contentWidth, GraphicUtil.lineHeight + 3, O);
            }
            else
            {
                color = 16771584;
                Menu.drawItemFrame(graphics, _this.menuX + 6, y, _this.contentWidth, GraphicUtil.lineHeight + 3, X);
            }
            
            if (_this.flags != null && _this.flags[i] == 1)
            {
                color = 8947848;
            }
            
            String label = _this.labels[i];
            
            int textX = _this.menuX + 15;
            int textY = y + 1;
            
            // shortcut number shown before the label: 1..9, then 0
            byte number = (byte) (i + 1);
            // Shortcut numbers run from 1 to 9, and every item from the tenth on shows 0; for
            // example, index 9 gives 10, which becomes 0.
            if (number >= 10) { number = 0; }
            
            graphics.setColor(color);
            GraphicUtil.drawPlainText(graphics,
                    new StringBuffer().append("").append(number).append(" ").append(label).toString(),
                    textX + 2, textY, 20);
        }
    }

	@Override
	public final void setMode(int mode)
	{
	}

	private void clampSelection()
    {
        // Wraps both ways: -1 becomes the last index and values.length becomes 0.
        if (this.selectedIndex < O)
        {
            this.selectedIndex = this.values.length - 1;
        }
        if (this.selectedIndex > this.values.length - 1)
        {
            this.selectedIndex = O;
        }
    }

    // kind 0: focused item frame, kind 1: normal item frame
    public static void drawItemFrame(Graphics graphics, int x, int y, int w, int h, byte kind)
    {
        // Kind O draws a full-height box with the focused images, kind X a box 3 pixels shorter
        // with the idle images, and any other kind draws nothing; the image frame is 10 pixels
        // wider than w.
        switch (kind)
        {
            case O:
                graphics.setColor(X, 50, 82);
                drawBorderBox(graphics, x + 3, y, w, h);
                Menu.drawFrame(graphics, Menu.focusCorner, Menu.focusEdge, Menu.focusFill, Menu.focusSide, x, y, w + 10, h);
                return;
                
            case X:
                graphics.setColor(X, 30, 50);
                drawBorderBox(graphics, x + 3, y, w, h - 3);
                Menu.drawFrame(graphics, Menu.idleCorner, Menu.idleEdge, Menu.idleFill, Menu.idleSide, x, y, w + 10, h);
                break;
        }
    }
    
    /**
     * Corners come first, then the top and bottom edges between the corners, then the left and
     * right fill columns between them vertically, then the side image as an inner row under the
     * top edge; for example, w = 98 with 8-pixel corners leaves 82 pixels for each horizontal run.
     */
    private static void drawFrame(Graphics graphics, Image corner, Image edge, Image fill, Image side,
            int x, int y, int w, int h)
    {
        // nine-slice assembly
        GraphicUtil.drawCornerFrame(graphics, corner, x, y, w, h);
        int cornerW = corner.getWidth();
        int cornerH = corner.getHeight();
        int fillW = fill.getWidth();
        GraphicUtil.tileImageHorizontal(graphics, edge, x + cornerW, y, w - (cornerW << 1), O);
        GraphicUtil.tileImageHorizontal(graphics, edge, x + cornerW, y + h - cornerH, w - (cornerW << 1), 3);
        GraphicUtil.tileImageVertical(graphics, fill, x, y + cornerH, h - (cornerH << 1), O);
        GraphicUtil.tileImageVertical(graphics, fill, x + w - fill.getWidth(), y + cornerH, h - (cornerH << 1), 2);
        GraphicUtil.tileImageHorizontal(graphics, side, x + fillW, y + cornerH, w - (cornerW << 1), O);
    }
}
