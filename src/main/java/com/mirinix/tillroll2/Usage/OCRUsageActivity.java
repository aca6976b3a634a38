/*
 * Shows a dialog-like usage survey for one scanned product, built from the `Main` object passed in
 * the intent. It records the user's answers and saves them through `ScanPlusManager`. Each
 * question is drawn as a single-choice radio group or a multi-choice checkbox list. Answering can
 * pull in follow-up questions from the manager, and un-answering removes dependent questions along
 * with their own descendants. `localQuestionList` is the one working list that the UI, the
 * listeners and the final save all read and change. The OK button is enabled only while every
 * question shown has at least one answer given; otherwise a message overlay blocks it.
 */
package com.mirinix.tillroll2.Usage;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.mirinix.tillroll2.BaseActivity;
import com.mirinix.tillroll2.Fonts.ButtonArialBold;
import com.mirinix.tillroll2.Fonts.TextViewArialRegular;
import com.mirinix.tillroll2.R;
import com.mirinix.tillroll2.Utils.TillRollUtils;
import com.mirinix.tillrolllib.DataModel.HouseHoldMemberDbData;
import com.mirinix.tillrolllib.DataModel.ShopDbData;
import com.mirinix.tillrolllib.DataModel.ShopRunDbData;
import com.mirinix.tillrolllib.DataModel.Usage.Answer;
import com.mirinix.tillrolllib.DataModel.Usage.Main;
import com.mirinix.tillrolllib.DataModel.Usage.Question;
import com.mirinix.tillrolllib.ScanPlusManager;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerDelegate;
import com.mirinix.tillrolllib.ScanPlusManagerInterface.ScanPlusManagerProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the manager delegate only because `ScanPlusManager.getInstance` takes the activity as
 * its delegate; every callback is left empty, so manager events do not affect this screen.
 */
public class OCRUsageActivity extends BaseActivity implements ScanPlusManagerDelegate {

    /**
     * Questions received through the intent, with any answers already given; their auto ids are
     * filled in from `allQuestions` in `onCreate`.
     */
    List<Question> mQuestions = new ArrayList<>();
    private TextViewArialRegular usage_product_name;
    LinearLayout ll_usage;
    /**
     * Working list of the questions on screen, kept sorted by auto id; listeners add and remove
     * entries here, and this list is what gets saved.
     */
    List<Question> localQuestionList = new ArrayList<>();
    int INDEX = 0;
    String mShop_prefix, mShopRunId, mPin, mProduct_title;
    private ScanPlusManagerProtocol mScanPlusManagerProtocol;
    ButtonArialBold btn_usage_ok;
    ScrollView sv_usage_question;
    /**
     * Every usage question for this pin and shop, whose list position becomes each question's auto
     * id and so fixes the display order.
     */
    List<Question> allQuestions;
    /**
     * Overlay shown while some question is unanswered; tapping it shows a toast instead of letting
     * the disabled OK button be reached.
     */
    private View viewForMessage;

    /**
     * Back is swallowed, so the screen can only be left through the OK button, which saves first.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked only below API 26; on newer versions the orientation is left as the
        // system decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_usage);
        // Touches outside the window do not close it, for the same reason back is ignored.
        setFinishOnTouchOutside(false);

        //initialize the ScanPlusManagerProtocol object
        mScanPlusManagerProtocol = ScanPlusManager.getInstance(this, this);

        //getting the extras from intent
        Main questionMain = getIntent().getParcelableExtra("question");
        // The intent must carry a `Main` under "question"; without it `questionMain` is null and
        // this line throws.
        mQuestions = questionMain.getQuestions();
        mPin = getIntent().getStringExtra("pin");
        //this is the shoprunId and it's been saved in the Main object 'question'
        mShopRunId = questionMain.getShopRunId();
        mShop_prefix = getIntent().getStringExtra("shop_prefix");
        mProduct_title = getIntent().getStringExtra("product_title");
        // The literal "NO PREFIX" means no shop prefix and is turned into an empty string for the
        // lookup; `mShop_prefix` must be non-null or `equalsIgnoreCase` throws.
        String shopPrefix = !mShop_prefix.equalsIgnoreCase("NO PREFIX") ? mShop_prefix : "";

        //finding all the questions...not just the already given answer question
        allQuestions = mScanPlusManagerProtocol.getAllQuestions(this, mPin, shopPrefix);
        // Numbering by position gives each question a sort key; for example, ids A, B, C get 0, 1,
        // 2.
        for (int i = 0; i < allQuestions.size(); i++) {
            allQuestions.get(i).setQuestionAutoId(i);
        }
        //find the intersection of allQuestion array and alreadyGivenAnswers array
        for (int m = 0; m < mQuestions.size(); m++) {
            // Copies the auto id onto each received question by case-insensitive id match; with
            // the example above, received C and A get 2 and 0, so they later sort as A then C.
            for (int n = 0; n < allQuestions.size(); n++) {
                if (allQuestions.get(n).getQuestionId().equalsIgnoreCase(mQuestions.get(m).getQuestionId())) {
                    mQuestions.get(m).setQuestionAutoId(allQuestions.get(n).getQuestionAutoId());
                }
            }
        }

        //initializing the UI elements
        ll_usage = findViewById(R.id.ll_usage);
        btn_usage_ok = findViewById(R.id.btn_usage_ok);
        viewForMessage = findViewById(R.id.viewForMessage);
        usage_product_name = findViewById(R.id.usage_product_name);
        sv_usage_question = findViewById(R.id.sv_usage_question);

        usage_product_name.setText(mProduct_title);

        // The working list starts as a copy of the received questions; the later calls change only
        // `localQuestionList`, not `mQuestions` itself, though both hold the same `Question`
        // objects.
        createLocalQuestionArray(mQuestions);
        showQuestionsOnUI(localQuestionList);

        btn_usage_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current working list, answers included, and closes the screen.
                saveUsagedataInDb(localQuestionList);
                finish();
            }
        });

        viewForMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TillRollUtils.showToast("" + getResources().getString(R.string.ansAllUsageQus), OCRUsageActivity.this);
            }
        });
    }

    /**
     * Appends to `localQuestionList` rather than replacing it, so it is expected to run once,
     * while the list is still empty.
     */
    private void createLocalQuestionArray(final List<Question> usageQuestionList) {

        localQuestionList.addAll(usageQuestionList);

    }

    /**
     * Sorts the local question list, creates the UI for its questions and
     * scrolls to the first question that has no answer given yet.
     */
    public void showQuestionsOnUI(List<Question> questionArray) {

        // Sorting by auto id keeps the survey order of `allQuestions` no matter where follow-up
        // questions were inserted.
        Collections.sort(localQuestionList, new Comparator<Question>() {

            @Override
            public int compare(Question quest1, Question quest2) {
                return Integer.valueOf(quest1.getQuestionAutoId()).compareTo(quest2.getQuestionAutoId());
            }
        });
        // Clears every question view so the loop below can rebuild them, one child per question in
        // list order.
        ll_usage.removeAllViews();

        //looping through the questions and showing its answers
        for (int i = 0; i < localQuestionList.size(); i++) {
            showQuestion(localQuestionList.get(i));
        }
        boolean scrollStatus = false;
        // For each question, `scrollStatus` turns true if any of its answers is given; the first
        // question left false is the scroll target.
        for (int i = 0; i < localQuestionList.size(); i++) {
            for (int j = 0; j < localQuestionList.get(i).getAnswers().size(); j++) {
                if (localQuestionList.get(i).getAnswers().get(j).isAnswerGiven()) {
                    scrollStatus = true;
                }
            }
            if (scrollStatus == false) {
                if (localQuestionList.size() > i) {
                    // Child i matches question i because `showQuestion` adds exactly one container
                    // per question in the same order.
                    final View childView = ll_usage.getChildAt(i);
                    // Posting delays the scroll until after layout, when `getTop` gives the
                    // child's real position.
                    sv_usage_question.post(new Runnable() {
                        @Override
                        public void run() {
                            sv_usage_question.smoothScrollTo(0, childView.getTop());
                        }
                    });
                }
                // Setting `i` to the list size ends the outer loop, so only the first unanswered
                // question is scrolled to.
                i = localQuestionList.size();
            } else {
                scrollStatus = false;
            }
        }
    }

    /**
     * A null `getMultiple()` is treated like false, so only an explicit true gives checkboxes.
     */
    private Question showQuestion(final Question question) {
        if (question.getMultiple() == null) {
            return showQuestionAsRadioType(question);
        } else if (question.getMultiple() == false) {
            return showQuestionAsRadioType(question);
        } else {
            return showQuestionAsMultichoice(question);
        }
    }

    private Question showQuestionAsMultichoice(final Question question) {

        LinearLayout ll_cb = new LinearLayout(this);
        ll_cb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll_cb.setOrientation(LinearLayout.VERTICAL);
        ll_cb.setPadding(0, 0, 0, 20);
        // The container is tagged with the question id so `deleteExistingQuestionFromLocalArray`
        // can find and remove it later.
        ll_cb.setTag(question.getQuestionId());

        //creating the question text view
        TextViewArialRegular tv_question_name = new TextViewArialRegular(this);
        tv_question_name.setGravity(Gravity.LEFT);
        tv_question_name.setPadding(10, 0, 0, 0);
        tv_question_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_question_name.setTextColor(TillRollUtils.getColorWrapper(this, R.color.colorAccent));
        tv_question_name.setText(question.getQuestionText());

        //ll_cb holds question text view and the checkboxes
        ll_cb.addView(tv_question_name);

        //no answers yet: they are built from the household members
        if (question.getAnswers().size() == 0) {
            // A question with no answers gets them built from the household members that
            // `getHouseHoldMembers` looks up with the question's answer list.
            List<Answer> question_answers = new ArrayList<>();
            ArrayList<HouseHoldMemberDbData> answer_question = mScanPlusManagerProtocol.getHouseHoldMembers(question.getAnswerList());
            for (int m = 0; m < answer_question.size(); m++) {
                // The answer list is cleared only after it has been used for the lookup; once
                // `setAnswers` runs, later rebuilds take the else branch and reuse the stored
                // answers.
                question.setAnswerList("");
                Answer subAnswer = new Answer();
                subAnswer.setAnswerId(answer_question.get(m).getAnswerId());
                subAnswer.setText(answer_question.get(m).getDisplayName());
                subAnswer.setValue(answer_question.get(m).getValue());

                CheckBox newCb = new CheckBox(this);
                newCb.setText(answer_question.get(m).getDisplayName());
                // Each box is tagged with its answer id, which the listener matches against the
                // question's answers.
                newCb.setTag(answer_question.get(m).getAnswerId());
                newCb.setOnCheckedChangeListener(new CheckedChangeListner(question));
                ll_cb.addView(newCb);

                question_answers.add(subAnswer);
            }
            question.setAnswers(question_answers);

        } else {
            // Reached on later rebuilds, or when answers came in with the question; each box is
            // restored from the stored `isAnswerGiven` flag.
            question.setAnswerList("");
            for (int n = 0; n < question.getAnswers().size(); n++) {
                AppCompatCheckBox cb = new AppCompatCheckBox(this);
                cb.setText(question.getAnswers().get(n).getText());
                cb.setTag(question.getAnswers().get(n).getAnswerId());
                if (question.getAnswers().get(n).isAnswerGiven()) {
                    // The check is set before the listener is attached, so restoring state does
                    // not fire `onCheckedChanged` and trigger fetches or deletions.
                    cb.setChecked(true);
                }
                cb.setOnCheckedChangeListener(new CheckedChangeListner(question));
                ll_cb.addView(cb);
            }
        }

        //adding the view
        ll_usage.addView(ll_cb);
        return question;
    }

    /**
     * Builds the same tagged container as the checkbox version, but with the answers inside one
     * `RadioGroup`, so the group allows only one button checked at a time.
     */
    private Question showQuestionAsRadioType(final Question question) {

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setTag(question.getQuestionId());
        ll.setPadding(0, 0, 0, 20);

        //creating the question text view
        TextViewArialRegular tv_question_name = new TextViewArialRegular(this);
        tv_question_name.setGravity(Gravity.LEFT);
        tv_question_name.setPadding(10, 0, 0, 0);
        tv_question_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_question_name.setTextColor(TillRollUtils.getColorWrapper(this, R.color.colorAccent));
        tv_question_name.setText(question.getQuestionText());

        //ll holds question text view and a radiogroup
        ll.addView(tv_question_name);

        RadioGroup rg = new RadioGroup(this);
        rg.setOrientation(RadioGroup.VERTICAL);

        //no answers yet: they are built from the household members
        if (question.getAnswers().size() == 0) {
            List<Answer> question_answers = new ArrayList<>();
            ArrayList<HouseHoldMemberDbData> answer_question = mScanPlusManagerProtocol.getHouseHoldMembers(question.getAnswerList());
            for (int m = 0; m < answer_question.size(); m++) {

                AppCompatRadioButton rb_answer = new AppCompatRadioButton(this);
                rb_answer.setText(answer_question.get(m).getDisplayName());
                rb_answer.setTag(answer_question.get(m).getAnswerId());
                // Radio buttons use the click listener, not a checked-change one, so only user
                // taps reach `CheckedChangeListner.onClick`.
                rb_answer.setOnClickListener(new CheckedChangeListner(question));
                //adding to radio group
                rg.addView(rb_answer);

                question.setAnswerList("");
                Answer subAnswer = new Answer();
                subAnswer.setAnswerId(answer_question.get(m).getAnswerId());
                subAnswer.setText(answer_question.get(m).getDisplayName());
                subAnswer.setValue(answer_question.get(m).getValue());
                question_answers.add(subAnswer);
            }
            question.setAnswers(question_answers);

        } else {
            question.setAnswerList("");
            for (int n = 0; n < question.getAnswers().size(); n++) {
                AppCompatRadioButton rb_answer = new AppCompatRadioButton(this);
                rb_answer.setText(question.getAnswers().get(n).getText());
                rb_answer.setTag(question.getAnswers().get(n).getAnswerId());
                if (question.getAnswers().get(n).isAnswerGiven()) {
                    // Restored before the click listener is attached; `setChecked` does not raise
                    // a click, so restoring state triggers no fetch.
                    rb_answer.setChecked(true);
                }
                rb_answer.setOnClickListener(new CheckedChangeListner(question));
                rg.addView(rb_answer);
            }
        }

        ll.addView(rg);
        ll_usage.addView(ll);
        return question;
    }

    /**
     * One listener type serves both kinds of input: checkbox changes come through
     * `onCheckedChanged` and radio taps through `onClick`. Each instance is tied to one question,
     * and the clicked view's tag gives the answer id.
     */
    public class CheckedChangeListner implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        /**
         * Used only for its question id, which is matched against `localQuestionList` on each
         * event.
         */
        Question questionJustSelected;

        CheckedChangeListner(Question question) {
            questionJustSelected = question;
        }

        /**
         * Multi-choice handling: the checked answer is marked and its follow-up questions are
         * fetched, while an unchecked answer is cleared and the questions that depend on it are
         * removed. Other answers of the same question are left as they are.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            for (int i = 0; i < localQuestionList.size(); i++) {
                if (localQuestionList.get(i).getQuestionId().equalsIgnoreCase(questionJustSelected.getQuestionId())) {
                    for (int j = 0; j < localQuestionList.get(i).getAnswers().size(); j++) {
                        if (localQuestionList.get(i).getAnswers().get(j).getAnswerId().equalsIgnoreCase(buttonView.getTag().toString())) {
                            if (isChecked) {
                                localQuestionList.get(i).getAnswers().get(j).setAnswerGiven(true);
                                getNewQuestionFromSource(localQuestionList.get(i).getQuestionId(), localQuestionList.get(i).getAnswers().get(j).getAnswerId());
                            } else {
                                localQuestionList.get(i).getAnswers().get(j).setAnswerGiven(false);
                                deleteExistingQuestionFromLocalArray(localQuestionList.get(i).getQuestionId(), localQuestionList.get(i).getAnswers().get(j).getAnswerId());
                            }
                        }
                    }
                }
            }
        }

        /**
         * Single-choice handling: every other answer of the question is cleared and its dependents
         * removed. If the tapped answer was not already given, it is then marked and its
         * follow-ups are fetched. Tapping the answer that is already selected leaves both indexes
         * at -1, so nothing is fetched again.
         */
        @Override
        public void onClick(View v) {
            int selected_question_index = -1;
            int selected_answer_index = -1;
            for (int i = 0; i < localQuestionList.size(); i++) {
                //checking which question is similar to the one just selected
                if (localQuestionList.get(i).getQuestionId().equalsIgnoreCase(questionJustSelected.getQuestionId())) {
                    for (int j = 0; j < localQuestionList.get(i).getAnswers().size(); j++) {
                        //checking which answer is selected in the radiobutton question
                        if (localQuestionList.get(i).getAnswers().get(j).getAnswerId().equalsIgnoreCase(v.getTag().toString())) {
                            // Only an answer that is not yet given is recorded, which stops a
                            // repeat tap from fetching duplicates.
                            if (!localQuestionList.get(i).getAnswers().get(j).isAnswerGiven()) {
                                selected_question_index = i;
                                selected_answer_index = j;
                            }
                        } else {
                            localQuestionList.get(i).getAnswers().get(j).setAnswerGiven(false);
                            deleteExistingQuestionFromLocalArray(localQuestionList.get(i).getQuestionId(), localQuestionList.get(i).getAnswers().get(j).getAnswerId());
                        }
                    }
                }
            }
            if (selected_question_index != -1 && selected_answer_index != -1) {
                // Sets the flag for each answer of the question again, so exactly one is given
                // afterwards.
                for (int k = 0; k < localQuestionList.get(selected_question_index).getAnswers().size(); k++) {
                    if (k == selected_answer_index) {
                        localQuestionList.get(selected_question_index).getAnswers().get(k).setAnswerGiven(true);
                    } else {
                        localQuestionList.get(selected_question_index).getAnswers().get(k).setAnswerGiven(false);
                    }
                }
                getNewQuestionFromSource(localQuestionList.get(selected_question_index).getQuestionId(), localQuestionList.get(selected_question_index).getAnswers().get(selected_answer_index).getAnswerId());
            }
        }
    }

    /**
     * Counts questions with at least one given answer and compares that with the list size. An
     * empty list gives true, and a question with no answers can never count, so it keeps the
     * result false.
     */
    private boolean allQuestionAnswerGiven() {
        List<Question> answeredQuestions = new ArrayList<>();
        for (int l = 0; l < localQuestionList.size(); l++) {
            for (int m = 0; m < localQuestionList.get(l).getAnswers().size(); m++) {
                if (localQuestionList.get(l).getAnswers().get(m).isAnswerGiven()) {
                    answeredQuestions.add(localQuestionList.get(l));
                    break;
                }
            }
        }
        if (localQuestionList.size() == answeredQuestions.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes every question shown because of the key questionId.answerId, along with everything
     * that hangs off those questions, from both the layout and `localQuestionList`. Show-if
     * entries are strings of the form "questionId.answerId".
     */
    private void deleteExistingQuestionFromLocalArray(String questionId, String answerId) {
        List<Integer> indexToDelete = new ArrayList<>();
        List<Integer> indexToDelete_multiDependent = new ArrayList<>();
        List<Integer> indexToDelete_multiDependent_removeLater = new ArrayList<>();
        List<Integer> indexToDelete_withMultipleShowIf = new ArrayList<>();

        //This is the first round
        //finding the index position of the question array that has a dependency with the selected question
        for (int i = 0; i < localQuestionList.size(); i++) {
            // Collects direct dependents. Each question with no show-if instead triggers a refresh
            // of the OK button state; the result is the same each time, since it reads only the
            // answer flags.
            if (localQuestionList.get(i).getShowIf().size() > 0) {
                for (int m = 0; m < localQuestionList.get(i).getShowIf().size(); m++) {
                    if (localQuestionList.get(i).getShowIf().get(m).equalsIgnoreCase(questionId + "." + answerId)) {
                        indexToDelete.add(i);
                    }
                }
            } else {
                if (allQuestionAnswerGiven()) {
                    btn_usage_ok.setEnabled(true);
                    viewForMessage.setVisibility(View.GONE);
                } else {
                    btn_usage_ok.setEnabled(false);
                    viewForMessage.setVisibility(View.VISIBLE);
                }
            }
        }

        for (int k = 0; k < indexToDelete.size(); k++) {
            //checking if the question related to indexToDelete[k] has showIf length > 1;
            //if it is >1 will have to check if other entries of q/as are blocking it.
            if (localQuestionList.get(indexToDelete.get(k)).getShowIf().size() > 1) {
                indexToDelete_multiDependent.add(indexToDelete.get(k));
            }
        }

        // Example: Q5 has show-if ["Q1.a", "Q2.b"]. When Q1.a is cleared while Q2.b is still
        // given, Q5 matches Q2.b here and goes to the remove-later list, so it stays on screen.
        for (int t = 0; t < indexToDelete_multiDependent.size(); t++) {
            //for every multiDependent question index
            for (int g = 0; g < localQuestionList.get(indexToDelete_multiDependent.get(t)).getShowIf().size(); g++) {
                //for every showif related to a multidependent question
                String dependentQuestionId = ((localQuestionList.get(indexToDelete_multiDependent.get(t)).getShowIf()).get(g)).split("\\.")[0];
                String dependentAnswerId = ((localQuestionList.get(indexToDelete_multiDependent.get(t)).getShowIf()).get(g)).split("\\.")[1];

                for (int f = 0; f < localQuestionList.size(); f++) {
                    for (int s = 0; s < localQuestionList.get(f).getAnswers().size(); s++) {
                        //finding out if the multiDependent question is blocked by another selected question/answer
                        if (localQuestionList.get(f).getAnswers().get(s).isAnswerGiven()) {
                            // The answer that was just changed is skipped, because on a checkbox
                            // uncheck its flag is already false, while on radio handling other
                            // entries may still be settling.
                            if (localQuestionList.get(f).getQuestionId().equalsIgnoreCase(questionId) && localQuestionList.get(f).getAnswers().get(s).getAnswerId().equalsIgnoreCase(answerId)) {
                                //This is the question/answer that is just clicked/unclicked
                                //skip
                            } else {
                                if (localQuestionList.get(f).getQuestionId().equalsIgnoreCase(dependentQuestionId) && localQuestionList.get(f).getAnswers().get(s).getAnswerId().equalsIgnoreCase(dependentAnswerId)) {
                                    if (!indexToDelete_multiDependent_removeLater.contains(indexToDelete_multiDependent.get(t))) {
                                        indexToDelete_multiDependent_removeLater.add(indexToDelete_multiDependent.get(t));
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
        //Removing the dependent question whose ancestor is still selected and it is blocked
        indexToDelete_multiDependent.removeAll(indexToDelete_multiDependent_removeLater);

        for (int j = 0; j < indexToDelete.size(); j++) {
            //collecting all indices of questions which have showIf>1
            if (localQuestionList.get(indexToDelete.get(j)).getShowIf().size() > 1) {
                indexToDelete_withMultipleShowIf.add(indexToDelete.get(j));
            }
        }

        //Removing all multi dependent questions, then adding back only those which are not blocked
        indexToDelete.removeAll(indexToDelete_withMultipleShowIf);
        indexToDelete.addAll(indexToDelete_multiDependent);

        //Adding index of elements which has parent in indexToDelete set
        //logic: if a child of a parent is being deleted, then the child's child also needs to be deleted.
        for (int q = 0; q < indexToDelete.size(); q++) {
            for (int r = 0; r < localQuestionList.size(); r++) {
                if (localQuestionList.get(r).getShowIf().size() > 0) {
                    for (int p = 0; p < localQuestionList.get(r).getShowIf().size(); p++) {
                        String dependentQuestionId = ((localQuestionList.get(r).getShowIf()).get(p)).split("\\.")[0];
                        if (localQuestionList.get(indexToDelete.get(q)).getQuestionId().equalsIgnoreCase(dependentQuestionId)
                                && !indexToDelete.contains(r)) {
                            indexToDelete.add(r);
                        }
                    }
                }
            }
        }

        // Sorting and then removing from the highest index down keeps the earlier indexes valid;
        // for example, with [2, 5], index 5 goes first and then 2.
        Collections.sort(indexToDelete);
        for (int m = indexToDelete.size(); m > 0; m--) {
            //deleting from the UI and then from the Array itself.
            int selectedIndex = indexToDelete.get(m - 1);
            for (int l = 0; l < ll_usage.getChildCount(); l++) {
                // Views are matched by the question-id tag set when they were built, so the view
                // is removed before the list entry whose id it needs.
                if (ll_usage.getChildAt(l).getTag().equals(localQuestionList.get(selectedIndex).getQuestionId())) {
                    //There is a view to be deleted
                    ll_usage.removeView(ll_usage.getChildAt(l));
                }
            }
            //remove from Array after deleting UI component.
            localQuestionList.remove(selectedIndex);
            // The button state is refreshed after each removal, since a removed unanswered
            // question can make the remaining set complete.
            if (allQuestionAnswerGiven()) {
                btn_usage_ok.setEnabled(true);
                viewForMessage.setVisibility(View.GONE);
            } else {
                btn_usage_ok.setEnabled(false);
                viewForMessage.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Asks the manager which questions the answer questionId.answerId unlocks. Those already in
     * the working list are dropped and the rest are given auto ids and inserted after the question
     * that triggered them. The screen is then rebuilt and the OK button state refreshed.
     */
    private void getNewQuestionFromSource(String questionId, String answerId) {
        List<Question> returnedQuestion = mScanPlusManagerProtocol.checkScanStringUsageStatus(this, mPin, questionId, answerId, mShop_prefix);
        List<Integer> duplicateQuestionIndexFromnewQuestions = new ArrayList<>();
        if (returnedQuestion.size() > 0) {
            for (int m = 0; m < returnedQuestion.size(); m++) {
                for (int l = 0; l < localQuestionList.size(); l++) {
                    // Records the position in the returned list of each question that is already
                    // present, so it is not shown twice.
                    if (localQuestionList.get(l).getQuestionId().equalsIgnoreCase(returnedQuestion.get(m).getQuestionId())) {
                        duplicateQuestionIndexFromnewQuestions.add(m);
                    }
                }
            }
            Collections.sort(duplicateQuestionIndexFromnewQuestions);
            for (int k = duplicateQuestionIndexFromnewQuestions.size(); k > 0; k--) {
                //deleting the duplicate element from the returned Question
                returnedQuestion.remove((int) duplicateQuestionIndexFromnewQuestions.get(k - 1));
            }
        }
        //inserting the autoId in the returnedQuestion
        if (returnedQuestion.size() > 0) {
            for (int n = 0; n < returnedQuestion.size(); n++) {
                for (int q = 0; q < allQuestions.size(); q++) {
                    if (allQuestions.get(q).getQuestionId().equalsIgnoreCase(returnedQuestion.get(n).getQuestionId())) {
                        // New questions take their auto id from `allQuestions`, so the sort in
                        // `showQuestionsOnUI` puts them in survey order.
                        returnedQuestion.get(n).setQuestionAutoId(allQuestions.get(q).getQuestionAutoId());
                    }
                }
            }

            for (int l = 0; l < localQuestionList.size(); l++) {
                //finding the index position of the question in the Array which has triggered it
                if (localQuestionList.get(l).getQuestionId().equalsIgnoreCase(questionId)) {
                    //adding the question sequentially under the question that has triggered it.
                    for (int p = 0; p < returnedQuestion.size(); p++) {
                        // Inserts at l+1, l+2 and so on, keeping the returned order directly under
                        // the trigger; the later sort by auto id decides the final position on
                        // screen.
                        localQuestionList.add(l + p + 1, returnedQuestion.get(p));
                    }
                    ll_usage.removeAllViews();
                    //adding to the screen
                    showQuestionsOnUI(localQuestionList);
                    if (allQuestionAnswerGiven()) {
                        btn_usage_ok.setEnabled(true);
                        viewForMessage.setVisibility(View.GONE);
                    } else {
                        btn_usage_ok.setEnabled(false);
                        viewForMessage.setVisibility(View.VISIBLE);
                    }
                    // Stops after the first question whose id matches, so the new questions are
                    // inserted only once.
                    return;
                }
            }

            // Reached only when the triggering question is no longer in the list; the new
            // questions are not added, and OK stays disabled.
            btn_usage_ok.setEnabled(false);
            viewForMessage.setVisibility(View.VISIBLE);

        } else {
            // With nothing new to add, the screen is still rebuilt, which also scrolls to the
            // first question that has no answer.
            showQuestionsOnUI(localQuestionList);
            if (allQuestionAnswerGiven()) {
                btn_usage_ok.setEnabled(true);
                viewForMessage.setVisibility(View.GONE);
            } else {
                btn_usage_ok.setEnabled(false);
                viewForMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wraps the answers in a `Main` with this shop run id and a single article code, the pin, and
     * hands it to the manager to store.
     */
    private void saveUsagedataInDb(final List<Question> localQuestionList) {
        Main main = new Main();
        List<String> article_codes = new ArrayList<>();
        //pin is the articleCodes
        article_codes.add(mPin);
        main.setShopRunId(mShopRunId);
        main.setArticlecodes(article_codes);
        main.setQuestions(localQuestionList);
        mScanPlusManagerProtocol.saveUsageQuestionData(main);
    }

    /**
     * Registration results are ignored; this screen only needs the manager for queries and saving.
     */
    @Override
    public void managerDidRegisterSucceed(ScanPlusManagerProtocol scanPlusManagerProtocol) {

    }

    @Override
    public void managerDidRegisterFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String error) {

    }

    /**
     * Scan results are not used on this screen; the remaining callbacks below are likewise left
     * empty.
     */
    @Override
    public void scannedProductInfo(ScanPlusManagerProtocol scanPlusManagerProtocol, String title, String scanCode, String symbology, String scannedSymbology) {

    }

    @Override
    public void shopRunDidSubmit(ScanPlusManagerProtocol scanPlusManagerProtocol, ShopRunDbData shopRunDbData) {

    }

    @Override
    public void shopRunDidFail(ScanPlusManagerProtocol scanPlusManagerProtocol, String reason) {

    }

    @Override
    public void shopsDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, int errorCode, List<ShopDbData> shopData) {

    }

    @Override
    public void householdMembersDidUpdate(ScanPlusManagerProtocol scanPlusManagerProtocol, List<HouseHoldMemberDbData> householdMembers) {

    }

    @Override
    public void termsCallback(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isAccepted, String message) {

    }

    @Override
    public void surveyCountCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, int count) {

    }

    @Override
    public void fcmUpdateCallBack(ScanPlusManagerProtocol scanPlusManagerProtocol, boolean isSuccessful, String message) {

    }

}
