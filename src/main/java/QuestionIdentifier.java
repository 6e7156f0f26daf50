/*
 * Wraps either a Question or an Events object behind one interface, recording which in
 * identifierType, and each accessor branches on that type to choose where the start date, label
 * and icon come from. The warning icon is a static field shared by every instance, and loading it
 * is attempted at most once, on the first setEventIcon(true) call.
 */
import java.net.URL;

import javax.swing.ImageIcon;

/**
 *  Class which can identify a question or an event
 */
public class QuestionIdentifier {
  private Question question = null;
  private Events event = null;
  private String typeId;
  private boolean bAddToTree;

  public final static int TYPE_QUESTION = 0;
  public final static int TYPE_EVENT = 1;
  private int identifierType;

  /**
   * Stays null if the single load attempt fails, because bIconDone is set before the attempt.
   */
  private static ImageIcon warningIcon = null;
  private static boolean bIconDone = false;
  private boolean bIconEvent;

  public QuestionIdentifier(Question q, String id) {
    question = q;
    typeId = id;

    identifierType = TYPE_QUESTION;
    bAddToTree = true;
    bIconEvent = false;
  }

  /**
   * Event identifiers leave question null, so getQuestion returns null for them, and bIconEvent
   * keeps its default of false.
   */
  public QuestionIdentifier(Events e, String id, boolean bAdded) {
    event = e;
    typeId = id;

    identifierType = TYPE_EVENT;
    bAddToTree = bAdded;
  }

  public boolean isCriticalEvent() {
    boolean bOk = false;

    if ((identifierType == TYPE_EVENT) &&
        event.getType().equals("Critical")) bOk = true;

    return bOk;
  }

  public String getStartDate() {
    String sDat;
    if (identifierType == TYPE_QUESTION) sDat = question.getAnswer().getStartDate();
    else sDat = event.getDate() + " " + event.getTime();

    return sDat;
  }

  public Question getQuestion() {
    return question;
  }

  public String getTypeId() {
    return typeId;
  }

  public int getType() {
    return identifierType;
  }

  public void setEventIcon(boolean bIcon) {
    bIconEvent = bIcon;
    if (bIcon) {
      if (bIconDone) return;
      bIconDone = true;

      try {
        warningIcon = new ImageIcon( new URL( LxPortal.makeURLstring( "/html/warning16.gif")));
      } catch (Exception ex) { }
    }
  }

  public ImageIcon getIconForEvent() {
    ImageIcon Iicon = null;

    // For a question, the shared icon is returned only after setEventIcon(true); otherwise the
    // result is null.
    if (identifierType == TYPE_QUESTION) {
      if (bIconEvent) return warningIcon;
    }
    else Iicon = event.getIconForEvent();

    return Iicon;
  }

  public String toString() {
    String resString = null;
    if (identifierType == TYPE_QUESTION) resString = question.GetShortDescription();
    else {
      resString = event.getQuestionDescription();
      // With no description, the label is the event type plus the question number unless that
      // number is "na" in any case; for example, type "Critical" and number "12" give "Critical
      // 12".
      if (resString == null) {
        if (event.getQuesNumber().equalsIgnoreCase("na")) resString = event.getType();
        else   resString = event.getType() + " " + event.getQuesNumber();
      }
    }

    return resString;
  }

  public boolean wasAdded() {
    return bAddToTree;
  }
}
