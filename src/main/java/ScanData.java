/*
 * Collects a set of connections and flattens their questions, answers and events into single lists
 * for index-based access. The question and answer arrays are rebuilt from scratch whenever a
 * connection is added, and allAnswers[k] is always the answer of allQuestions[k]. Events are
 * gathered into one Vector in connection order, but only when fillEvents runs.
 */
import java.util.Vector;

public class ScanData {
    private Vector connections;
    private Question[] allQuestions;
    private Answer[] allAnswers;
    private Vector eventsVector;

    /**
     * Keeps the caller's Vector itself, so later changes to it are seen here but do not rebuild
     * the flattened arrays.
     */
    public ScanData(Vector conVec) {
        connections = conVec;
        fillQuestionsAndAnswers();
        fillEvents();
    }

    /**
     * Rebuilds questions and answers only; call fillEvents as well for the new connection's events
     * to appear in getAllEvents.
     */
    public void addConnection(ConnectionData conData) {
        connections.addElement(conData);
        fillQuestionsAndAnswers();
    }

    public ConnectionData getConnectionAt(int index) {
        return (ConnectionData) connections.elementAt(index);
    }

    /**
     * Returns the live Vector; adding to it directly skips the rebuild that addConnection does.
     */
    public Vector getConnection() {
        return connections;
    }

    /**
     * Returns a new array on each call, in Vector order.
     */
    public ConnectionData[] getConnections() {
        ConnectionData[] tmpConData = new ConnectionData[connections.size()];

        for (int i = 0; i < connections.size(); i++) {
            tmpConData[i] = (ConnectionData) connections.elementAt(i);
        }

        return tmpConData;
    }

    /**
     * Two passes: first counts questions per connection to size the arrays, then copies them in
     * connection order, e.g. connections with 2 and 3 questions fill indexes 0–1 and 2–4.
     */
    private void fillQuestionsAndAnswers() {
        Question[][] allqst;
        int allcounter;
        int total = 0;
        ConnectionData[] tmpConData = getConnections();
        allqst = new Question[tmpConData.length][0];
        allcounter = 0;

        for (int i = 0; i < tmpConData.length; i++) {
            allqst[i] = tmpConData[i].getQuestions();
            total += allqst[i].length;
        }

        allQuestions = new Question[total];
        allAnswers = new Answer[total];

        for (int i = 0; i < tmpConData.length; i++) {
            for (int j = 0; j < allqst[i].length; j++) {
                allQuestions[allcounter] = allqst[i][j];
                allAnswers[allcounter] = allQuestions[allcounter].getAnswer();
                allcounter++;
            }
        }
    }

    public Question[] getAllQuestions() {
        return allQuestions;
    }

    public Answer[] getAllAnswers() {
        return allAnswers;
    }

    public int getAnswerCount() {
        return allAnswers.length;
    }

    public int GetConnectionCount() {
        return connections.size();
    }

    /**
     * Returns null for an index outside 0 to count minus one.
     */
    public Answer GetAnswerAt(int index) {
        if ((index >= allAnswers.length) || (index < 0)) {
            return null;
        }

        return allAnswers[index];
    }

    public Question GetQuestionAt(int index) {
        if (index >= allQuestions.length) {
            return null;
        }

        return allQuestions[index];
    }

    public Question[] GetQuestionsByConnection(ConnectionData connData) {
        return connData.getQuestions();
    }

    public Question[] GetQuestionsByConnectionIndex(int index) {
        return GetQuestionsByConnection(getConnections()[index]);
    }

    /**
     * Answers are taken from the questions each time, not from allAnswers, so they reflect the
     * connection's current questions.
     */
    public Answer[] GetAnswersByConnection(ConnectionData connData) {
        Question[] tmpQuestions = GetQuestionsByConnection(connData);
        Answer[] tmpAnswers = new Answer[tmpQuestions.length];

        for (int i = 0; i < tmpQuestions.length; i++) {
            tmpAnswers[i] = tmpQuestions[i].getAnswer();
        }

        return tmpAnswers;
    }

    public Answer[] getAnswersByConnectionIndex(int index) {
        return GetAnswersByConnection(getConnections()[index]);
    }

    /**
     * Replaces the previous events Vector instead of appending to it.
     */
    public void fillEvents() {
        ConnectionData[] tmpConData = getConnections();
        eventsVector = new Vector();

        for (int i = 0; i < tmpConData.length; i++) {
            for (int j = 0; j < tmpConData[i].getEventVector().size(); j++) {
                eventsVector.addElement(tmpConData[i].getEventVector().elementAt(j));
            }
        }
    }

    public Vector getAllEvents() {
        return eventsVector;
    }
}
