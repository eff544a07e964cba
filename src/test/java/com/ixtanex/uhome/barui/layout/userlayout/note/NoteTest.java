/*
 * Checks the bar's notebook against notes.db through the note item and its full-screen page.
 * Helpers read and seed the database directly through NoteDatabase, open the page with a tap,
 * press the edit bar's buttons by child index and type through an InputConnection as a keyboard
 * would. Each test compares the database rows, the item's face on the bar, and the page's list,
 * which puts the last-stored note on top. Rows come back in stored order and a saved edit moves a
 * note to the end, so "newest" means last stored, not latest stamp.
 */
package com.ixtanex.uhome.barui.layout.userlayout.note;

import static com.ixtanex.uhome.barui.BarScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;

import com.ixtanex.uhome.R;
import com.ixtanex.uhome.barui.BarScreen;
import com.ixtanex.uhome.barui.common.NoteDatabase;
import com.ixtanex.uhome.barui.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    /**
     * The only note a fresh database holds, as the first test asserts.
     */
    private static final String WELCOME = "Welcome to your notes. Swipe right on the bar item to write one.";
    /**
     * Earlier than any stamp taken from the clock, so string order tells a seeded time from a new
     * one.
     */
    private static final String OLD_TIME = "2001-02-03 04:05";
    /** How the note code stamps a note. */
    private static final String STAMP = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}";

    private final Context mContext = RuntimeEnvironment.getApplication();

    private NoteDatabase open() {
        // Each helper opens its own connection and closes it before returning, so no test keeps
        // the database open while the bar reads it.
        NoteDatabase db = new NoteDatabase(mContext);
        db.open();
        return db;
    }

    /** The notes in notes.db, oldest first: {content, time} each. */
    private List<List<String>> notes() {
        NoteDatabase db = open();
        List<List<String>> notes = new ArrayList<>();
        Cursor c = db.getAllRecord();
        while (c.moveToNext()) {
            // Takes column 1 as the content and column 2 as the time.
            notes.add(Arrays.asList(c.getString(1), c.getString(2)));
        }
        c.close();
        db.close();
        return notes;
    }

    /** Writes a note into notes.db, as an earlier session of the notebook would have. */
    private void seed(String content, String time) {
        NoteDatabase db = open();
        // The time is stored as given, so a test can write stamps from the past.
        db.insert(content, time, "");
        db.close();
    }

    /** The face of the note item: its title, then the newest note's date, time and text. */
    private static List<String> face(BarScreen screen) {
        return texts(screen.item("note"));
    }

    private static List<String> face(String content, String time) {
        // Splits a stamp at fixed places: the first ten characters are the date and everything
        // after the space at index 10 is the time, placed between the title "Note" and the
        // content.
        return Arrays.asList("Note", time.substring(0, 10), time.substring(11), content);
    }

    /** Opens the notebook as a user does: a tap on the note item. */
    private static NoteFullScreenView openNotebook(BarScreen screen) {
        NoteFullScreenView page = screen.launcher.getNoteFullScreenView();
        screen.tap(screen.center("note"));
        assertTrue(page.isOpen());
        return page;
    }

    /** The edit mode's bar: 0 the list button, 2 the add/finish button. */
    private static void tapEditBar(BarScreen screen, NoteFullScreenView page, int button) {
        // Child 0 of the page's root is the list mode and child 1 the edit mode; the edit mode's
        // first child holds the buttons.
        ViewGroup editMode = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(1);
        screen.tap(BarScreen.center(((ViewGroup) editMode.getChildAt(0)).getChildAt(button)));
    }

    private static ListView list(NoteFullScreenView page) {
        ViewGroup listMode = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        // The ListView is the first child of the list mode's second child.
        return (ListView) ((ViewGroup) listMode.getChildAt(1)).getChildAt(0);
    }

    /** Starts with the welcome note and a newer one, and opens the notebook at its list. */
    private BarScreen startAtTheList() {
        // notes() later lists the welcome note first and this one second, so the list opens with
        // this note on top.
        seed("Shopping list", OLD_TIME);
        BarScreen screen = new BarScreen();
        tapEditBar(screen, openNotebook(screen), 0);
        return screen;
    }

    /** Types text at the end of the note, as the keyboard does. */
    private static void type(NoteFullScreenView page, String text) {
        InputConnection ic = page.mEditNoteView.onCreateInputConnection(new EditorInfo());
        int end = page.mEditNoteView.length();
        ic.setSelection(end, end);
        // A cursor position of 1 leaves the cursor just after the committed text, and the earlier
        // selection makes the text go at the end.
        ic.commitText(text, 1);
    }

    @Test
    public void theNoteItemShowsTheNewestNoteTheWelcomeNoteOnANewInstallOrNoNotes() {
        // A new install already holds the welcome note, and the face shows it with its stamp split
        // into date and time.
        BarScreen screen = new BarScreen();
        List<List<String>> notes = notes();
        assertEquals(1, notes.size());
        assertEquals(WELCOME, notes.get(0).get(0));
        assertEquals(face(WELCOME, notes.get(0).get(1)), face(screen));

        // Its time is older than the welcome note's, yet the face switches to it because it is the
        // last one stored.
        seed("Shopping list", OLD_TIME);
        assertEquals(face("Shopping list", OLD_TIME), face(new BarScreen()));

        NoteDatabase db = open();
        // Deleting records 1 and 2 empties the table; the face then drops date and time and reads
        // "No notes".
        db.delete(1);
        db.delete(2);
        db.close();
        assertEquals(Arrays.asList("Note", "No notes"), face(new BarScreen()));
    }

    @Test
    public void aNewNoteIsSavedOnFinishAndShowsOnTheBarButAnEmptyOneIsRefused() {
        BarScreen screen = new BarScreen();
        NoteFullScreenView page = openNotebook(screen);
        // Button 2 starts a new note; pressed again after typing, it finishes and saves it.
        tapEditBar(screen, page, 2);
        type(page, "Buy milk");
        tapEditBar(screen, page, 2);

        List<List<String>> notes = notes();
        assertEquals(2, notes.size());
        assertEquals("Buy milk", notes.get(1).get(0));
        assertEquals(face("Buy milk", notes.get(1).get(1)), face(screen));
        // Finishing clears the editor for the next note.
        assertEquals("", page.mEditNoteView.getText().toString());

        // A note finished with nothing typed is refused with the no_input toast, and the table
        // stays exactly as it was.
        tapEditBar(screen, page, 2);
        tapEditBar(screen, page, 2);
        assertEquals(mContext.getString(R.string.no_input), ShadowToast.getTextOfLatestToast());
        assertEquals(notes, notes());
    }

    @Test
    public void aNoteOpenedFromTheListIsChangedAndSavedAndTheBarFollows() {
        BarScreen screen = startAtTheList();
        NoteFullScreenView page = screen.launcher.getNoteFullScreenView();
        // Row 1 of the list is the welcome note, since the seeded note sits at row 0.
        screen.tap(BarScreen.center(list(page).getChildAt(1)));
        assertEquals(WELCOME, page.mEditNoteView.getText().toString());
        type(page, " Done.");
        tapEditBar(screen, page, 2);

        // The changed note is saved as the last row, after the seeded one, and the bar now shows
        // it.
        List<List<String>> notes = notes();
        assertEquals(2, notes.size());
        assertEquals("Shopping list", notes.get(0).get(0));
        assertEquals(WELCOME + " Done.", notes.get(1).get(0));
        assertEquals(face(WELCOME + " Done.", notes.get(1).get(1)), face(screen));
    }

    @Test
    public void theListShowsTheNewestNoteFirstAndARightSwipeOnARowOffersItsDeletion() {
        BarScreen screen = startAtTheList();
        NoteFullScreenView page = screen.launcher.getNoteFullScreenView();
        ListView list = list(page);
        String welcomeTime = notes().get(0).get(1);
        // The list reads row by row, content then time, with the seeded note first.
        assertEquals(Arrays.asList("Shopping list", OLD_TIME, WELCOME, welcomeTime), texts(list));

        View row = list.getChildAt(0);
        // The delete button stays hidden until a rightward swipe of Utils.dipValue2PxValue(20)
        // pixels across the row shows it.
        View delete = row.findViewById(R.id.del_item);
        assertEquals(View.GONE, delete.getVisibility());
        screen.swipe(BarScreen.center(row), Utils.dipValue2PxValue(20), 0);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Tapping it removes the row from both the table and the list, and the bar falls back to
        // the remaining note.
        screen.tap(BarScreen.center(delete));

        assertEquals(Arrays.asList(Arrays.asList(WELCOME, welcomeTime)), notes());
        assertEquals(Arrays.asList(WELCOME, welcomeTime), texts(list));
        assertEquals(face(WELCOME, welcomeTime), face(screen));
    }

    @Test
    public void closingTheNotebookSavesTheNoteBeingWrittenWithTheTimeItWasWritten() {
        BarScreen screen = startAtTheList();
        NoteFullScreenView page = screen.launcher.getNoteFullScreenView();
        // The user looks at the other note first, then starts a new one.
        screen.tap(BarScreen.center(list(page).getChildAt(0)));
        tapEditBar(screen, page, 2);
        type(page, "Buy milk");
        // Back with unsaved text stores it as a third row stamped from the clock, so its time
        // matches STAMP and sorts after OLD_TIME.
        screen.launcher.onBackPressed();
        BarScreen.settle();

        List<List<String>> notes = notes();
        assertEquals(3, notes.size());
        assertEquals("Buy milk", notes.get(2).get(0));
        assertTrue(notes.get(2).get(1), notes.get(2).get(1).matches(STAMP));
        assertTrue(notes.get(2).get(1).compareTo(OLD_TIME) > 0);
        assertEquals(face("Buy milk", notes.get(2).get(1)), face(screen));

        // A note opened from the list and changed takes the time of the change too.
        tapEditBar(screen, openNotebook(screen), 0);
        // With three notes the list runs Buy milk, Shopping list, welcome note, so row 1 is the
        // seeded note.
        screen.tap(BarScreen.center(list(page).getChildAt(1)));
        type(page, " and eggs");
        screen.launcher.onBackPressed();
        BarScreen.settle();
        notes = notes();
        // Saving the edit moves it to the last row and replaces OLD_TIME with a newer stamp.
        assertEquals("Shopping list and eggs", notes.get(2).get(0));
        assertTrue(notes.get(2).get(1), notes.get(2).get(1).compareTo(OLD_TIME) > 0);
    }

    @Test
    public void aDragOverTheNoteLeavesItUnpressedAndACancelledSwipeLetsThePageGo() {
        BarScreen screen = new BarScreen();
        NoteFullScreenView page = openNotebook(screen);
        int[] at = BarScreen.center(page.mEditNoteView);
        // A press, a 100-pixel drag downward and a lift on the editor must not leave it pressed.
        screen.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        screen.drag(at, 0, 100);
        screen.touch(MotionEvent.ACTION_UP, at[0], at[1] + 100);
        assertFalse(page.mEditNoteView.isPressed());

        // A left swipe that the system cancels ends as one let go: the page slides closed.
        screen.swipe(at, -page.getWidth() / 2, 0, MotionEvent.ACTION_CANCEL);
        assertFalse(page.isOpen());
    }

    @Test
    public void notesAreStampedWithZeroPaddedDateAndTimeAndThePageNamesTheWeekday() {
        TimeZone saved = TimeZone.getDefault();
        // A zone where it is now five in the morning: the hour keeps two digits.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((29 - utcHour) % 24 * 3600000, "five"));
        try {
            String stamp = Utils.nowDateAndTimeString();
            assertTrue(stamp, stamp.matches(STAMP));
            // Characters 11 and 12 hold the hour, so a one-digit hour must keep its leading zero.
            assertEquals("05", stamp.substring(11, 13));
        } finally {
            // The default zone is shared by the whole process, so it is put back even when an
            // assert fails.
            TimeZone.setDefault(saved);
        }

        seed("Dentist", "2024-01-05 09:07");
        BarScreen screen = new BarScreen();
        // The face repeats the stored stamp's zero-padded date and time.
        assertEquals(face("Dentist", "2024-01-05 09:07"), face(screen));
        NoteFullScreenView page = openNotebook(screen);
        // The page drops the zeros from month and day and writes the weekday after the time, two
        // spaces apart.
        assertEquals(Arrays.asList("Note", "2024-1-5", "09:07  Friday", "Dentist"), texts(page));
    }
}
