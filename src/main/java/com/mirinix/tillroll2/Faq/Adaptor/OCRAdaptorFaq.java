/*
 * Feeds an ExpandableListView with FAQ entries from two parallel string arrays. Each question
 * becomes a group row built from the platform's expandable list item layout, and expanding it
 * shows exactly one child row holding the answer at the same index. Rows are reused through
 * convertView and only their text is reset.
 */
package com.mirinix.tillroll2.Faq.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * Expandable FAQ list: group i is question i, and its one child is answer i of the parallel
 * array.
 */
public class OCRAdaptorFaq extends BaseExpandableListAdapter {

    /**
     * The number of questions sets the number of groups, so the answers array needs at least as
     * many entries; a shorter one makes getChild and getChildView throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] mQuestions;
    private String[] mAnswers;
    private LayoutInflater mLayoutInflater;

    public OCRAdaptorFaq(String[] questions, String[] answers, Context context) {
        mQuestions = questions;
        mAnswers = answers;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return mQuestions.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group, the whole answer in a single row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mQuestions[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mAnswers[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // childPosition is always 0 here, so every child gets id 0; hasStableIds returning false
        // tells the list not to rely on these ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is passed in; a recycled row keeps its layout and
            // just gets new text.
            convertView = mLayoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mQuestions[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mAnswers[groupPosition]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows report themselves as not selectable, so a child click listener is not called
        // for them.
        return false;
    }
}
