/*
 * Collects a player's name and e-mail, then either records the current score in the local top-five
 * table or, in submit mode, rebuilds the high-score screen. configure must be called before OK is
 * pressed so that submitMode and score hold the round's values. saveScores and loadScores share
 * the static scoreData string and the static recordStore handle. Both work on record 1 of the "DX"
 * store, which loadScores creates when the store is empty, and closeRecordStore resets the handle
 * after each use.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class NameEntryForm extends Form
  implements CommandListener
{
  private GameMIDlet midlet;
  /**
   * When true, OK rebuilds the high-score screen instead of saving the score locally; set by
   * configure.
   */
  private boolean submitMode;
  int score;
  private TextField nameField;
  private TextField emailField;
  private Command cancelCommand;
  private Command okCommand;
  private static RecordStore recordStore = null;
  /**
   * Serialized score table shared by saveScores and loadScores; holds the last string written or
   * read.
   */
  static String scoreData;

  public NameEntryForm(GameMIDlet paramGameMIDlet)
  {
    super("Submit Your Score");
    this.midlet = paramGameMIDlet;
    this.okCommand = new Command("OK", 1, 1);
    this.cancelCommand = new Command("Cancel", 3, 1);
    // Constraint 0 is TextField.ANY; the fields take up to 15 and 30 characters and start out with
    // the player details kept on the midlet.
    this.nameField = new TextField("Your name:", "", 15, 0);
    this.emailField = new TextField("Email:", "", 30, 0);
    this.nameField.setString(this.midlet.playerName);
    this.emailField.setString(this.midlet.email);
    addCommand(this.okCommand);
    addCommand(this.cancelCommand);
    append(this.nameField);
    append(this.emailField);
    setCommandListener(this);
  }

  final void configure(boolean paramBoolean, int paramInt)
  {
    this.submitMode = paramBoolean;
    this.score = paramInt;
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramCommand == this.okCommand)
    {
      // Both fields must be non-empty. Otherwise the alert shows for three seconds and the form
      // comes back, since Display.setCurrent with a lone Alert returns to the previous screen
      // afterwards.
      if ((this.nameField.getString().length() == 0) || (this.emailField.getString().length() == 0))
      {
        Alert localAlert = new Alert("ERROR");
        localAlert.setString("Please fill in your name and e-mail address");
        localAlert.setType(AlertType.ERROR);
        localAlert.setTimeout(3000);
        this.midlet.display.setCurrent(localAlert);
      }
      else
      {
        // The entered values are kept on the midlet so the saved record and later forms reuse
        // them.
        this.midlet.playerName = this.nameField.getString();
        this.midlet.email = this.emailField.getString();
        if (!this.submitMode)
        {
          // Outside submit mode the score goes into the local table and is stored before the menu
          // is shown.
          saveScores();
          this.midlet.canvas.showMenu();
        }
        else
        {
          this.midlet.playerName = this.nameField.getString();
          this.midlet.email = this.emailField.getString();
          // Any previous high-score screen is released before a new one is built; if the new one
          // reports it did not load, setScreen(null) is called instead of showing it.
          if (this.midlet.highScores != null)
            this.midlet.highScores.release();
          this.midlet.highScores = null;
          this.midlet.highScores = new HighScoreScreen(this.midlet);
          if (!this.midlet.highScores.loaded)
          {
            this.midlet.setScreen(null);
          }
          else
          {
            this.midlet.display.setCurrent(this.midlet.highScores);
          }
        }
      }
    }
    else if (paramCommand == this.cancelCommand)
    {
      this.midlet.canvas.showMenu();
    }
  }

  public final void resetAndSave()
  {
    // Overwrites both fields and the midlet's details with the fixed text AAA, then saves the
    // current score under that name.
    this.nameField.setString("AAA");
    this.emailField.setString("AAA");
    this.midlet.playerName = this.nameField.getString();
    this.midlet.email = this.emailField.getString();
    saveScores();
  }

  private void saveScores()
  {
    int newScore = this.score;
    String newName = this.midlet.playerName;
    // Insert the new score into the top five, shifting lower entries down
    for (int k = 0; k < 5; k++)
      if (this.midlet.scores[k] < newScore)
      {
        // Each displaced entry is carried down to the next slot. With scores 50, 40, 30, 20, 10
        // and a new 35, the table becomes 50, 40, 35, 30, 20 and 10 drops off. The comparison is
        // strict, so a tied score lands below the existing equal one. The scores and names arrays
        // need at least five entries.
        int lowerScore = this.midlet.scores[k];
        this.midlet.scores[k] = newScore;
        newScore = lowerScore;
        String lowerName = this.midlet.names[k];
        this.midlet.names[k] = newName;
        newName = lowerName;
      }
    // Serialized as name/score pairs joined by separator characters, followed by the player's details
    scoreData = new StringBuffer(String.valueOf(this.midlet.names[0])).append("@").append(this.midlet.scores[0]).append("/").append(this.midlet.names[1]).append("*").append(this.midlet.scores[1]).append("~").append(this.midlet.names[2]).append("^").append(this.midlet.scores[2]).append("(").append(this.midlet.names[3]).append(")").append(this.midlet.scores[3]).append("!").append(this.midlet.names[4]).append("#").append(this.midlet.scores[4]).append("%").append(this.midlet.playerName).append("&").append(this.midlet.email).append("$").append(this.midlet.country).append("+").toString();
    // A null name or detail is written as the text null by String.valueOf and StringBuffer.append.
    try
    {
      byte[] arrayOfByte;
      try
      {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream;
        (localDataOutputStream = new DataOutputStream(localByteArrayOutputStream)).writeUTF(scoreData);
        arrayOfByte = localByteArrayOutputStream.toByteArray();
        localDataOutputStream.close();
      }
      catch (IOException localIOException)
      {
        // writeUTF adds a two-byte length prefix, and an encoding over 65535 bytes raises an
        // IOException. Turning it into RecordStoreException lets one handler cover both kinds of
        // failure.
        throw new RecordStoreException();
      }
      recordStore = RecordStore.openRecordStore("DX", true);
      // setRecord replaces record 1, so it succeeds only once loadScores has created that record.
      // A failure is caught below and only printed, leaving the in-memory table updated but not
      // stored.
      recordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      closeRecordStore();
    }
    catch (RecordStoreException localRecordStoreException)
    {
      System.out.println("xxxxxxxxx");
    }
  }

  /**
   * Opens or creates the "DX" store and fills scoreData from record 1, writing a default record
   * first when the store is empty.
   */
  static void loadScores()
  {
    try
    {
      recordStore = RecordStore.openRecordStore("DX", true);
      // The default table holds five placeholder names A to E with score 0, plus an empty player
      // name, e-mail and country. As the first record added to the store it gets id 1, which
      // saveScores later overwrites.
      if (recordStore.getNumRecords() == 0)
      {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
        try
        {
          byte[] arrayOfByte;
          try
          {
            scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
            localDataOutputStream.writeUTF(scoreData);
            arrayOfByte = localByteArrayOutputStream.toByteArray();
            localDataOutputStream.close();
          }
          catch (IOException localIOException)
          {
            System.out.println(localIOException);
            throw new RecordStoreException();
          }
          recordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
        }
        catch (RecordStoreException localRecordStoreException)
        {
          // The store is closed here on failure; the closing call after the outer try then finds
          // the handle null and does nothing.
          closeRecordStore();
          System.out.println(localRecordStoreException);
        }
      }
      else
      {
        byte[] record = recordStore.getRecord(1);
        // getRecord returns null for a record with no data, and scoreData then keeps whatever it
        // held before; a read error is ignored the same way.
        if (record != null)
          try
          {
            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
            scoreData = localDataInputStream.readUTF();
            localDataInputStream.close();
            // An empty stored string is replaced by the default table, so readers get the
            // separator layout rather than an empty string.
            if (scoreData.equals(""))
              scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
          }
          catch (IOException localIOException)
          {
          }
      }
    }
    catch (RecordStoreException localRecordStoreException1)
    {
      System.out.println(localRecordStoreException1);
    }
    closeRecordStore();
  }

  private static void closeRecordStore()
  {
    // Close errors are ignored, and nulling the handle makes repeated calls do nothing until the
    // next open.
    if (recordStore != null)
    {
      try
      {
        recordStore.closeRecordStore();
      }
      catch (RecordStoreException localRecordStoreException)
      {
      }
      recordStore = null;
    }
  }
}
