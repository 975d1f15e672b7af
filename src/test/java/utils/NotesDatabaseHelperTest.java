/*
 * Robolectric tests of NotesDatabaseHelper, each starting from a fixed tree: root folder Work, its
 * sub-folder Q1, and one note each at home, in Work and in Q1. They check the five tables of the
 * schema, reading items back by name and parent ids, listings that return only the place asked
 * for, and position numbering with the newest item first. They also check renames that keep ids,
 * and deletes matched by name together with parent.
 */
package utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesDatabaseHelperTest {

    /**
     * work and q1 hold the ids the database gave Work and Q1, read back during setup; the tests
     * pass them as parent tags.
     */
    private NotesDatabaseHelper db;
    private String work, q1;

    /** Folder "Work" with sub-folder "Q1"; a note at home, in Work and in Q1, stored as the screens store them. */
    @Before
    public void storeTree() {
        // Assertions such as a single root folder rely on each test starting from an empty
        // database.
        db = new NotesDatabaseHelper(RuntimeEnvironment.getApplication());
        // Every insert is followed by its refresh call; after such a refresh, the position test
        // expects the newest item at position 1.
        db.refreshFolders();
        db.addFolder("Work", "t");
        work = db.getFolderId("Work");
        // Home notes take "0" as their folder tag, and getSubFolders("0") later expects no
        // sub-folders there.
        db.insertNote("Shop", "0", "t", "<b>milk</b>");
        db.refreshNotes();
        db.insertFolderNote("Plan", work, "t", "<p>plan</p>", "Work");
        db.refreshFolder(work);
        db.createFolder("Q1", work, "t", "Work");
        db.refreshSubFolders(work);
        q1 = db.getFolderId("Q1", work);
        db.insertNestedNote("Goal", work, "Work", "t", q1, "Q1", "<i>goal</i>");
        db.refreshNestedFolder(work, q1);
    }

    @Test
    public void createsTheFiveTables() {
        // Lists user tables by name, leaving out the two that Android and AUTOINCREMENT create on
        // their own.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        assertEquals(Arrays.asList("folders", "nested_notes", "notes", "security_questions", "sub_folder"), names);
    }

    @Test
    public void readsEachItemBackUnderItsTags() {
        List<IdNameEntry> roots = db.getRootFolders();
        assertEquals(1, roots.size());
        assertEquals("Work", roots.get(0).getName());
        assertEquals(work, roots.get(0).getId());
        assertEquals("Work", db.getDashboardFolders().get(0).getName());

        // Shop, a note, comes back in this listing with type 1.
        FolderEntry home = db.getFolderEntries("0").get(0);
        assertEquals("Shop", home.getName());
        assertEquals(1, home.getType());
        assertEquals("<b>milk</b>", db.getNoteContent("Shop", "0"));
        // Lookups match name and folder together: Shop asked for under Work misses and gives "",
        // which is also what the id getters return on a miss below.
        assertEquals("", db.getNoteContent("Shop", work));
        assertEquals(db.getAllNotes().get(0).getId(), db.getNoteId("Shop"));

        assertEquals(Arrays.asList("Plan"), db.getNoteNames(work));
        assertEquals("<p>plan</p>", db.getNoteContent("Plan", work));
        assertEquals(db.getFolderNotes(work).get(0).getId(), db.getFileId("Plan", work));

        assertEquals("Q1", db.getSubFolders(work).get(0).getName());
        assertEquals(q1, db.getSubFolders(work).get(0).getId());
        assertEquals(0, db.getSubFolders("0").size());

        assertEquals(Arrays.asList("Goal"), db.getNestedNoteNames(work, q1));
        assertEquals("<i>goal</i>", db.getNestedNoteContent("Goal", work, q1));
        assertEquals(db.getNestedNotes(work, q1).get(0).getId(), db.getNestedFileIdByName("Goal", work, q1));
        // Goal under Work but with sub-folder tag "0" misses as well.
        assertEquals("", db.getNestedNoteContent("Goal", work, "0"));
    }

    @Test
    public void eachListingHoldsOnlyThePlaceAskedForThisTime() {
        db.getNoteNames(work);
        assertEquals(Arrays.asList("Shop"), db.getNoteNames("0"));
        db.getFolderEntries("0");
        assertEquals("Plan", db.getFolderEntries(work).get(0).getName());
        // Asking for Work a second time still gives one item, not two.
        assertEquals(1, db.getFolderEntries(work).size());
        db.getNestedNotes(work, q1);
        assertEquals(1, db.getNestedNotes(work, q1).size());
    }

    @Test
    public void newestItemTakesPositionOneAndTheOthersMoveDown() {
        db.insertNote("List", "0", "t", "x");
        db.refreshNotes();
        // Positions are passed as strings: List, added last, takes "1" and Shop moves to "2".
        assertEquals("List", db.getNameAtPosition("1"));
        assertEquals("Shop", db.getNameAtPosition("2"));

        db.insertFolderNote("Plan2", work, "t", "x", "Work");
        db.refreshFolder(work);
        assertEquals("Plan2", db.getNoteNameAtPosition("1", work));
        assertEquals("Plan", db.getNoteNameAtPosition("2", work));
        // Adding Plan2 to Work gives home no third position, so each level is numbered on its own.
        assertEquals("", db.getNameAtPosition("3"));

        db.insertNestedNote("Goal2", work, "Work", "t", q1, "Q1", "x");
        db.refreshNestedFolder(work, q1);
        assertEquals("Goal2", db.getNestedFileNameByPosition("1", work, q1));
        assertEquals("Goal", db.getNestedNoteNameAtPosition("2", work, q1));
        // A position can be set outright, here 5 while Q1 holds only two notes.
        db.updateNestedNotePosition("Goal", "5", work, q1);
        assertEquals("Goal", db.getNestedFileNameByPosition("5", work, q1));
    }

    @Test
    public void renamesKeepTheIds() {
        // The new name comes first, then the old one; the id stays and the old name then misses
        // with "".
        db.renameFolder("Home", "Work", "t2");
        assertEquals(work, db.getFolderId("Home"));
        assertEquals("", db.getFolderId("Work"));
        db.setFolderName("Job", work);
        assertEquals(work, db.getFolderId("Job"));

        // The four-argument form renames within the given parent, and the two-argument getFolderId
        // finds it under work.
        db.renameFolder("Q2", "Q1", "t2", work);
        assertEquals(q1, db.getFolderId("Q2", work));
        db.setSubFolderName("Q3", q1, "");
        assertEquals(q1, db.getFolderId("Q3", work));

        // updateNote is keyed by id, so the content is found under the new name afterwards.
        db.updateNote("Shopping", db.getNoteId("Shop"), "t2", "<b>eggs</b>");
        assertEquals("<b>eggs</b>", db.getNoteContent("Shopping", "0"));
        db.updateNestedNote("Aim", db.getNestedFileIdByName("Goal", work, q1), "t2", work, q1, "<i>aim</i>");
        assertEquals("<i>aim</i>", db.getNestedNoteContent("Aim", work, q1));
    }

    @Test
    public void deletesByNameAndTag() {
        // A second Plan at home shows that deletes match the folder as well: removing Plan from
        // Work leaves the home Plan.
        db.insertNote("Plan", "0", "t", "home plan");
        db.deleteNoteFromFolder("Plan", work);
        assertEquals("", db.getFileId("Plan", work));
        assertEquals("home plan", db.getNoteContent("Plan", "0"));
        db.deleteNoteByName("Plan");
        assertEquals("", db.getNoteId("Plan"));

        db.deleteNestedNote("Goal", work, q1);
        assertEquals("", db.getNestedFileIdByName("Goal", work, q1));
        // A second Q1 under parent "7" shares the name; deleting by q1 and work must remove only
        // Work's Q1.
        db.createFolder("Q1", "7", "t", "Home");
        db.deleteFolder("Q1", q1, work);
        assertEquals(0, db.getSubFolders(work).size());
        assertEquals("Q1", db.getSubFolders("7").get(0).getName());

        db.insertFolderNote("Plan", work, "t", "x", "Work");
        // Deleting Work is expected to take its notes with it; the single note counted is Shop,
        // the only one not deleted above.
        db.deleteFolder("Work", work);
        assertEquals(0, db.getRootFolders().size());
        assertEquals("", db.getFileId("Plan", work));
        assertEquals(1, db.countNotes());
    }
}
