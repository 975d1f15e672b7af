/*
 * Sets up or checks two security answers, choosing the mode in onCreate from a FROM_NOTIFICATIONS
 * extra or from the SP_SECURITY_QUESTIONS preference, which PatternPassword writes. In set mode
 * the user steps through a fixed list of ten questions and answers any two; each answer is saved
 * with its question in NotesDatabaseHelper and also joined, newline-terminated, into
 * SP_SECURITY_ANSWERS_ADDED. In check mode the questions are looked up again from those stored
 * answers. Two correct answers wipe the preferences except name and email, delete the saved
 * questions and restart at ChoosePattern.
 */
package com.obnotro.activities.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotro.R;

import java.util.ArrayList;
import java.util.List;

import animations.TextAnimator;
import preferences.PreferenceStore;
import utils.AlarmScheduler;
import utils.DialogHelper;
import utils.NotesDatabaseHelper;

public class SecurityQuestions extends AppCompatActivity implements View.OnClickListener
{
    private NotesDatabaseHelper answerStore;
    private EditText answerInput;
    private PreferenceStore prefs;
    private TextView questionView;
    private TextView headingView;
    private Button submitButton;
    /**
     * Questions being cycled through: the ten fixed ones in set mode, or in check mode those found
     * for the stored answers, in the same order that splitAnswers returns the answers.
     */
    private List<String> questions = new ArrayList<>();
    private int questionIndex = 0;
    /**
     * Correct answers in check mode; reset to 0 only when the question list wraps around.
     */
    private int correctCount = 0;
    /**
     * Non-empty answers given in set mode; it is not reset when the list wraps, so an answer given
     * before wrapping still counts.
     */
    private int answeredCount = 0;
    /**
     * Collects each set-mode answer followed by a newline; splitAnswers reads the result back.
     */
    private StringBuilder answersBuilder = new StringBuilder();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_questions);
        answerStore = new NotesDatabaseHelper(this);
        prefs = new PreferenceStore(this);
        headingView = (TextView) findViewById(R.id.security_heading);
        answerInput = (EditText) findViewById(R.id.txt_answers);
        questionView = (TextView) findViewById(R.id.txt_questions);
        submitButton = (Button) findViewById(R.id.btn_submit_security_question);
        submitButton.setOnClickListener(this);
        String isFromNotification = getIntent().getStringExtra("FROM_NOTIFICATIONS");
        // From a notification the screen is always in set mode: earlier saved answers are cleared,
        // and the preference is switched to set so that onClick follows the same mode.
        if(isFromNotification != null && isFromNotification.length() != 0)
        {
            loadQuestions();
            questionView.setText(questions.get(questionIndex));
            answerStore.clearAnswers();
            prefs.putString("SP_SECURITY_QUESTIONS",getResources().getString(R.string.set));
            prefs.apply();
        }
        else if(prefs.getString("SP_SECURITY_QUESTIONS", "").equalsIgnoreCase(getResources().getString(R.string.set)))
        {
            loadQuestions();
            questionView.setText(questions.get(questionIndex));
            answerStore.clearAnswers();
        }
        else
        {
            // Check mode: any stored SP_SECURITY_QUESTIONS value other than set, including none,
            // lands here.
            headingView.setText("Correct Questions " + String.valueOf(correctCount)+"/2");
            loadAnswers();
            questionView.setText(questions.get(questionIndex));
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.btn_submit_security_question)
        {
            // onClick reads the mode from the preference again rather than from how onCreate was
            // entered.
            if(prefs.getString("SP_SECURITY_QUESTIONS", "").equalsIgnoreCase(getResources().getString(R.string.set)))
            {
                // An empty answer is not counted and just moves on to the next question, which
                // lets the user skip questions.
                if(answerInput.getText().toString().length() != 0)
                {
                    answeredCount++;
                    // saveAnswer runs before the append below, which adds a newline to the
                    // EditText's own Editable, so the saved answer has no newline while the
                    // builder gets one.
                    answerStore.saveAnswer(answerInput.getText().toString(), questions.get(questionIndex));
                    answersBuilder.append(answerInput.getText().append("\n").toString());
                    // Example: answers "Paris" and then "Rex" store "Paris\nRex\n". The
                    // SP_CHECK_ANS_ADDED marker is what PatternPassword checks before it offers
                    // recovery.
                    if(answeredCount == 2)
                    {
                        prefs.putString("SP_SECURITY_ANSWERS_ADDED", answersBuilder.toString());
                        prefs.putString("SP_CHECK_ANS_ADDED", "SP_CHECK_ANS_ADDED");
                        prefs.apply();
                        AlarmScheduler alarmScheduler = new AlarmScheduler(this);
                        alarmScheduler.cancelReminder();
                        // When MAIN_ACTIVITY_DESTROYED is non-empty, it is cleared and AddNotes is
                        // started before finishing; otherwise this screen only finishes.
                        if(prefs.getString("MAIN_ACTIVITY_DESTROYED", "").length() != 0)
                        {
                            prefs.putString("MAIN_ACTIVITY_DESTROYED", "");
                            prefs.apply();
                            startActivity(new Intent(this, AddNotes.class));
                            finish();
                        }
                        else
                        {
                            finish();
                        }
                        return;
                    }
                }
                questionIndex++;
                // After the tenth question without two answers, the list is rebuilt and restarts
                // at index 0 with an error dialog. It is cleared first because loadQuestions
                // appends.
                if(questionIndex == questions.size())
                {
                    questions.clear();
                    loadQuestions();
                    questionIndex=0;
                    DialogHelper.showErrorDialog(this, getResources().getString(R.string.answer_two_security));
                }
                TextAnimator.animate(this, questionView);
                questionView.setText(questions.get(questionIndex));
                answerInput.setText("");

            }
            else
            {
                // Answer i is checked against split entry i, ignoring case; this relies on
                // questions having been built from the same split in loadAnswers.
                if(splitAnswers(prefs.getString("SP_SECURITY_ANSWERS_ADDED", ""))[questionIndex].equalsIgnoreCase(answerInput.getText().toString()))
                {
                    correctCount++;
                    headingView.setText("Correct Questions " + String.valueOf(correctCount)+"/2");
                    if(correctCount == 2)
                    {

                        headingView.setText("Correct Questions " + String.valueOf(correctCount)+"/2");
                        // Name and email are read before prefs.clear() so that they can be written
                        // back afterwards.
                        String userName = prefs.getString("SP_USER_NAME","");
                        String email = prefs.getString("SP_EMAIL","");
                        prefs.putString("SP_TYPE_PASSWORD","");
                        prefs.putString("NUMERIC_PASSWORD","");
                        prefs.putString("PATTERN","");
                        prefs.putString("NUMERIC","");
                        prefs.putBoolean("SP_SECURITY_QUESTIONS_ADDED", false);
                        prefs.apply();
                        prefs.clear();
                        prefs.putString("SP_USER_NAME",userName);
                        prefs.putString("SP_EMAIL",email);
                        prefs.apply();
                        NotesDatabaseHelper notesAdapter = new NotesDatabaseHelper(this);
                        notesAdapter.deleteAllQuestions();
                        // A new lock is chosen in ChoosePattern with INTENT_RESET_PASSWORD set,
                        // and finishAffinity closes this activity and those beneath it of the same
                        // affinity.
                        Intent intent = new Intent(this, ChoosePattern.class);
                        intent.putExtra("INTENT_RESET_PASSWORD", true);
                        startActivity(intent);
                        finishAffinity();
                    }
                    else
                    {
                        questionIndex++;
                        // Going past the last stored question restarts from the first one with
                        // correctCount back at 0.
                        if(questionIndex == questions.size())
                        {
                            questions.clear();
                            loadAnswers();
                            questionIndex=0;
                            correctCount = 0;
                            Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
                            headingView.setText("Correct Questions " + String.valueOf(correctCount)+"/2");
                        }
                        TextAnimator.animate(this, questionView);
                        questionView.setText(questions.get(questionIndex));
                        answerInput.setText("");
                    }
                }
                else
                {
                    // A wrong answer keeps the same question on screen and does not reset
                    // correctCount.
                    DialogHelper.showErrorDialog(this, getResources().getString(R.string.wrong_ans));
                    answerInput.setText("");
                }
            }
        }
    }
    private void loadQuestions()
    {
        questions.add(getResources().getString(R.string.born));
        questions.add(getResources().getString(R.string.spouse));
        questions.add(getResources().getString(R.string.hero));
        questions.add(getResources().getString(R.string.city));
        questions.add(getResources().getString(R.string.state));
        questions.add(getResources().getString(R.string.province));
        questions.add(getResources().getString(R.string.cousin));
        questions.add(getResources().getString(R.string.grew_up));
        questions.add(getResources().getString(R.string.primary));
        questions.add(getResources().getString(R.string.elementry));
    }
    private void loadAnswers()
    {
        questions.clear();
        // Rebuilds questions in the order of the stored answers, one lookup per answer, so index i
        // of questions matches index i of splitAnswers.
        for(int i=0; i<splitAnswers(prefs.getString("SP_SECURITY_ANSWERS_ADDED", "")).length; i++)
        {
            questions.add(answerStore.getQuestionForAnswer(splitAnswers(prefs.getString("SP_SECURITY_ANSWERS_ADDED", ""))[i]));
        }
    }


    private String[] splitAnswers(String answers)
    {
        // String.split drops trailing empty strings, so "Paris\nRex\n" gives two entries; an empty
        // preference still gives one empty entry.
        return answers.split("\n");
    }

}
