/*
 * Turns GameState.state into pictures and actions. layout() rebuilds the current screen's button
 * list on every paint and every hit test, so the button number n that act receives always means
 * the nth button in layout order. During play, paintGame first calls update, which runs the
 * clocks, grows found balloons and ends or reshuffles the round, and then draws the board. Input
 * arrives through handleInput: a press stores the button under it in canvas.menuSelection and taps
 * holes, a release acts only over that same button, and keys move menuSelection or the hole
 * cursor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the screens that GameCanvas hands on and handles their input. Positions are in screen
 * units: -1 to 1 across and up, with (0, 0) at the centre.
 */
final class ScreenManager
{
    GameCanvas canvas;
    int helpFrame;
    // Slide offsets of the menu buttons: hideMenu moves them away and paintMenu eases them back.
    float newGameX;
    float newGameY;
    float highScoreX;
    float highScoreY;
    float helpX;
    float helpY;
    float aboutX;
    float aboutY;
    float exitPos;
    private float handX;
    private float handY;
    // The buttons of the current screen, centred at (buttonX, buttonY), as layout() sets them.
    private Image[] buttons = new Image[4];
    private int[] buttonX = new int[4];
    private int[] buttonY = new int[4];
    private int buttonCount;
    // The hole under the key highlight, by card id (its grid place).
    int cursor;
    boolean doubleScore;
    boolean freeze;
    private boolean showBorder;
    int overImage;
    boolean newBest;

    ScreenManager(GameCanvas canvas)
    {
        this.canvas = canvas;
        hideMenu();
    }

    final int screenX(float x)
    {
        // Maps -1..1 onto 0..width; with width 240, x = 0 gives 120 and x = -1 gives 0.
        return (int)((x + 1F) * canvas.width / 2F);
    }

    final int screenY(float y)
    {
        // Flips the axis so that up is positive: with height 320, y = 1 gives 0 (the top) and y =
        // 0.3 gives (1 - 0.3) * 160 = 112.
        return (int)((1F - y) * canvas.height / 2F);
    }

    /**
     * True when (px, py) lies in the square of half side halfSize around (centreX, centreY),
     * widened by slack pixels on each side.
     */
    static boolean isInside(int centreX, int centreY, int halfSize, int px, int py, double slack)
    {
        // For example, halfSize 10 and slack 2.5 accept a px up to 12 pixels from centreX, because
        // the offsets are whole numbers.
        return Math.abs(px - centreX) <= halfSize + slack && Math.abs(py - centreY) <= halfSize + slack;
    }

    private static boolean over(Image image, int x, int y, int px, int py)
    {
        // The hit box is the image's own rectangle centred on (x, y), which matches anchor 3
        // (HCENTER | VCENTER) used when drawing; an odd width of 31 gives a half width of 15.
        return Math.abs(px - x) <= image.getWidth() / 2 && Math.abs(py - y) <= image.getHeight() / 2;
    }

    final void moveTo(float x, float y)
    {
        handX = x;
        handY = y;
    }

    final void hideMenu()
    {
        // New game and high scores start two units to the left, help and about two to the right,
        // the top row one unit up and the bottom row one unit down, and exit one unit up and to
        // the right. The constructor calls this, so the first menu slides in.
        newGameX = highScoreX = -2F;
        helpX = aboutX = 2F;
        newGameY = helpY = 1F;
        highScoreY = aboutY = -1F;
        exitPos = 1F;
    }

    private static float slide(float offset)
    {
        // Each call takes 30% off the offset. From -2 the offset reaches about -0.0095 after 15
        // frames, and the 16th frame snaps it to exactly 0, which is what MenuTest waits for
        // before it taps.
        return offset > -0.01F && offset < 0.01F ? 0F : offset * 0.7F;
    }

    final void paintMenu(Graphics g)
    {
        GameCanvas c = canvas;
        newGameX = slide(newGameX);
        newGameY = slide(newGameY);
        highScoreX = slide(highScoreX);
        highScoreY = slide(highScoreY);
        helpX = slide(helpX);
        helpY = slide(helpY);
        aboutX = slide(aboutX);
        aboutY = slide(aboutY);
        exitPos = slide(exitPos);
        // The background covers the whole previous frame, so nothing is cleared separately.
        g.drawImage(c.background, 0, 0, 0);
        g.drawImage(c.newGameImage, screenX(newGameX), screenY(0.3F + newGameY), 3);
        g.drawImage(c.highButtonImage, screenX(highScoreX), screenY(-0.1F + highScoreY), 3);
        g.drawImage(c.helpImage, screenX(0.62F + helpX), screenY(0.3F + helpY), 3);
        g.drawImage(c.aboutUsImage, screenX(0.62F + aboutX), screenY(-0.1F + aboutY), 3);
        g.drawImage(c.exitImage, screenX(0.75F + exitPos), screenY(-0.85F + exitPos), 3);
        // Keys change the selection without moveTo, so the pointer follows it here: 1 and 2 are
        // the left column, 3 and 4 the right, odd ones the top row.
        if(c.menuSelection >= 1 && c.menuSelection <= 4)
            moveTo(c.menuSelection > 2 ? 0.62F : 0F, c.menuSelection % 2 == 1 ? 0.3F : -0.1F);
        // For a selection outside 1 to 4, the hand stays wherever moveTo last put it.
        if(c.menuSelection != 0)
            g.drawImage(c.handPointerImage, screenX(handX), screenY(handY), 3);
    }

    private void addButton(Image image, int x, int y)
    {
        // The arrays hold 4 buttons, the most that any case in layout adds (mode select: three
        // modes plus back); layout sets buttonCount to zero before adding.
        buttons[buttonCount] = image;
        buttonX[buttonCount] = x;
        buttonY[buttonCount] = y;
        buttonCount++;
    }

    private void layout()
    {
        GameCanvas c = canvas;
        buttonCount = 0;
        // States without a case (0, 1, 14 and 15) get no buttons, so buttonAt returns 0 and
        // paintButtons draws nothing. On pause the buttons are 1 continue, 2 replay, 3 menu and 4
        // sound.
        switch(GameState.state)
        {
        // With no break, back becomes button 4 on mode select.
        case 6:
            addButton(c.genericImage, screenX(0F), screenY(0.45F));
            addButton(c.timezoneImage, screenX(0F), screenY(0.15F));
            addButton(c.arcadeImage, screenX(0F), screenY(-0.15F));
            // back follows, at the bottom right as on the screens below
        case 3:
        case 5:
        case 13:
            // The centre is placed half a width and half a height in from the corner, so the image
            // ends at the bottom-right screen edge, where the tests tap at (width - 5, height -
            // 5).
            addButton(c.backImage, c.width - c.backImage.getWidth() / 2, c.height - c.backImage.getHeight() / 2);
            break;
        case 7:
            addButton(c.skipImage, c.width - c.skipImage.getWidth() / 2, c.height - c.currentHelp.getHeight() / 2);
            break;
        case 10:
        case 11:
        case 12:
            // The pause button sits in the top-right corner; PlayTest taps it at (width - 5, 5).
            addButton(c.pauseImage, c.width - c.pauseImage.getWidth() / 2, c.pauseImage.getHeight() / 2);
            break;
        case 2:
            addButton(c.continueImage, screenX(0F), screenY(0.3F));
            addButton(c.replayImage, screenX(0F), screenY(0.1F));
            addButton(c.menuImage, screenX(0F), screenY(-0.1F));
            // The image is chosen from soundOn at each rebuild, so a toggle shows on the next
            // frame.
            addButton(GameState.soundOn ? c.musicImage : c.soundOffImage, screenX(0F), screenY(-0.3F));
            break;
        case 4:
            addButton(c.replayImage, screenX(0F), screenY(-0.25F));
            addButton(c.menuImage, screenX(0F), screenY(-0.45F));
            break;
        }
    }

    private int buttonAt(int px, int py)
    {
        // Rebuilding the layout first makes the hit test use the buttons of the current state. The
        // result is 1-based and 0 means no button; where buttons overlap, the first in layout
        // order wins.
        layout();
        for(int i = 0; i < buttonCount; i++)
            if(over(buttons[i], buttonX[i], buttonY[i], px, py))
                return i + 1;
        return 0;
    }

    private void paintButtons(Graphics g)
    {
        layout();
        for(int i = 0; i < buttonCount; i++)
            g.drawImage(buttons[i], buttonX[i], buttonY[i], 3);
        // in play, menuSelection only remembers the pressed button
        int selected = canvas.menuSelection - 1;
        // The check state < 10 keeps the hand away from play and from states 13 to 15.
        if(selected >= 0 && selected < buttonCount && GameState.state < 10)
            g.drawImage(canvas.handPointerImage, buttonX[selected], buttonY[selected], 3);
    }

    private static void drawNumber(Graphics g, Image strip, int value, int x, int y)
    {
        // The strip holds the digits 0 to 9 side by side. For value 305 and a strip 100 pixels
        // wide (w = 10), '3' copies columns 30 to 39 to x, '0' copies to x + 10 and '5' copies to
        // x + 20.
        String digits = String.valueOf(value);
        int w = strip.getWidth() / 10;
        for(int i = 0; i < digits.length(); i++)
            g.drawRegion(strip, (digits.charAt(i) - '0') * w, 0, w, strip.getHeight(), 0, x + i * w, y, 0);
    }

    final void paintModeSelect(Graphics g)
    {
        g.drawImage(canvas.background, 0, 0, 0);
        paintButtons(g);
    }

    final void paintHighScores(Graphics g)
    {
        GameCanvas c = canvas;
        g.drawImage(c.background, 0, 0, 0);
        g.drawImage(c.highScoreImage, screenX(0F), screenY(0.75F), 3);
        // beststrip.png holds the labels generic, timezone and arcade, one row each
        int h = c.bestStrip.getHeight() / 3;
        for(int i = 0; i < 3; i++)
        {
            // The rows start at screenY(0.4) and sit two label heights apart: at height 320 and h
            // = 20 they fall at 96, 136 and 176.
            int y = screenY(0.4F) + i * 2 * h;
            g.drawRegion(c.bestStrip, 0, i * h, c.bestStrip.getWidth(), h, 0, 10, y, 0);
            // The number starts 20 pixels from the screen edge past the label's width, which
            // leaves a 10-pixel gap after the label drawn at x = 10. Row i reads bestScores[i],
            // the slot that endRound fills for mode 10 + i.
            drawNumber(g, c.numberImage, c.bestScores[i], 20 + c.bestStrip.getWidth(), y);
        }
        paintButtons(g);
    }

    /**
     * Play (10 to 12) moves the round on a frame; pause (2) and round over (4) show the board
     * under the backdrop.
     */
    final void paintGame(Graphics g)
    {
        GameCanvas c = canvas;
        int state = GameState.state;
        // Only play advances the board; in pause and round over the board stays still, but the
        // bubbles still rise because Bubble.paint moves them.
        if(state >= 10)
            update();
        // The tick counts every painted game frame; PlayTest counts frames with it.
        Bubble.tick++;
        g.drawImage(c.background, 0, 0, 0);
        for(int i = 0; i < c.bubbles.length; i++)
            c.bubbles[i].paint(g);
        for(int i = 0; i < c.cards.length; i++)
        {
            Card card = c.cards[i];
            int x = screenX(card.x);
            int y = screenY(card.y);
            // After the border power-up, each hidden balloon that has not been found gets
            // powerupImages[2] behind its hole until the next tap clears showBorder.
            if(showBorder && card.faceUp && !card.found)
                g.drawImage(c.powerupImages[2], x, y, 3);
            g.drawImage(c.hole, x, y, 3);
            // A found balloon is drawn at its current grow size, and an unfound one appears at
            // full size 9 only during the preview. The anchor HCENTER | BOTTOM puts the balloon's
            // base on the hole's centre.
            if(card.faceUp && (card.found || GameState.delay > 0))
                g.drawImage(c.balloonImages[card.id % 11][card.found ? card.grow : 9], x, y, Graphics.HCENTER | Graphics.BOTTOM);
            if(card.powerup >= 0)
                g.drawImage(c.powerupImages[card.powerup], x, y, 3);
            // The cursor is compared with card.id, the grid place, not with the array index.
            if(state >= 10 && card.id == cursor)
                g.drawImage(c.handPointerImage, x, y, 3);
        }
        for(int i = 0; i < c.sparks.length; i++)
            g.drawImage(c.starImages[Bubble.tick % 12], screenX(c.sparks[i].x), screenY(c.sparks[i].y), 3);
        g.setColor(255, 255, 255);
        for(int i = 0; i < c.particles.length; i++)
            g.fillRect(screenX(c.particles[i].x), screenY(c.particles[i].y), 2, 2);
        drawNumber(g, c.numberImage, c.score, 4, 4);
        // Generic mode (10) shows no clock. While paused or over, previousState holds the mode.
        // levelTimer counts 20 frames per unit shown: roundTime 60 and levelTimer 250 show 60 - 12
        // = 48.
        if((state >= 10 ? state : GameState.previousState) != 10)
            drawNumber(g, c.numberImage, c.roundTime - c.levelTimer / 20, c.width / 2 - 10, 4);
        for(int i = 0; i < c.lives; i++)
            g.drawImage(c.lifeImages[i], 4 + i * 18, 22, 0);
        g.setColor(40, 40, 80);
        // The panel is 180 by 240 pixels around the backdrop's position. setPosition(-5, -5) puts
        // its centre at screenX(-5) = -480 on a 240-wide screen, well off screen.
        g.fillRect(screenX(c.backdrop.x) - 90, screenY(c.backdrop.y) - 120, 180, 240);
        if(state == 4)
        {
            g.drawImage(c.gameOverImages[overImage], screenX(0F), screenY(0.5F), 3);
            drawNumber(g, c.fontStrip, c.score, screenX(0F) - 20, screenY(0.3F));
            if(newBest)
                g.drawImage(c.newHighScoreImage, screenX(0F), screenY(0.1F), 3);
        }
        // The buttons are drawn last, on top of the panel.
        paintButtons(g);
    }

    private void update()
    {
        GameCanvas c = canvas;
        // While delay is above zero, the balloons show and handleInput ignores taps on holes.
        if(GameState.delay > 0)
            GameState.delay--;
        for(int i = 0; i < c.sparks.length; i++)
            c.sparks[i].move();
        for(int i = 0; i < c.particles.length; i++)
            c.particles[i].move();
        // The board is cleared once every hidden balloon is found and fully grown.
        boolean cleared = true;
        // A found balloon grows one size per frame, so it takes 9 frames from size 0 to size 9. A
        // board with no face-up cards also counts as cleared.
        for(int i = 0; i < c.cards.length; i++)
        {
            Card card = c.cards[i];
            if(card.found && card.grow < 9)
                card.grow++;
            if(card.faceUp && (!card.found || card.grow < 9))
                cleared = false;
        }
        if(cleared)
        {
            // The burst starts at the centre, with each velocity component in [-0.05, 0.05).
            for(int i = 0; i < c.particles.length; i++)
                c.particles[i].set(0F, 0F, c.random.nextFloat() * 0.1F - 0.05F, c.random.nextFloat() * 0.1F - 0.05F);
            c.reshuffleCards();
        }
        // Each flag's timer counts down only while the flag is set, 500 frames from the tap that
        // set it.
        if(doubleScore && --c.doubleScoreTimer <= 0)
            doubleScore = false;
        if(freeze && --c.freezeTimer <= 0)
            freeze = false;
        // In arcade mode only: every 500 frames an icon from 0 to 2 goes onto a random card. The
        // loop redraws until it hits a face-down card and may replace an icon already there.
        if(GameState.state == 12 && --c.powerupTimer <= 0)
        {
            c.powerupTimer = 500;
            Card card;
            do
                card = c.cards[c.random.nextInt(c.cards.length)];
            while(card.faceUp);
            card.powerup = c.random.nextInt(3);
        }
        // Generic mode has no clock, and freeze holds levelTimer. With roundTime 60, the round
        // ends on the frame that levelTimer reaches 1200.
        if(GameState.state != 10)
        {
            if(!freeze)
                c.levelTimer++;
            if(c.roundTime - c.levelTimer / 20 <= 0)
                endRound(1);
        }
    }

    /**
     * The checks run in order: an icon is used up first, then a face-down hole costs a life, then
     * an unfound balloon scores. A tap on an already found balloon only counts a move and clears
     * the border.
     */
    private void tap(Card card)
    {
        GameCanvas c = canvas;
        c.moves++;
        showBorder = false;
        if(card.powerup >= 0)
        {
            c.playSound(2);
            if(card.powerup == 0)
            {
                doubleScore = true;
                c.doubleScoreTimer = 500;
            }
            else if(card.powerup == 1)
            {
                freeze = true;
                c.freezeTimer = 500;
            }
            else
                showBorder = true;
            card.powerup = -1;
        }
        else if(!card.faceUp)
        {
            c.playSound(1);
            // Reaching zero lives ends the round with gameOverImages[0]; PlayTest sees three wrong
            // taps do it.
            if(--c.lives <= 0)
                endRound(0);
        }
        else if(!card.found)
        {
            card.found = true;
            // PlayTest sees 100 per find, or 200 with double score.
            c.score += doubleScore ? c.bonusValue * 2 : c.bonusValue;
            for(int i = 0; i < c.sparks.length; i++)
                c.sparks[i].set(card.x, card.y, (float)Math.cos(i * 0.9D) * 0.04F, (float)Math.sin(i * 0.9D) * 0.04F);
            c.playSound(0);
        }
    }

    /**
     * image is the index into gameOverImages: 0 when the lives ran out, 1 when the clock did.
     */
    private void endRound(int image)
    {
        GameCanvas c = canvas;
        // The slot has to be read before state is overwritten; both callers run only in play (10
        // to 12), so it is 0 to 2.
        int slot = GameState.state - 10;
        GameState.state = 4;
        c.roundOver = true;
        overImage = image;
        // Only a higher score counts as a new best; a tie does not.
        newBest = c.score > c.bestScores[slot];
        if(newBest)
        {
            c.bestScores[slot] = c.score;
            // The record index matches the bestScores slot. set pads missing earlier records with
            // "0", and save rewrites the whole store.
            c.recordStore.set(slot, String.valueOf(c.score));
            c.recordStore.save();
        }
        // The panel is brought to the centre and the selection is cleared, so no button starts out
        // marked.
        c.backdrop.setPosition(0F, 0F);
        c.menuSelection = 0;
        c.stopSound(3);
        c.playSound(4);
    }

    /**
     * Carries out button n (from 1) of the current screen, as layout() orders them.
     */
    private void act(int n)
    {
        GameCanvas c = canvas;
        int state = GameState.state;
        // 0 means that no button was hit or chosen.
        if(n == 0)
            return;
        // This covers the single back button of high scores, help and about, back (4) on mode
        // select, menu (3) on pause and menu (2) on round over.
        if(state == 3 || state == 5 || state == 13 || state == 6 && n == 4 || state == 2 && n == 3 || state == 4 && n == 2)
        {
            c.stopSound(3);
            GameState.state = 1;
            c.menuSelection = 0;
        }
        else if(state == 6)
        {
            // Buttons 1 to 3 map to modes 10 to 12, kept in previousState while the how-to-play
            // screen (7) shows.
            GameState.previousState = 9 + n;
            GameState.state = 7;
            helpFrame = 0;
        }
        else if(state == 7 || state == 2 && n == 2 || state == 4)
        {
            // start or replay a round in the mode that previousState holds
            GameState.state = GameState.previousState;
            c.resetLevel();
            doubleScore = freeze = showBorder = false;
            c.playMusic(3);
        }
        else if(state == 2 && n == 1)
        {
            // Continue moves the panel off screen, because paintGame always draws it.
            GameState.state = GameState.previousState;
            c.backdrop.setPosition(-5F, -5F);
            c.playMusic(3);
        }
        else if(state == 2)
            GameState.soundOn = !GameState.soundOn;
        else
        {
            // the pause button of play
            GameState.state = 2;
            c.menuSelection = 1;
            c.backdrop.setPosition(0F, 0F);
            c.stopSound(3);
        }
    }

    /**
     * type 4 is a key, with a the game action and b the raw key code; 0, 1 and 2 are press, drag
     * and release at (a, b). A button acts on a release over the button that was pressed.
     */
    final void handleInput(int type, int a, int b)
    {
        GameCanvas c = canvas;
        int state = GameState.state;
        // The state is read once on entry; act may change GameState.state during the call.
        boolean play = state >= 10 && state <= 12;
        if(type == 0)
        {
            // In play, holes are tapped on the press, not the release, and only when no button is
            // under the finger and the preview is over.
            c.menuSelection = buttonAt(a, b);
            if(play && c.menuSelection == 0 && GameState.delay == 0)
                for(int i = 0; i < c.cards.length; i++)
                    if(over(c.hole, screenX(c.cards[i].x), screenY(c.cards[i].y), a, b))
                        tap(c.cards[i]);
        }
        else if(type == 2)
        {
            // The release acts only over the button that was pressed; dragging (type 1) changes
            // nothing here.
            if(c.menuSelection != 0 && buttonAt(a, b) == c.menuSelection)
                act(c.menuSelection);
        }
        else if(type == 4)
        {
            // The layout is rebuilt so that buttonCount matches this screen.
            layout();
            // -7 is the raw key code handled as the soft key. In how to play it passes 0, and
            // where no button is laid out act(buttonCount) is act(0); both do nothing here.
            if(b == -7)
                // -7 pauses play, continues from pause, and is back everywhere else
                act(play || state == 2 ? 1 : state == 4 ? 2 : state == 7 ? 0 : buttonCount);
            else if(a == Canvas.FIRE || b == Canvas.KEY_NUM5)
            {
                // On round over and how to play, fire means button 1 (replay or start). On other
                // screens it acts on the marked button; on pause after pausing that is continue,
                // since act set it to 1.
                if(!play)
                    act(state == 4 || state == 7 ? 1 : c.menuSelection);
                else if(GameState.delay == 0)
                    for(int i = 0; i < c.cards.length; i++)
                        if(c.cards[i].id == cursor)
                            tap(c.cards[i]);
            }
            else if(play)
            {
                // the holes are 5 across, numbered row by row
                if(a == Canvas.LEFT && cursor % 5 > 0)
                    cursor--;
                if(a == Canvas.RIGHT && cursor % 5 < 4)
                    cursor++;
                if(a == Canvas.UP && cursor >= 5)
                    cursor -= 5;
                if(a == Canvas.DOWN && cursor < 15)
                    cursor += 5;
            }
            else if(state == 2 || state == 6 || buttonCount == 1)
            {
                // UP and DOWN cycle the buttons; where back is the only one, any arrow marks it
                boolean up = a == Canvas.UP || b == Canvas.KEY_NUM2;
                if(up || a == Canvas.DOWN || b == Canvas.KEY_NUM8 || buttonCount == 1 && (a == Canvas.LEFT || a == Canvas.RIGHT))
                {
                    // The selection wraps: UP from 1 or from 0 goes to buttonCount and DOWN past
                    // the last goes to 1. On a one-button screen any arrow marks button 1.
                    int n = c.menuSelection + (up ? -1 : 1);
                    c.menuSelection = n < 1 ? buttonCount : n > buttonCount ? 1 : n;
                }
            }
        }
    }
}
