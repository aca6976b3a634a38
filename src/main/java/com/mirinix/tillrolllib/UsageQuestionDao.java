/*
 * Stores and reloads answers to usage questions in the UsageQuestion table, keyed by article code
 * and shop run. All database access goes through the single DbHelper instance fetched when the one
 * shared DAO is created. Inserting flattens each given answer of each question into its own row,
 * and reading by shop run regroups those rows into Question objects with their answer lists. Each
 * write and read runs in its own transaction; an exception is only printed, so callers get no
 * error signal, and a failed write leaves nothing from that call stored.
 */
package com.mirinix.tillrolllib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mirinix.tillrolllib.DataModel.Usage.Answer;
import com.mirinix.tillrolllib.DataModel.Usage.Main;
import com.mirinix.tillrolllib.DataModel.Usage.Question;

import java.util.ArrayList;
import java.util.List;

class UsageQuestionDao {
    /**
     * Shared instance, created on the first getInstance call and reused for every later call.
     */
    private static UsageQuestionDao sUsageQuestionDao;
    private final DbHelper mDbHelper;

    /**
     * Private constructor
     *
     * @param context
     *            The Context of application
     */
    private UsageQuestionDao(Context context) {
        // The DbHelper instance is fetched once here and used by every method for both readable
        // and writable handles.
        mDbHelper = DbHelper.getInstance(context);
    }

    /**
     * Get the instance of {@link UsageQuestionDao}
     *
     * @param context
     *            App Context
     * @return The instance of {@link UsageQuestionDao}
     */
    public static UsageQuestionDao getInstance(Context context) {
        // Only the context passed on the first call is used; later contexts are ignored once the
        // instance exists.
        if (sUsageQuestionDao == null) {
            sUsageQuestionDao = new UsageQuestionDao(context);
        }
        return sUsageQuestionDao;
    }

    /**
     * Insert answers of usage questions in database
     *
     * @param main
     *            Usage Question object
     */
    public void insertUsageQuestions(Main main) {
        List<Question> usageQuestions = main.getQuestions();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        StringBuilder insertQuery = new StringBuilder();
        // Six placeholders, bound in this order: article code, shop run id, question id, answer
        // id, answer value, question type.
        insertQuery.append("insert into").append(" ").append("UsageQuestion").append(" ").append("(")
                .append("articleCode").append(", ").append("shopRunId").append(", ")
                .append("UsageQuestionId").append(", ").append("UsageAnswerId")
                .append(", ").append("UsageAnswerValue").append(", ")
                .append("UsageQuestiontType").append(")").append(" values ").append("(?, ?, ?, ?, ?, ?);");
        String query = insertQuery.toString();
        SQLiteStatement stmt = null;
        try {
            // The transaction makes the whole batch atomic: any exception skips
            // setTransactionSuccessful, so endTransaction rolls back every row inserted by this
            // call.
            db.beginTransaction();
            // Compiled once and reused for every row, with bindings cleared after each insert.
            stmt = db.compileStatement(query);
            for (int i = 0; i < usageQuestions.size(); i++) {
                for (int j = 0; j < usageQuestions.get(i).getAnswers().size(); j++) {
                    // Only answers marked as given become rows; a question with no given answer
                    // leaves no trace in the table.
                    if (usageQuestions.get(i).getAnswers().get(j).isAnswerGiven()) {
                        // Every row uses the first article code only. An empty list throws here,
                        // which ends in rollback of the whole call.
                        stmt.bindString(1, main.getArticlecodes().get(0));
                        stmt.bindString(2, main.getShopRunId());
                        // bindString rejects null, so missing ids and values are stored as empty
                        // strings instead.
                        if (usageQuestions.get(i).getQuestionId() != null) {
                            stmt.bindString(3, usageQuestions.get(i).getQuestionId());
                        } else {
                            stmt.bindString(3, "");
                        }

                        if (usageQuestions.get(i).getAnswers().get(j).getAnswerId() != null) {
                            stmt.bindString(4, usageQuestions.get(i).getAnswers().get(j).getAnswerId());
                        } else {
                            stmt.bindString(4, "");
                        }
                        if (usageQuestions.get(i).getAnswers().get(j).getValue() != null) {
                            stmt.bindString(5, usageQuestions.get(i).getAnswers().get(j).getValue());
                        } else {
                            stmt.bindString(5, "");
                        }
                        // The type column holds MC for a multiple-choice question and SC
                        // otherwise; a null flag is treated as single choice.
                        if (usageQuestions.get(i).getMultiple() != null) {
                            if (usageQuestions.get(i).getMultiple()) {
                                stmt.bindString(6, "MC");
                            } else {
                                stmt.bindString(6, "SC");
                            }
                        } else {
                            stmt.bindString(6, "SC");
                        }
                        stmt.executeInsert();
                        // Clearing keeps values from this row from carrying over into the next
                        // bind cycle.
                        stmt.clearBindings();
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is swallowed after printing; the caller cannot tell that nothing was
            // saved.
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // stmt stays null if compileStatement failed, so it is only closed when it was
            // created.
            if (stmt != null) {
                stmt.close();
            }
        }
    }
    /**
     * Get list of usage questions with their answers for a shop run
     *
     * @param shopRunId
     *            The shopRunId
     */
    ArrayList<Question> getUsageQuestionsByShopRun( String shopRunId) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String sql = "select * from " +
                "UsageQuestion" + " where " +
                "shopRunId" + " = ?";
        // The cursor is opened before the try, so a failure here is not caught by this method.
        Cursor allUsageQuestionDbCursor = db.rawQuery(sql, new String[]{shopRunId});

        ArrayList<Question> questions = new ArrayList<>();
        try {
            // The reads run inside a transaction that is always ended in the finally block.
            db.beginTransaction();
            if (allUsageQuestionDbCursor.moveToFirst()) {
                do {
                    // Look for an already collected question with the same id and article code.
                    int index = -1;
                    boolean isQuestionExist = false;
                    // Matching ignores case on both id and article code; if several entries match,
                    // the last one wins.
                    for (int i = 0; i < questions.size(); i++) {
                        if (questions.get(i).getQuestionId().equalsIgnoreCase(
                                allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                        getColumnIndex("UsageQuestionId")))
                                && questions.get(i).getArticleCode().equalsIgnoreCase(
                                allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                        getColumnIndex("articleCode")))) {
                            isQuestionExist = true;
                            index = i;
                        }
                    }
                    // Example: rows (q1,a1), (q1,a2), (q2,a3) for one article give two questions,
                    // q1 with answers a1 and a2 and q2 with a3.
                    if (isQuestionExist) {
                        // Further answer to a question of the same article.
                        Answer answer = new Answer();
                        answer.setAnswerId(allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                getColumnIndex("UsageAnswerId")));
                        answer.setValue(allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                getColumnIndex("UsageAnswerValue")));
                        questions.get(index).getAnswers().add(answer);
                    } else {
                        Question question = new Question();
                        question.setQuestionId(allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                getColumnIndex("UsageQuestionId")));
                        // Maps the stored type back to the flag: MC in any letter case means
                        // multiple, anything else such as SC means single.
                        if (allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                getColumnIndex("UsageQuestiontType")).equalsIgnoreCase("MC")) {
                            question.setMultiple(true);
                        } else {
                            question.setMultiple(false);
                        }
                        List<Answer> listAnswer = new ArrayList<>();
                        Answer answer = new Answer();
                        answer.setAnswerId(allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                getColumnIndex("UsageAnswerId")));
                        answer.setValue(allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                getColumnIndex("UsageAnswerValue")));
                        listAnswer.add(answer);
                        question.setAnswers(listAnswer);
                        // The article code is kept so that the same question id under another
                        // article starts a separate Question.
                        question.setArticleCode(allUsageQuestionDbCursor.getString(allUsageQuestionDbCursor.
                                getColumnIndex("articleCode")));
                        questions.add(question);
                    }
                } while (allUsageQuestionDbCursor.moveToNext());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On an exception the questions gathered so far are still returned, so the list may be
            // partial.
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Closed after the transaction ends, whether or not the loop completed.
            allUsageQuestionDbCursor.close();
        }
        return questions;
    }

    /**
     * Delete all data from the UsageQuestion table
     */
    void deleteAllUsageQuestions() {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // A null where clause and arguments deletes every row in the table.
            db.delete(
                    "UsageQuestion",
                    null,
                    null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete usage questions from the UsageQuestion table that belong to a particular article code
     */
    void deleteUsageQuestionsOfArticle(String articleCode) {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Removes rows across all shop runs whose article code equals the given one.
            db.delete(
                    "UsageQuestion",
                    "articleCode" + "= ?",
                    new String[]{articleCode});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete usage answers from the UsageQuestion table that belong to a particular shop run
     */
    public void deleteUsageDataFromShopRunIfExist(String shopRunId) {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Deleting when no row matches is not an error; the transaction simply commits with
            // zero rows removed.
            db.delete(
                    "UsageQuestion",
                    "shopRunId" + "= ?",
                    new String[]{shopRunId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
