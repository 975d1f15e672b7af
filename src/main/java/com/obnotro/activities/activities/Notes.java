/*
 * Screen for writing or editing a rich-text note and saving it through NotesDatabaseHelper into a
 * nested folder, a top-level folder, or the list reached without FROM_LIST_NOTES. onCreate reads
 * the note's name, HTML and folder details from the launching Intent; a non-empty note_data marks
 * an edit, otherwise a new note is created. The Save button and the Yes button of the dialog
 * raised on back press both run saveNote. saveNote checks the title and body, then picks insert or
 * update and the target from the nested_notes preference and the Intent extras. Folder and note
 * ids come from PreferenceStore keys, and each successful write finishes the activity.
 */
package com.obnotro.activities.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotro.R;

import callbacks.DataListener;

import java.util.List;

import net.dankito.richtexteditor.android.RichTextEditor;
import net.dankito.richtexteditor.android.toolbar.AllCommandsEditorToolbar;

import preferences.PreferenceStore;
import utils.ExampleToolbar;
import utils.FolderEntry;
import utils.IdNameEntry;
import utils.NotesDatabaseHelper;
import utils.TimestampFormatter;

public class Notes extends AppCompatActivity implements View.OnClickListener, DataListener {
    private TextView btn_save;
    private NotesDatabaseHelper db;
    private EditText edt_title, edit_txt_notes;
    /**
     * noteName and noteData keep what the Intent supplied so onBackPressed can tell whether
     * anything changed. content first holds plain text for the emptiness checks, then the HTML
     * that is stored.
     */
    private String initialData = "",noteName,fromListNotes="", noteData,content="",folderName="",nestedFolderName="",folder_path;
    private TimestampFormatter tf;
    private RichTextEditor editor;
    private Intent intent;
    private AllCommandsEditorToolbar editorToolbar;
    private ImageView img_back;
    private PreferenceStore prefs;
    private ExampleToolbar exampleToolbar;
    private int notePos;
    /**
     * Non-cancelable prompt. No discards the edits and closes the screen; Yes runs the same
     * saveNote as the Save button, so a failed check leaves the activity open with a toast.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Notes.this);
        builder.setTitle("Alert").
                setMessage("Do you want to save this note").
                setCancelable(false).
                setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).
                setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      saveNote();
                    }
                }).show();

    }
    private void saveNote() {
        // The HTML is turned into plain text only to test whether anything was typed; the HTML is
        // fetched again further down for storage.
        String html = editor.getCachedHtml();
        // The flags overload of Html.fromHtml exists only from API 24; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content = String.valueOf(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            content = String.valueOf(Html.fromHtml(html));
        }
        Log.e("content",content);
        if(edt_title.getText().toString().trim().isEmpty()){
            Toast.makeText(Notes.this, "Please enter file name", Toast.LENGTH_SHORT).show();
        }
        else if(content.isEmpty() || content.equalsIgnoreCase("\u200B\n\n")){
            Toast.makeText(Notes.this, "Please enter content", Toast.LENGTH_SHORT).show();

        }
        else{
            // From here content holds the editor HTML, which is what the database receives.
            content = editor.getCachedHtml();
            String title=edt_title.getText().toString().trim();
            // Capitalises only the first letter; the trimmed title is non-empty here, so
            // substring(0, 1) is in range. Example: "groceries list" becomes "Groceries list". The
            // field is rewritten so later reads of edt_title see the same text.
            title=title.substring(0, 1).toUpperCase() + title.substring(1);
            edt_title.setText(title);
            // A nested_notes value of Yes sends the note into a folder inside a folder, identified
            // by sp_folder_id and nested_folder_id.
            if(prefs.getString("nested_notes","").equalsIgnoreCase("Yes")){
                // With no note_data the note is new, so its title must not exactly match,
                // case-sensitively, any note name already in that nested folder.
                if(noteData==null || noteData.length()==0) {
                    List<String> note_names = db.getNestedNoteNames(prefs.getString("sp_folder_id", ""), prefs.getString("nested_folder_id", ""));
                    boolean isAvailable = false;
                    for (int i = 0; i < note_names.size(); i++) {
                        if (edt_title.getText().toString().trim().equals(note_names.get(i))) {
                            isAvailable = true;
                            break;
                        }
                    }
                    if (!isAvailable) {
                        // folder_path must contain a slash, because index 1 is read without a
                        // check. Example: "Work/Ideas" gives folderName Work and nestedFolderName
                        // Ideas.
                        String[] foldername = folder_path.split("/");
                        folderName = foldername[0];
                        nestedFolderName = foldername[1];
                        db.insertNestedNote(edt_title.getText().toString().trim(), prefs.getString("sp_folder_id",""), folderName, tf.now(), prefs.getString("nested_folder_id",""), nestedFolderName, content);
                        db.refreshNestedFolder(prefs.getString("sp_folder_id",""), prefs.getString("nested_folder_id",""));

                        finish();
                    } else {
                        Toast.makeText(Notes.this, "This file title is already created. Please change the title", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    boolean itemExisted = false;
                    List<IdNameEntry> notes = db.getNestedNotes(prefs.getString("sp_folder_id",""),prefs.getString("nested_folder_id",""));
                    if(notes.size()>0){
                        for(int i=0;i<notes.size();i++){
                            if(notes.get(i).getTitle().equals(edt_title.getText().toString().trim())){
                                if(!notes.get(i).getId().equalsIgnoreCase(prefs.getString("SP_File_ID",""))){
                                    itemExisted=true;
                                }
                                // Only the first note with a matching title is examined.
                                break;
                            }
                        }
                    }
                    if(!itemExisted){
                        db.updateNestedNote(edt_title.getText().toString().trim(),prefs.getString("SP_File_ID",""),tf.now(),prefs.getString("sp_folder_id",""),prefs.getString("nested_folder_id",""),content);
                        finish();
                    }
                    else{
                        Toast.makeText(Notes.this, "This file title is already created. Please change the title", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            else{

                // A new note outside nested folders goes through saveNoteToList, which picks the
                // target folder.
                if(noteData==null || noteData.length()==0) {
                    if(edt_title.getText().toString().trim()!=null && edt_title.getText().toString().trim().length()!=0){

                        saveNoteToList();
                    }
                }
                else{
                    boolean itemExisted = false;
                    // Same id-aware title check as the nested branch, run over the notes of the
                    // folder in SP_FOLDER_ID.
                    List<IdNameEntry> notes = db.getFolderNotes(prefs.getString("SP_FOLDER_ID",""));
                    if(notes.size()>0){
                        for(int i=0;i<notes.size();i++){
                            if(notes.get(i).getTitle().equals(edt_title.getText().toString().trim())){
                                if(!notes.get(i).getId().equalsIgnoreCase(prefs.getString("SP_File_ID",""))){
                                    itemExisted=true;
                                }
                                break;
                            }
                        }
                    }
                    if(!itemExisted){
                        // updateNote takes no folder id; the note is located by SP_File_ID alone.
                        db.updateNote(edt_title.getText().toString().trim(),prefs.getString("SP_File_ID",""),tf.now(),content);
                        finish();
                    }
                    else{
                        Toast.makeText(Notes.this, "This file title is already created. Please change the title", Toast.LENGTH_SHORT).show();
                    }
                }





            }
        }
    }
    /**
     * The FROM_LIST_NOTES extra picks the target. With it, the title is checked against the names
     * in the SP_FOLDER_ID folder and the note is added there. Without it, the title is checked
     * against the entries getFolderEntries returns for "0", and insertNote is used.
     */
    private void saveNoteToList() {
        if(fromListNotes!=null && fromListNotes.equalsIgnoreCase("FROM_LIST_NOTES")){
            List<String> note_names = db.getNoteNames(prefs.getString("SP_FOLDER_ID",""));
            boolean isAvailable = false;
            for (int i = 0; i < note_names.size(); i++) {
                if (edt_title.getText().toString().trim().equals(note_names.get(i))) {
                    isAvailable = true;
                    break;
                }
            }
            if (!isAvailable) {
                // folderName comes from the sp_folder_name extra, so it is null when the Intent
                // did not carry it.
                db.insertFolderNote(edt_title.getText().toString().trim(), prefs.getString("SP_FOLDER_ID",""), tf.now(), content,folderName);
                db.refreshFolder(prefs.getString("SP_FOLDER_ID",""));

                finish();
            } else {
                Toast.makeText(Notes.this, "This file title is already created. Please change the title", Toast.LENGTH_SHORT).show();
            }

        }
        else {
            List<FolderEntry> note_names = db.getFolderEntries("0");
            boolean isAvailable = false;
            for (int i = 0; i < note_names.size(); i++) {
                if (edt_title.getText().toString().trim().equals(note_names.get(i).getTitle())) {
                    isAvailable = true;
                    break;
                }
            }
            if (!isAvailable) {
                db.insertNote(edt_title.getText().toString().trim(), prefs.getString("SP_FOLDER_ID",""), tf.now(), content);
                // Both the note list and the folder list are refreshed after this insert.
                db.refreshNotes();
                db.refreshFolders();
                finish();
            } else {
                Toast.makeText(Notes.this, "This file title is already created. Please change the title", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * DataListener callback required because this screen passes itself to NotesDatabaseHelper; it
     * takes no action.
     */
    @Override
    public void onDataAction(int index,String longcode,String data) {

    }
    /**
     * Leaves at once when the title and the plain-text body are both blank. Otherwise it compares
     * the editor HTML with note_data and the title with note_name, both ignoring case, and asks to
     * save if either differs. A new note with any title or text always prompts, since
     * equalsIgnoreCase(null) returns false.
     */
    @Override
    public void onBackPressed() {
        String html = editor.getCachedHtml();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content = String.valueOf(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            content = String.valueOf(Html.fromHtml(html));
        }
        Log.e("content",content);

        if(edt_title.getText().toString().trim().isEmpty() && (content.isEmpty() || content.equalsIgnoreCase("\u200B\n\n"))){
            super.onBackPressed();
        }
        else if(content.isEmpty() && content.equalsIgnoreCase("\u200B\n\n")){
            super.onBackPressed();
        }
        else{
            // The comparison uses HTML, so a change of formatting alone also counts as an edit.
            content = editor.getCachedHtml();
            if(content.equalsIgnoreCase(noteData)){
                if(edt_title.getText().toString().trim().equalsIgnoreCase(noteName)){
                    super.onBackPressed();

                }
                else{
                    showSaveDialog();
                }
            }
            else{
                showSaveDialog();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The back icon closes directly, without the unsaved-changes check that the system back
        // key runs.
        if(view.getId()==R.id.img_back){
            finish();
        }
        else if(view.getId()==R.id.btn_save_txt){
            saveNote();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        tf = new TimestampFormatter();
        edt_title = findViewById(R.id.edt_title);
        btn_save = findViewById(R.id.btn_save_txt);
        edit_txt_notes = findViewById(R.id.edit_txt_notes);
        editor = findViewById(R.id.editorr);
        editorToolbar = findViewById(R.id.editorToolbar);
        exampleToolbar=findViewById(R.id.exampleToolbar);
        // The formatting toolbar is bound to this editor instance.
        exampleToolbar.setEditor(editor);


        editor.setEditorFontSize(20);
        // Four units scaled by screen density, for example 8 at density 2.0.
        int padding=(int) (4 * this.getResources().getDisplayMetrics().density);
        editor.setPadding(padding);
        edt_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The keyboard's Next action on the title moves focus into the rich-text editor.
                // Any other action returns false and falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editor.focusEditor();
                    handled = true;
                }
                return handled;
            }
        });
        // This watcher only logs the text of edit_txt_notes; saveNote never reads that field.
        edit_txt_notes.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Log.e("fdf","onTextChanged: "+ s);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("fdf","onTextChanged: "+ s);
            }
        });

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        prefs = new PreferenceStore(Notes.this);
        btn_save.setOnClickListener(this);
        db = new NotesDatabaseHelper(Notes.this,this);
        initialData = "";
        content="";
        intent = getIntent();
        // A note opened for editing carries note_name and note_data; a new note carries neither,
        // so both stay null.
        noteName = intent.getStringExtra("note_name");
        noteData = intent.getStringExtra("note_data");
        fromListNotes = intent.getStringExtra("FROM_LIST_NOTES");
        notePos = intent.getIntExtra("note_position",0);
        folderName = intent.getStringExtra("sp_folder_name");
        folder_path = intent.getStringExtra("sp_folder_nested_folder_name");

        if(noteName!=null && noteName.length()!=0){
            edt_title.setText(noteName);
            edt_title.setSelection(edt_title.getText().length());
        }

        if(noteData!=null && noteData.length()!=0){
            // noteData also stays the baseline that onBackPressed compares against; loading it
            // into the editor does not change it.
            initialData = noteData;
            //Set Html Data after a short delay
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editor.setHtml(noteData);
                    editor.focusEditor();
                    Log.e("ddf",noteData);
                }
            }, 100);
        }

    }


}
