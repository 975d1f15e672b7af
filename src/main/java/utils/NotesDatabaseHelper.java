/*
 * Stores a notes app's data in one SQLite file across five tables: top-level folders, notes,
 * sub_folder rows under a folder, nested_notes inside a sub-folder, and security_questions. Rows
 * are linked only by text tag columns: a note's or sub-folder's FOLDER_TAG holds a parent folder
 * id, and a nested note also carries nested_folder_id, while SP_FOLDER_NAME and NESTED_FOLDER_NAME
 * keep copies of parent names. New folders and notes are inserted at position 0, and the matching
 * refresh method must run first to push existing rows down by one. Most lookups return the first
 * matching row as text, or "" when nothing matches, and most writes catch and log exceptions
 * rather than throw.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import events.NotesLimitEvent;
import callbacks.DataListener;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * As a SQLiteOpenHelper, it runs onCreate the first time AddNotes.db is opened and onUpgrade when
 * the stored schema version differs from 4.
 */
public class NotesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set only by the two-argument constructor and null when the one-argument constructor is used.
     */
    private DataListener listener;
    private Context context;
    private ArrayList<String> folderNames = new ArrayList<>();
    /**
     * Each of the list fields below holds the result of the latest call to its query method;
     * because every call assigns a fresh list, a list handed to a caller earlier is not cleared by
     * a later query.
     */
    private ArrayList<String> fileNames = new ArrayList<>();
    private List<FolderEntry> folders = new ArrayList<>();
    private List<FolderEntry> files = new ArrayList<>();
    private ArrayList<FolderEntry> pendingItems = new ArrayList<>();
    ArrayList<String> nestedFileNames = new ArrayList<>();
    ArrayList<IdNameEntry> nestedFileItems = new ArrayList<>();
    private ArrayList<IdNameEntry> noteItems = new ArrayList<>();

    /**
     * Calling getWritableDatabase here opens the file at construction time, so onCreate or
     * onUpgrade runs now rather than on the first query.
     */
    public NotesDatabaseHelper(Context context) {
        super(context, "AddNotes.db", null, 4);
        getWritableDatabase();
        this.context = context;
    }

    /**
     * Same eager open as the one-argument constructor, and it also keeps the listener.
     */
    public NotesDatabaseHelper(Context context, DataListener listener) {
        super(context, "AddNotes.db", null, 4);
        getWritableDatabase();
        this.context = context;
        this.listener = listener;
    }

    /**
     * With a null where clause, ANSWERS is set to NULL on every row while the questions stay;
     * afterwards getQuestionForAnswer matches nothing, because NULL never equals a bound value.
     */
    public void clearAnswers() {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        // The cast selects the put(String, String) overload, since a bare null would be ambiguous
        // among ContentValues' many put overloads.
        contentValues.put("ANSWERS", (String) null);
        db.update("security_questions", contentValues, null, null);
    }

    /**
     * Inserts a question with ANSWERS left NULL until saveAnswer fills it; the same question text
     * passed twice gives two separate rows.
     */
    public void addQuestions(String question) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("QUESTIONS", question);
            db.insert("security_questions", "QUESTIONS", contentValues);
        } catch (Exception e) {
            Log.e("ContentValues", "addQuestions: " + e);
        }
    }

    /**
     * Writes the answer on every row whose QUESTIONS text equals question exactly; if no row
     * matches, nothing is inserted and no error is raised.
     */
    public void saveAnswer(String answer, String question) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("ANSWERS", answer);
            // String.valueOf turns a null argument into the text "null", so a null question
            // matches only a row holding that literal text; the same holds for every
            // String.valueOf selection argument in this class.
            db.update("security_questions", contentValues, "QUESTIONS = ?", new String[]{String.valueOf(question)});
        } catch (Exception e) {
            Log.e("ContentValues", "addQuestions: " + e);
        }
    }

    /**
     * Renames every folder row whose FOLDER_NAME equals prevFolderName and stamps it with
     * time. Duplicate names are all renamed.
     */
    public void renameFolder(String folderName, String prevFolderName, String time) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_NAME", folderName);
            contentValues.put("FOLDER_TIME", time);
            // The SP_FOLDER_NAME copies in notes, sub_folder and nested_notes are not changed by
            // this rename, so later updateFolderIdIn calls must be given the name those rows were
            // stored with.
            db.update("folders", contentValues, "FOLDER_NAME = ?", new String[]{String.valueOf(prevFolderName)});
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * The row gets no SP_FOLDER_NAME and no INSIDE_FOLDER_FILE_POSITION, so updateFolderIdInNotes
     * never moves it and getNoteNameAtPosition never finds it. At 999 rows the check passes and
     * the table reaches 1000; the next call posts the event instead.
     */
    public void insertNote(String noteName, String folderId, String time, String content) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // When the notes table holds exactly 1000 rows, no row is inserted and a
            // NotesLimitEvent is posted to EventBus.getDefault() instead.
            if (countNotes() == 1000) {
                EventBus.getDefault().post(new NotesLimitEvent());
            } else {
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("FILE_NAME", noteName);
                    contentValues.put("FOLDER_TAG", folderId);
                    contentValues.put("FILE_TIME", time);
                    // A new note takes position 0. Call refreshNotes before this insert so
                    // the earlier notes move down and this one stays at 0.
                    contentValues.put("FILE_POSITION", 0);
                    contentValues.put("FILE_CONTENT", content);
                    db.insert("notes", "FILE_NAME", contentValues);
                } catch (Exception e) {
                    Log.e("add_exception", e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * Notes from here and from insertNote share the single 1000-row count. To keep this note at 0
     * inside its folder, call refreshFolder(folderId) before it.
     */
    public void insertFolderNote(String noteName, String folderId, String time, String content, String folderName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Same 1000-row limit on the notes table as in insertNote.
            if (countNotes() == 1000) {
                EventBus.getDefault().post(new NotesLimitEvent());
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("FILE_NAME", noteName);
                contentValues.put("FOLDER_TAG", folderId);
                // Storing the parent name lets updateFolderIdInNotes find this row later, since
                // that method matches both FOLDER_TAG and SP_FOLDER_NAME.
                contentValues.put("SP_FOLDER_NAME", folderName);
                contentValues.put("FILE_TIME", time);
                // Only INSIDE_FOLDER_FILE_POSITION is set. FILE_POSITION stays NULL, so
                // getNameAtPosition never finds this row.
                contentValues.put("INSIDE_FOLDER_FILE_POSITION", 0);
                contentValues.put("FILE_CONTENT", content);
                db.insert("notes", "FILE_NAME", contentValues);
            }
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * The row is matched by FOLDER_TAG, nested_folder_id and FILE_ID.
     */
    public void updateNestedNote(String noteName, String fileId, String time, String folderId, String nestedFolderId, String content) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FILE_NAME", noteName);
            contentValues.put("FILE_TIME", time);
            contentValues.put("FILE_CONTENT", content);
            // All three values must match. With no match, nothing changes and no error is raised;
            // the position columns are not touched.
            db.update("nested_notes", contentValues, "FOLDER_TAG = ? AND nested_folder_id = ? AND FILE_ID = ?",
                    new String[]{String.valueOf(folderId), String.valueOf(nestedFolderId), String.valueOf(fileId)});
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * The limit check counts rows of notes, not nested_notes, so this insert is blocked only when
     * the notes table is at 1000. Call refreshNestedFolder(folderId, nestedFolderId) first,
     * because INSIDE_FOLDER_FILE_POSITION is the position the nested lookups read and shift.
     */
    public void insertNestedNote(String noteName, String folderId, String folderName, String time, String nestedFolderId, String nestedFolderName, String content) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (countNotes() == 1000) {
                EventBus.getDefault().post(new NotesLimitEvent());
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("FILE_NAME", noteName);
                contentValues.put("FOLDER_TAG", folderId);
                contentValues.put("SP_FOLDER_NAME", folderName);
                contentValues.put("FILE_TIME", time);
                contentValues.put("FILE_POSITION", 0);
                contentValues.put("INSIDE_FOLDER_FILE_POSITION", 0);
                contentValues.put("nested_folder_id", nestedFolderId);
                contentValues.put("NESTED_FOLDER_NAME", nestedFolderName);
                contentValues.put("FILE_CONTENT", content);
                db.insert("nested_notes", "FILE_NAME", contentValues);
            }
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * Returns QUESTIONS from the first row whose ANSWERS equals answer exactly, or "" when none
     * match or the query fails. If two questions share an answer, whichever row SQLite yields
     * first is returned.
     */
    public String getQuestionForAnswer(String answer) {
        SQLiteDatabase db = getReadableDatabase();
        String question = "";
        try {
            Cursor cursor = db.rawQuery("SELECT QUESTIONS FROM security_questions WHERE ANSWERS = ?", new String[]{String.valueOf(answer)});
            if (cursor != null && cursor.moveToFirst()) {
                question = cursor.getString(0);
            }
            cursor.close();
            return question;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return question;
    }

    /**
     * Pairs with addFolder, which inserts at 0. For example, positions 0 and 1 become 1 and 2, and
     * the new folder then takes 0.
     */
    public void refreshFolders() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE folders SET FOLDER_POSITION = FOLDER_POSITION + 1");
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
    }

    /**
     * Duplicate folder names are accepted. getFolderId and renameFolder then see every row with
     * that name.
     */
    public void addFolder(String folderName, String time) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_NAME", folderName);
            contentValues.put("FOLDER_TIME", time);
            contentValues.put("FOLDER_POSITION", 0);
            db.insert("folders", "FOLDER_NAME", contentValues);
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * Matches sub_folder FOLDER_NAME and its parent FOLDER_TAG, so a sub-folder of the same name
     * in another parent stays.
     */
    public void deleteFolder(String subFolderName, String subFolderId, String folderId) {
        SQLiteDatabase db = getWritableDatabase();
        // nested_notes rows that point at this sub-folder are not removed here.
        db.delete("sub_folder", "FOLDER_NAME = ? AND FOLDER_TAG = ?", new String[]{String.valueOf(subFolderName), String.valueOf(folderId)});
    }

    /**
     * Matching on FILE_ID, the autoincrement key, means a rename still finds the row. FOLDER_TAG
     * and the position columns are left as they were.
     */
    public void updateNote(String noteName, String fileId, String time, String content) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FILE_NAME", noteName);
            contentValues.put("FILE_TIME", time);
            contentValues.put("FILE_CONTENT", content);
            db.update("notes", contentValues, "FILE_ID = ?", new String[]{String.valueOf(fileId)});
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * Reads INSIDE_FOLDER_FILE_POSITION, which insertFolderNote sets and refreshFolder shifts.
     * Example: refreshFolder then insert A gives A=0; refreshFolder then insert B gives A=1 and
     * B=0, so position "1" returns A's name.
     */
    public String getNoteNameAtPosition(String position, String folderId) {
        SQLiteDatabase db = getReadableDatabase();
        String noteName = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_NAME FROM notes WHERE INSIDE_FOLDER_FILE_POSITION = ? AND FOLDER_TAG = ?",
                    new String[]{String.valueOf(position), String.valueOf(folderId)});
            if (cursor != null && cursor.moveToFirst()) {
                noteName = cursor.getString(0);
            }
            cursor.close();
            return noteName;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return noteName;
    }

    /**
     * Shifts all notes, in every folder, by one position. It pairs with insertNote, which inserts
     * at 0.
     */
    public void refreshNotes() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Positions are stored as text, but SQLite arithmetic turns "0" into a number and the
            // result is stored back as "1", so lookups by the string "1" still match. Rows with
            // NULL FILE_POSITION stay NULL, since NULL + 1 is NULL.
            db.execSQL("UPDATE notes SET FILE_POSITION = FILE_POSITION + 1");
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
    }

    /**
     * Pairs with insertFolderNote for the given folder only. Notes tagged with other folders, and
     * rows whose INSIDE_FOLDER_FILE_POSITION is NULL, keep their value.
     */
    public void refreshFolder(String folderId) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE notes SET INSIDE_FOLDER_FILE_POSITION = INSIDE_FOLDER_FILE_POSITION + 1 WHERE FOLDER_TAG = ?",
                    new Object[]{String.valueOf(folderId)});
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
    }

    public void deleteNestedNote(String noteName, String folderId, String nestedFolderId) {
        SQLiteDatabase db = getWritableDatabase();
        // Every row with this name in that nested folder is removed, duplicates included. There is
        // no try here, so a SQLite exception reaches the caller.
        db.delete("nested_notes", "FILE_NAME = ? AND FOLDER_TAG = ? AND nested_folder_id = ?",
                new String[]{String.valueOf(noteName), String.valueOf(folderId), String.valueOf(nestedFolderId)});
    }

    /**
     * The sub-folder starts with both positions at 0. refreshSubFolders later shifts only
     * INSIDE_FOLDER_FILE_POSITION, so FOLDER_POSITION stays 0.
     */
    public void createFolder(String subFolderName, String folderId, String time, String folderName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_NAME", subFolderName);
            contentValues.put("FOLDER_TIME", time);
            contentValues.put("FOLDER_TAG", folderId);
            contentValues.put("SP_FOLDER_NAME", folderName);
            contentValues.put("FOLDER_POSITION", 0);
            contentValues.put("INSIDE_FOLDER_FILE_POSITION", 0);
            db.insert("sub_folder", "FOLDER_NAME", contentValues);
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * queryNumEntries counts every row of notes, whatever its folder; nested_notes rows are not
     * included.
     */
    public long countNotes() {
        SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "notes");
    }

    /**
     * Searches by name across all folders and returns the first FILE_ID found, such as "12", or ""
     * when there is none.
     */
    public String getNoteId(String noteName) {
        SQLiteDatabase db = getReadableDatabase();
        String fileId = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_ID FROM notes WHERE FILE_NAME = ?", new String[]{String.valueOf(noteName)});
            if (cursor != null && cursor.moveToFirst()) {
                fileId = cursor.getString(0);
            }
            cursor.close();
            return fileId;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return fileId;
    }

    /**
     * Looks only within one nested folder, keyed by parent FOLDER_TAG and nested_folder_id.
     * Returns "" when no row holds that position.
     */
    public String getNestedFileNameByPosition(String position, String folderId, String nestedFolderId) {
        SQLiteDatabase db = getReadableDatabase();
        String noteName = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_NAME FROM nested_notes WHERE INSIDE_FOLDER_FILE_POSITION = ? AND FOLDER_TAG = ? AND nested_folder_id = ?",
                    new String[]{String.valueOf(position), String.valueOf(folderId), String.valueOf(nestedFolderId)});
            if (cursor != null && cursor.moveToFirst()) {
                noteName = cursor.getString(0);
            }
            cursor.close();
            return noteName;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return noteName;
    }

    /**
     * Removes folders named folderName and the notes tagged folderId. sub_folder and nested_notes
     * rows are left as they are.
     */
    public void deleteFolder(String folderName, String folderId) {
        SQLiteDatabase db = getWritableDatabase();
        // Folders are removed by name but notes by id, so when names repeat, every folder with
        // that name goes while only notes tagged folderId go with them.
        db.delete("folders", "FOLDER_NAME = ?", new String[]{String.valueOf(folderName)});
        db.delete("notes", "FOLDER_TAG = ?", new String[]{String.valueOf(folderId)});
    }

    /**
     * Renames and re-times sub-folders only inside parent folderId. NESTED_FOLDER_NAME copies in
     * nested_notes keep the old name, so updateFolderLinks must be given that old name.
     */
    public void renameFolder(String subFolderName, String prevSubFolderName, String time, String folderId) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_NAME", subFolderName);
            contentValues.put("FOLDER_TIME", time);
            db.update("sub_folder", contentValues, "FOLDER_NAME = ? AND FOLDER_TAG = ?",
                    new String[]{String.valueOf(prevSubFolderName), String.valueOf(folderId)});
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }


    /**
     * Only notes whose FOLDER_TAG is 0 are searched. refreshNotes also shifts notes tagged with
     * other folders, so if one is inserted between two root notes, root positions skip a number
     * and looking up the skipped one returns "".
     */
    public String getNameAtPosition(String position) {
        SQLiteDatabase db = getReadableDatabase();
        String noteName = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_NAME FROM notes WHERE FILE_POSITION = ? AND FOLDER_TAG = 0", new String[]{String.valueOf(position)});
            if (cursor != null && cursor.moveToFirst()) {
                noteName = cursor.getString(0);
            }
            cursor.close();
            return noteName;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return noteName;
    }

    /**
     * Runs the same query as getNestedFileNameByPosition.
     */
    public String getNestedNoteNameAtPosition(String position, String folderId, String nestedFolderId) {
        SQLiteDatabase db = getReadableDatabase();
        String noteName = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_NAME FROM nested_notes WHERE INSIDE_FOLDER_FILE_POSITION = ? AND FOLDER_TAG = ? AND nested_folder_id = ?",
                    new String[]{String.valueOf(position), String.valueOf(folderId), String.valueOf(nestedFolderId)});
            if (cursor != null && cursor.moveToFirst()) {
                noteName = cursor.getString(0);
            }
            cursor.close();
            return noteName;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return noteName;
    }

    /**
     * Fills the helper's folders field with a new list on each call and returns it.
     */
    public List<FolderEntry> getDashboardFolders() {
        // There is no ORDER BY, so FOLDER_POSITION has no effect on the order; rows come back in
        // SQLite's scan order.
        folders = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT FOLDER_NAME FROM folders", null);
        if (cursor != null) {

            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Folders are added with 0 as the second FolderEntry argument.
                        // getFolderEntries uses 1 for notes.
                        folders.add(new FolderEntry(cursor.getString(0), 0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("ContentValues", "retrieveDashBoardFolderNames: " + e);
            }
        }
        cursor.close();
        return folders;
    }

    public void deleteNoteFromFolder(String noteName, String folderId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Removes every note with this name in this folder, and leaves same-named notes in
            // other folders.
            db.delete("notes", "FILE_NAME = ? AND FOLDER_TAG = ?", new String[]{String.valueOf(noteName), String.valueOf(folderId)});
        } catch (Exception e) {
            Log.e("delete_exception", e.getMessage());
        }
    }

    /**
     * FILE_NAME is written back with the value it was matched by, so the name stays the same. Only
     * INSIDE_FOLDER_FILE_POSITION changes, and every same-named row in that nested folder gets the
     * new value.
     */
    public void updateNestedNotePosition(String noteName, String position, String folderId, String nestedFolderId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FILE_NAME", noteName);
            contentValues.put("INSIDE_FOLDER_FILE_POSITION", position);
            db.update("nested_notes", contentValues, "FILE_NAME = ? AND FOLDER_TAG = ? AND nested_folder_id = ?",
                    new String[]{String.valueOf(noteName), String.valueOf(folderId), String.valueOf(nestedFolderId)});
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }

    }

    /**
     * FOLDER_ID is an integer column read as text, for example 3 becomes "3". With duplicate
     * names, the first row SQLite yields wins, and "" means no folder has that name.
     */
    public String getFolderId(String folderName) {
        SQLiteDatabase db = getReadableDatabase();
        String folderId = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FOLDER_ID FROM folders WHERE FOLDER_NAME = ?", new String[]{String.valueOf(folderName)});
            if (cursor != null && cursor.moveToFirst()) {
                folderId = cursor.getString(0);
            }
            cursor.close();
            return folderId;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return folderId;
    }

    /**
     * Resolves a sub-folder's id within parent folderId, so equal names under different parents
     * give different ids.
     */
    public String getFolderId(String subFolderName, String folderId) {
        SQLiteDatabase db = getReadableDatabase();
        String subFolderId = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FOLDER_ID FROM sub_folder WHERE FOLDER_NAME = ? AND FOLDER_TAG = ?",
                    new String[]{String.valueOf(subFolderName), String.valueOf(folderId)});
            if (cursor != null && cursor.moveToFirst()) {
                subFolderId = cursor.getString(0);
            }
            cursor.close();
            return subFolderId;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return subFolderId;
    }

    /**
     * Returns the FILE_ID of the first nested note with this name in that nested folder, or ""
     * when none is found.
     */
    public String getNestedFileIdByName(String noteName, String folderId, String nestedFolderId) {
        SQLiteDatabase db = getReadableDatabase();
        String fileId = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_ID FROM nested_notes WHERE FILE_NAME = ? AND FOLDER_TAG = ? AND nested_folder_id = ?",
                    new String[]{String.valueOf(noteName), String.valueOf(folderId), String.valueOf(nestedFolderId)});
            if (cursor != null && cursor.moveToFirst()) {
                fileId = cursor.getString(0);
            }
            cursor.close();
            return fileId;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return fileId;
    }

    /**
     * Unlike clearAnswers, which only empties ANSWERS, this deletes the question rows themselves.
     * No exception is caught.
     */
    public void deleteAllQuestions() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("security_questions", null, null);
    }

    /**
     * A matching row whose FILE_CONTENT is NULL yields null from getString, not "". Only a missing
     * row or a failed query gives "".
     */
    public String getNestedNoteContent(String noteName, String folderId, String nestedFolderId) {
        SQLiteDatabase db = getReadableDatabase();
        String content = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_CONTENT FROM nested_notes WHERE FILE_NAME = ? AND FOLDER_TAG = ? AND nested_folder_id = ?",
                    new String[]{String.valueOf(noteName), String.valueOf(folderId), String.valueOf(nestedFolderId)});
            if (cursor != null && cursor.moveToFirst()) {
                content = cursor.getString(0);
            }
            cursor.close();
            return content;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return content;
    }

    /**
     * Fills the fileNames field with a new list on each call and returns it.
     */
    public ArrayList<String> getNoteNames(String folderId) {
        fileNames = new ArrayList<>();
        String query = "SELECT FILE_NAME FROM notes WHERE FOLDER_TAG = ?";
        // No try wraps this query, so SQLite exceptions reach the caller. There is no ORDER BY, so
        // names are not sorted by position.
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(folderId)});
        if (cursor.moveToFirst()) {
            do {
                fileNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return fileNames;
    }

    /**
     * Reads every note in every folder. It relies on the column order in onCreate, where index 0
     * is FILE_ID and index 1 is FILE_NAME, so reordering the CREATE TABLE columns would break it.
     * An error leaves the list as filled so far.
     */
    public List<IdNameEntry> getAllNotes() {
        List<IdNameEntry> notes = new ArrayList<IdNameEntry>();
        try {
            String selectQuery = "SELECT  * FROM notes";

            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    IdNameEntry note = new IdNameEntry();
                    // Concatenating with "" turns the integer id into text, for example 7 becomes
                    // "7".
                    note.setId("" + cursor.getInt(0));
                    note.setName(cursor.getString(1));
                    notes.add(note);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ContentValues", "error: " + e);
        }
        return notes;
    }


    /**
     * Only nested notes with both this FOLDER_TAG and this nested_folder_id move down one.
     */
    public void refreshNestedFolder(String folderId, String nestedFolderId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE nested_notes SET INSIDE_FOLDER_FILE_POSITION = INSIDE_FOLDER_FILE_POSITION + 1 WHERE FOLDER_TAG = ? AND nested_folder_id = ?",
                    new Object[]{String.valueOf(folderId), String.valueOf(nestedFolderId)});
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
    }

    /**
     * Fills the nestedFileNames field with a new list on each call and returns it.
     */
    public ArrayList<String> getNestedNoteNames(String folderId, String nestedFolderId) {
        nestedFileNames = new ArrayList<>();
        String query = "SELECT FILE_NAME FROM nested_notes WHERE FOLDER_TAG = ? AND nested_folder_id = ?";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(folderId), String.valueOf(nestedFolderId)});
        if (cursor.moveToFirst()) {
            do {
                nestedFileNames.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return nestedFileNames;
    }

    /**
     * Index 0 is FOLDER_ID and index 1 is FOLDER_NAME, following the folders column order in
     * onCreate. Each row is also written to the error log.
     */
    public List<IdNameEntry> getRootFolders() {
        List<IdNameEntry> rootFolders = new ArrayList<IdNameEntry>();
        try {
            String selectQuery = "SELECT  * FROM folders";
            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    Log.e("folder_id", "folder_id: " + cursor.getString(0));
                    Log.e("folder_name", "folder_name: " + cursor.getString(1));
                    IdNameEntry folder = new IdNameEntry(cursor.getString(0), cursor.getString(1));
                    rootFolders.add(folder);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("ContentValues", "error: " + e);
        }
        return rootFolders;
    }

    /**
     * Fills the files field with a new list of notes, with 1 as the second FolderEntry argument.
     */
    public List<FolderEntry> getFolderEntries(String folderId) {
        // Runs the same query as getNoteNames, but catches exceptions and returns whatever was
        // read before the failure.
        files = new ArrayList<>();
        try {
            String query = "SELECT FILE_NAME FROM notes WHERE FOLDER_TAG = ?";
            Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(folderId)});
            if (cursor.moveToFirst()) {
                do {
                    files.add(new FolderEntry(cursor.getString(0), 1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }

        return files;
    }

    /**
     * Re-tags sub-folders from oldFolderId to newFolderId only where SP_FOLDER_NAME matches. For
     * example, rows tagged "4" under "Work" move to "9", while rows tagged "4" with another stored
     * name stay.
     */
    public void updateFolderIdInSubFolders(String newFolderId, String oldFolderId, String folderName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_TAG", newFolderId);
            db.update("sub_folder", contentValues, "FOLDER_TAG = ? AND SP_FOLDER_NAME = ?",
                    new String[]{String.valueOf(oldFolderId), String.valueOf(folderName)});

        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * Fills the nestedFileItems field with a new list of (FILE_ID, FILE_NAME) pairs and returns it.
     */
    public ArrayList<IdNameEntry> getNestedNotes(String folderId, String nestedFolderId) {
        nestedFileItems = new ArrayList<>();
        String query = "SELECT FILE_ID, FILE_NAME FROM nested_notes WHERE FOLDER_TAG = ? AND nested_folder_id = ?";
        // Index 0 is FILE_ID and index 1 is FILE_NAME, because the SELECT names them in that
        // order.
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(folderId), String.valueOf(nestedFolderId)});
        if (cursor.moveToFirst()) {
            do {
                nestedFileItems.add(new IdNameEntry(cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return nestedFileItems;
    }

    public void deleteNoteByName(String noteName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Deletes every note with this name in every folder, including root notes.
            db.delete("notes", "FILE_NAME = ?", new String[]{String.valueOf(noteName)});
        } catch (Exception e) {
            Log.e("delete_exception", e.getMessage());
        }
    }

    /**
     * Same tag move as updateFolderIdInSubFolders, applied to notes.
     */
    public void updateFolderIdInNotes(String newFolderId, String oldFolderId, String folderName) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_TAG", newFolderId);
            // Notes inserted through insertNote have NULL SP_FOLDER_NAME, and NULL never equals a
            // bound value, so they are not re-tagged.
            db.update("notes", contentValues, "FOLDER_TAG = ? AND SP_FOLDER_NAME = ?",
                    new String[]{String.valueOf(oldFolderId), String.valueOf(folderName)});
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    /**
     * Unlike getNoteId, this is scoped to one folder, so equal names in different folders resolve
     * separately.
     */
    public String getFileId(String noteName, String folderId) {
        SQLiteDatabase db = getReadableDatabase();
        String fileId = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_ID FROM notes WHERE FILE_NAME = ? AND FOLDER_TAG = ?",
                    new String[]{String.valueOf(noteName), String.valueOf(folderId)});
            if (cursor != null && cursor.moveToFirst()) {
                fileId = cursor.getString(0);
            }
            cursor.close();
            return fileId;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return fileId;
    }

    /**
     * Same shift as refreshFolder, applied to sub_folder rows with the given
     * FOLDER_TAG.
     */
    public void refreshSubFolders(String folderId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // FOLDER_POSITION is not shifted; pairs with createFolder, which inserts at
            // INSIDE_FOLDER_FILE_POSITION 0.
            db.execSQL("UPDATE sub_folder SET INSIDE_FOLDER_FILE_POSITION = INSIDE_FOLDER_FILE_POSITION + 1 WHERE FOLDER_TAG = ?",
                    new Object[]{String.valueOf(folderId)});
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
    }

    public void updateFolderIdInNestedNotes(String newFolderId, String oldFolderId, String folderName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_TAG", newFolderId);
            // Only FOLDER_TAG changes. nested_folder_id keeps its old value until
            // updateFolderLinks moves it.
            db.update("nested_notes", contentValues, "FOLDER_TAG = ? AND SP_FOLDER_NAME = ?",
                    new String[]{String.valueOf(oldFolderId), String.valueOf(folderName)});
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    public String getNoteContent(String noteName, String folderId) {
        SQLiteDatabase db = getReadableDatabase();
        String content = "";
        try {
            Cursor cursor = db.rawQuery("SELECT FILE_CONTENT FROM notes WHERE FILE_NAME = ? AND FOLDER_TAG = ?",
                    new String[]{String.valueOf(noteName), String.valueOf(folderId)});
            if (cursor != null && cursor.moveToFirst()) {
                content = cursor.getString(0);
            }
            cursor.close();
            return content;
        } catch (Exception e) {
            Log.e("ContentValues", "retrieveTableFolderId: " + e);
        }
        return content;
    }

    /**
     * Fills the noteItems field with a new list of (FILE_ID, FILE_NAME) pairs and returns it.
     */
    public ArrayList<IdNameEntry> getFolderNotes(String folderId) {
        noteItems = new ArrayList<>();
        String query = "SELECT FILE_ID, FILE_NAME FROM notes WHERE FOLDER_TAG = ?";
        // No ORDER BY here, so notes come back in SQLite's order, not by position.
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(folderId)});
        if (cursor.moveToFirst()) {
            do {
                noteItems.add(new IdNameEntry(cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return noteItems;
    }

    public void setSubFolderName(String subFolderName, String subFolderId, String folderId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_NAME", subFolderName);
            // The match is on FOLDER_ID alone. Unlike renameFolder, FOLDER_TIME is left unchanged.
            db.update("sub_folder", contentValues, "FOLDER_ID = ?", new String[]{String.valueOf(subFolderId)});

        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    public List<IdNameEntry> getSubFolders(String folderId) {
        List<IdNameEntry> subFolders = new ArrayList<IdNameEntry>();
        try {
            String selectQuery = "SELECT  * FROM sub_folder WHERE FOLDER_TAG = ?";
            Cursor cursor = getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(folderId)});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Log.e("folder_id", "folder_id: " + cursor.getString(0));
                    Log.e("folder_name", "folder_name: " + cursor.getString(1));
                    IdNameEntry subFolder = new IdNameEntry(cursor.getString(0), cursor.getString(1));
                    subFolders.add(subFolder);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("error", "error " + e.getMessage());
        }
        return subFolders;
    }

    public void setFolderName(String folderName, String folderId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("FOLDER_NAME", folderName);
            // Renames exactly the row with this id, whereas renameFolder renames every folder that
            // shares the old name.
            db.update("folders", contentValues, "FOLDER_ID = ?", new String[]{String.valueOf(folderId)});

        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    public void updateFolderLinks(String newNestedFolderId, String oldNestedFolderId, String nestedFolderName) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("nested_folder_id", newNestedFolderId);
            // Moves nested notes from oldNestedFolderId to newNestedFolderId only where
            // NESTED_FOLDER_NAME matches. FOLDER_TAG is handled separately by
            // updateFolderIdInNestedNotes.
            db.update("nested_notes", contentValues, "nested_folder_id = ? AND NESTED_FOLDER_NAME = ?",
                    new String[]{String.valueOf(oldNestedFolderId), String.valueOf(nestedFolderName)});
        } catch (Exception e) {
            Log.e("ContentValues", "addFolder: " + e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows. All tag and position
            // columns are TEXT with no foreign keys, so deleting a parent never cascades to child
            // rows.
            db.execSQL("CREATE TABLE folders(FOLDER_ID INTEGER PRIMARY KEY AUTOINCREMENT,FOLDER_NAME TEXT,FOLDER_TIME TEXT,FOLDER_POSITION TEXT)");
            db.execSQL("CREATE TABLE notes(FILE_ID INTEGER PRIMARY KEY AUTOINCREMENT,FILE_NAME TEXT,FOLDER_TAG TEXT,SP_FOLDER_NAME TEXT,FILE_TIME TEXT,FILE_POSITION TEXT,INSIDE_FOLDER_FILE_POSITION TEXT,FILE_CONTENT TEXT)");
            db.execSQL("CREATE TABLE security_questions(QUESTIONS_ID INTEGER PRIMARY KEY AUTOINCREMENT,QUESTIONS TEXT,ANSWERS TEXT)");
            db.execSQL("CREATE TABLE sub_folder(FOLDER_ID INTEGER PRIMARY KEY AUTOINCREMENT,FOLDER_NAME TEXT,FOLDER_TIME TEXT,FOLDER_TAG TEXT,SP_FOLDER_NAME TEXT,FOLDER_POSITION TEXT,INSIDE_FOLDER_FILE_POSITION TEXT)");
            db.execSQL("CREATE TABLE nested_notes(FILE_ID INTEGER PRIMARY KEY AUTOINCREMENT,FILE_NAME TEXT,FOLDER_TAG TEXT,SP_FOLDER_NAME TEXT,FILE_TIME TEXT,FILE_POSITION TEXT,INSIDE_FOLDER_FILE_POSITION TEXT,nested_folder_id TEXT,NESTED_FOLDER_NAME TEXT,FILE_CONTENT TEXT)");

        } catch (Exception e) {
            Log.e("ContentValues", "onCreate: " + e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change drops all five tables with their data before onCreate rebuilds
        // them.
        db.execSQL("DROP TABLE IF EXISTS folders");
        db.execSQL("DROP TABLE IF EXISTS notes");
        db.execSQL("DROP TABLE IF EXISTS security_questions");
        db.execSQL("DROP TABLE IF EXISTS sub_folder");
        db.execSQL("DROP TABLE IF EXISTS nested_notes");

        // Rebuilding through onCreate gives an upgraded install the same schema as a fresh one.
        onCreate(db);
    }
}
