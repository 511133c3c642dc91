/*
 * Reuses QuestionListAdapter with the my-questions row layout and flag 1. That flag is passed to
 * openAnswerView when a question is tapped.
 */
package com.jalreto.elearning.adapter;

import android.content.Context;

import com.edu.rimiflat.R;
import com.jalreto.elearning.model.Question;

import java.util.List;

/**
 * @Title: MyQuestionListAdapter.java
 * @Package com.jalreto.elearning.adapter
 * @Description: 我的提问列表适配器
 */
public class MyQuestionListAdapter extends QuestionListAdapter {

	public MyQuestionListAdapter(Context context, List<Question> list, int type) {
		super(context, list, type, R.layout.view_myquestion_list_item, 1);
	}
}
