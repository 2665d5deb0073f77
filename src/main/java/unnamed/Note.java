package unnamed;

import java.util.Calendar;

/**
 * Represents the note instances managed by the application.
 */
public final class Note {
    /**
     * The title of the note derived from the
     * current weekday and day of the month.
     */
    public String title;

    /**
     * The text of the note.
     */
    public String text;

    /**
     * The position of the note on the screen.
     * -1,-1 indicates a position to be calculated.
     */
    public int x = -1;
    /**
     * The value -1 on either axis marks an unplaced note; drawNote computes the position and
     * writes it back.
     */
    public int y = -1;

    /**
     * Holds the saved Y coordinate.
     */
    public int savedY;

    /**
     * Constructor.
     *
     * @param text the text of the note.
     */
    public Note(String text) {
        // the array of strings for the days
        String[] weekdays =
                {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes weekdays, e.g. 4 gives
        // "Wed".
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        String sDate;
        // Days below 10 are zero-padded, so the 5th of a Wednesday gives the title "Wed 05".
        if (date < 10) {
            sDate = "0" + date;
        } else {
            sDate = date + "";
        }
        title = weekdays[day] + " " + sDate;
        this.text = text;
    }

    /**
     * Constructor.
     *
     * @param title the title of the note.
     * @param text  the text of the note.
     */
    public Note(String title, String text) {
        // This constructor leaves x and y at -1 and savedY at 0.
        this.text = text;
        this.title = title;
    }

    /**
     * String conversion method.
     *
     * @return the stringified instance Note object.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('{');
        sb.append(text);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Determines if the note instance
     * contains the x,y coordinate.
     *
     * @param x the x coordinate to check.
     * @param y the y coordinate to check.
     * @return true if the x,y coordinate lies
     *         within the box of the note, false otherwise.
     */
    public boolean contains(int x, int y) {
        // The box is 180x200. Its x edges count as inside, its y edges do not.
        if (x >= this.x &&
                x <= this.x + 180
                && y > this.y &&
                y < this.y + 200) {
            return true;
        }
        return false;
    }
}
