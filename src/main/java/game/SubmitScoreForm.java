/*
 * Sends a player's score to an online score service and records it in the local top-five table.
 * Each constructor sets up Submit and Back commands: one shows an image from the high-score
 * screen, the other a text summary of the player's details and score. Submit replaces the form
 * with a waiting message and starts a thread. That thread uploads the high-score image if there is
 * one, sends the score as an HTTP request, stores the updated table in record 1 of the "DX" store
 * and returns to the menu. The stored string uses the layout NameEntryForm writes and reads.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameMenu;

public final class SubmitScoreForm extends Form
  implements CommandListener
{
  private GameMIDlet midlet;
  private int score;
  private static RecordStore recordStore = null;
  private static String scoreSummary;
  private TextField nameField;
  private TextField emailField;
  private Command backCommand;
  private Command submitCommand;
  /**
   * Passed to the high-score screen's image upload and then reused for the score request.
   */
  private HttpConnection connection;
  private HighScoreScreen highScores;
  private Image image;
  /**
   * Decides where Back leads: a rebuilt high-score screen when true, the menu otherwise.
   */
  private boolean hasImage;

  public SubmitScoreForm(GameMIDlet paramGameMIDlet, int paramInt, HighScoreScreen paramHighScoreScreen, Image paramImage)
  {
    super("Submit Your Score");
    this.midlet = paramGameMIDlet;
    this.score = paramInt;
    this.highScores = paramHighScoreScreen;
    this.image = null;
    if (paramImage != null)
    {
      this.image = paramImage;
      this.hasImage = true;
    }
    this.submitCommand = new Command("Submit", 1, 1);
    this.backCommand = new Command("Back", 3, 1);
    // The text fields are filled but not appended, so the values copied back when submitting are
    // the ones set here.
    this.nameField = new TextField("Your name:", "", 15, 0);
    this.emailField = new TextField("Email:", "", 30, 0);
    this.nameField.setString(this.midlet.playerName);
    this.emailField.setString(this.midlet.email);
    addCommand(this.submitCommand);
    addCommand(this.backCommand);
    append(this.image);
    setCommandListener(this);
  }

  public SubmitScoreForm(GameMIDlet paramGameMIDlet, int paramInt, HighScoreScreen paramHighScoreScreen)
  {
    super("Submit Your Score");
    this.midlet = paramGameMIDlet;
    this.score = paramInt;
    this.highScores = paramHighScoreScreen;
    this.hasImage = false;
    this.submitCommand = new Command("Submit", 1, 1);
    this.backCommand = new Command("Cancel", 3, 1);
    this.nameField = new TextField("Your name:", "", 15, 0);
    this.emailField = new TextField("Email:", "", 30, 0);
    this.nameField.setString(this.midlet.playerName);
    this.emailField.setString(this.midlet.email);
    addCommand(this.submitCommand);
    addCommand(this.backCommand);
    // The summary shows the details held on the midlet when the form is built, plus the given
    // score.
    StringBuffer localStringBuffer = new StringBuffer("Name:").append(paramGameMIDlet.playerName).append("\nEmail: ").append(this.midlet.email).append("\nContrystr: ").append(this.midlet.country).append("\nScore: ").append(paramInt).append("\n");
    append(localStringBuffer.toString());
    setCommandListener(this);
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramCommand == this.submitCommand)
    {
      // Both commands are removed before the message shows, so no second submit or Back press can
      // start while the request runs.
      deleteAll();
      removeCommand(this.submitCommand);
      removeCommand(this.backCommand);
      setTitle("Message");
      append("Sending...");
      append("\n");
      append("Please waiting...");
      this.midlet.display.setCurrent(this);
      // sends from its own thread, so that the message shows while it waits for the server
      new Thread()
      {
        public void run()
        {
          // The field values are copied onto the midlet first, because submitScore reads the name
          // and e-mail from there.
          midlet.playerName = nameField.getString();
          midlet.email = emailField.getString();
          try
          {
            // A failed image upload is only printed; the score request still follows.
            if ((highScores != null) && (highScores.image != null))
              highScores.submit(connection, highScores.image);
          }
          catch (Exception localException)
          {
            System.out.print(localException);
          }
          // submitScore runs to its end even when the connection fails, so the local table is
          // saved either way before the menu is shown.
          submitScore();
          midlet.canvas.showMenu();
          System.gc();
        }
      }.start();
    }
    else if (paramCommand == this.backCommand)
    {
      // With an image, Back releases the old high-score screen and shows a freshly built one
      // instead of the menu.
      if (this.hasImage)
      {
        if (this.highScores != null)
          this.highScores.release();
        this.highScores = null;
        this.highScores = new HighScoreScreen(this.midlet);
        this.midlet.display.setCurrent(this.highScores);
      }
      else
      {
        this.midlet.canvas.showMenu();
      }
    }
  }

  /**
   * Percent-encodes a string for a URL query. UTF-8 bytes of ASCII letters, digits and - _ . ~ are
   * kept, and every other byte becomes % plus two uppercase hex digits. For example "a b" gives
   * a%20b, "é" (bytes C3 A9) gives %C3%A9, and null becomes the text null.
   */
  static String encodeParam(String paramString)
    throws IOException
  {
    byte[] bytes = String.valueOf(paramString).getBytes("UTF-8");
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
    {
      // Masking with 0xFF turns the signed byte into 0 to 255, so c >> 4 and c & 0xF index the hex
      // digits; without it, bytes from 0x80 up would be negative.
      int c = bytes[i] & 0xFF;
      if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '-') || (c == '_') || (c == '.') || (c == '~'))
      {
        localStringBuffer.append((char)c);
      }
      else
      {
        localStringBuffer.append('%');
        localStringBuffer.append("0123456789ABCDEF".charAt(c >> 4));
        localStringBuffer.append("0123456789ABCDEF".charAt(c & 0xF));
      }
    }
    return localStringBuffer.toString();
  }

  private void submitScore()
  {
    StringBuffer localStringBuffer;
    append("Please wait while retrieving online scores...");
    try
    {
      // The query carries the locale, the name with spaces turned into underscores and then
      // encoded, the score, the device series followed by a plus sign, and the encoded e-mail and
      // country.
      localStringBuffer = new StringBuffer("http://scores.example/backend/scoresubmission.asp?game=");
      this.connection = ((HttpConnection)Connector.open(localStringBuffer.append(GameMenu.locale).append("&name=").append(encodeParam(this.midlet.playerName.replace(' ', '_'))).append("&score=").append(this.score).append("&series=").append(GameMenu.deviceModel).append("+&email=").append(encodeParam(this.midlet.email)).append("&country=").append(encodeParam(this.midlet.country)).toString()));
      // getResponseCode sends the request and waits for the reply; the returned code is not
      // checked, so any reply counts as success.
      this.connection.getResponseCode();
      // On success every item, including the waiting text, is removed.
      while (size() > 0)
        delete(size() - 1);
      removeCommand(this.submitCommand);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      // Any failure, including one from encodeParam, clears the form and shows a failure line; the
      // table update below still runs.
      while (size() >= 1)
        delete(size() - 1);
      append("Connection Failed\n");
    }
    int newScore = this.score;
    String newName = this.midlet.playerName;
    // Insert the new score into the top five, shifting lower entries down
    for (int m = 0; m < 5; m++)
      if (this.midlet.scores[m] < newScore)
      {
        // Same insertion as the local save: the new score pushes each lower entry one slot down,
        // the fifth drops off, and a tie lands below the existing score.
        int lowerScore = this.midlet.scores[m];
        this.midlet.scores[m] = newScore;
        newScore = lowerScore;
        String lowerName = this.midlet.names[m];
        this.midlet.names[m] = newName;
        newName = lowerName;
      }
    // Serialized as name/score pairs joined by separator characters, followed by the player's details
    scoreSummary = new StringBuffer(String.valueOf(this.midlet.names[0])).append("@").append(this.midlet.scores[0]).append("/").append(this.midlet.names[1]).append("*").append(this.midlet.scores[1]).append("~").append(this.midlet.names[2]).append("^").append(this.midlet.scores[2]).append("(").append(this.midlet.names[3]).append(")").append(this.midlet.scores[3]).append("!").append(this.midlet.names[4]).append("#").append(this.midlet.scores[4]).append("%").append(this.midlet.playerName).append("&").append(this.midlet.email).append("$").append(this.midlet.country).append("+").toString();
    try
    {
      byte[] arrayOfByte;
      try
      {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream;
        (localDataOutputStream = new DataOutputStream(localByteArrayOutputStream)).writeUTF(scoreSummary);
        arrayOfByte = localByteArrayOutputStream.toByteArray();
        localDataOutputStream.close();
      }
      catch (IOException localIOException)
      {
        // A writeUTF failure, such as an encoding over 65535 bytes, becomes RecordStoreException
        // so one handler covers it.
        throw new RecordStoreException();
      }
      recordStore = RecordStore.openRecordStore("DX", true);
      // Overwrites record 1, which NameEntryForm.loadScores creates in an empty store; if the
      // record is missing, the exception is only printed.
      recordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      if (recordStore != null)
      {
        try
        {
          recordStore.closeRecordStore();
        }
        catch (RecordStoreException localRecordStoreException1)
        {
        }
        recordStore = null;
      }
    }
    catch (RecordStoreException localRecordStoreException2)
    {
      System.out.println("xxxxxxxxx");
    }
  }
}
