/*
 * Runs a five-row menu screen in two modes, chosen by enter: outside play, a vertical button list
 * whose row 2 holds a sideways-scrolling strip of purchase icons, and during play, a two-option
 * panel at the bottom of the screen. render advances a per-frame state machine on the shared
 * static state: 0 seeds the offsets, 1 eases them toward zero, 2 idles with bouncing arrows, 3
 * slides the rows back out, and 5 closes or quits through the owner. handleKey, onSelect and
 * onBack change the selection, start icon slides or set state 3 to begin the exit. enter must run
 * before render, because it allocates offsets and frames; release drops those references again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.ctsms.totem.M;

public final class PowerUpMenu extends MenuScreen
{
    // horizontal offsets of one 63 px icon slot while sliding, slow at both ends
    private static final int[] slideCurve = new int[21];
	/**
	 * Static, so the animation phase is shared by all instances. enter resets it to 0 and render
	 * moves it forward one step per call.
	 */
	private static int state;
	/**
	 * Index into labels of the highlighted row outside play. At state 5 it decides between closing
	 * the menu (0) and quitting (4).
	 */
	private int selected;
    /**
     * Row that was highlighted before the last move, so refreshMenu can restore row 1's plain
     * label when the selection leaves it.
     */
    private int lastSelected;
    private final String[] labels;
    private int[] labelX;
    private int[] labelY;
    /**
     * Baseline of the digit text, 10 px above the button bar. The "Walking time:" heading is drawn
     * one title-font height above it.
     */
    private final int textY;
    
	private GameBoard owner;
    
    /**
     * Horizontal offset of each of the five rows. The values are negative or zero, where 0 means
     * the row is fully in place.
     */
    private int[] offsets;
    public Image bannerImage;
    public Image backgroundImage;
    /**
     * Translucent panel image built in enter for play mode, Display2.width by 95 px.
     */
    private Image background;
    /**
     * Row whose offset moves the banner, the soft keys and the panel parts that are not drawn per
     * row. It is 1 outside play, 4 when entering during play, and 0 when leaving during play.
     */
    private int  offsetIndex;
    /**
     * Top of the 95 px play panel, which sits directly above the button bar.
     */
    private final int  offsetY;
    /**
     * Easing ratio: offsets are multiplied by speedNum/speedDen while entering and by
     * speedDen/speedNum while leaving. It is 4/5 outside play and 2/3 during play.
     */
    private int speedNum;
    private int speedDen;
    /**
     * Number of rows already moving during the exit. It grows by one per frame, so row k starts
     * sliding out k frames after row 0.
     */
    private int drawCount = 1;
    /**
     * Count of rows that have reached offset 0 during entry. Labels with index below it are drawn.
     */
    private int firstVisible = 0;
    /**
     * First label index still drawn. Exit sets it to 1 and raises it each frame, so labels
     * disappear from the top as their rows leave.
     */
    private int firstDrawn = 0;
    /**
     * Position in M.bounceOffsets used to sway the selection arrows while state is 2.
     */
    private int bounceIndex;
    private int bounceDir;
    private final int menuX;
    /**
     * Left edge of the 186 px icon strip, which holds three 60 px slots with 3 px gaps (3*60+2*3),
     * centred on screen.
     */
    private final int panelX;
    /**
     * The icon strip sits below the five button rows, each 3 px taller than a button.
     */
    private final int panelY;
    
    private boolean slidingLeft;
    private boolean slidingRight;
    /**
     * Pixel shift applied to every icon slot during a slide. It is negative when sliding left and
     * is reset to 0 when the slide ends.
     */
    private int slidePos;
    /**
     * Index of the centred icon in frames, or of the chosen option (0 or 1) during play.
     * openBuyDialog maps it to a purchase.
     */
    private int optionIndex;
    private int slideStep;
    /**
     * Large icons. Outside play they form the purchase strip; during play they are the two option
     * images.
     */
    private Image[] frames;
    /**
     * Small icons used during play for the option that is not selected.
     */
    private Image[] iconFrames;
    
    private boolean inGame;
    private String actionLabel;
    /**
     * Pixel width of actionLabel in the title font, used to centre it beside the icon in
     * drawBoard.
     */
    private int actionWidth;

    public PowerUpMenu(GameBoard owner)
    {
        // 95 px is the height of the panel image built in enter.
        offsetY = Display2.height - 95 - M.buttonHeight;
        this.owner = owner;
        selected = 0;
        textY = Display2.height - M.buttonHeight - Fonts.digitFont.height - 10;
        menuX = (Display2.width - M.wideButtonWidth) / 2;
        labels = new String[]{"Return", "Vibration", "Accessories", "Info", "Exit"};
        // Five rows down puts the icon strip just under the last button row.
        panelY = 5 * (3 + M.wideButtonHeight);
        panelX = (Display2.width - 186)/2;
        // The first half follows f*j*j, so index 0 is always 0.
        float f = 126F/MathUtil.square(slideCurve.length - 1);
        for(int j = 0; j < slideCurve.length / 2; j++)
            slideCurve[j] = (int)(f * j * j);

        // The middle entry is fixed at 31, roughly half of the 63 px slot pitch.
        slideCurve[slideCurve.length / 2] = 31;
        // The second half mirrors the first as 63 minus the entry at the mirrored index. Index 11
        // uses index 9, and index 20 is 63-0=63, so a full slide moves exactly one 63 px slot.
        for(int i = slideCurve.length / 2 + 1; i < slideCurve.length; i++)
            slideCurve[i] = 63 - slideCurve[slideCurve.length - 1 - i];

        slideStep = 0;
    }
    
	/**
	 * Prepares the menu for one showing. inGameVal selects the mode, and offsets and the arrow
	 * bounce are reset for a fresh slide-in.
	 */
	public final void enter(boolean inGameVal)
	{
		inGame = inGameVal;
        state = 0;
        resetAnimation(true);
        if(!inGame)
        {
            selected = 0;
            lastSelected = selected;
            
            try
            {
                // On the current highest level below 50, every name in M.menuIconNames is loaded.
                // Otherwise entry 4 is skipped and frames holds entries 0-3 followed by entry 5.
                if(M.currentLevel == M.maxLevel && M.currentLevel < 50)
                {
                	frames = new Image[M.menuIconNames.length];
                    for(int i = 0; i < frames.length; i++)
                        frames[i] = ImageUtil.loadImage(M.menuIconNames[i]);
                } else
                {
                	frames = new Image[M.menuIconNames.length - 1];
                    for(int i = 0; i < 4; i++)
                        frames[i] = ImageUtil.loadImage(M.menuIconNames[i]);

                    frames[4] = ImageUtil.loadImage(M.menuIconNames[5]);
                }
            }
            catch(OutOfMemoryError error) { }
            
            // When GameBoard.ready is false, the last icon is removed from the strip.
            if(!GameBoard.ready)
            	dropLastFrame();
            
            labelX = new int[labels.length];
            labelY = new int[labels.length];
            for(int i = 0; i < labels.length; i++)
            {
                labelX[i] = (Display2.width - Fonts.font.stringWidth(labels[i])) / 2;
                // Text is centred vertically inside its row, with rows spaced M.wideButtonHeight+3
                // apart.
                labelY[i] = i * (3 + M.wideButtonHeight) + (M.wideButtonHeight - Fonts.font.height) / 2;
            }
            
            refreshMenu();
            updateSoftKeys(selected);
        } else
        {        
            frames = new Image[2];
            iconFrames = new Image[2];
            for(int j = 0; j < frames.length; j++)
            {
            	frames[j] = ImageUtil.loadImage(M.menuIconNames[j + 1]);
                iconFrames[j] = ImageUtil.loadImage(M.smallIconNames[j]);
            }

            // An option with nothing left (no control seconds, or no parachutes while not paused)
            // is drawn with a tinted image.
            if(GameBoard.controlSeconds == 0L)
            {
            	frames[0] = ImageUtil.tint(frames[0], 0x99FFFFFF);
            	iconFrames[0] = ImageUtil.tint(iconFrames[0], 0x99FFFFFF);
            }
            if (GameBoard.parachutes == 0 && !owner.paused)
            {
            	frames[1] = ImageUtil.tint(frames[1], 0x99FFFFFF);
            	iconFrames[1] = ImageUtil.tint(iconFrames[1], 0x99FFFFFF);
            }
            
            // Outside play optionIndex can point anywhere in the strip, so it is forced back into
            // the 0..1 range of the play panel.
            if (optionIndex > 1)
            	optionIndex = 0;
            owner.setOption(optionIndex);
            // Fills a translucent grey body; the two loops below add an opaque 1 px frame.
            int pixels[] = new int[Display2.width * 95];
            for (int i = 0; i < pixels.length; i++)
            {
                pixels[i] = 0xAA666666;
            }

            // Top and bottom pixel rows of the frame.
            for(int x = 0; x < Display2.width; x++)
            {
                pixels[x] = 0xFF999999;
                pixels[(pixels.length - Display2.width) + x] = 0xFF999999;
            }

            // row steps one scan line at a time, marking the first and last pixel of each line as
            // the left and right edges.
            for(int row = 0; row < Display2.width * 95; row += Display2.width)
            {
                pixels[row] = 0xFF999999;
                pixels[(Display2.width + row) - 1] = 0xFF999999;
            }

            background = Image.createRGBImage(pixels, Display2.width, 95, true);
            updateSoftKeys(optionIndex);
            updateActionLabel();
            lastSelected = optionIndex;
        }
        
        // Allocated here, and only filled with values by render's state 0 on the next frame.
        offsets = new int[5];
        bounceIndex = M.bounceOffsets.length - 1 >> 1;
        bounceDir = 1;
    }
    
    /**
     * During play, reloads both icon pairs and re-applies the tint rules from enter, then
     * recomputes the action text. Outside play it does nothing. It is synchronized like drawBoard,
     * so a draw cannot run while entries are null during the reload.
     */
    public final synchronized void refreshImages()
    {
    	if(!inGame)
    		return;
    	int i;
    	// Clears the old images before loading, so the old and new copies are not both referenced
    	// at once.
    	for(i = 0; i < 2; i++)
    	{
    		frames[i] = null;
    		iconFrames[i] = null;
    	}
    	
    	for(i = 0; i < 2; i++)
    	{
    		frames[i] = ImageUtil.loadImage(M.menuIconNames[i + 1]);
    		iconFrames[i] = ImageUtil.loadImage(M.smallIconNames[i]);
    	}
    	if(GameBoard.controlSeconds == 0L)
    	{
    		frames[0] = ImageUtil.tint(frames[0], 0x99FFFFFF);
    		iconFrames[0] = ImageUtil.tint(iconFrames[0], 0x99FFFFFF);
    	}
    	if (GameBoard.parachutes == 0 && !owner.paused)
    	{
    		frames[1] = ImageUtil.tint(frames[1], 0x99FFFFFF);
    		iconFrames[1] = ImageUtil.tint(iconFrames[1], 0x99FFFFFF);
    	}
    	updateActionLabel();
    }
    
    /**
     * Chooses the verb for the current option from the owner's flags and stock. STOP takes
     * precedence, then RESUME (option 1 only), USE when stock is above zero, and otherwise BUY.
     * Any other optionIndex keeps the previous label.
     */
    private void updateActionLabel()
    {
    	if(optionIndex == 0)
    	{
    		if(owner.powerActive)
    			actionLabel = "STOP";
    		else if(GameBoard.controlSeconds > 0L)
    			actionLabel = "USE";
    		else
    			actionLabel = "BUY";
    	}
    	else
    	if(optionIndex == 1)
    		if(owner.parachuteActive)
    			actionLabel = "STOP";
    		else if(owner.paused)
    			actionLabel = "RESUME";
    		else if(GameBoard.parachutes > 0)
    			actionLabel = "USE";
    		else
    			actionLabel = "BUY";
    	// Measured once per change, so drawBoard can centre the label without measuring every
    	// frame.
    	actionWidth = Fonts.titleFont.stringWidth(actionLabel);
    }
    
    /**
     * Draws icon slots fromVal to toVal-1. Slot 1 shows frames[optionIndex], slot 0 the previous
     * entry and slot 2 the next one; slots -1 and 3 appear only mid-slide.
     */
    private void drawFrames(Graphics g, int fromVal, int toVal)
    {
    	for(int i = fromVal; i < toVal; i++)
        {
            // Wraps by one length at most. With 5 frames and optionIndex 0, slot 0 gives j=-1 and
            // becomes 4, and slot 3 gives j=2.
            int j = optionIndex + i - 1;
            if(j < 0)
                j += frames.length;
            else
            if(j > frames.length - 1)
                j -= frames.length;
            // Slots are 63 px apart, and all of them shift together by slidePos.
            g.drawImage(frames[j], i * 63 + slidePos, 0, 0);
        }
    }
    
    /**
     * Sets the row counters and easing ratio for an entry (entering true) or an exit (entering
     * false). It must run before state 1 or 3 is stepped.
     */
    private void resetAnimation(boolean entering)
    {
        drawCount = 1;
        if(entering)
        {
            firstVisible = 0;
            firstDrawn = 0;
        } else
        {
            // Hides row 0's label as soon as the exit starts.
            firstDrawn = 1;
        }
        if(!inGame)
        {
            // Outside play, only offsetIndex 1 drives the banner and soft keys, in both
            // directions.
            speedNum = 4;
            speedDen = 5;
            offsetIndex = 1;
            return;
        }
        speedNum = 2;
        speedDen = 3;
        // Entering during play follows row 4, the slowest to settle, so the panel arrives last.
        // Leaving follows row 0, which moves first.
        if(entering)
            offsetIndex = 4;
        else
            offsetIndex = 0;
    }
    
    /**
     * Steps the animation state once, then draws the frame. At state 5 it may hand control to the
     * owner and return without drawing.
     */
    public final void render(Graphics g)
    {
    	
    	
        if (state == 0) {
            // Each row starts further out, by powers of two. For a 240 px screen and 200 px
            // button: row 0 is -120-200=-320, and row 4 is -120-3200=-3320.
            for (int i = 0; i < 5; i++) {
                offsets[i] = -Display2.width / 2 - (1 << i)
                        * M.wideButtonWidth;
            }
            state = 1;
        } else if (state == 1) {
            for (int j = firstVisible; j < 5; j++) {
                // Integer division rounds toward zero, so repeated scaling always reaches 0.
                // Outside play: -320, -256, -204, ..., -5, -4, -3, -2, -1, then 0.
                offsets[j] = (offsets[j] * speedNum) / speedDen;
                if (offsets[j] >= 0) {
                    offsets[j] = 0;
                    firstVisible++;
                }
            }

            // Once all five rows are in place, the list stops needing continuous repaints.
            if (firstVisible == 5) {
                state = 2;
                Display2.needsRepaint = false;
            }
        } else if (state == 2) {
            // bounceIndex ping-pongs between the ends of bounceOffsets. It starts at the middle
            // entry and reverses on reaching either end.
            if (bounceIndex <= 0
                    || bounceIndex >= M.bounceOffsets.length - 1)
                bounceDir = -bounceDir;
            bounceIndex += bounceDir;
        } else if (state == 3) {
            // Each moving row is scaled by the inverse ratio and moved 2 px further, so it can
            // leave even from 0. Outside play: 0, -2, -4, -7, -10, -14, ...
            for (int k = 0; k < drawCount; k++) {
                offsets[k] = -2 + (offsets[k] * speedDen) / speedNum;
            }

            // After all five rows are moving, the exit ends when row 4 has passed half a screen
            // plus a button width beyond the left edge.
            if (drawCount < 5) {
                drawCount++;
                firstDrawn++;
            } else if (offsets[4] < -Display2.width / 2
                    - M.wideButtonWidth)
                state = 4;
        } else if (state == 4) {
            // Holds one extra frame before the dispatch in state 5.
            state = 5;
        } else if (state == 5) {
            // During play, every exit simply closes the menu.
            if (inGame) {
                owner.closeMenu();
                return;
            }
            // Only rows 0 and 4 leave the screen. Any other selection stays in state 5 and keeps
            // drawing.
            switch (selected) {
                case 0: // '\0'
                    owner.closeMenu();
                    return;
                case 4: // '\004'
                    owner.quitGame();
                    return;
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                default:
                    break;
            }
        }
        if (!inGame) {
            g.drawImage(backgroundImage, 0, 0, 0);
            // Starting seam offset for the button quadrants drawn in the slide branch below. It
            // shrinks by a quarter of that amount per row.
            int split = M.wideButtonWidth / 4;
            // Moves the origin to the screen centre so the split parts can be placed
            // symmetrically.
            g.translate(Display2.width / 2, 0);
            // With row 4 selected the banner is drawn whole. Otherwise its left and right halves
            // are placed apart by the driving row's offset.
            if (selected == 4)
                g.drawImage(bannerImage, Display2.bannerX
                        - Display2.width / 2, Display2.bannerY, 0);
            else {
                int leftX = -Display2.width / 2 + offsets[offsetIndex];
                int rightX = -offsets[offsetIndex];
                g.drawRegion(bannerImage, -Display2.bannerX, 0,
                        Display2.width / 2, Display2.height, 0, leftX, 0, 0);
                g.drawRegion(bannerImage, Display2.width / 2
                        - Display2.bannerX, 0, Display2.width / 2,
                        Display2.height, 0, rightX, 0, 0);
            }
            g.translate(0, 10);
            // Settled list: buttons, labels, arrows and, for row 2, the icon strip. The branch
            // undoes the centre shift first so it can use absolute x positions.
            if (state == 2) {
                g.translate(-Display2.width / 2, 0);
                for (int row = 0; row < 5; row++)
                    g.drawImage(M.wideButtonImage, menuX, row
                            * (M.wideButtonHeight + 3), 0);

                g.drawImage(M.wideButtonSelectedImage, menuX,
                        selected * (3 + M.wideButtonHeight), 0);
                // Only labels in firstDrawn..firstVisible-1 are drawn, matching rows that have
                // arrived and not yet left.
                for (int i = firstDrawn; i < firstVisible; i++)
                    Fonts.font.drawText(g, labels[i], labelX[i], labelY[i]);
                int leftArrowX = 0;
                int rightArrowX = 0;
                int arrowY = 0;
                switch (selected) {
                    case 0: // '\0'
                    case 1: // '\001'
                    case 3: // '\003'
                    case 4: // '\004'
                        arrowY = selected * (3 + M.wideButtonHeight)
                                + (M.wideButtonHeight - M.arHeight)
                                / 2;
                        // The arrow offset is bounceOffsets[bounceIndex] minus the last entry. When
                        // bounceIndex reaches the last entry, the arrow touches the gap 3 px from
                        // the button; at other indices it sits further out.
                        leftArrowX = (menuX - 3 - M.arWidth)
                                - M.bounceOffsets[M.bounceOffsets.length - 1]
                                + M.bounceOffsets[bounceIndex];
                        rightArrowX = (menuX + 3 + M.wideButtonWidth)
                                + M.bounceOffsets[M.bounceOffsets.length - 1]
                                - M.bounceOffsets[bounceIndex];
                        break;
                    case 2: // '\002'
                        // Each frame takes the next slideCurve entry. After all 21 entries, the
                        // slide ends and optionIndex moves to the next icon with wrap-around.
                        if (slidingLeft) {
                            if (slideStep <= slideCurve.length - 1) {
                                slidePos = -slideCurve[slideStep];
                                slideStep++;
                            } else {
                                slideStep = 0;
                                slidePos = 0;
                                slidingLeft = false;
                                // The slide ends on the next icon, wrapping from the last entry to
                                // 0. The right slide below does the reverse.
                                optionIndex = optionIndex != frames.length - 1 ? optionIndex + 1
                                        : 0;
                                // No repaints are requested again until the next key press.
                                Display2.needsRepaint = false;
                            }
                        } else if (slidingRight) {
                            if (slideStep <= slideCurve.length - 1) {
                                slidePos = slideCurve[slideStep];
                                slideStep++;
                            } else {
                                slideStep = 0;
                                slidePos = 0;
                                slidingRight = false;
                                optionIndex = optionIndex != 0 ? optionIndex - 1
                                        : frames.length - 1;
                                Display2.needsRepaint = false;
                            }
                        }
                        // Range of slots passed to drawFrames. At rest it is 0..2; sliding right
                        // adds slot -1 entering from the left, and sliding left adds slot 3
                        // entering from the right.
                        int i = 0;
                        int j = 3;
                        if (slidingRight)
                            i = -1;
                        else if (slidingLeft)
                            j = 4;
                        g.translate(panelX, panelY);
                        // While sliding, each 60 px window is clipped separately, so icons move
                        // behind the 3 px gaps instead of across them.
                        if (slidingLeft || slidingRight) {
                            g.setClip(0, 0, 60, 60);
                            drawFrames(g, i, i + 2);
                            g.setClip(63, 0, 60, 60);
                            drawFrames(g, i + 1, i + 3);
                            g.setClip(126, 0, 60, 60);
                            drawFrames(g, i + 2, j);
                        } else {
                            // At rest all three slots are drawn in one clip, and a two-tone frame
                            // marks the middle slot at x 63..122.
                            g.setClip(0, 0, 186, 60);
                            drawFrames(g, i, j);
                            g.setColor(0xdddddd);
                            g.drawRect(63, 0, 59, 59);
                            g.setColor(0xeeeeee);
                            g.drawRect(64, 1, 57, 57);
                        }
                        g.translate(-panelX, -panelY);
                        g.setClip(0, 0, Display2.width, Display2.height);
                        // Vertically centres the arrows on the 60 px strip. Their sway uses the
                        // same bounce formula as the button arrows, measured from the strip edges.
                        arrowY = panelY + (60 - M.arHeight) / 2;
                        leftArrowX = ((panelX
                                        - 3 - M.arWidth)
                                        - M.bounceOffsets[M.bounceOffsets.length - 1])
                                + M.bounceOffsets[bounceIndex];
                        rightArrowX = panelX
                                + 3 + 186
                                + M.bounceOffsets[M.bounceOffsets.length - 1]
                                - M.bounceOffsets[bounceIndex];
                        break;
                }
                // Transform 3 rotates the arrow image by 180 degrees. The strip row uses the
                // opposite orientation from the list rows, so its arrows face the other way.
                if (selected == 2) {
                    g.drawRegion(M.arImage, 0, 0,
                            M.arWidth, M.arHeight, 0, leftArrowX,
                            arrowY, 20);
                    g.drawRegion(M.arImage, 0, 0,
                            M.arWidth, M.arHeight, 3, rightArrowX,
                            arrowY, 20);
                } else {
                    g.drawRegion(M.arImage, 0, 0,
                            M.arWidth, M.arHeight, 3, leftArrowX,
                            arrowY, 20);
                    g.drawRegion(M.arImage, 0, 0,
                            M.arWidth, M.arHeight, 0, rightArrowX,
                            arrowY, 20);
                }
                // The time line is shown only when the current level's slot value is above 10.
                // currentLevel is used 1-based as an index.
                if (M.instance.slotValues[M.currentLevel - 1] > 10) {
                    Fonts.titleFont.drawText(g, "Walking time:", 1, textY
                            - Fonts.titleFont.height);
                    Fonts.digitFont.drawText(g,
                            M.instance.slotNames[M.currentLevel - 1],
                            1, textY);
                }
            } else {
                // Sliding state: each button is drawn as four quarter pieces, with the left pair
                // moving left and the right pair moving right. The seam shifts per row because
                // split changes, so rows tear at different points.
                for (int row = 0; row < 5; row++) {
                    int leftX = -(M.wideButtonWidth >> 1)
                            + offsets[offsetIndex];
                    int rightX = -offsets[offsetIndex];
                    g.drawRegion(M.wideButtonImage, 0, 0,
                            (M.wideButtonWidth / 2) + split,
                            M.wideButtonHeight / 2, 0, leftX, row
                                    * (M.wideButtonHeight + 3), 0);
                    g.drawRegion(M.wideButtonImage, 0,
                            M.wideButtonHeight / 2,
                            (M.wideButtonWidth / 2) - split,
                            M.wideButtonHeight / 2, 0, leftX, (row
                                    * (M.wideButtonHeight + 3))
                                    + M.wideButtonHeight / 2, 0);
                    g.drawRegion(M.wideButtonImage,
                            (M.wideButtonWidth / 2) + split, 0,
                            (M.wideButtonWidth / 2) - split,
                            M.wideButtonHeight / 2, 0, rightX + split, row
                                    * (M.wideButtonHeight + 3), 0);
                    g.drawRegion(M.wideButtonImage,
                            (M.wideButtonWidth / 2) - split,
                            M.wideButtonHeight / 2,
                            (M.wideButtonWidth / 2) + split,
                            M.wideButtonHeight / 2, 0, rightX - split, (row
                                    * (M.wideButtonHeight + 3))
                                    + M.wideButtonHeight / 2, 0);
                    // For a 200 px button, split goes 50, 25, 0, -25, -50 over the five rows.
                    split -= M.wideButtonWidth / 8;
                }

                g.translate(-Display2.width / 2, 0);
                for (int i = firstDrawn; i < firstVisible; i++)
                    Fonts.font.drawText(g, labels[i], labelX[i], labelY[i]);

                // The soft keys slide out with the driving row: down by the offset's size and left
                // by the offset.
                M.softKeys.offsetY = -offsets[offsetIndex];
                M.softKeys.offsetX = offsets[offsetIndex];
            }
            // Both branches have already undone the centre shift, so only the 10 px drop remains
            // to reverse.
            g.translate(0, -10);
        } else {
            g.drawImage(backgroundImage, 0, 0, 0);
            // During play the menu draws the panel over the same backgroundImage.
            drawBoard(g);
        }
        g.setClip(0, 0, Display2.width, Display2.height);
        M.softKeys.paint(g);
    }
    
    /**
     * Draws the play panel: background strips that part row by row, then the selected option's
     * label, big icon, arrow and option overlay, with the other option's small icon on the
     * opposite side. It is synchronized with refreshImages, which replaces the same arrays.
     */
    private synchronized void drawBoard(Graphics g)
    {
        M.softKeys.offsetX = offsets[offsetIndex];
        g.translate(Display2.width / 2, offsetY);
        for(int row = 0; row < 5; row++)
        {
            // The 95 px image is cut into five 19 px strips. Strip row splits by offsets[row],
            // with its left half moving left and its right half moving right.
            int leftX = -Display2.width / 2 + offsets[row];
            int rightX = -offsets[row];
            g.drawRegion(background, 0, row * 95 / 5, Display2.width / 2, 19, 0, leftX, row * 95 / 5, 0);
            g.drawRegion(background, Display2.width / 2, row * 95 / 5, Display2.width / 2, 19, 0, rightX, row * 95 / 5, 0);
        }

        g.translate(-Display2.width / 2, -offsetY);
        g.translate(Display2.width / 2, offsetY);
        // Centres the arrows vertically on the 95 px panel.
        int arrowY = (95 - M.arHeight) / 2;
        // Option 0 sits left of centre with its arrow further left. Option 1 mirrors this on the
        // right.
        if(optionIndex == 0)
        {
            Fonts.titleFont.drawText(g, actionLabel, ((-actionWidth - 60) / 2 - 2) + offsets[offsetIndex], 0);
            // Anchor 17 is HCENTER|TOP, so the icons are centred 32 px either side of the middle.
            g.drawImage(frames[0], -32 + offsets[offsetIndex], 17, 17);
            g.drawImage(iconFrames[1], 32 - offsets[offsetIndex], 29, 17);
            int arrowX = ((-63 - M.arWidth) - M.bounceOffsets[M.bounceOffsets.length - 1]) + M.bounceOffsets[bounceIndex] + offsets[offsetIndex];
            // The rotated arrow on the left sways by the same bounce term as in the list layout.
            g.drawRegion(M.arImage, 0, 0, M.arWidth, M.arHeight, 3, arrowX, arrowY, 20);
            if(!owner.powerActive)
                owner.drawOption(g, 0, -32 + offsets[offsetIndex]);
        } else
        {
            // Label sits right of centre and slides right as the offset grows negative.
            Fonts.titleFont.drawText(g, actionLabel, ((-actionWidth + 60) / 2 + 2) - offsets[offsetIndex], 0);
            g.drawImage(iconFrames[0], -32 + offsets[offsetIndex], 29, 17);
            g.drawImage(frames[1], 32 - offsets[offsetIndex], 17, 17);
            int arrowX = (63 + M.bounceOffsets[M.bounceOffsets.length - 1]) - M.bounceOffsets[bounceIndex] - offsets[offsetIndex];
            g.drawRegion(M.arImage, 0, 0, M.arWidth, M.arHeight, 0, arrowX, arrowY, 20);
            if(!owner.parachuteActive)
                owner.drawOption(g, 1, 32 - offsets[offsetIndex]);
        }
        g.translate(-Display2.width / 2, -offsetY);
    }
    
    /**
     * During play, starts the exit animation. Outside play, asks the owner to show its info
     * screen.
     */
    public final void onBack()
    {
        if(inGame)
        {
        	state = 3;
            resetAnimation(false);
            Display2.needsRepaint = true;
        } else
        {
            owner.showInfo();
        }
    }
    
    /**
     * Runs only outside play. Row 2 opens the purchase prompt; the other rows start the exit.
     */
    public final void onSelect()
    {
    	if(!inGame)
        {
            switch(selected)
            {
                default:
                break;

                case 0: // '\0'
                case 1: // '\001'
                case 3: // '\003'
                case 4: // '\004'
                    // Resetting to row 0 first makes state 5 close the menu even when row 4 was
                    // highlighted, instead of quitting.
                    selected = 0;
                	state = 3;
                    resetAnimation(false);
                    Display2.needsRepaint = true;
                    break;

                case 2: // '\002'
                	openBuyDialog();
                break;
            }
        }
    }
    
    /**
     * Sets a numeric command on M.instance and opens a prompt for the purchase at optionIndex.
     * Count prompts first pass a price table.
     */
    private void openBuyDialog()
    {
        // The case numbers follow the frames layout from enter. The full list includes entry 4
        // (skip board), while the short list ends on time limits.
        if(M.currentLevel == M.maxLevel && M.currentLevel < 50)
        {
            switch(optionIndex)
            {
                case 0: // '\0'
                    M.instance.setCommand(4097);
                    M.menu.setPrices(M.lifePrices);
                    M.menu.showMessage("How many more lives you want to buy ?", Display2.NUMBER_TYPE);
                    break;

                case 1: // '\001'
                    M.instance.setCommand(4099);
                    M.menu.setPrices(M.steeringPrices);
                    M.menu.showMessage("How many seconds the control you want to buy ?", Display2.NUMBER_TYPE);
                    break;

                case 2: // '\002'
                    M.instance.setCommand(4100);
                    M.menu.setPrices(M.parachutePrices);
                    M.menu.showMessage("How many parachutes you want to buy ?", Display2.NUMBER_TYPE);
                    break;

                case 3: // '\003'
                    // When already immortal, only a message is shown and no command is set.
                    if(GameBoard.immortal)
                    {
                        M.menu.showMessage("You have already immortality. You buy immortality in the next board.");
                          break;
                    } else
                    {
                        M.instance.setCommand(4102);
                        M.menu.showMessage("Do you want to gain immortality on this board ?", Display2.CONFIRM);
                        break;
                    }

                case 4: // '\004'
                    M.instance.setCommand(4101);
                    M.menu.showMessage("Do you want to skip this board ?", Display2.CONFIRM);
                    break;

                case 5: // '\005'
                    M.instance.setCommand(4098);
                    M.menu.showMessage("Do you want to get rid of time limits ?", Display2.CONFIRM);

                break;
            }
        } else
        {
            // With entry 4 skipped at load time, optionIndex 4 here is the time-limit purchase,
            // and no skip option is offered.
            switch(optionIndex)
            {
                case 0: // '\0'
                    M.instance.setCommand(4097);
                    M.menu.setPrices(M.lifePrices);
                    M.menu.showMessage("How many more lives you want to buy ?", Display2.NUMBER_TYPE);
                break;

                case 1: // '\001'
                    M.instance.setCommand(4099);
                    M.menu.setPrices(M.steeringPrices);
                    M.menu.showMessage("How many seconds the control you want to buy ?", Display2.NUMBER_TYPE);
                break;

                case 2: // '\002'
                    M.instance.setCommand(4100);
                    M.menu.setPrices(M.parachutePrices);
                    M.menu.showMessage("How many parachutes you want to buy ?", Display2.NUMBER_TYPE);
                break;

                case 3: // '\003'
                    if(GameBoard.immortal)
                    {
                        M.menu.showMessage("You have already immortality. You buy immortality in the next board.");
                          break;
                    } else
                    {
                        M.instance.setCommand(4102);
                        M.menu.showMessage("Do you want to gain immortality on this board ?", Display2.CONFIRM);
                        break;
                    }

                case 4: // '\004'
                    M.instance.setCommand(4098);
                    M.menu.showMessage("Do you want to get rid of time limits ?", Display2.CONFIRM);
                break;

            }
        }
    }
    
    /**
     * Passes every key straight to handleKey.
     */
    public final void onKey(int key, int code)
    {
        handleKey(key, code);
    }
    
    /**
     * Outside play, codes -7 and -6 map to onSelect and onBack, -4 and -3 slide the strip on row
     * 2, -5 activates the row, and -1/-2 move the selection. During play, the codes switch and act
     * on the two options.
     */
    public final void handleKey(int key, int code)
    {
        if(!inGame)
        {
            switch(code)
            {
                case -7:
                	onSelect();
                break;

                case -6:
                	onBack();
                break;

                // A new slide starts only when none is running, so one press moves exactly one
                // icon.
                case -4:
                	switch(selected)
                    {
                        case 2: // '\002'
                        	if(!slidingLeft && !slidingRight)
                            {
                            	slidingLeft = true;
                                Display2.needsRepaint = true;
                            }
                        break;

                        case 1: // '\001'
                            break;
                    }
                break;

                case -3:
                    switch(selected)
                    {
                        case 2: // '\002'
                        	if(!slidingLeft && !slidingRight)
                            {
                            	slidingRight = true;
                                Display2.needsRepaint = true;
                            }
                        break;

                        case 1: // '\001'
                            break;
                    }
                break;

                // Activates the highlighted row directly. Unlike onSelect, it leaves selected as
                // is, so row 4 reaches quitGame at state 5.
                case -5:
                    switch(selected)
                    {
                    	case 0: // '\0'
                            state = 3;
                            resetAnimation(false);
                            Display2.needsRepaint = true;
                        break;

                        case 1: // '\001'
                            // Flips the flag, shows its state in row 1's label, and vibrates for
                            // 500 when switched on.
                            M.vibrationOn = !M.vibrationOn;
                            setItemLabel((new StringBuffer()).append("Vibes").append(M.vibrationOn ? "On." : "Off.").toString());
                            if(M.vibrationOn)
                                M.display.vibrate(500);
                        break;

                        case 3: // '\003'
                        owner.showInfo();
                        break;

                        case 2: // '\002'
                        	openBuyDialog();
                        break;

                        // When immortal, a confirm prompt is opened instead of the exit, using its
                        // own command code.
                        case 4: // '\004'
                        	if(GameBoard.immortal)
                            {
                                M.instance.setCommand(4110);
                                M.menu.showMessage("If you quit , you lose immortality. Are you sure you want to quit?", Display2.CONFIRM);
                            } else
                            {
                            	state = 3;
                                resetAnimation(false);
                                Display2.needsRepaint = true;
                            }
                        break;
                    }
                break;

                // Moves the selection up one row, wrapping from 0 to the last row. -2 below moves
                // down and wraps to 0.
                case -1:
                	lastSelected = selected;
                	selected = selected != 0 ? selected - 1 : labels.length - 1;
                	refreshMenu();
                break;

                case -2:
                	lastSelected = selected;
                	selected = selected != labels.length - 1 ? selected + 1 : 0;
                	refreshMenu();
                break;
            }
            return;
        }
        // During play, code -7 is ignored.
        switch(code)
        {
            case -7:
            	return;

            case -6:
                onBack();
            break;

            case -4:
                // With only two options, both direction keys simply flip between 0 and 1.
                optionIndex = optionIndex != 1 ? optionIndex + 1 : 0;
                owner.setOption(optionIndex);
                updateActionLabel();
            break;

            case -3:
                optionIndex = optionIndex != 0 ? optionIndex - 1 : 1;
                owner.setOption(optionIndex);
                updateActionLabel();
            break;

            case -5:
                switch(optionIndex)
                {
                    case 0: // '\0'
                    	// Active power: exit and stop, then resume if the game was paused with a
                    	// pending use. Seconds left: exit and start. Otherwise: prompt to buy
                    	// seconds.
                    	if(owner.powerActive)
                        {
                        	state = 3;
                            resetAnimation(false);
                            Display2.needsRepaint = true;
                            owner.stopPower();
                            if(owner.paused && owner.pendingUse)
                            	owner.resumePower();
                        } else
                        if(GameBoard.controlSeconds > 0L)
                        {
                        	state = 3;
                            resetAnimation(false);
                            Display2.needsRepaint = true;
                            // Records whether the parachute was active before starting power.
                            owner.pendingUse = owner.parachuteActive;
                            owner.startPower();
                            owner.commitPower();
                        } else
                        {
                            M.instance.setCommand(4099);
                            M.menu.setPrices(M.steeringPrices);
                            M.menu.showMessage("How many seconds the control you want to buy ?", Display2.NUMBER_TYPE);
                        }
                    break;

                    case 1: // '\001'
                    	// STOP, RESUME and USE all start the exit. USE first spends one parachute.
                    	// With none left, a purchase prompt opens instead.
                    	if(owner.parachuteActive)
                        {
                        	state = 3;
                            resetAnimation(false);
                            Display2.needsRepaint = true;
                            owner.startPower();
                        } else
                        if(owner.paused)
                        {
                        	owner.stopPower();
                        	state = 3;
                            resetAnimation(false);
                            Display2.needsRepaint = true;
                            owner.resumePower();
                        } else
                        if(GameBoard.parachutes > 0)
                        {
                            // One unit is spent before resuming. The guard above means
                            // parachutes never drops below 0.
                            GameBoard.parachutes--;
                            owner.stopPower();
                        	state = 3;
                            resetAnimation(false);
                            Display2.needsRepaint = true;
                            owner.resumePower();
                        } else
                        {
                            M.instance.setCommand(4100);
                            M.menu.setPrices(M.parachutePrices);
                            M.menu.showMessage("How many parachutes you want to buy ?", Display2.NUMBER_TYPE);
                        }
                    break;
                }
            break;
        }
    }
    
    /**
     * Starts the same exit as the in-menu choices: state 3 with exit counters and repaints on.
     */
    public final void beginExit()
    {
        state = 3;
        resetAnimation(false);
        Display2.needsRepaint = true;
    }
    
    /**
     * Updates row 1's text on selection changes: on row 1 it shows vibration status, and on
     * leaving row 1 it goes back to "Vibration". The soft keys then follow the new row.
     */
    private void refreshMenu()
    {
        switch(selected)
        {
	         case 0: // '\0'
	         case 2: // '\002'
	         case 3: // '\003'
	         default:
	         break;

	         case 1: // '\001'
	        	 setItemLabel((new StringBuffer()).append("Vibes").append(M.vibrationOn ? "On." : "Off.").toString());
	         break;
        }
        // Checked after the switch, so leaving row 1 always restores the plain label.
        if(lastSelected == 1)
            setItemLabel("Vibration");
        updateSoftKeys(selected);
    }
    
    /**
     * Replaces row 1's text and re-centres it. labelX must already exist, so this is valid only
     * after enter ran outside play.
     */
    private void setItemLabel(String label)
    {
        labels[1] = label;
        labelX[1] = (Display2.width - Fonts.font.stringWidth(labels[1])) / 2;
    }
    
    /**
     * Shrinks frames by one, dropping the last icon. Entries are copied into a shorter array and
     * back again.
     */
    public final void dropLastFrame()
    {
    	frames[frames.length - 1] = null;
        Image kept[] = new Image[frames.length - 1];
        for(int i = 0; i < kept.length; i++)
        {
            kept[i] = frames[i];
            frames[i] = null;
        }

        frames = null;
        frames = new Image[kept.length];
        for(int j = 0; j < kept.length; j++)
        {
        	frames[j] = kept[j];
            kept[j] = null;
        }

        // Back to 0 so the strip index can never point past the shortened array.
        optionIndex = 0;
    }
    
    /**
     * Resets the soft keys, then labels them for the mode. Outside play, row 2 offers Buy on the
     * right and the other rows offer Return.
     */
    private void updateSoftKeys(int index)
    {
        SoftKeys.reset();
        if(!inGame)
        {
            switch(index)
            {
                default:
                break;

                case 0: // '\0'
                case 1: // '\001'
                case 3: // '\003'
                case 4: // '\004'
                    M.softKeys.setLeft("Info");
                    M.softKeys.setRight("Return");
                break;

                case 2: // '\002'
                	M.softKeys.setLeft("Info");
                	M.softKeys.setRight("Buy");
                break;
            }
        } else
        {
            M.softKeys.setLeft("Return");
            M.softKeys.setRight("Info");
            M.softKeys.setRight(null);
        }
    }
    
    /**
     * Drops this menu's arrays and images. enter rebuilds offsets, frames and labels, but
     * bannerImage and backgroundImage are public fields that this class never assigns.
     */
    public final void release()
    {
        offsets = null;
        if(frames != null)
        {
            for(int i = 0; i < frames.length; i++)
                frames[i] = null;

        }
        frames = null;
        if(iconFrames != null)
        {
            for(int j = 0; j < iconFrames.length; j++)
                iconFrames[j] = null;

        }
        iconFrames = null;
        bannerImage = null;
        backgroundImage = null;
        labelX = null;
        labelY = null;
    }

    
}
