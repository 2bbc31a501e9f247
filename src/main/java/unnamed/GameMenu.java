/*
 * Sets up device-dependent screen, key and font values and runs the menu screens with their
 * background music and click sound. setDevice must run first. It fills the static screen size and
 * deviceModel, the key code fields, the text renderer and the two background images, and
 * loadScreen later branches on deviceModel. loadScreen picks a menu layout. On the sound-capable
 * devices it first reads the MIDI resources and prepares the background player, then buildMenu
 * fills menuItems and starts or releases that player according to soundState. The volume step
 * lives in GameCanvas.volume, which volumeUp and volumeDown keep within 0..5 and which is scaled
 * by 20 into the player's volume level.
 */
package unnamed;

import game.GameCanvas;
import game.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameMenu
{
    // Key codes for the current device (primary and alternate keys)
    public int keyFireAlt, keyFire, keyUpAlt, keyUp, keyDownAlt, keyDown, keyLeftAlt;
    public int keyLeft, keyRightAlt, keyRight, keyStar, keyLeftSoft, keyPound, keyRightSoft;

    // Display / device info
    public static int screenWidth;
    public static int screenHeight;
    public static String deviceModel;
    public static String locale;

    public static final Random random;

    /**
     * Last image that loadImage managed to create; loadImage hands it back again when a later load
     * fails.
     */
    private static Image loadedImage;

    // Text (anchor, renderer, the dark and white font strips) and audio
    public static int textAnchor = Graphics.TOP | Graphics.LEFT;
    public static TextRenderer textRenderer;
    public static Image bgImage;
    public static Image wallImage;
    public int soundState;       // 1 = on, 2 = off
    private Player bgPlayer;
    private Player soundPlayer;
    /**
     * MIDI bytes read in loadScreen(0): bgMidi feeds the looping background player and psMidi the
     * short sound player. Both are set to null when buildMenu shows the sound-off main menu.
     */
    private byte[] bgMidi;
    private byte[] psMidi;

    // Cursor and menu state
    public int cursorX;
    public int cursorY;
    public String[] menuItems;
    public int flag;
    /**
     * Set by setDevice to 6, 8 or 11; 11 is kept for the 240x320 group and for unknown device
     * keys.
     */
    public int fontSize;

    // Volume icons
    private Image volOnImage;
    private Image volOffImage;

    private VolumeControl volumeControl;

    static
    {
        random = new Random();

        // Angle lookup tables scaled by 255; built here but not kept
        int[] sineTable = { 0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, 128, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228, 230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255, 255 };
        int[] tangentTable = { 0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 91, 97, 103, 108, 113, 118, 124, 128, 135, 141, 147, 153, 159, 165, 171, 178, 185, 192, 199, 206, 213, 221, 229, 237, 246, 255, 264, 273, 283, 293, 303, 314, 326, 338, 350, 364, 378, 392, 408, 424, 441, 460, 479, 500, 522, 546, 573, 600, 631, 664, 700, 740, 784, 834, 889, 951, 1022, 1104, 1199, 1311, 1446, 1610, 1814, 2076, 2426, 2914, 3646, 4865 };
    }

    /**
     * setDevice - set screen size, font size, key codes and images based on device key.
     */
    public final void setDevice(String deviceKey)
    {
        // Default font size
        fontSize = 11;
        // An unknown key matches no branch here, so the static screen size keeps its earlier
        // values (0 on first use) and fontSize stays 11.
        if (deviceKey.equals("N60") || deviceKey.equals("M2") || deviceKey.equals("S4"))
        {
            screenWidth = 176;
            screenHeight = 208;
            fontSize = 6;
        }
        else if (deviceKey.equals("N240_320") || deviceKey.equals("M3") || deviceKey.equals("S3"))
        {
            screenWidth = 240;
            screenHeight = 320;
        }
        else if (deviceKey.equals("N40") || deviceKey.equals("S1") || deviceKey.equals("SE1"))
        {
            screenWidth = 128;
            screenHeight = 128;
            fontSize = 6;
        }
        else if (deviceKey.equals("N40_128_160") || deviceKey.equals("S2"))
        {
            screenWidth = 128;
            screenHeight = 160;
            fontSize = 6;
        }
        else if (deviceKey.equals("BB_320_240") || deviceKey.equals("N320_240") || deviceKey.equals("M320_240") || deviceKey.equals("S320_240"))
        {
            screenWidth = 320;
            screenHeight = 240;
            fontSize = 8;
        }
        else if (deviceKey.equals("BB_240_260"))
        {
            screenWidth = 240;
            screenHeight = 260;
            fontSize = 8;
        }

        // Stored before the keys and images are set up; loadScreen later branches on this same
        // string.
        deviceModel = deviceKey;

        // Configure key codes for supported devices
        if (deviceKey.equals("N60") || deviceKey.equals("N40") || deviceKey.equals("S1") || deviceKey.equals("S2") || deviceKey.equals("S3") || deviceKey.equals("S4") || deviceKey.equals("SE1")
                            || deviceKey.equals("N240_320") || deviceKey.equals("N40_128_160") || deviceKey.equals("BB_320_240") || deviceKey.equals("BB_240_260") || deviceKey.equals("N320_240") || deviceKey.equals("S320_240"))
        {
            // 53, 50, 56, 52, 54, 42 and 35 are the character codes of '5', '2', '8', '4', '6',
            // '*' and '#', so the number keypad works alongside the negative device-specific
            // codes.
            keyFireAlt = 53;
            keyFire = -5;
            keyUpAlt = 50;
            keyUp = -1;
            keyDownAlt = 56;
            keyDown = -2;
            keyLeftAlt = 52;
            keyLeft = -3;
            keyRightAlt = 54;
            keyRight = -4;
            keyStar = 42;
            keyLeftSoft = -6;
            keyPound = 35;
            keyRightSoft = -7;
        }
        else if (deviceKey.equals("M2") || deviceKey.equals("M3") || deviceKey.equals("M320_240"))
        {
            // M320_240 takes its screen size from the 320x240 branch above but its key codes from
            // this group.
            keyFireAlt = 53;
            keyFire = -20;
            keyUpAlt = 50;
            keyUp = -1;
            keyDownAlt = 56;
            keyDown = -6;
            keyLeftAlt = 52;
            keyLeft = -2;
            keyRightAlt = 54;
            keyRight = -5;
            keyStar = 42;
            keyLeftSoft = -21;
            keyPound = 35;
            keyRightSoft = -22;
        }

        // Blackberry-specific tweaks
        if (deviceKey.equals("BB_320_240") || deviceKey.equals("BB_240_260"))
        {
            // The standard block has already run for both BB keys, so only keyFire and keyFireAlt
            // keep their values -5 and 53; every other key field is overwritten here.
            keyStar = 42;
            keyLeftSoft = -21;
            keyPound = 35;
            keyRightSoft = -22;
            keyUp = 116;
            keyDown = 118;
            keyLeft = 97;
            keyRight = 108;
            keyUpAlt = 1;
            keyDownAlt = 6;
            keyLeftAlt = 2;
            keyRightAlt = 5;
        }

        // Created after the size branches so the renderer receives the chosen width and height.
        textRenderer = new TextRenderer(screenWidth, screenHeight);
        bgImage = loadImage("/t/bNT");
        wallImage = loadImage("/t/wNT");
    }

    /**
     * loadScreen - load specific UI/screen by index: loads sound resources
     * and builds the matching menu.
     */
    public final void loadScreen(int screenIndex)
    {
        // Tear down existing menuItems
        if (menuItems != null)
        {
            menuItems = null;
        }

        // Indices other than 0 and 99, and a deviceModel in neither list for case 0, leave
        // menuItems null.
        switch (screenIndex)
        {
            case 0:
                // Check device keys to decide which menu to show
                if (deviceModel.equals("N60") || deviceModel.equals("M2") || deviceModel.equals("S4") || deviceModel.equals("N240_320") || deviceModel.equals("M3") || deviceModel.equals("S3") || deviceModel.equals("N40_128_160") || deviceModel.equals("BB_320_240") || deviceModel.equals("BB_240_260") || deviceModel.equals("N320_240") || deviceModel.equals("M320_240") || deviceModel.equals("S320_240") || deviceModel.equals("S2"))
                {
                    // stop any playing music
                    stopMusic();
                    System.out.println("11111");
                    // load images
                    if (volOnImage == null)
                    {
                        // Loaded once and kept across later calls; if a load fails, loadImage
                        // returns the last image it did load instead.
                        volOnImage = GameMenu.loadImage("/s/vol0");
                    }
                    if (volOffImage == null)
                    {
                        volOffImage = GameMenu.loadImage("/s/vol1");
                    }
                    // load midi resources
                    bgMidi = readResource("/s/bg.mid");
                    // bgMidi is read just before this call because startBackgroundMusic builds its
                    // player from that field. The player is only prepared here; buildMenu(1)
                    // starts it when soundState is 1, or stops and drops it when soundState is 2.
                    // Any earlier player was closed by stopMusic at the top of this branch.
                    startBackgroundMusic();
                    // psMidi is read only here; playSound creates its player lazily from these
                    // bytes.
                    psMidi = readResource("/s/ps.mid");
                    buildMenu(1);
                }
                else if (deviceModel.equals("N40") || deviceModel.equals("S1") || deviceModel.equals("SE1"))
                {
                    buildMenu(2);
                }
                break;
            // The in-game menu reuses the current player and sound data without reloading
            // anything.
            case 99:
                buildMenu(3);
                break;
        }
    }

    /**
     * setCursor - assigns cursor x/y; the middle argument is not used.
     */
    public final void setCursor(int cursorXIn, int cursorValue, int cursorYIn)
    {
        this.cursorX = cursorXIn;
        this.cursorY = cursorYIn;
    }

    /**
     * Wraps the MIDI bytes in a stream for the Mobile Media API. Any failure is printed and yields
     * null, so callers must handle a null player.
     */
    private static Player createPlayer(byte[] midiData)
    {
        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(midiData);
            return Manager.createPlayer(is, "audio/midi");
        }
        catch (Exception e)
        {
            System.out.println(e);
            return null;
        }
    }

    /**
     * Reads a resource and returns its bytes, or null on failure.
     */
    private byte[] readResource(String resourcePath)
    {
        // Stays null unless the whole stream was copied, so a failure partway through returns null
        // rather than partial bytes.
        byte[] outData = null;
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resourcePath));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b = 0;
            // read returns -1 only at end of stream and each byte arrives as 0..255, so no byte
            // value ends the loop early.
            while ((b = in.read()) > -1)
            {
                buffer.write(b);
            }
            outData = buffer.toByteArray();
            in.close();
            buffer.close();
        }
        catch (Exception ex)
        {
            // swallow
        }
        return outData;
    }

    /**
     * Create and prepare the looping background music player
     */
    private void startBackgroundMusic()
    {
        try
        {
            // If createPlayer returns null, prefetch throws and the catch absorbs it; bgPlayer
            // then stays null and volumeControl keeps its previous value.
            bgPlayer = null;
            bgPlayer = createPlayer(bgMidi);
            bgPlayer.prefetch();
            bgPlayer.realize();
            // -1 makes the player loop without end. It is set while the player has not yet been
            // started.
            bgPlayer.setLoopCount(-1);

            // get volume control and set level
            volumeControl = (VolumeControl) bgPlayer.getControl("VolumeControl");
            // Volume steps 0..5 become levels 0..100 in steps of 20; for example, step 3 gives
            // level 60.
            volumeControl.setLevel(GameCanvas.volume * 20);
        }
        catch (Exception ex)
        {
            // ignore start failures
        }
    }

    /**
     * stopMusic - stop and close bgPlayer, then gc.
     */
    public final void stopMusic()
    {
        try
        {
            // The guard makes repeated calls harmless; if stop or close throws, bgPlayer keeps its
            // reference.
            if (bgPlayer != null)
            {
                bgPlayer.stop();
                bgPlayer.close();
                bgPlayer = null;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        System.gc();
    }

    /**
     * playSound - play a short sound if enabled (creates soundPlayer lazily)
     */
    public final void playSound()
    {
        // Only state 1 plays. The same soundPlayer is reused on later calls, so once created it is
        // not built again.
        if (soundState == 1)
        {
            if (soundPlayer == null)
            {
                soundPlayer = createPlayer(psMidi);
            }

            Player player = soundPlayer;
            if (player != null)
            {
                try
                {
                    player.start();
                }
                catch (Exception e)
                {
                }
            }
            System.out.println("sound..on");
        }
    }

    /**
     * buildMenu - construct different menu arrays used by the UI,
     * including the sound state labels.
     */
    public final void buildMenu(int which)
    {
        // Each call replaces the whole array. Index 2 of menus 1 and 3 is the sound label, and it
        // stays an empty string if soundState is neither 1 nor 2.
        menuItems = null;

        switch (which)
        {
            case 1:
                // main menu (with sound controls)
                menuItems = new String[]
                {
                    "Start Game", "  Instructions", "", "Top Score", "Global Scorecard", "About", "Exit"
                };

                // set sound label and start/stop underlying music
                switch (soundState)
                {
                    case 1: // sound on
                        menuItems[2] = "Sound On";
                        try
                        {
                            if (bgPlayer != null)
                            {
                                // This is where the player prepared by startBackgroundMusic
                                // actually starts, so the music begins once the main menu is built
                                // with sound on.
                                bgPlayer.start();
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                        break;
                    case 2: // sound off
                        menuItems[2] = "Sound Off";
                        try
                        {
                            if (bgPlayer != null)
                            {
                                bgPlayer.stop();
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                        // release music data and player
                        bgMidi = null;
                        psMidi = null;
                        // With bgPlayer and both MIDI arrays cleared, music comes back only
                        // through loadScreen(0), which reads the resources again. Until then,
                        // resumeMusic finds no player and its exception is swallowed.
                        bgPlayer = null;
                        break;
                }
                break;

            // Without the sound row, Top Score sits at index 2 here rather than at index 3 as in
            // menu 1.
            case 2:
                // simpler menu (no sound options)
                menuItems = new String[]
                {
                    "Start Game", "Instructions", "Top Score", "Global Scorecard", "About", "Exit"
                };
                break;

            case 3:
                // in-game menu (resume etc.)
                menuItems = new String[]
                {
                    "Continue", "New Game", "", "Main Menu", "Exit"
                };
                // Only the label is set here; the in-game menu does not start or stop the player.
                switch (soundState)
                {
                    case 1:
                        menuItems[2] = "Sound On";
                        break;
                    case 2:
                        menuItems[2] = "Sound Off";
                        break;
                }
                break;

            // Same as menu 3 without the sound row, so the indices shift: Main Menu is at index 2
            // here instead of 3.
            case 4:
                // in-game menu without sound option
                menuItems = new String[]
                {
                    "Continue", "New Game", "Main Menu", "Exit"
                };
                break;
        }

        System.gc();
    }

    /**
     * normalizeChar - returns the character code unchanged.
     */
    public static int normalizeChar(int ch)
    {
        if (ch >= 'a' && ch <= 'z')
        {
            return ch;
        }
        return ch;
    }

    /**
     * loadImage - tries to load from resource name plus '.png'. If fails,
     * returns the static loadedImage (which may be null).
     */
    public static Image loadImage(String name)
    {
        try
        {
            // The ".png" suffix is added here, so callers pass paths without it; for example,
            // "/t/bNT" loads "/t/bNT.png".
            loadedImage = Image.createImage(name + ".png");
        }
        catch (Exception e)
        {
        }
        return loadedImage;
    }

    /**
     * Stores the given value as locale.
     */
    public static void setLocale(String value)
    {
        locale = value;
    }

    /**
     * Increase volume step (up to 5).
     */
    public static void volumeUp()
    {
        // Keeps the step at most 5, so the scaled level never exceeds 100.
        if (GameCanvas.volume < 5)
        {
            GameCanvas.volume++;
        }
    }

    /**
     * Decrease volume step (down to 0).
     */
    public static void volumeDown()
    {
        // Keeps the step at 0 or above, so the scaled level never goes below 0.
        if (GameCanvas.volume > 0)
        {
            GameCanvas.volume--;
        }
    }

    /**
     * resumeMusic - sets the volume level and starts bg player.
     */
    public final void resumeMusic()
    {
        try
        {
            // Uses the VolumeControl kept from the last startBackgroundMusic. If there is no
            // control or no player, the call throws and the catch leaves everything as it was.
            volumeControl.setLevel(GameCanvas.volume * 20);
            bgPlayer.start();
        }
        catch (Exception ex)
        {
        }
    }
}
