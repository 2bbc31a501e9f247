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
  private HttpConnection connection;
  private HighScoreScreen highScores;
  private Image image;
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
    StringBuffer localStringBuffer = new StringBuffer("Name:").append(paramGameMIDlet.playerName).append("\nEmail: ").append(this.midlet.email).append("\nContrystr: ").append(this.midlet.country).append("\nScore: ").append(paramInt).append("\n");
    append(localStringBuffer.toString());
    setCommandListener(this);
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramCommand == this.submitCommand)
    {
      SubmitScoreForm localSubmitScoreForm = this;
      ((Form) localSubmitScoreForm).deleteAll();
      ((Displayable) localSubmitScoreForm).removeCommand(localSubmitScoreForm.submitCommand);
      ((Displayable) localSubmitScoreForm).removeCommand(localSubmitScoreForm.backCommand);
      ((Displayable) localSubmitScoreForm).setTitle("Message");
      ((Form) localSubmitScoreForm).append("Sending...");
      ((Form) localSubmitScoreForm).append("\n");
      ((Form) localSubmitScoreForm).append("Please waiting...");
      this.midlet.display.setCurrent(this);
      // sends from its own thread, so that the message shows while it waits for the server
      new Thread()
      {
        public void run()
        {
          SubmitScoreForm localSubmitScoreForm = SubmitScoreForm.this;
          localSubmitScoreForm.midlet.playerName = localSubmitScoreForm.nameField.getString();
          localSubmitScoreForm.midlet.email = localSubmitScoreForm.emailField.getString();
          try
          {
            if ((localSubmitScoreForm.highScores != null) && (localSubmitScoreForm.highScores.image != null))
              localSubmitScoreForm.highScores.submit(localSubmitScoreForm.connection, localSubmitScoreForm.highScores.image);
          }
          catch (Exception localException)
          {
            System.out.print(localException);
          }
          localSubmitScoreForm.submitScore();
          localSubmitScoreForm.midlet.canvas.showMenu();
          System.gc();
        }
      }.start();
    }
    else if (paramCommand == this.backCommand)
    {
      if (this.hasImage)
      {
        SubmitScoreForm localSubmitScoreForm = this;
        if (localSubmitScoreForm.highScores != null)
          localSubmitScoreForm.highScores.release();
        localSubmitScoreForm.highScores = null;
        localSubmitScoreForm.highScores = new HighScoreScreen(localSubmitScoreForm.midlet);
        localSubmitScoreForm.midlet.display.setCurrent(localSubmitScoreForm.highScores);
      }
      else
      {
        this.midlet.canvas.showMenu();
      }
    }
  }

  static String encodeParam(String paramString)
    throws IOException
  {
    byte[] bytes = String.valueOf(paramString).getBytes("UTF-8");
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
    {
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
    Object localObject1;
    StringBuffer localStringBuffer;
    append("Please wait while retrieving online scores...");
    try
    {
      localStringBuffer = new StringBuffer("http://scores.example/backend/scoresubmission.asp?game=");
      this.connection = ((HttpConnection)Connector.open(localStringBuffer.append(GameMenu.locale).append("&name=").append(encodeParam(this.midlet.playerName.replace(' ', '_'))).append("&score=").append(this.score).append("&series=").append(GameMenu.deviceModel).append("+&email=").append(encodeParam(this.midlet.email)).append("&country=").append(encodeParam(this.midlet.country)).toString()));
      this.connection.getResponseCode();
      while (size() > 0)
        delete(size() - 1);
      removeCommand(this.submitCommand);
    }
    catch (Exception localException1)
    {
      localObject1 = localException1;
      localException1.printStackTrace();
      while (size() >= 1)
        delete(size() - 1);
      append("Connection Failed\n");
    }
    localObject1 = this;
    int j = 0;
    int k = ((SubmitScoreForm)localObject1).score;
    String str = ((SubmitScoreForm)localObject1).midlet.playerName;
    // Insert the new score into the top five, shifting lower entries down
    for (int m = 0; m < 5; m++)
      if (((SubmitScoreForm)localObject1).midlet.scores[m] < k)
      {
        j = 1;
        int n = ((SubmitScoreForm)localObject1).midlet.scores[m];
        ((SubmitScoreForm)localObject1).midlet.scores[m] = k;
        k = n;
        String localObject2 = ((SubmitScoreForm)localObject1).midlet.names[m];
        ((SubmitScoreForm)localObject1).midlet.names[m] = str;
        str = localObject2;
      }
    // Serialized as name/score pairs joined by separator characters, followed by the player's details
    scoreSummary = new StringBuffer(String.valueOf(((SubmitScoreForm)localObject1).midlet.names[0])).append("@").append(((SubmitScoreForm)localObject1).midlet.scores[0]).append("/").append(((SubmitScoreForm)localObject1).midlet.names[1]).append("*").append(((SubmitScoreForm)localObject1).midlet.scores[1]).append("~").append(((SubmitScoreForm)localObject1).midlet.names[2]).append("^").append(((SubmitScoreForm)localObject1).midlet.scores[2]).append("(").append(((SubmitScoreForm)localObject1).midlet.names[3]).append(")").append(((SubmitScoreForm)localObject1).midlet.scores[3]).append("!").append(((SubmitScoreForm)localObject1).midlet.names[4]).append("#").append(((SubmitScoreForm)localObject1).midlet.scores[4]).append("%").append(((SubmitScoreForm)localObject1).midlet.playerName).append("&").append(((SubmitScoreForm)localObject1).midlet.email).append("$").append(((SubmitScoreForm)localObject1).midlet.country).append("+").toString();
    int m = j;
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
        throw new RecordStoreException();
      }
      recordStore = RecordStore.openRecordStore("DX", true);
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
