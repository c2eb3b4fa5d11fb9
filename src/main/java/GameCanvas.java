/*
 * Runs the game's full-screen canvas: the constructor caches the screen size, fetches a remote
 * banner, then loads sprites, sounds and the saved best scores, and run() then requests a repaint
 * about every 50 ms. The shared static GameState.state selects what paint draws and where input
 * goes. This class handles the main menu (state 1) and the two full-screen advert states 14 and 15
 * itself, and passes most other drawing and input to ScreenManager. Cards are laid out and
 * shuffled by resetLevel and reshuffleCards, which ScreenManager calls through the package-visible
 * fields and methods.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable
{

    /**
     * Kept so the canvas can open links through platformRequest and end the application with
     * notifyDestroyed.
     */
    private MIDlet midlet;
    /**
     * Filled by the constructor: 0 to 2 are wav effects for playSound, 3 is the MIDI track that
     * playMusic loops, and 4 is a second MIDI track. Creation failures are swallowed, so any later
     * slot can be null.
     */
    private Player[] players;
    /**
     * Created first in loadResources. paint checks it for null, but the pointer handlers use it
     * directly.
     */
    ScreenManager screens = null;
    Random random = new Random();
    int width;
    int height;
    Image fontStrip;
    Image numberImage;
    Image bestStrip;
    Image background;
    Image hole;
    Image splashImage;
    Image[] lifeImages;
    Image[] starImages;
    Image[] bubbleImages;
    Image[] powerupImages;
    Image[] gameOverImages;
    /**
     * Indexed [sprite 0..10][size step 0..9]. Size step j is the sprite scaled by (1 + j) * 0.12.
     */
    Image[][] balloonImages;
    Image newGameImage;
    Image exitImage;
    Image genericImage;
    Image timezoneImage;
    Image arcadeImage;
    Image backImage;
    Image handPointerImage;
    Image newHighScoreImage;
    Image musicImage;
    Image pauseImage;
    Image continueImage;
    Image replayImage;
    Image soundOffImage;
    Image menuImage;
    Image highScoreImage;
    Image highButtonImage;
    Image splashBackground;
    Image skipImage;
    Image aboutTextImage;
    Image helpTextImage;
    Image helpImage;
    Image aboutUsImage;
    Image currentHelp;
    Bubble bubbles[];
    Backdrop backdrop;
    Spark sparks[];
    /**
     * Twenty cards on a 4-row by 5-column grid, positioned by resetLevel and reshuffleCards.
     */
    Card cards[];
    Particle particles[];

    boolean roundOver = false;
    int lives = 0;
    int score = 0;
    /**
     * Three saved scores, read from recordStore at startup.
     */
    int bestScores[] = new int[3];
    int levelTimer;
    int matchedPairs;
    int moves = 0;
    int bonusTimer = 0;
    int timeLeft = 500;
    /**
     * Counts repaints of the state 0 splash. paint leaves the splash once this reaches 50.
     */
    int splashFrame;
    /**
     * Menu highlight: 0 means none, 1 to 4 are the four menu buttons in a 2 by 2 layout, and 5 is
     * the exit button, which only the pointer can reach.
     */
    int menuSelection = 0;
    int roundTime = 60;
    int bonusValue;
    int elapsed;
    int powerupTimer = 500;
    int freezeTimer = 500;
    int doubleScoreTimer = 500;
    int idleCounter = 0;
    RecordStore recordStore;

    /**
     * Holds the last six hexadecimal digits of the current time in milliseconds. It is sent as the
     * n parameter of the banner request.
     */
    private String adTimestamp;
    private String adZone = "100";
    private String adImageUrl;
    private String adLink;
    /**
     * Stays null when the banner fetch or decode fails. openAdLink and paint test it to choose
     * between the remote banner and the bundled fallback.
     */
    private Image adImage;
    private Image fallbackAdImage;
    private String adUrl;
    private Image downloadAdImage;
    private Image skipAdImage;
    private Image exitAdImage;

    /**
     * Returns the text after each occurrence of the delimiter, up to the next occurrence or the
     * end. Text before the first delimiter is dropped, and the array length equals the delimiter
     * count. Example: split("a'b'c", "'") counts two quotes and returns {"b", "c"}.
     */
    private static String[] split(String text, String delimiter) {
        int i=0;
        String temp=text;
        while(temp.indexOf(delimiter)!=-1)
        {
            temp=temp.substring(temp.indexOf(delimiter)+delimiter.length());
            i++;
        }
        String returnString[]=new String[i];
        i=0;
        temp=text;
        while(temp.indexOf(delimiter)!=-1)
        {

            // Looks for the next delimiter starting one character past the current one. If one
            // exists, the piece ends there and temp restarts at it. Otherwise the last piece runs
            // to the end of the text.
            if(temp.indexOf(delimiter,temp.indexOf(delimiter)+1)!=-1)
            {
               returnString[i]=temp.substring(temp.indexOf(delimiter)+delimiter.length(),temp.indexOf(delimiter,temp.indexOf(delimiter)+1));
               temp=temp.substring(temp.indexOf(delimiter,temp.indexOf(delimiter)+1));
                i++;
            }
            else
            {
              returnString[i]=temp.substring(temp.indexOf(delimiter)+delimiter.length());
              temp=temp.substring(temp.indexOf(delimiter)+1);
                i++;
            }

        }
        return returnString;


    }
    /**
     * Reads the whole HTTP response body in 1024-byte chunks into memory and decodes it as one
     * image. Connection, read and decode errors propagate to the caller after the finally block
     * runs.
     */
    private static Image loadHttpImage(String url) throws IOException {
        HttpConnection connection = null;
        DataInputStream dataInputStream = null;
        try {
            connection = (HttpConnection)Connector.open(url);
            dataInputStream = new DataInputStream(connection.openInputStream());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            while ((read = dataInputStream.read(chunk)) != -1) {
                outputStream.write(chunk, 0, read);
            }
            byte[] bytes = outputStream.toByteArray();
            return Image.createImage(bytes, 0, bytes.length);
        } finally {
            // Both closes run whether or not the read succeeded. Each is guarded because either
            // open call may have thrown before assignment.
            if (connection != null) {
                connection.close();
            }
            if (dataInputStream != null) {
                dataInputStream.close();
            }
        }
    }
    /**
     * Returns the response body as text, or throws IOException when the status is anything other
     * than 200. The stream and connection are closed in finally on both paths.
     */
    private static String fetchText(String url) throws IOException {
        StringBuffer buffer = new StringBuffer();
        HttpConnection httpConnection = (HttpConnection)Connector.open(url);
        InputStream openInputStream = httpConnection.openInputStream();
        try {
        // getLength returns -1 when the server gives no content length, and that choice selects
        // between the two read loops below.
        long length = httpConnection.getLength();
        int responseCode = httpConnection.getResponseCode();
        if (responseCode != HttpConnection.HTTP_OK) {
            throw new IOException(new StringBuffer().append("HTTP response code: ").append(responseCode).toString());
        } else { int read;
            if (length != -1L) {
                // With a known length the loop always runs length times. A read that hits end of
                // stream early is simply not appended.
                for (int i = 0; i < length; ++i) {
                    if ((read = openInputStream.read()) != -1) {
                        // Each byte becomes one char, so the body is treated as single-byte text.
                        buffer.append((char) read);
                    }
                }
            } else {
                while ((read = openInputStream.read()) != -1) {
                    openInputStream.available();
                    buffer.append((char) read);
                }
            }

            return buffer.toString();
        }
        } finally {
            openInputStream.close();
            httpConnection.close();
        }
    }
    /**
     * Opens adLink when a remote banner was loaded, and otherwise opens a fixed store page. Any
     * platformRequest failure is ignored.
     */
    private void openAdLink() {
        try {
            if (this.adImage != null) {
                this.midlet.platformRequest(this.adLink);
            } else {
                this.midlet.platformRequest("http://store.ovi.com/content/269939");
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Prefixing "/" makes the path relative to the root of the application's resources. Any
     * failure yields null rather than an exception.
     */
    static Image loadImage(String imagePath) {
		try {
			imagePath = "/" + imagePath;
			return Image.createImage(imagePath);
		} catch (Exception ex) {
		}
		return null;
	}
    /**
     * Requests banner markup, takes the first two matching quoted URLs as click target and image,
     * and downloads the image. It then puts the game into the splash state and loads the bundled
     * advert buttons.
     */
    private void loadAds() {
		// Example: an 11-digit hexadecimal time string keeps only its last 6 digits.
		this.adTimestamp = Long.toString(System.currentTimeMillis(), 16);
		if (this.adTimestamp.length() > 6) {
			this.adTimestamp = this.adTimestamp.substring(this.adTimestamp
					.length() - 6);
		}
		 this.adUrl = new StringBuffer().append("http://") 
				  .append(adZone).append("&n=").append(adTimestamp).toString();
		try {
			String response = fetchText(this.adUrl);
			
			int n = 0;
			// Splitting on a single quote turns each single-quoted value in the response into the
			// start of its own piece, so the URL prefix test below can match whole values.
			String pieces[] = split(response,"'");
			// the first matching link is the click target, the second the banner image
			for (int i = 0; i < pieces.length; i++) {
				if (pieces[i].startsWith("http://www.aditute.com/openx-server/www/")) {
					if (n == 0) {
						this.adLink = pieces[i];
					}
					if (n == 1) {
						this.adImageUrl = pieces[i];
					}
					n++;
				}
				
			}
			 // If fewer than two pieces matched, adImageUrl is still null and this call fails into
			 // the catch below, leaving adImage null.
			 this.adImage = loadHttpImage(this.adImageUrl);
		} catch (Exception ex) {
		}
		// This assignment runs whether or not the network steps succeeded, so startup always
		// begins with the splash.
		GameState.state = 0;
		this.downloadAdImage = loadImage("downloadAD.png");
		this.skipAdImage = loadImage("skipAD.png");
		this.fallbackAdImage = loadImage("add0.jpg");
		this.exitAdImage = loadImage("ExitAD.png");
	}
    /**
     * (x, y) is the image centre.
     */
    private static void drawCentered(Graphics graphics, Image image, int x, int y) {
		graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
    /**
     * Anchor 0 places (x, y) at the top-left corner.
     */
    private static void drawTopLeft(Graphics graphics, Image image, int x, int y) {
		graphics.drawImage(image, x, y, 0);
	}
    /**
     * (left, top) is the top-left corner. The comparisons are strict, so points exactly on an
     * edge count as outside.
     */
    private static boolean isInside(int x, int y, int left, int top, int width, int height) {
		if (x > left && x < left + width) {
			if (y > top && y < top + height) {
				return true;
			}
		}
		return false;
	}
    /**
     * The construction order matters: the screen size must be known before the advert and resource
     * loading that use it, and resetLevel inside loadResources needs every array allocated there.
     */
    public GameCanvas(MIDlet midlet)
    {
       
        this.midlet = midlet;

        // Switching to full-screen before reading the size makes width and height cover the whole
        // display.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // Runs on the constructor's thread, so resource loading waits until the banner request
        // finishes or fails.
        loadAds();        
        try
        {
            loadResources();

            // If one creation throws, the remaining slots stay null. playSound and stopSound
            // swallow the resulting exceptions.
            players = new Player[5];
            players[0] = Manager.createPlayer(getClass().getResourceAsStream("/b1.wav"), "audio/x-wav");
            players[1] = Manager.createPlayer(getClass().getResourceAsStream("/b2.wav"), "audio/x-wav");
            players[2] = Manager.createPlayer(getClass().getResourceAsStream("/b5.wav"), "audio/x-wav");
            players[3] = Manager.createPlayer(getClass().getResourceAsStream("/Backgroud.mid"), "audio/midi");
            players[4] = Manager.createPlayer(getClass().getResourceAsStream("/Gameloss.mid"), "audio/midi");

        }
        catch(Exception ex) { }
        
    }

    /**
     * All loading runs inside one try, so the first exception silently skips everything after it,
     * including resetLevel and reading the scores.
     */
    private void loadResources()
    {
        try
        {
            screens = new ScreenManager(this);
            fontStrip = loadImage("fontstrip.png");
            numberImage = loadImage("number.png");
            bestStrip = loadImage("beststrip.png");
            background = loadImage("bg.jpg");
            // Both fields refer to the same Image object, not a copy.
            this.splashBackground = this.background;
            this.skipImage = loadImage("skip.png");
            hole = loadImage("hole.png");
            splashImage = loadImage("mano.jpg");
            newGameImage = loadImage("newgame.png");
            exitImage = loadImage("exit.png");
            genericImage = loadImage("generic.png");
            timezoneImage = loadImage("timezone.png");
            arcadeImage = loadImage("arcade.png");
            backImage = loadImage("back.png");
            handPointerImage = loadImage("hand.png");
            musicImage = loadImage("music.png");
            pauseImage = loadImage("pause.png");
            continueImage = loadImage("continue.png");
            replayImage = loadImage("replay.png");
            soundOffImage = loadImage("soundoff.png");
            menuImage = loadImage("menu.png");
            highScoreImage = loadImage("highscore.png");
            highButtonImage = loadImage("highbutton.png");
            backdrop = new Backdrop();
            powerupImages = new Image[3];
            powerupImages[0] = loadImage("doubleScore.png");
            powerupImages[1] = loadImage("freeze.png");
            powerupImages[2] = loadImage("border.png");
            newHighScoreImage = loadImage("newhighscore.png");
            gameOverImages = new Image[2];
            gameOverImages[0] = loadImage("gameover.png");
            gameOverImages[1] = loadImage("time.png");
            lifeImages = new Image[3];
            for(int i = 0; i < lifeImages.length; i++)
                lifeImages[i] = loadImage((new StringBuffer()).append("life").append(i).append(".png").toString());

            // Every size step of a row decodes the same file again and scales it. Example: step 0
            // scales by 0.12 and step 9 by 1.2, so a 100-pixel sprite becomes 12 and 120 pixels
            // wide.
            balloonImages = new Image[11][10];
            for(int i = 0; i < balloonImages.length; i++)
            {
                for(int j = 0; j < balloonImages[i].length; j++)
                {
                    Image tmpImg = loadImage((new StringBuffer()).append("Ballon").append(i).append(".png").toString());
                    balloonImages[i][j] = scaleSpriteSheet(tmpImg, (1.0F + j) * 0.12F, (1.0F + j) * 0.12F);
                }
            }

            aboutUsImage = loadImage("aboutus.png");
            aboutTextImage = loadImage("abouttext.jpg");
            helpImage = loadImage("help.png");
            helpTextImage = loadImage("helpText.jpg");
            currentHelp = helpTextImage;
            bubbleImages = new Image[7];
            for(int i = 0; i < bubbleImages.length; i++)
                bubbleImages[i] = loadImage((new StringBuffer()).append("ab").append(i).append(".png").toString());


            sparks = new Spark[7];
            for(int i = 0; i < sparks.length; i++)
                sparks[i] = new Spark();

            starImages = new Image[12];
            for(int i = 0; i < starImages.length; i++)
                starImages[i] = loadImage((new StringBuffer()).append("Star").append(i).append(".png").toString());

            bubbles = new Bubble[16];
            for(int i = 0; i < bubbles.length; i++)
                bubbles[i] = new Bubble(this);

            cards = new Card[20];
            for(int i = 0; i < cards.length; i++)
                cards[i] = new Card();

            particles = new Particle[500];
            for(int i = 0; i < particles.length; i++)
                particles[i] = new Particle();



            // Must come after cards, bubbles, sparks and backdrop are allocated, because
            // resetLevel writes to all of them.
            resetLevel();
            recordStore = new RecordStore();
            // An empty store is seeded with one record "1" and saved before the three scores are
            // read.
            if (recordStore.size() == 0)
            {
                recordStore.add("1");
                recordStore.save();
            }
            for(int i = 0; i < bestScores.length; i++)
                bestScores[i] = recordStore.get(i);

          
        }
        catch(Exception error)
        {
            
        }
    }

    /**
     * Starts a new round: it resets counters, timers and lives, deals the 20 cards onto a fresh
     * grid, shuffles them, turns some face up and parks every spark off screen.
     */
    final void resetLevel()
    {
        // The state is recorded before anything else so the caller's state can be restored later.
        GameState.previousState = GameState.state;
        splashFrame = 0;
        bonusTimer = 0;
        moves = 0;
        matchedPairs = 0;
        levelTimer = 0;
        menuSelection = 0;
        lives = 3;
        roundTime = 60;
        GameState.delay = 50;
        score = 0;
        powerupTimer = 500;
        doubleScoreTimer = 500;
        freezeTimer = 500;
        bonusValue = 100;
        int i = 0;
        roundOver = false;
        timeLeft = 5000;
        for(int y = 0; y < 4; y++)
        {
            for(int x = 0; x < 5; x++)
            {
                // Column x gives -1 + 2 * (x + 1) / 5.5, which runs from about -0.64 to 0.82. Row
                // y gives 0.9 - 2.5 * (y + 1) / 7, which runs from about 0.54 down to -0.53. The
                // card id equals the slot index, 0 to 19.
                cards[i].set(-1F + 2F * ((1.0F + x) / 5.5F), 0.9F - 2.5F * ((1.0F + y) / 7F), i, false);
                i++;
            }
        }

        // Clears shared Bubble state first, then each instance.
        Bubble.resetAll();
        for(int j = 0; j < bubbles.length; j++)
            bubbles[j].reset();

        backdrop.setPosition(-5F, -5F);
        // Twenty random swaps of position, id and face-up flag between two slots, copied through
        // temp. When both indices are equal the swap changes nothing. The grid positions and ids
        // are only reordered, never lost.
        Card temp = new Card();
        for(int j = 0; j < cards.length; j++)
        {
            int ranx = random.nextInt(cards.length);
            int rany = random.nextInt(cards.length);
            temp.set(cards[ranx].x, cards[ranx].y, cards[ranx].id, cards[ranx].faceUp);
            cards[ranx].set(cards[rany].x, cards[rany].y, cards[rany].id, cards[rany].faceUp);
            cards[rany].set(temp.x, temp.y, temp.id, temp.faceUp);
        }

        // State 10 shows cards.length / 6 = 3 cards face up. Any other state shows cards.length /
        // 4 = 5.
        if(GameState.state == 10)
        {
            for(int j = 0; j < cards.length / 6; j++)
                cards[j].faceUp = true;
        } else
        {
            for(int j = 0; j < cards.length / 4; j++)
                cards[j].faceUp = true;
        }
        // Sparks are moved to -500, far off screen, so none are visible at the start.
        for(int j = 0; j < sparks.length; j++)
            sparks[j].set(-500F, -500F, 0.0F, 0.0F);
        
    }

    /**
     * Re-deals and reshuffles the cards like resetLevel, but leaves score, lives and timers
     * untouched and uses a shorter delay of 10 instead of 50.
     */
    final void reshuffleCards()
    {
        GameState.delay = 10;
        int i = 0;
        for(int j = 0; j < bubbles.length; j++)
            bubbles[j].reset();

        for(int y = 0; y < 4; y++)
        {
            for(int x = 0; x < 5; x++)
            {
                cards[i].set(-1F + 2F * ((1.0F + x) / 5.5F), 0.9F - 2.5F * ((1.0F + y) / 7F), i, false);
                i++;
            }
        }

        Card temp = new Card();
        for(int j = 0; j < cards.length; j++)
        {
            int ranx = random.nextInt(cards.length);
            int rany = random.nextInt(cards.length);
            temp.set(cards[ranx].x, cards[ranx].y, cards[ranx].id, cards[ranx].faceUp);
            cards[ranx].set(cards[rany].x, cards[rany].y, cards[rany].id, cards[rany].faceUp);
            cards[rany].set(temp.x, temp.y, temp.id, temp.faceUp);
        }

        // The loop runs for j = 0 to 4, so matchedPairs ends at 4 and five cards are face up.
        for(int j = 0; j < cards.length / 4; j++)
        {
            cards[j].faceUp = true;
            matchedPairs = j;
        }

    }

    /**
     * Presses in the menu state go to this class's handleInput. Every other state, including the
     * advert screens, goes to ScreenManager.
     */
    public final void pointerPressed(int px, int py)
    {
        if(GameState.state == 1)
            handleInput(0, px, py);
        else
            screens.handleInput(0, px, py);
    }

    /**
     * Drags are always forwarded to ScreenManager as event type 1, whatever the state.
     */
    protected final void pointerDragged(int px, int py)
    {
        screens.handleInput(1, px, py);
    }

    /**
     * On the advert screens, a release on the banner area or the download button opens the link. A
     * release on the bottom-right button skips to the menu from 14 or exits from 15.
     */
    public final void pointerReleased(int px, int py)
    {
        // states 14 and 15 are the full-screen ad shown before the menu and before exiting
        if (GameState.state == 14 || GameState.state == 15) {
            // The banner hit box uses fallbackAdImage's size even when the remote banner is the
            // one drawn.
            if (isInside(px, py, this.width / 2 - this.fallbackAdImage.getWidth() / 2,
                    this.height / 2 - this.fallbackAdImage.getHeight() / 2, this.fallbackAdImage.getWidth(),
                    this.fallbackAdImage.getHeight())) {
                this.openAdLink();
            }
            if (isInside(px, py, 0, this.height - this.downloadAdImage.getHeight(), this.downloadAdImage.getWidth(),
                    this.downloadAdImage.getHeight())) {
                this.openAdLink();
            }
            if (isInside(px, py, this.width - this.skipAdImage.getWidth(), this.height - this.skipAdImage.getHeight(),
                    this.skipAdImage.getWidth(), this.skipAdImage.getHeight())) {
                // State 14 becomes 1 before the state 15 test, so a single release never triggers
                // both branches.
                if (GameState.state == 14) {
                    GameState.state = 1;
                }
                if (GameState.state == 15) {
                    this.midlet.notifyDestroyed();
                }
            }
        }
        // After a skip from state 14 the state is already 1, so the same release also reaches the
        // menu's handleInput.
        if (GameState.state == 1) {
            this.handleInput(2, px, py);
            return;
        }
        this.screens.handleInput(2, px, py);

    }

    protected final void keyReleased(int keyCode)
    {
        
    }

    /**
     * On the advert screens, key code -6 opens the link and -7 skips to the menu or exits. In
     * other states the game action and raw code are passed on.
     */
    protected final void keyPressed(int keyCode)
    {
        if (GameState.state != 14 && GameState.state != 15) {
            if (GameState.state == 1) {
                this.handleInput(4, this.getGameAction(keyCode), keyCode);
                return;
            }
            this.screens.handleInput(4, this.getGameAction(keyCode), keyCode);
        } else {
            if (keyCode == -6) {
                this.openAdLink();
            }
            if (keyCode == -7) {
                switch (GameState.state) {
                    case 14: {
                        GameState.state = 1;
                        // Unlike the pointer skip, the key skip highlights the first menu button
                        // so keyboard navigation has a starting point.
                        this.menuSelection = 1;
                        break;
                    }
                    case 15: {
                        this.midlet.notifyDestroyed();
                        break;
                    }
                }
            }
        }
    }
    /**
     * Clears to white and draws the screen for the current state. States 14 and 15 fall through to
     * the black advert screen at the end instead.
     */
    public final void paint(Graphics g)
    {
        // Logs the state on every repaint.
        System.out.println("  M.GameScreen    "+GameState.state);
        if (GameState.state != 14 && GameState.state != 15) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            if (this.screens != null) {
                ScreenManager sm = this.screens;
                switch (GameState.state) {
                    case 0:
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, sm.canvas.width, sm.canvas.height);
                        // Anchor 3 is HCENTER | VCENTER, so the image is centred on the point.
                        g.drawImage(sm.canvas.splashImage, sm.screenX(0.0F), sm.screenY(0.0F), 3);
                        // After 50 repaints, about 2.5 seconds at run's 50 ms pace, splashImage is
                        // replaced by splash.jpg and the pre-menu advert, state 14, begins.
                        if (sm.canvas.splashFrame >= 50) {
                            sm.canvas.splashImage = loadImage("splash.jpg");
                            GameState.state = 14;
                        }
                        sm.canvas.splashFrame++;
                        return;
                    case 1:
                        sm.paintMenu(g);
                        return;
                    case 2:
                    case 4:
                    case 10:
                    case 11:
                    case 12:
                        sm.paintGame(g);
                        return;
                    case 3:
                        sm.paintHighScores(g);
                        return;
                    case 5:
                    case 13:
                        // The help (5) and about (13) screens share the background and a back
                        // button drawn in the bottom-right corner.
                        g.drawImage(sm.canvas.background, 0, 0, 0);
                        if (GameState.state == 13) {
                            g.drawImage(sm.canvas.aboutTextImage, sm.canvas.width / 2, sm.canvas.height / 2, 3);
                        } else {
                            g.drawImage(sm.canvas.helpTextImage, sm.canvas.width / 2, sm.canvas.height / 2, 3);
                        }
                        g.drawImage(sm.canvas.backImage, sm.canvas.width - sm.canvas.backImage.getWidth() / 2,
                                sm.canvas.height - sm.canvas.backImage.getHeight() / 2, 3);
                        // The hand pointer marks the back button when menuSelection is 1.
                        if (sm.canvas.menuSelection == 1) {
                            g.drawImage(sm.canvas.handPointerImage, sm.canvas.width - sm.canvas.backImage.getWidth() / 2,
                                    sm.canvas.height - sm.canvas.backImage.getHeight() / 2, 3);
                        }
                        break;
                    case 6:
                        sm.paintModeSelect(g);
                        return;
                    case 7:
                        g.drawImage(sm.canvas.splashBackground, sm.screenX(0.0F), sm.screenY(0.0F), 3);
                        sm.helpFrame++;
                        // The current help image sits at the bottom-left, and the skip button is
                        // centred at the same height on the right.
                        g.drawImage(sm.canvas.currentHelp, 0 + sm.canvas.currentHelp.getWidth() / 2,
                                sm.canvas.height - sm.canvas.currentHelp.getHeight() / 2, 3);
                        g.drawImage(sm.canvas.skipImage, sm.canvas.width - sm.canvas.skipImage.getWidth() / 2,
                                sm.canvas.height - sm.canvas.currentHelp.getHeight() / 2, 3);
                        return;
                    default:
                        break;
                }
            }
            return;
        }
        // The advert screen draws the remote banner if one loaded, otherwise the bundled one, with
        // download at bottom-left and skip or exit at bottom-right.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.width, this.height);
        if (this.adImage != null) {
            GameCanvas.drawCentered(g, this.adImage, this.width / 2, this.height / 2);
        } else {
            GameCanvas.drawCentered(g, this.fallbackAdImage, this.width / 2, this.height / 2);
        }
        GameCanvas.drawTopLeft(g, this.downloadAdImage, 0, this.height - this.downloadAdImage.getHeight());
        if (GameState.state == 14) {
            GameCanvas.drawTopLeft(g, this.skipAdImage, this.width - this.skipAdImage.getWidth(),
                    this.height - this.skipAdImage.getHeight());
        }
        if (GameState.state == 15) {
            // The exit image is placed using skipAdImage's size, so it occupies the same corner
            // box that pointerReleased tests.
            GameCanvas.drawTopLeft(g, this.exitAdImage, this.width - this.skipAdImage.getWidth(),
                    this.height - this.skipAdImage.getHeight());
        }
    }

    
    /**
     * Never returns. It requests a repaint every 50 ms and ignores interrupts.
     */
    public final void run()
    {
        
        while(true)
            try
            {
                Thread.sleep(50L);
                repaint();
            }
            catch(InterruptedException ex) { }

    }


    /**
     * Plays the effect at the given index only while sound is enabled. Failures, including a null
     * player, are swallowed.
     */
    public final void playSound(int index)
    {
        try
        {
            if(GameState.soundOn)
                players[index].start();
        }
        catch(Exception err) { }
    }

    /**
     * Starts player 3 only while sound is enabled.
     */
    public final void playMusic(int index)
    {
        try
        {
            if(GameState.soundOn)
            {
                // A loop count of -1 makes the player repeat indefinitely.
                players[3].setLoopCount(-1);
                players[3].start();
            }
        }
        catch(Exception err) { }
    }

    /**
     * Stops the player whether or not sound is enabled, and ignores any failure.
     */
    public final void stopSound(int index)
    {
        try
        {
            players[index].stop();
        }
        catch(Exception err) { }
    }

    // nearest-neighbour resize using integer error accumulators
    private static Image scaleSpriteSheet(Image image, double scaleX, double scaleY) {
        // Example for a scale of 0.12 on a 100-pixel-wide sprite: the output is 12 wide, xd = 8
        // and s = 4. Each output pixel steps 8 source pixels plus one extra every third pixel,
        // totalling 100, exactly one source row. A scaled size of zero, from a side under 9 pixels
        // at 0.12, would divide by zero.
        int image_width = image.getWidth();
        int image_height = image.getHeight();
        int image_width2 = (int)(scaleX * image_width);
        int image_height2 = (int)(scaleY * image_height);
        int[] RGB_array1 = new int[image_width * image_height];
        image.getRGB(RGB_array1, 0, image_width, 0, 0, image_width, image_height);
        int[] RGB_array2 = new int[image_width2 * image_height2];
        // After each output row, k skips the whole extra source rows. With a height of 100 scaled
        // to 12 it adds 700, and yd = 4 adds one more row every third output row. When enlarging,
        // k is negative and repeats the same source row.
        int k = (image_height / image_height2) * image_width - image_width;
        int yd = image_height % image_height2;
        int xd = image_width / image_width2;
        int s = image_width % image_width2;
        int l = 0;
        int d = 0;
        int ye = 0;
        for(int f = image_height2; f > 0; f--)
        {
            int xe = 0;
            for(int x = image_width2; x > 0; x--)
            {
                RGB_array2[l++] = RGB_array1[d];
                d += xd;
                if((xe += s) >= image_width2)
                {
                    xe -= image_width2;
                    d++;
                }
            }

            d += k;
            if((ye += yd) >= image_height2)
            {
                ye -= image_height2;
                d += image_width;
            }
        }

        // Passing true keeps the source alpha channel, so transparent sprite edges stay
        // transparent.
        return Image.createRGBImage(RGB_array2, image_width2, image_height2, true);
    }

    /**
     * type is the event kind: 4 for a key, 0 for a press, 2 for a release. For keys, a holds the
     * game action and b the raw key code. For pointer events they are the x and y coordinates.
     */
    private boolean handleInput(int type, int a, int b)
    {
        // Key handling always returns true. Key code -7 opens the exit advert, and the direction
        // and number keys move the highlight around the 2 by 2 menu.
        if(type == 4)
        {
            if(b == -7)
            {
                splashFrame = 0;
                GameState.state = 0;
                GameState.state = 15;
            } else
            switch(a)
            {
            // Down cycles 1 to 4 and wraps: from 4 it goes to 5, which resets to 1. Up does the
            // reverse, with 1 going to 4.
            case KEY_NUM8:
            case DOWN:
                menuSelection++;
                if(menuSelection > 4)
                    menuSelection = 1;
                break;

            case KEY_NUM2:
            case UP:
            menuSelection--;
                if(menuSelection <= 0)
                    menuSelection = 4;
                break;

            // Left and right switch between columns: 1 and 2 pair with 3 and 4. Example: from 1
            // either key gives 3, and from 3 either gives 1. From 0, either key gives 2.
            case KEY_NUM4:
            case LEFT:
                if(menuSelection <= 2){
                    menuSelection+=2;
                }
                else
                menuSelection-=2;
            break;

            case KEY_NUM6:
            case RIGHT:
                if(menuSelection == 3 || menuSelection==4){
                    menuSelection-=2;
                }
                else
                menuSelection+=2;
                 
                break;

            // Fire maps 1 to mode select (6), 2 to high scores (3), 3 to help (5) and 4 to about
            // (13). With no highlight it changes no state.
            case KEY_NUM5:
            case FIRE:
                switch(menuSelection)
                {
                	case 1:
                    GameState.state = 6;
                	break;

                	case 2:
 GameState.state = 3;
                	break;

                	case 3:
                	GameState.state = 5;
                	break;
                	case 4:
                	GameState.state = 13;
                	break;
                }
                if(menuSelection != 0)
                    screens.hideMenu();
                // Entering mode select keeps a highlight on its first option, and every other
                // state starts with none.
                if(GameState.state == 6)
                    menuSelection=1;
                else
                    menuSelection=0;
                break;
            }
            return true;
        }
        // The previous highlight is kept so the menu only animates toward a button when the
        // pressed button changes.
        int tempPos = menuSelection;
        // A press clears the highlight and tests each button around its centre, offset by
        // ScreenManager's animated positions. A later match overrides an earlier one when buttons
        // overlap.
        if(type == 0)
        {
            menuSelection = 0;
            if(ScreenManager.isInside(screens.screenX(0.0F+screens.newGameX), screens.screenY(0.3F + screens.newGameY),newGameImage.getWidth() / 3, a, b, 4D))
            {
                menuSelection = 1;
                if(tempPos != menuSelection)
                    screens.moveTo(0.0F, 0.3F);
            }
            if(ScreenManager.isInside(screens.screenX(0.0F+screens.highScoreX), screens.screenY(-0.1F + screens.highScoreY),highButtonImage.getWidth() / 2, a, b, 4D))
            {
                menuSelection = 2;
                if(tempPos != menuSelection)
                    screens.moveTo(0.0F, -0.1F);
            }
            if(ScreenManager.isInside(screens.screenX(0.62F + screens.helpX), screens.screenY(0.3F + screens.helpY),helpImage.getWidth() / 2, a, b, 4D))
            {
                menuSelection = 3;
                if(tempPos != menuSelection)
                    screens.moveTo(0.62F, 0.3F);
            }
            if(ScreenManager.isInside(screens.screenX(0.62F + screens.aboutX), screens.screenY(-0.1F + screens.aboutY),aboutUsImage.getWidth() / 2, a, b, 4D))
            {
                menuSelection = 4;
                if(tempPos != menuSelection)
                    screens.moveTo(0.62F, -0.1F);
            }
            // The exit hit test uses exitPos on both axes, while the animation target is the fixed
            // point (0.8, -0.8).
            if(ScreenManager.isInside(screens.screenX(0.75F + screens.exitPos), screens.screenY(-0.85F + screens.exitPos),exitImage.getWidth() / 3, a, b, 4D))
            {
                menuSelection = 5;
                if(tempPos != menuSelection)
                {
                    screens.moveTo(0.8F, -0.8F);
                }               
            }

        }
        // A release acts only on the button chosen at press time, and only if the release point is
        // still over it. Sliding onto another button does nothing.
        if(type == 2)
        {
            switch(menuSelection)
            {
            case 1: 
                if(ScreenManager.isInside(screens.screenX(0.0F + screens.newGameX), screens.screenY(0.3F + screens.newGameY),newGameImage.getWidth() / 3, a, b, 4D))
                    GameState.state = 6;
                break;

            case 2: 
                if(ScreenManager.isInside(screens.screenX(0.0F + screens.highScoreX), screens.screenY(-0.1F + screens.highScoreY),highButtonImage.getWidth() / 2, a, b, 4D))
                    GameState.state = 3;
                break;

            case 3: 
                if(ScreenManager.isInside(screens.screenX(0.62F + screens.helpX), screens.screenY(0.3F + screens.helpY),helpImage.getWidth() / 2, a, b, 4D))
                    GameState.state = 5;
                break;
                case 4: 
                if(ScreenManager.isInside(screens.screenX(0.62F + screens.aboutX), screens.screenY(-0.1F + screens.aboutY),aboutUsImage.getWidth() / 2, a, b, 4D))
                    GameState.state = 13;   
                break;

            case 5: 
                if(ScreenManager.isInside(screens.screenX(0.75F + screens.exitPos), screens.screenY(-0.85F + screens.exitPos),exitImage.getWidth() / 3, a, b, 4D))
                {
                    splashFrame = 0;
                    GameState.state = 0;
                    GameState.state = 15;
                }
                break;

            }
            // Whenever a button was chosen at press time, the menu is hidden and the highlight
            // cleared, even if the release missed the button.
            if(menuSelection != 0)
            {
                screens.hideMenu();
                menuSelection = 0;
            }
        }
        return true;
    }

    /**
     * Asks the platform to open the given URL and ignores any failure.
     */
    public final void openUrl(String urlString)
    {
        try {
            midlet.platformRequest(urlString);
        }
        catch (Exception e) {
        }

    }

}
