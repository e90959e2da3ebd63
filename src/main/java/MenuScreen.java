/*
 * Drives the game's menu screens on a 128 by 128 display: the intro and loading screen, item
 * lists, scrolling text pages, name and initials entry, and a timed splash message, all held in
 * static fields. enterState picks a screen by its number, fills itemCodes with string table
 * indices for list rows or wraps a text into lines, and sets the title and soft key labels.
 * handleInput reads and clears the key flags of GameCanvas, then moves the cursor, page or edited
 * character, or calls enterState or a GameCanvas action on select. paint dispatches on
 * screenState, and most painters draw only while needsRedraw is set and then clear it, so input
 * and state changes are what trigger a redraw. The constructor must run first, since it loads the
 * panel sprites that the painters draw and releaseResources frees.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
    /**
     * Set when the player picks the guest entry in state 21 or 22, and cleared by the other choice
     * in state 21; playerName becomes "Guest" at the same time.
     */
    private static boolean isGuest = false;
    /**
     * Name of the current player, set to "Guest" by the guest choice.
     */
    private static String playerName;
    private static int pendingIndex = -1;
    /**
     * One-based row chosen in state 38, stored just before entering state 39, so the first row
     * stores 1.
     */
    private static int resumeIndex;
    /**
     * Lets states 20, 25, 30, 33, 39 and 43 paint their list a single time; enterState clears it
     * for those states and paint sets it after the first draw.
     */
    private static boolean menuDrawn = false;
    private static boolean pendingRedraw = false;
    /**
     * Source text wrapped into lines for states 27, 28, 44 and 45.
     */
    private static String infoText;
    private static boolean active = false;
    /**
     * Characters edited on the name entry screens: three for state 9, fourteen for state 23 and
     * ten for state 24. Each must appear in the editable alphabet, because the key handlers and
     * paintCharSelector work with its position there.
     */
    private static char[] nameChars;
    /**
     * Index of the character under edit in nameChars, kept in 0..length-1 by wrapping in both
     * directions.
     */
    private static int cursorPos;
    /**
     * Parallel to menuValues: row i shows menuItems[i] on the left and menuValues[i] on the right
     * in paintValueList, so both must have the same length.
     */
    private static String[] menuItems;
    private static int[] menuValues;
    private static int lastSelected;
    /**
     * Index into GameCanvas.strings of the screen title, or -1 for no title.
     */
    private static byte titleIndex;
    /**
     * Rows of the current list screen, each an index into GameCanvas.strings that also selects the
     * action in handleInput. A value of -1 marks a row with no text of its own, and null marks a
     * text screen that scrolls by pageIndex instead.
     */
    private static byte[] itemCodes;
    /**
     * String index of the left soft key label, or a negative value to hide it; rightLabel works
     * the same for the right key.
     */
    public static byte leftLabel;
    public static byte rightLabel;
    /**
     * Selected row in itemCodes; firstVisible and lastVisible bound the rows currently on screen.
     */
    private static int itemCursor = 0;
    private static int firstVisible = 0;
    private static int lastVisible;
    /**
     * Y just above the left soft key label, set by paintTitle only when that label is drawn; the
     * list painters stop before crossing it.
     */
    private static int listBottom;
    /**
     * Starts as the number of rows and is lowered by paintItemList to the count that fit; the up
     * key uses it to place the window after wrapping to the last row.
     */
    private static int visibleCount;
    /**
     * Set by input and state changes. The painters skip drawing while it is false and clear it
     * after a full draw, so a screen is redrawn only after something changed.
     */
    public static boolean needsRedraw = false;
    /**
     * Wrapped text of the current page screen, drawn from pageIndex down; in the splash states it
     * holds the lines that scroll up after the message.
     */
    private static String[] lines;
    /**
     * Message lines of the splash states, drawn centered from messageY.
     */
    private static String[] centeredLines;
    /**
     * Top of the splash message, moved up 2 pixels per paint while it scrolls.
     */
    private static int messageY;
    /**
     * Top of the scrolling lines under the splash message.
     */
    private static int creditsY;
    /**
     * First row of lines or menuItems drawn on a page screen; the up and down keys move it by one.
     */
    private static short pageIndex;
    /**
     * Set by paintValueList and paintTextList when the last row fits on screen, which stops the
     * down key from paging further.
     */
    private static boolean atEnd;
    /**
     * Four sprites sharing sprite set 19, each fixed to one frame by loadResources.
     */
    public static AnimatedSprite logoPanel;
    public static AnimatedSprite namePanel;
    public static AnimatedSprite menuPanel;
    public static AnimatedSprite hintPanel;
    /**
     * Waypoints along x for the logo and name panels during the intro; index 0 is the starting
     * position.
     */
    private static int[] logoTargetX;
    private static int[] nameTargetX;
    /**
     * Index of the next waypoint each panel is heading to; reaching the array length ends its
     * slide.
     */
    private static int logoStep;
    private static int nameStep;
    /**
     * Pixels moved per intro frame, signed by direction and flipped at each waypoint.
     */
    private static int logoSpeed;
    private static int nameSpeed;
    /**
     * Becomes true once both panels have passed their last waypoint; the later intro steps wait
     * for it.
     */
    private static boolean animationDone;
    private static int baseY;
    /**
     * Frame counter value when the intro began, used as the zero point of every intro step.
     */
    private static int introStartFrame;
    /**
     * Phase of the splash screen in states 16 and 17: 0 shows the message, 1 scrolls, 2 waits
     * before leaving.
     */
    private static int subState = 0;
    /**
     * Set by the select key in states 16 and 17 once the splash is past phase 0, so the rest is
     * skipped; phase 2 clears it.
     */
    private static boolean confirmPressed = false;
    /**
     * Current screen number; handleInput, paint and enterState all switch on it.
     */
    public static byte screenState;

    /**
     * State fields are reset first, then the panel sprites and the strings are loaded, and only
     * then does enterState build the requested screen, since several screens read strings. For
     * state 0 the current frame is recorded so the intro counts its timing from now, and subState
     * is reset so a splash starts with its message.
     */
    public MenuScreen(byte state)
    {
        resetItemState();
        clearTextLines();
        loadResources();
        GameCanvas.loadStrings();
        if (state == 0) introStartFrame = GameCanvas.frameCounter;
        enterState(state);
        subState = 0;
    }

    /**
     * Drops menu data, panel sprites and their sprite set. It expects all four panels to exist, as
     * they do after the constructor has loaded them, and the constructor must run again before the
     * menu is used.
     */
    public static final void releaseResources()
    {
        resetItemState();
        clearTextLines();
        nameChars = null;
        if (menuItems != null)
        {
            // Entries are nulled before the array itself is dropped.
            for (int i = 0; i < menuItems.length; i++) menuItems[i] = null;
            menuItems = null;
        }
        if (menuValues != null) menuValues = null;
        logoPanel.releaseFrames();
        logoPanel = null;
        namePanel.releaseFrames();
        namePanel = null;
        menuPanel.releaseFrames();
        menuPanel = null;
        hintPanel.releaseFrames();
        hintPanel = null;
        // Sprite set 19 is the one loadResources loaded for the four panels.
        AnimatedSprite.unregister(19);
        logoTargetX = null;
        nameTargetX = null;
    }



    /**
     * Clears each key flag it handles, so one press acts once. List and page screens react to up,
     * down, the right soft key and select; name entry screens react to left, right, up, down and
     * select. Every handled key sets needsRedraw so the next paint shows the change.
     */
    public static final void handleInput()
    {
        byte selectedCode;
        // States 9, 23 and 24 are the name entry screens, where the same keys edit characters
        // instead of moving through a list; they are handled after this block.
        if (screenState != 9 && screenState != 23 && screenState != 24)
        {
            // Page screens move their first shown line up; list screens move the cursor up, scroll
            // the window when the cursor leaves its top, and wrap from the first row to the last.
            // Example: with six rows and visibleCount 6, firstVisible becomes 5 - 6 = -1 and is
            // clamped to 0.
            if (GameCanvas.keyMenuUp)
            {
                GameCanvas.keyMenuUp = false;
                needsRedraw = true;
                switch (screenState)
                {
                    case 26:
                    case 27:
                    case 28:
                    case 31:
                    case 34:
                    case 30:
                    case 33:
                    case 35:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 11:
                        if (pageIndex > 0) pageIndex--;
                        break;
                    case 38:
                    case 29:
                    case 21:
                    case 22:
                    case 9:
                    case 8:
                    case 4:
                    case 10:
                    case 5:
                    case 6:
                    case 7:
                    case 3:
                    case 2:
                        if (itemCursor > 0)
                        {
                            itemCursor--;
                            if (itemCursor < firstVisible) firstVisible--;
                        }
                        else
                        {
                            itemCursor = itemCodes.length - 1;
                            firstVisible = itemCursor - visibleCount;
                            if (firstVisible < 0) firstVisible = 0;
                        }
                        break;
                }
                // Returning here handles only one key per call; other pending flags wait for the
                // next call.
                return;
            }
            // Mirror of the up key: list cursors wrap from the last row back to the top and reset
            // the window.
            if (GameCanvas.keyMenuDown)
            {
                GameCanvas.keyMenuDown = false;
                needsRedraw = true;
                switch (screenState)
                {
                    case 26:
                    case 27:
                    case 28:
                    case 31:
                    case 34:
                    case 30:
                    case 33:
                    case 35:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 11:
                        // atEnd comes from the last paint, so paging stops once the final line is
                        // already visible.
                        if (!atEnd && pageIndex < lines.length - 1) pageIndex++;
                        break;
                    case 38:
                    case 29:
                    case 21:
                    case 22:
                    case 9:
                    case 8:
                    case 4:
                    case 10:
                    case 5:
                    case 6:
                    case 7:
                    case 3:
                    case 2:
                        if (itemCursor < itemCodes.length - 1)
                        {
                            itemCursor++;
                            // Moving below the last visible row scrolls the window down by one.
                            if (itemCursor > lastVisible) firstVisible++;
                        }
                        else
                        {
                            itemCursor = 0;
                            firstVisible = 0;
                            // Restores the window end from the size measured by the last paint, so
                            // the scroll check above keeps working after the wrap.
                            lastVisible = firstVisible + visibleCount;
                        }
                        break;
                }
                return;
            }
            // Only state 18 uses the right soft key, as a way back to state 4. No return follows,
            // so a select flag pending at the same time is still handled in this call.
            if (GameCanvas.keyMenuSoftRight)
            {
                GameCanvas.keyMenuSoftRight = false;
                needsRedraw = true;
                switch (screenState)
                {
                    case 18:
                        enterState((byte)4);
                        break;
                }
            }
            // Select and the left soft key act the same, and both flags are cleared together.
            if (GameCanvas.keyMenuSelect || GameCanvas.keyMenuSoftLeft)
            {
                GameCanvas.keyMenuSelect = false;
                GameCanvas.keyMenuSoftLeft = false;
                needsRedraw = true;
                // Page screens have no itemCodes, so their selection code stays -1 and only the
                // screen state decides the action.
                selectedCode = -1;
                if (itemCodes != null) selectedCode = itemCodes[itemCursor];
                switch (screenState)
                {
                    case 12:
                    case 13:
                    case 14:
                        enterState((byte)6);
                        break;
                    case 15:
                    case 26:
                    case 28:
                    case 44:
                    case 45:
                        enterState((byte)3);
                        break;
                    case 27:
                        enterState((byte)22);
                        break;
                    // Main menu: each row's string index picks the next screen. Code 68 switches
                    // the canvas to full screen before entering state 7.
                    case 3:
                        switch (selectedCode)
                        {
                            case 46:
                                enterState((byte)6);
                                break;
                            case 67:
                                enterState((byte)7);
                                break;
                            case 68:
                                FullScreenCanvas.applyFullScreen(true);
                                enterState((byte)7);
                                break;
                            case 50:
                                enterState((byte)15);
                                pageIndex = 0;
                                break;
                            case 45:
                                enterState((byte)5);
                                break;
                            case 39:
                                enterState((byte)4);
                                break;
                            case 44:
                                // Copy the high score table into the parallel lists that
                                // paintValueList draws for state 11.
                                menuItems = new String[GameCanvas.highScoreNames.length];
                                menuValues = new int[GameCanvas.highScoreNames.length];
                                for (int i = 0; i < GameCanvas.highScoreNames.length; i++)
                                {
                                    menuItems[i] = GameCanvas.highScoreNames[i];
                                    menuValues[i] = GameCanvas.highScores[i];
                                }

                                lastSelected = -1;
                                enterState((byte)11);
                                pageIndex = 0;
                                break;
                            case 85:
                                enterState((byte)29);
                                break;
                        }
                        break;
                    case 4:
                        switch (selectedCode)
                        {
                            // A saved game exists when savedContinues is above -1, so a new game
                            // first asks for confirmation in state 8; without a save it starts at
                            // once.
                            case 52:
                                if (GameCanvas.savedContinues > -1)
                                {
                                    enterState((byte)8);
                                }
                                else
                                {
                                    GameCanvas.startNewGame();
                                }
                                break;
                            case 53:
                                // Without a save, state 18 is shown instead of resuming.
                                if (GameCanvas.savedContinues == -1)
                                {
                                    enterState((byte)18);
                                }
                                else
                                {
                                    GameCanvas.resumeFromSave();
                                }
                                break;
                            case 43:
                                enterState((byte)10);
                                break;
                            case 51:
                                enterState((byte)3);
                                break;
                        }
                        break;
                    case 5:
                        switch (selectedCode)
                        {
                            case 33:
                                enterState((byte)2);
                                break;
                            case 40:
                                GameCanvas.hardMode = !GameCanvas.hardMode;
                                break;
                            case 4:
                                GameCanvas.soundOn = !GameCanvas.soundOn;
                                if (GameCanvas.soundOn)
                                    SoundManager.playSound(0);
                                else
                                    SoundManager.stopSound();
                                break;
                            case 3:
                                // Sound mode cycles 0, 1, 2 and back to 0; any other value is left
                                // unchanged.
                                switch (GameCanvas.soundMode)
                                {
                                    case 0:
                                        GameCanvas.soundMode = 1;
                                        break;
                                    case 1:
                                        GameCanvas.soundMode = 2;
                                        break;
                                    case 2:
                                        GameCanvas.soundMode = 0;
                                        break;
                                }

                                break;
                            case 51:
                                enterState((byte)3);
                                break;
                        }
                        // Settings are saved after any selection here, including the back entry.
                        GameCanvas.saveSettings();
                        break;
                    // Leaving the high score view releases the copied lists before returning to
                    // the main menu.
                    case 11:
                        if (menuItems != null)
                        {
                            for (int i = 0; i < menuItems.length; i++) menuItems[i] = null;
                            menuItems = null;
                        }
                        menuItems = null;
                        menuValues = null;
                        enterState((byte)3);
                        break;
                    case 2:
                        // Strings are reloaded after language changes so that the menus use the
                        // newly selected set of texts.
                        GameCanvas.unloadStrings(false);
                        // The five language rows map in order to languages 1 to 5, and an
                        // unexpected code falls back to 1.
                        switch (selectedCode)
                        {
                            case 34:
                                GameCanvas.language = 1;
                                break;
                            case 35:
                                GameCanvas.language = 2;
                                break;
                            case 36:
                                GameCanvas.language = 3;
                                break;
                            case 37:
                                GameCanvas.language = 4;
                                break;
                            case 38:
                                GameCanvas.language = 5;
                                break;
                            default:
                                GameCanvas.language = 1;
                                break;
                        }
                        GameCanvas.loadStrings();
                        GameCanvas.saveSettings();
                        enterState((byte)3);
                        break;
                    case 10:
                        switch (selectedCode)
                        {
                            case 51:
                                enterState((byte)4);
                                break;
                            default:
                                // Rows before the back entry are levels, so the one-based level is
                                // the cursor plus one; the second row starts level 2.
                                GameCanvas.startRetry((byte)(itemCursor + 1));
                                break;
                        }
                        break;
                    case 18:
                        // Resume the saved game, but with its score and continues cleared.
                        GameCanvas.resumeFromSave();
                        GameCanvas.score = 0;
                        GameCanvas.continues = 0;
                        break;
                    case 8:
                        switch (selectedCode)
                        {
                            case 16:
                                enterState((byte)4);
                                break;
                            case 15:
                                GameCanvas.startNewGame();
                        }

                        break;
                    case 6:
                        switch (selectedCode)
                        {
                            case 49:
                                enterState((byte)14);
                                break;
                            case 48:
                                enterState((byte)13);
                                break;
                            case 47:
                                enterState((byte)12);
                                break;
                            case 51:
                                enterState((byte)3);
                                break;
                        }

                        break;
                    case 17:
                    case 16:
                        // Only counted after the splash has left its first phase; paintSplash
                        // reads and clears the flag.
                        if (subState != 0) confirmPressed = true;
                        break;
                    case 7:
                        switch (selectedCode)
                        {
                            case 16:
                                enterState((byte)3);
                                break;
                            case 15:
                                GameCanvas.startLogo();
                        }

                        break;
                    case 21:
                        // Code 72 is the guest entry; the other row clears the guest flag instead,
                        // and both choices return to the main menu.
                        switch (selectedCode)
                        {
                            case 72:
                                isGuest = true;
                                playerName = "Guest";
                                break;
                            default:
                                isGuest = false;
                        }

                        enterState((byte)3);
                        break;
                    case 22:
                        switch (selectedCode)
                        {
                            case 72:
                                isGuest = true;
                                playerName = "Guest";
                                enterState((byte)3);
                                break;
                            case 73:
                                enterState((byte)23);
                                break;
                        }
                        break;
                    case 38:
                        switch(selectedCode)
                        {
                            case 51:
                                enterState((byte)29);
                                break;
                            default:
                                // enterState puts the cursor on row 4 here, so a selection made
                                // without moving stores 5.
                                resumeIndex = itemCursor+1;
                                enterState((byte)39);
                                break;
                        }
                        break;
                    case 29:
                        switch (selectedCode)
                        {
                            case 86:
                                enterState((byte)30);
                                break;
                            case 87:
                                enterState((byte)33);
                                break;
                            case 89:
                                enterState((byte)38);
                                break;
                            case 90:
                                // Resets the canvas without changing the menu state.
                                FullScreenCanvas.resetCanvas();
                                break;
                            case 51:
                                enterState((byte)3);
                                break;
                        }
                        break;
                    // These text screens all lead back to state 29 on select.
                    case 40:
                    case 32:
                    case 41:
                        enterState((byte)29);
                        break;
                    case 31:
                        // Release the value lists before leaving, as is done for state 11.
                        if (menuItems != null)
                        {
                            for (int i = 0; i < menuItems.length; i++) menuItems[i] = null;
                            menuItems = null;
                        }
                        menuItems = null;
                        menuValues = null;
                        enterState((byte)29);
                        break;
                    case 34:
                    case 35:
                        enterState((byte)29);
                        break;
                }
            }
            return;
        }

        // Left and right move the cursor with wrap at both ends: with three characters, left from
        // position 0 goes to 2 and right from 2 goes to 0.
        if (GameCanvas.keyMenuLeft)
        {
            GameCanvas.keyMenuLeft = false;
            needsRedraw = true;
            cursorPos--;
            if (cursorPos < 0) cursorPos = nameChars.length - 1;
        }
        if (GameCanvas.keyMenuRight)
        {
            GameCanvas.keyMenuRight = false;
            needsRedraw = true;
            cursorPos = (cursorPos + 1) % nameChars.length;
        }
        if (GameCanvas.keyMenuDown)
        {
            GameCanvas.keyMenuDown = false;
            needsRedraw = true;
            // Look up the current character in the editable alphabet; stepping down from its first
            // entry gives index -1, which the case below wraps to the last entry.
            int index = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".indexOf(nameChars[cursorPos]);
            index--;
            // Only states 9, 23 and 24 reach this part, so the wrap always applies.
            switch (screenState)
            {
                case 23:
                case 24:
                case 9:
                    if (index == -1) index = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".length() - 1;
                    break;
            }

            nameChars[cursorPos] = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".charAt(index);
        }

        if (GameCanvas.keyMenuUp)
        {
            GameCanvas.keyMenuUp = false;
            needsRedraw = true;
            // Step the current character up through the same alphabet, wrapping past the last entry
            // back to index 0.
            int index = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".indexOf(nameChars[cursorPos]);
            index++;
            // As with the down key, the wrap always applies because only the name entry states get
            // here.
            switch (screenState)
            {
                case 23:
                case 24:
                case 9:
                    if (index == "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".length()) index = 0;
                    break;
            }
            nameChars[cursorPos] = "+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".charAt(index);
        }

        // Only state 9 stores the name on select; states 23 and 24 just redraw.
        if (GameCanvas.keyMenuSoftLeft || GameCanvas.keyMenuSelect)
        {
            GameCanvas.keyMenuSoftLeft = false;
            GameCanvas.keyMenuSelect = false;
            needsRedraw = true;
            int i;
            int s;
            String string = null;
            switch (screenState)
            {
                case 9:
                    // The entry is placed only when the score beats the lowest one, which it
                    // overwrites before moving upward. Example: scores 50, 30, 10 and a score of
                    // 40 give 50, 30, 40, one swap gives 50, 40, 30, and the comparison with 50
                    // then stops.
                    if (GameCanvas.score > GameCanvas.highScores[GameCanvas.highScores.length - 1])
                    {
                        GameCanvas.highScores[GameCanvas.highScores.length - 1] = GameCanvas.score;
                        GameCanvas.highScoreNames[GameCanvas.highScores.length - 1] = new String(nameChars);
                        // Bubble the new entry up to its place in the table
                        for (i = GameCanvas.highScores.length - 1; i > 0; i--)
                        {
                            // Equal scores stop the move, so an older entry keeps its place over a
                            // new equal one.
                            if (GameCanvas.highScores[i] <= GameCanvas.highScores[i - 1]) break;
                            s = GameCanvas.highScores[i - 1];
                            string = GameCanvas.highScoreNames[i - 1];
                            GameCanvas.highScores[i - 1] = GameCanvas.highScores[i];
                            GameCanvas.highScoreNames[i - 1] = GameCanvas.highScoreNames[i];
                            GameCanvas.highScores[i] = s;
                            GameCanvas.highScoreNames[i] = string;
                        }

                        string = null;
                    }
                    // Settings are saved and the table is shown even when the score did not
                    // qualify.
                    GameCanvas.saveSettings();
                    menuItems = new String[GameCanvas.highScoreNames.length];
                    menuValues = new int[GameCanvas.highScoreNames.length];
                    for (i = 0; i < GameCanvas.highScoreNames.length; i++)
                    {
                        menuItems[i] = GameCanvas.highScoreNames[i];
                        menuValues[i] = GameCanvas.highScores[i];
                    }

                    lastSelected = -1;
                    enterState((byte)11);
                    break;
            }
        }
    }

    /**
     * State 1 is the loading screen: the panels, a loading caption placed just above the bar, and
     * a progress bar centered at loadBarY showing loadPercent.
     */
    public final void paint(Graphics g)
    {
        switch (screenState)
        {
            case 0:
                paintIntro(g);
                break;
            case 1:
                fillBackground(g);
                g.setClip(0, 0, 128, 128);
                paintPanels(g, 1);
                GameCanvas.drawText(g, GameCanvas.strings[12], (128 - GameCanvas.measureText(GameCanvas.strings[12])) / 2, GameCanvas.loadBarY - GameCanvas.fontHeight - 4, false);
                GameCanvas.drawProgressBar(g, (128 - GameCanvas.loadBarWidth) / 2, GameCanvas.loadBarY, GameCanvas.loadBarWidth, 7, GameCanvas.loadPercent);
                break;
            case 18:
            case 10:
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
                paintItemList(g);
                break;
            case 9:
            case 23:
            case 24:
                paintCharSelector(g);
                break;
            case 29:
            case 38:
            case 22:
            case 21:
                paintItemList(g);
                break;
            case 33:
            case 30:
            case 25:
            case 20:
            case 39:
            case 43:
                // Painted a single time after entry; later frames leave the screen as drawn.
                if (!menuDrawn)
                {
                    paintItemList(g);
                    menuDrawn = true;
                }
                break;
            case 31:
                paintValueList(g);
                break;
            case 35:
            case 34:
            case 40:
            case 27:
            case 26:
            case 28:
            case 41:
                paintTextList(g);
                break;
            case 11:
                paintValueList(g);
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                paintTextList(g);
                break;
            case 16:
            case 17:
                paintSplash(g);
                break;
        }
    }


    /**
     * Clears item and text state and sets the default soft labels, 10 on the left and none on the
     * right. The state then fills itemCodes in a 20-entry scratch array or wraps text into lines.
     * itemCodes is trimmed afterwards to the rows added, so its length is the row count that every
     * list routine relies on; a state with no case of its own ends with an empty list.
     */
    public static final void enterState(byte state)
    {
        resetItemState();
        clearTextLines();
        screenState = state;
        itemCodes = new byte[20];
        int opts = 0;
        titleIndex =-1;
        leftLabel = 10;
        rightLabel = -1;
        needsRedraw = true;
        switch (screenState)
        {
            case 3:
                itemCodes[opts++] = 39;
                itemCodes[opts++] = 44;
                itemCodes[opts++] = 45;
                itemCodes[opts++] = 46;
                itemCodes[opts++] = 50;
                itemCodes[opts++] = 67;
                break;
            case 22:
                GameCanvas.statusText = "";
                titleIndex = 71;
                itemCodes[opts++] = 72;
                itemCodes[opts++] = 73;
                break;
            case 23:
                titleIndex = 74;
                // A blank name of fourteen spaces, edited from its first character.
                nameChars = new char[14];
                for (int i = 0; i < 14; i++)
                {
                    nameChars[i] = ' ';
                }
                cursorPos = 0;
                itemCursor = 0;
                rightLabel = 51;
                break;

            case 21:
                titleIndex = 71;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = 72;
                break;

            case 24:
                titleIndex = 74;
                nameChars = new char[10];
                for (int i = 0; i < 10; i++)
                {
                    nameChars[i] = ' ';
                }
                cursorPos = 0;
                itemCursor = 0;
                rightLabel = 51;
                break;
            case 26:
                titleIndex = 77;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[78], 124);
                break;
            case 27:
                titleIndex = 77;
                itemCodes = null;
                lines = GameCanvas.wrapText(infoText, 124);
                break;
            case 28:
                titleIndex = 77;
                itemCodes = null;
                lines = GameCanvas.wrapText(infoText, 124);
                break;
            case 8:
                titleIndex = 14;
                itemCodes[opts++] = 15;
                itemCodes[opts++] = 16;
                break;
            case 6:
                titleIndex = 46;
                itemCodes[opts++] = 47;
                itemCodes[opts++] = 48;
                itemCodes[opts++] = 49;
                itemCodes[opts++] = 51;
                break;
            case 20:
            case 25:
            case 33:
            case 39:
            case 30:
            case 43:
                titleIndex = 69;
                itemCodes[opts++] = 70;
                leftLabel = -1;
                menuDrawn = false;
                pendingRedraw = true;
                break;
            case 7:
                titleIndex = 67;
                itemCodes[opts++] = 15;
                itemCodes[opts++] = 16;
                break;
            case 4:
                titleIndex = 39;
                itemCodes[opts++] = 52;
                // A savedContinues of -1 still offers this row; selecting it then opens state 18.
                if (GameCanvas.savedContinues >= -1)
                {
                    itemCodes[opts++] = 53;
                }
                itemCodes[opts++] = 43;
                itemCodes[opts++] = 51;
                break;
            case 5:
                titleIndex = 45;
                itemCodes[opts++] = 40;
                // Sound rows are offered only when the device has sound.
                if (GameCanvas.soundPresent)
                    itemCodes[opts++] = 4;
                if (GameCanvas.soundPresent)
                    itemCodes[opts++] = 3;
                itemCodes[opts++] = 51;
                break;
            case 2:
                titleIndex = 33;
                itemCodes[opts++] = 34;
                itemCodes[opts++] = 35;
                itemCodes[opts++] = 36;
                itemCodes[opts++] = 37;
                itemCodes[opts++] = 38;
                break;
            case 17:
                itemCodes = null;
                centeredLines = GameCanvas.wrapText(GameCanvas.strings[65], 124);
                // Vertically centers the message. Example: three lines with fontHeight 10 take 33
                // pixels, so messageY = (128 - 33) / 2 = 47.
                messageY = (128 - centeredLines.length * (GameCanvas.fontHeight + 1))/2;
                {
                    // The same two strings form the scrolling lines after the message in both
                    // splash states.
                    String tStr = GameCanvas.strings[62] + " :~" + GameCanvas.strings[63];
                    lines = GameCanvas.wrapText(tStr, 124);
                    break;
                }
            case 16:
                itemCodes = null;
                centeredLines = GameCanvas.wrapText(GameCanvas.strings[64], 124);
                messageY = (128 - centeredLines.length * (GameCanvas.fontHeight + 1))/2;
                {
                    String tStr = GameCanvas.strings[62] + " :~" + GameCanvas.strings[63];
                    lines = GameCanvas.wrapText(tStr, 124);
                    break;
                }
            case 18:
                itemCodes[opts++] = 66;
                rightLabel = 51;
                break;
            case 15:
                titleIndex = 50;
                itemCodes = null;
                 {
                // About screen text: application name, vendor and version, followed by sections
                // taken from the string table, all wrapped to 124 pixels.
                String tStr =
                GameCanvas.appName + "~" +
                GameCanvas.vendorName + "~" +
                GameCanvas.appVersion + "~~" +
                GameCanvas.strings[54] + " :" + "~    " + GameCanvas.strings[55] + "~~" +
                GameCanvas.strings[57] + " :" + "~    " + GameCanvas.strings[58] + "~~";
                tStr += GameCanvas.strings[62] + " :~" + GameCanvas.strings[63];
                lines = GameCanvas.wrapText(tStr, 124);
                leftLabel = 51;
            }
                break;
            case 29:
                titleIndex = 85;
                itemCodes[opts++] = 86;
                itemCodes[opts++] = 87;
                itemCodes[opts++] = 89;
                itemCodes[opts++] = 90;
                itemCodes[opts++] = 51;
                break;
            case 40:
                titleIndex = 95;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[97], 124);
                break;
            case 32:
                titleIndex = 84;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[92], 124);
                break;
            case 38:
                titleIndex = 96;
                // Ten rows without text, then the back entry; the cursor starts on row 4 with the
                // window opening at row 3.
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = -1;
                itemCodes[opts++] = 51;
                itemCursor = 4;
                firstVisible = 3;
                break;
            case 41:
                titleIndex = 84;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[98], 124);
                break;
            case 34:
                titleIndex = 87;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[93], 124);
                break;
            case 44:
                titleIndex = 99;
                itemCodes = null;
                lines = GameCanvas.wrapText(infoText, 124);
                break;
            case 45:
                titleIndex = 84;
                itemCodes = null;
                lines = GameCanvas.wrapText(infoText, 124);
                break;
            case 35:
                titleIndex = 84;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[94], 124);
                break;
            case 12:
                titleIndex = 47;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[59], 124);
                leftLabel = 51;
                break;
            case 13:
                titleIndex = 48;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[60], 124);
                leftLabel = 51;
                break;
            case 14:
                titleIndex = 49;
                itemCodes = null;
                lines = GameCanvas.wrapText(GameCanvas.strings[61], 124);
                leftLabel = 51;
                break;
            case 10:
                titleIndex = 43;
                // One row per level reached, each showing string 13 with the level number that
                // paintItemList appends, followed by the back entry.
                for (int i = 0; i < GameCanvas.maxLevelReached; i++) itemCodes[opts++] = 13;
                itemCodes[opts++] = 51;
                break;
                case 31:
                titleIndex = 91;
                itemCodes = null;
                {
                    StringBuffer strTemp;
                    int i;
                    strTemp = new StringBuffer();
                    // The lines are only the rank numbers 1., 2. and so on, one per high score
                    // slot, wrapped to the full 128 pixels.
                    for (i = 0; i < GameCanvas.highScores.length; i++)
                    {
                        strTemp.append(Integer.toString(i + 1) + ".~");
                    }
                    lines = GameCanvas.wrapText(strTemp.toString(), 128);
                }
                break;
            case 11:
                titleIndex = 44;
                itemCodes = null;
                StringBuffer strTemp;
                int i;
                strTemp = new StringBuffer();
                for (i = 0; i < GameCanvas.highScores.length; i++)
                {
                    strTemp.append(Integer.toString(i + 1) + ".~");
                }
                lines = GameCanvas.wrapText(strTemp.toString(), 128);
                break;
            case 9:
                titleIndex = 44;
                // Initials start as three A characters with the cursor on the first.
                nameChars = new char[3];
                nameChars[0] = 'A';
                nameChars[1] = 'A';
                nameChars[2] = 'A';
                itemCursor = 0;
                cursorPos = 0;
                break;
        }
        // Resize the list of item codes to its required size
        if (itemCodes != null)
        {
            // Example: state 6 adds four codes, so itemCodes becomes a four-entry copy and
            // visibleCount starts at 4.
            byte[] tmp = itemCodes;
            itemCodes = new byte[opts];
            System.arraycopy(tmp, 0, itemCodes, 0, opts);
            tmp = null;
            visibleCount = itemCodes.length;
        }
    }

    /**
     * Loads the panel sprite set from /menu.bin and sets up the intro slide: the four panels share
     * set 19, and each shows its own frame. Any failure while loading is swallowed, leaving
     * whatever had already been assigned, and the stream is closed in finally either way.
     */
    private static final void loadResources()
    {
        DataInputStream is = null;
        try
        {
            is = new DataInputStream(("").getClass().getResourceAsStream("/menu.bin"));
            // GameCanvas read counters are reset before loading a new sprite set.
            GameCanvas.recordsRead = 0;
            GameCanvas.recordCount = -1;
            GameCanvas.loadSpriteSet(19, 0, false, is);
            logoPanel = new AnimatedSprite(19);
            logoPanel.currentFrame = 0;
            namePanel = new AnimatedSprite(19);
            namePanel.currentFrame = 1;
            menuPanel = new AnimatedSprite(19);
            menuPanel.currentFrame = 2;
            hintPanel = new AnimatedSprite(19);
            hintPanel.currentFrame = 3;
            logoTargetX = new int[4];
            nameTargetX = new int[4];
            // Each set of targets gives the path of one panel: it starts off screen and moves
            // back and forth between these positions.
            logoTargetX[0] = 128;
            // Example with a logo 40 pixels wide: targets 128, 28, 52 and 44. A speed of -40 takes
            // it from 128 to 88, 48 and 8, clamped to 28; flipped to +40 it reaches 68, clamped to
            // 52; then it reaches 12, clamped to 44, which ends the slide. The name panel does the
            // same starting from the left.
            nameTargetX[0] = -namePanel.getCurrentWidth();
            logoTargetX[1] = 48 - logoPanel.getCurrentWidth() / 2;
            nameTargetX[1] = 80 - namePanel.getCurrentWidth() / 2;
            logoTargetX[2] = 72 - logoPanel.getCurrentWidth() / 2;
            nameTargetX[2] = 56 - namePanel.getCurrentWidth() / 2;
            logoTargetX[3] = 64 - logoPanel.getCurrentWidth() / 2;
            nameTargetX[3] = 64 - namePanel.getCurrentWidth() / 2;
            // Each panel moves its own width per frame, the logo left and the name right at first.
            logoSpeed = -logoPanel.getCurrentWidth();
            nameSpeed = namePanel.getCurrentWidth();
            logoPanel.posX = logoTargetX[0];
            namePanel.posX = nameTargetX[0];
            // Step 1, because index 0 is the starting position already set above.
            logoStep = 1;
            nameStep = 1;
            animationDone = false;
        }
        catch (Throwable e) {}
        finally
        {
            try
            {
                if (is != null) is.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Runs one intro step per paint: at +1 the panels get their rows, +5 flashes white, after +9
     * the logo and name slide, at +19 they are centered if the slide has ended, after +19 the menu
     * and hint panels appear, and after +28 the loading bar is placed and the state switches to 1.
     */
    private static final void paintIntro(Graphics g)
    {
        // Intro timing is counted in frames from introStartFrame, which the constructor sets from
        // frameCounter when it opens state 0.
        if (GameCanvas.frameCounter == introStartFrame + 1)
        {
            // Stack the panels downward from baseY, with one pixel between logo and name and two
            // before the menu panel.
            logoPanel.posY = baseY + 1;
            namePanel.posY = logoPanel.posY + logoPanel.getCurrentHeight() + 1;
            int targetX = 64;
            // The menu panel ends 2 pixels left of the center column and the hint panel starts 2
            // pixels right of it, with their bottoms aligned.
            menuPanel.posX = targetX - (menuPanel.getCurrentWidth() + 2);
            menuPanel.posY = namePanel.posY + namePanel.getCurrentHeight() + 2;
            hintPanel.posX = (128 * 1) / 2 + 2;
            hintPanel.posY = (menuPanel.posY + menuPanel.getCurrentHeight()) - hintPanel.getCurrentHeight();
        }

        if (GameCanvas.frameCounter == introStartFrame + 5)
        {
            g.setClip(0, 0, 128, 128);
            // A full white frame replaces the grey background at +5.
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 128, 128);
        }
        else
        {
            fillBackground(g);
        }

        if (GameCanvas.frameCounter == introStartFrame + 4)
        {
        }

        if (GameCanvas.frameCounter > introStartFrame + 9)
        {
            if (logoStep < logoTargetX.length)
            {
                logoPanel.posX += logoSpeed;
                // A panel that reaches or passes its waypoint in its direction of travel is
                // snapped onto it, and its next leg runs the other way.
                if ((logoSpeed < 0 && logoPanel.posX <= logoTargetX[logoStep]) ||
                        (logoSpeed > 0 && logoPanel.posX >= logoTargetX[logoStep]))
                {
                    logoPanel.posX = logoTargetX[logoStep];
                    logoStep++;
                    logoSpeed = -logoSpeed;
                }
            }
            if (nameStep < nameTargetX.length)
            {
                namePanel.posX += nameSpeed;
                if ((nameSpeed < 0 && namePanel.posX <= nameTargetX[nameStep]) ||
                        (nameSpeed > 0 && namePanel.posX >= nameTargetX[nameStep]))
                {
                    namePanel.posX = nameTargetX[nameStep];
                    nameStep++;
                    nameSpeed = -nameSpeed;
                }
            }
            if (logoStep == logoTargetX.length && nameStep == nameTargetX.length)
            {
                animationDone = true;
            }
        }
        if (GameCanvas.frameCounter > introStartFrame + 9)
        {
            // Panels are drawn in the same frame as their move, so each frame shows the new
            // position.
            logoPanel.draw(g);
            namePanel.draw(g);
        }

        // The equality test means the centering happens only if the slide ended by frame +19.
        if (animationDone && GameCanvas.frameCounter == introStartFrame + 9 + 10)
        {
            logoPanel.posX = (128 - logoPanel.getCurrentWidth()) / 2;
            namePanel.posX = (128 - namePanel.getCurrentWidth()) / 2;
        }
        if (animationDone && GameCanvas.frameCounter > introStartFrame + 9 + 10)
        {
            menuPanel.draw(g);
            hintPanel.draw(g);
        }
        if (animationDone && GameCanvas.frameCounter == introStartFrame + 18 + 10)
        {
        }

        if (animationDone && GameCanvas.frameCounter > introStartFrame + 18 + 10)
        {
            int i = menuPanel.posY + menuPanel.getCurrentHeight();
            // Puts the bar halfway between the menu panel's bottom and the screen's bottom.
            // Example: a panel bottom at 90 gives 90 + (128 - 90) / 2 = 109.
            GameCanvas.loadBarY = i + ((128 - i) / 2);
            GameCanvas.loadBarWidth = (76);
            // Switching to state 1 hands painting to the loading screen branch of paint.
            screenState = 1;
        }
    }

    /**
     * Fills the whole screen with mid grey, resetting the clip first so an earlier clip does not
     * limit it.
     */
    private static final void fillBackground(Graphics g)
    {
        g.setClip(0, 0, 128, 128);
        g.setColor(100, 100, 100);
        g.fillRect(0, 0, 128, 128);
    }

    /**
     * Draws the four panels in a column starting at y, centering logo and name and setting each
     * position before drawing. Returns the y where content below the panels can start: the menu
     * panel's top plus the hint panel's height and four more pixels.
     */
    private static final int paintPanels(Graphics g, int y)
    {
        logoPanel.posY = y;
        logoPanel.posX = (128 - logoPanel.getCurrentWidth()) / 2;
        logoPanel.draw(g);
        y += (logoPanel.getCurrentHeight() + 1);
        namePanel.posY = y;
        namePanel.posX = (128 - namePanel.getCurrentWidth()) / 2;
        namePanel.draw(g);
        y += (namePanel.getCurrentHeight() + 2);
        int targetX = 64;
        menuPanel.posX = targetX - (menuPanel.getCurrentWidth() + 2);
        menuPanel.posY = y;
        menuPanel.draw(g);
        hintPanel.posX = (128 * 1) / 2 + 2;
        hintPanel.posY = (y + menuPanel.getCurrentHeight()) - hintPanel.getCurrentHeight();
        hintPanel.draw(g);
        y += (hintPanel.getCurrentHeight() + 4);
        return y;
    }

    /**
     * Draws a soft key label on the bottom text row and returns the y one pixel above it, which
     * paintTitle stores as listBottom. The label is picked by the requested side before
     * softkeySwap mirrors its position. Example: fontHeight 10 gives y = 116 and a return of 115.
     */
    public static final int paintSoftKey(Graphics g, boolean left)
    {
        int y = 128 - (GameCanvas.fontHeight + 2);
        int x = 2;

        byte label = (left ? leftLabel : rightLabel);
        if (GameCanvas.softkeySwap) left = !left;
        if (!left)
        {
            // Right-aligned so the label ends 2 pixels from the right edge.
            x = 126 - GameCanvas.measureText(GameCanvas.strings[label]);
        }
        GameCanvas.drawText(g, GameCanvas.strings[label], x, y, false);
        return y - 1;
    }

    // Shows the whole arrow image, or only its left or right half when one direction can scroll
    private static final void paintScrollArrows(Graphics g, boolean showDown, boolean showUp)
    {
        // The shift binds after the subtraction, so the whole image is centered at (128 -
        // arrowWidth) / 2. For a single direction, half the image width is clipped at 64 -
        // arrowWidth / 4: up shows the image's left half there, and down shifts the image left by
        // half its width so its right half shows instead.
        int y = 128 - (GameCanvas.arrowHeight + 2);
        int x = 128 - GameCanvas.arrowWidth >> 1;
        if (showDown && showUp)
        {
            g.setClip(x, y, GameCanvas.arrowWidth, GameCanvas.arrowHeight);
        }
        else if (showUp)
        {
            x = 64 - (GameCanvas.arrowWidth >> 2);
            g.setClip(x, y, GameCanvas.arrowWidth >> 1, GameCanvas.arrowHeight);
        }
        else if (showDown)
        {
            int centerX = 64 - (GameCanvas.arrowWidth >> 2);
            g.setClip(centerX, y, GameCanvas.arrowWidth >> 1, GameCanvas.arrowHeight);
            x = centerX - (GameCanvas.arrowWidth >> 1);
        }
        if (showDown || showUp) g.drawImage(GameCanvas.arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Clears the screen, optionally draws the panels, then the title: the first wrapped line
     * centered over a two-pixel underline in orange and black, the remaining lines left-aligned,
     * then half a line of space. It also draws the soft keys, which refreshes listBottom, and
     * returns the y where content can start.
     */
    private static final int paintTitle(Graphics g, boolean showPanels)
    {
        fillBackground(g);
        int y = 1;
        if (showPanels) y = paintPanels(g, y);
        if (titleIndex != -1)
        {
            String[] lines = GameCanvas.wrapText(GameCanvas.strings[titleIndex], 124);
            GameCanvas.drawCenteredText(g, lines[0], y, false);
            y += GameCanvas.fontHeight;
            int lineWidth = GameCanvas.measureText(lines[0]);
            int x = (128 - lineWidth) / 2 - 1;
            g.setClip(0, y, 128, y + 3);
            g.setColor(0xFFBB22);
            g.drawLine(x, y, x + lineWidth, y);
            y++;
            g.setColor(0x000000);
            g.drawLine(x, y, x + lineWidth, y);
            y += 2;
            for (int i = 1; i < lines.length; i++)
            {
                GameCanvas.drawText(g, lines[i], 2, y, false);
                y += GameCanvas.fontHeight;
            }
            y += (GameCanvas.fontHeight >> 1);
        }
        if (leftLabel >= 0) listBottom = paintSoftKey(g, true);
        if (rightLabel >= 0) paintSoftKey(g, false);
        return y;
    }

    /**
     * Draws the list from firstVisible, highlighting the cursor row, until the next row would
     * reach listBottom. It records the last row drawn in lastVisible and the window size in
     * visibleCount for the key handlers, and shows arrows when rows lie above or below the window.
     */
    private static final void paintItemList(Graphics g)
    {
        // A left label of 2 is replaced by the default 10 and forces a full redraw.
        if (leftLabel == 2)
        {
            leftLabel = 10;
            needsRedraw = true;
        }
        if (!needsRedraw) return;
        int y = paintTitle(g, true);
        boolean highlight;
        String string = "";
        for (int i = firstVisible; i < itemCodes.length; i++)
        {
            if (itemCodes[i] != -1)
            {
                string = GameCanvas.strings[itemCodes[i]];
                // Option rows get their current value appended: difficulty for 40, sound mode for
                // 3, sound on or off for 4, and the one-based level number for 13.
                switch (itemCodes[i])
                {
                    case 40:
                        if (GameCanvas.hardMode)
                            string += " : " + GameCanvas.strings[42];
                        else
                            string += " : " + GameCanvas.strings[41];
                        break;
                    case 3:
                        if (GameCanvas.soundPresent)
                        {
                            string += " : ";
                            switch (GameCanvas.soundMode)
                            {
                                case 0:
                                    string += GameCanvas.strings[7];
                                    break;
                                case 1:
                                    string += GameCanvas.strings[8];
                                    break;
                                case 2:
                                    string += GameCanvas.strings[9];
                                    break;
                            }
                        }
                        break;
                    case 4:
                        if (GameCanvas.soundPresent)
                        {
                            string += " : ";
                            if (GameCanvas.soundOn)
                                string += GameCanvas.strings[6];
                            else
                                string += GameCanvas.strings[7];
                        }
                        break;
                    case 13:
                        string += " " + (i + 1);
                        break;
                    default:
                        if (GameCanvas.soundPresent && itemCodes[i] == 4)
                        {
                            string += " : ";
                            if (GameCanvas.soundOn)
                                string += GameCanvas.strings[6];
                            else
                                string += GameCanvas.strings[7];
                        }
                }
            }
            highlight = false;
            if (i == itemCursor)
            {
                highlight = true;
            }
            // Rows wider than 126 pixels are wrapped, and every wrapped line keeps the row's
            // highlight.
            if (GameCanvas.measureText(string) <= 126)
            {
                GameCanvas.drawCenteredText(g, string, y, highlight);
                y += GameCanvas.fontHeight + 1;
            }
            else
            {
                String[] lines = GameCanvas.wrapText(string, 126);
                for (int j = 0; j < lines.length; j++)
                {
                    GameCanvas.drawCenteredText(g, lines[j], y, highlight);
                    y += GameCanvas.fontHeight + 1;
                }
            }
            // Stop once another row would cross listBottom. Example: with firstVisible 0 and a
            // stop at row 5, lastVisible is 5 and visibleCount is 5.
            if (y + GameCanvas.fontHeight > listBottom)
            {
                lastVisible = i;
                visibleCount = lastVisible - firstVisible;
                break;
            }
        }
        // A lastVisible still at 0 is taken to mean the list ran to its end, so the last row
        // counts as visible.
        if (lastVisible == 0) lastVisible = itemCodes.length - 1;
        boolean showUp = firstVisible > 0;
        paintScrollArrows(g, lastVisible < itemCodes.length - 1, showUp);
        needsRedraw = false;
    }

    /**
     * Draws rows from pageIndex, names at the left and values right-aligned to x = 126, until the
     * next row would cross listBottom. The do-while draws at least one row, so pageIndex must be a
     * valid index into menuItems and menuValues. atEnd is set when the last row was drawn, and the
     * first arrow flag is then cleared.
     */
    private static final void paintValueList(Graphics g)
    {
        if (!needsRedraw) return;
        int y = paintTitle(g, true);
        boolean highlight;
        int i = pageIndex;
        atEnd = false;
        boolean needUp = true, showUp = i > 0;
        do
        {
            highlight = false;

            GameCanvas.drawText(g, menuItems[i], 2, y, highlight);
            GameCanvas.drawText(g, Integer.toString(menuValues[i]), 126 - GameCanvas.measureText(Integer.toString(menuValues[i])), y, highlight);
            y += GameCanvas.fontHeight + 1;
            i++;
        }
        while (i < menuValues.length && y + GameCanvas.fontHeight < listBottom);
        // Scroll down indicator (show more items below)

        if (i == menuValues.length)
        {
            atEnd = true;
            needUp = false;
        }

        paintScrollArrows(g, needUp, showUp);

        needsRedraw = false;
    }

    /**
     * Same paging as paintValueList, but over lines, without the panels and with one left-aligned
     * text per row; the first row drawn is always lines[pageIndex].
     */
    private static final void paintTextList(Graphics g)
    {
        if (!needsRedraw) return;
        int y = paintTitle(g, false);
        boolean highlight;
        int i = pageIndex;
        atEnd = false;
        boolean needUp = true, showUp = i > 0;
        do
        {
            highlight = false;

            GameCanvas.drawText(g, lines[i++], 2, y, highlight);
            y += GameCanvas.fontHeight + 1;
        }
        while (i < lines.length && y + GameCanvas.fontHeight < listBottom);
        if (i == lines.length)
        {
            atEnd = true;
            needUp = false;
        }
        paintScrollArrows(g, needUp, showUp);
        needsRedraw = false;
    }

    /**
     * Draws each name character above its own underline, on a row halfway between the title and
     * listBottom. Characters are spread evenly: with three characters the spacing is 124 / 4 = 31,
     * giving centers at 33, 64 and 95.
     */
    private static final void paintCharSelector(Graphics g)
    {
        if (!needsRedraw) return;
        int y = paintTitle(g, true);
        int y2 = y + (listBottom - (y + GameCanvas.fontHeight)) / 2;
        int y1 = y2 - (GameCanvas.fontHeight + 1);
        int x;
        int[] chX = new int[nameChars.length];
        int charLineWidth = 124 / (nameChars.length + 1);

        for (int i = 0; i < nameChars.length; i++)
        {
            chX[i] = 2 + (charLineWidth * (i + 1));
        }

        for (int i = 0; i < nameChars.length; i++)
        {
            int color = 0x000000;
            boolean selected;
            if (cursorPos == i)
            {
                selected = true;
                // The cursor character gets a light blue underline and a highlighted glyph, the
                // others an orange underline, and each has a black line beneath.
                color = 0xBBCCEE;
            }
            else
            {
                selected = false;
                color = 0xFFBB22;
            }

            g.setClip(0, 0, 128, 128);
            g.setColor(color);
            g.drawLine(chX[i] - GameCanvas.fontMaxAdvance / 2, y2, chX[i] + GameCanvas.fontMaxAdvance / 2, y2);
            g.setColor(0x000000);
            g.drawLine(chX[i] - GameCanvas.fontMaxAdvance / 2, y2 + 1, chX[i] + GameCanvas.fontMaxAdvance / 2, y2 + 1);

            // Centers the glyph using the advance stored for its alphabet index.
            x = chX[i] - (GameCanvas.fontAdvance["+0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ!#%()*,-.:?@\\$\u00a9/".indexOf(nameChars[i])] / 2);
            GameCanvas.drawChar(g, nameChars[i], x, y1, selected);
        }
        needsRedraw = false;
    }

    /**
     * Unloads the strings and hands control back to GameCanvas by setting its state to 5.
     */
    public static final void goToMainMenu()
    {
        GameCanvas.unloadStrings(true);
        GameCanvas.state = 5;
    }

    /**
     * Clears list state; enterState calls it before every screen change.
     */
    private static final void resetItemState()
    {
        titleIndex = -1;
        itemCodes = null;
        itemCursor = 0;
        firstVisible = 0;
        lastVisible = 0;
    }

    /**
     * pageIndex is always reset, but when lines is already null the early return leaves
     * centeredLines and titleIndex as they are.
     */
    private static final void clearTextLines()
    {
        pageIndex = 0;
        if (lines == null) return;
        for (int i = 0; i < lines.length; i++) lines[i] = null;
        lines = null;
        centeredLines = null;
        titleIndex = -1;
    }

    /**
     * Advances the splash of states 16 and 17 one step per paint, driven by subState and
     * GameCanvas.timerDeadline.
     */
    private static final void paintSplash(Graphics g)
    {
        fillBackground(g);

        // 0: show the message, 1: scroll it out with the text lines, 2: wait and leave
        switch (subState)
        {
            case 0:

                // The message stays while the deadline lies ahead. After that, a pending confirm
                // skips to the final phase with the deadline already passed; otherwise the scroll
                // starts, with the lines placed two text rows above the bottom.
                if (GameCanvas.timerDeadline > System.currentTimeMillis())
                {
                    int i;
                    i = messageY;
                    for (int j = 0; j < centeredLines.length; j++)
                    {
                        GameCanvas.drawCenteredText(g, centeredLines[j], i, false);
                        i += GameCanvas.fontHeight + 1;
                    }
                }
                else
                {
                    if (confirmPressed)
                    {
                        GameCanvas.timerDeadline = System.currentTimeMillis() - 1;
                        subState = 2;
                    }
                    else
                    {
                        subState = 1;
                        creditsY = 128 - (GameCanvas.fontHeight * 2);
                    }
                }
                break;

            case 1:
                if (confirmPressed)
                {
                    GameCanvas.timerDeadline = System.currentTimeMillis() - 1;
                    subState = 2;
                }
                else
                {
                    int i;
                    // Message and lines move up 2 pixels per paint. Lines are drawn only while
                    // they stay above the bottom row, which holds a highlighted prompt.
                    messageY -= 2;
                    i = messageY;
                    for (int j = 0; j < centeredLines.length; j++)
                    {
                        GameCanvas.drawCenteredText(g, centeredLines[j], i, false);
                        i += GameCanvas.fontHeight + 1;
                    }

                    int k, y;
                    creditsY -= 2;
                    y = creditsY;
                    for (k = 0; k < lines.length; k++)
                    {
                        int h = y + GameCanvas.fontHeight + 1;
                        if (h >= 128 - GameCanvas.fontHeight) break;
                        GameCanvas.drawCenteredText(g, lines[k], y, false);
                        y = h;
                    }
                    GameCanvas.drawCenteredText(g, GameCanvas.strings[17], 128 - GameCanvas.fontHeight, true);
                    // The loop covered every line only if none reached the bottom row, and the
                    // last one has now left the top; the splash then waits one second before
                    // leaving.
                    if (k == lines.length && y + GameCanvas.fontHeight < 0)
                    {
                        GameCanvas.timerDeadline = System.currentTimeMillis() + 1000;
                        subState = 2;
                    }
                }
                break;

            case 2:
                // Any press during the wait is discarded.
                confirmPressed = false;

                if (GameCanvas.timerDeadline < System.currentTimeMillis())
                {
                    // A score above the lowest table entry opens initials entry in state 9;
                    // otherwise the main menu opens.
                    if (GameCanvas.score > GameCanvas.highScores[GameCanvas.highScores.length - 1])
                    {
                        MenuScreen.enterState((byte)9);
                    }
                    else
                    {
                        MenuScreen.enterState((byte)3);
                    }
                }
                break;
        }
    }
}
