/*
 * Holds one usage question whose fields are marked for Gson under the JSON keys in each
 * @SerializedName, and carries it between Android components as a Parcelable. writeToParcel and
 * the protected Parcel constructor must handle the same eight fields in the same order, because
 * Parcel values carry no names. CREATOR is the static entry Android uses to call that constructor.
 */
package com.mirinix.tillrolllib.DataModel.Usage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Question implements Parcelable {

    @Expose
    @SerializedName("questionAutoId")
    private int questionAutoId;
    @Expose
    @SerializedName("questionId")
    private String questionId;
    @Expose
    @SerializedName("questionText")
    private String questionText;
    @Expose
    @SerializedName("answerList")
    private String answerList;
    @Expose
    @SerializedName("multiple")
    private Boolean multiple;
    @Expose
    @SerializedName("showIf")
    private List<String> showIf = new ArrayList<>();
    @Expose
    @SerializedName("answers")
    private List<Answer> answers = new ArrayList<>();
    @Expose
    @SerializedName("articleCode")
    private String articleCode;

    public Question() {
    }

    /**
     * Reads values strictly in the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method but not the other shifts every later value into the wrong field.
     */
    protected Question(Parcel in) {
        // readValue returns a boxed Integer and the cast unboxes it into the int field.
        // writeToParcel always writes a non-null value here, because the field is a primitive.
        questionAutoId = (Integer) in.readValue(Integer.class.getClassLoader());
        questionId = (String) in.readValue(String.class.getClassLoader());
        questionText = (String) in.readValue(String.class.getClassLoader());
        answerList = (String) in.readValue(String.class.getClassLoader());
        // multiple is a Boolean, so a null written by writeToParcel comes back as null rather than
        // false.
        multiple = (Boolean) in.readValue(Boolean.class.getClassLoader());
        in.readList(showIf, null);
        // Answer's class loader lets readList rebuild the Answer elements that writeList stored.
        in.readList(answers, Answer.class.getClassLoader());
        articleCode = (String) in.readValue(String.class.getClassLoader());
    }

    public int getQuestionAutoId() {
        return questionAutoId;
    }

    public void setQuestionAutoId(int questionAutoId) {
        this.questionAutoId = questionAutoId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getAnswerList() {
        return answerList;
    }

    public void setAnswerList(String answerList) {
        this.answerList = answerList;
    }

    public Boolean getMultiple() {
        return multiple;
    }

    public void setMultiple(Boolean multiple) {
        this.multiple = multiple;
    }

    public List<String> getShowIf() {
        return showIf;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show in
     * this Question.
     */
    public void setShowIf(List<String> showIf) {
        this.showIf = showIf;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public void setArticleCode(String articleCode) {
        this.articleCode = articleCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(questionAutoId);
        dest.writeValue(questionId);
        dest.writeValue(questionText);
        dest.writeValue(answerList);
        dest.writeValue(multiple);
        dest.writeList(showIf);
        dest.writeList(answers);
        dest.writeValue(articleCode);
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values is flagged as holding a file descriptor.
        return 0;
    }

    /**
     * Android uses this to rebuild a Question from a Parcel and to make typed Question arrays.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
