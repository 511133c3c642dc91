/*
 * Shows the comments on one answer. The answer id and its text arrive as fragment arguments, and
 * the text is shown as a heading. getData fetches the comments from the getTips endpoint and binds
 * them to a ListView, or shows a no-comment image when the returned array is empty. It runs from
 * onStart and from two broadcast receivers: one re-runs onStart, the other calls getData directly.
 * The add button opens an AddComment dialog for the same answer id, and the back text pops the
 * fragment back stack.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyQuestionAnswerCommentAdapter;
import com.jalreto.elearning.dialog.AddComment;
import com.jalreto.elearning.model.QuestionAndAnswer;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionAnswerCommentFragment extends Fragment implements AdapterView.OnItemClickListener{
	private ListView listView; 
	private TextView add;
	private TextView quest_name;
	private MyQuestionAnswerCommentAdapter adapter;
	private List<QuestionAndAnswer> list = new ArrayList<QuestionAndAnswer>();
	private Context mContext; 
	private ElearningRequest mElearningRequest;
	/**
	 * Answer id from the "id" argument; sent as "answerid" with every fetch and handed to the
	 * AddComment dialog.
	 */
	private String answerid;
	private ImageView iv_no;
	private TextView ll_back;
	/**
	 * Answer text from the "msg" argument, shown in quest_name as the heading.
	 */
	private String commentmsg;
 	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_question_answer_comment_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.que_ans_comment_list);
		add = (TextView) view.findViewById(R.id.que_ans_comment_add);
		quest_name=(TextView) view.findViewById(R.id.quest_name);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("com.elearning.com");
		// Both receivers are registered on the activity context each time the view is built and
		// released only in onDestroy, so broadcasts still arrive while the fragment is paused.
		mContext.registerReceiver(myReceiver, filter);
		IntentFilter filter1 = new IntentFilter();
		
		filter1.addAction("com.elearning.quest");
		mContext.registerReceiver(myUpData, filter1);
		
		ll_back = (TextView) view.findViewById(R.id.my_cabk);
		iv_no = (ImageView) view.findViewById(R.id.que_ans_comment_no);
		// getArguments() must be non-null here; MyQuestionAnswerInfoFragment.click fills exactly
		// the "id" and "msg" keys read below.
		answerid = getArguments().getString("id");
		commentmsg = getArguments().getString("msg");
		quest_name.setText(commentmsg);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog gets the same answer id that getData sends, so a comment added there
				// belongs to the list shown here.
				AddComment addcomment = new AddComment(mContext, answerid);
				addcomment.requestWindowFeature(Window.FEATURE_NO_TITLE);
				addcomment.show();
			}
		});
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the last back-stack entry, returning to the screen that added this fragment
				// with addToBackStack.
				getFragmentManager().popBackStack();
			}
		});
		return view;
	} 
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elearning.com")) {
				// Calls onStart directly, which runs the superclass start again and then getData
				// for a full reload.
				onStart();
			}
		}
	};
	private BroadcastReceiver myUpData = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.elearning.quest")) {
				
				getData();
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (null != myReceiver) {
			mContext.unregisterReceiver(myReceiver);
		}
		if (null != myUpData) {
			mContext.unregisterReceiver(myUpData);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		
		getData();
	}
	@Override
	public void onPause() {
		super.onPause();	
	}
	@Override
	public void onResume() {
		// After the super call the host is cast to MainActivity, so this fragment can only live
		// inside that activity; any other host throws ClassCastException.
		super.onResume();
		((MainActivity) mContext).isEndAppFalse();
	}
	
	// 获取数据
	private void getData() {
		// The JSON body stays empty; the answer id travels only in reParam, whose string form is
		// appended to the URL.
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("answerid", answerid);
		mElearningRequest = new ElearningRequest(mContext, "http://learning.example//frontUserCenter/getTips.html"+reParam, param , true, new ElearningRequest.Listener() {
			
			@Override
			public boolean onNoNetworkException() {
				return false;
			}
			
			@Override
			public boolean onLicenseExpired() {
				return false;
			}
			
			@Override
			public boolean onFailed(JSONObject errorData) {
				return false;
			}
			
			@Override
			public void onDrawble(Bitmap bd) {
				
			}
			
			@Override
			public boolean onCanceled() {
				return false;
			}
			
			@Override
			public void onSucceed(JSONObject data) {
				try {
					
					// An empty "data" array swaps the list for the no-comment image. A missing key
					// makes getJSONArray throw JSONException, which the catch prints, leaving the
					// views as they were.
					if (data.getJSONArray("data").length()==0||data.getJSONArray("data")==null) {
						iv_no.setBackgroundResource(R.drawable.no_comment);
						iv_no.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						
					}else{
						listView.setVisibility(View.VISIBLE);
						iv_no.setVisibility(View.GONE);
						JSONArray obj =data.getJSONArray("data");
						// fastjson parses the re-serialised array into QuestionAndAnswer objects.
						// The field is replaced by the new list and a fresh adapter is built, so
						// no earlier rows survive; a response with 3 comments gives exactly 3
						// rows.
						list=JSON.parseArray(obj.toString(), QuestionAndAnswer.class);
						adapter = new MyQuestionAnswerCommentAdapter(mContext, list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mElearningRequest.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		
		// position indexes the list from the last successful fetch; the row's question id and text
		// go under the "qid" and "msg" keys MyQuestionAnswerInfoFragment reads.
		bundle.putString("qid", list.get(position).getQuestionid());
		bundle.putString("msg", list.get(position).getMsg());
		
		MyQuestionAnswerInfoFragment mqaif = new MyQuestionAnswerInfoFragment();
		mqaif.setArguments(bundle);
		
		// Replaces fragmentlayout without addToBackStack, so pressing back does not return to this
		// comment list.
		getFragmentManager().beginTransaction().replace(R.id.fragmentlayout, mqaif).commit();
	}
}
