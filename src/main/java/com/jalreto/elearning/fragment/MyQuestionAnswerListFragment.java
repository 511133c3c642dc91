/*
 * Lists the user's questions for one course or topic, filtered by a category spinner, with
 * pull-to-refresh paging and a tap-through to a question's detail. onStart builds the adapter and
 * calls getData, which loads page 1 along with the category menu and installs the spinner. From
 * then on, the spinner's selection drives getFindData, which fetches one category page and
 * advances currentPage. Both loaders clear or append the shared list behind the adapter, while
 * currentPage and pageCount decide whether pull-up may load more. A broadcast received while the
 * fragment is resumed reruns onStart, which reloads everything.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyQuestionAnswerListAdapter;
import com.jalreto.elearning.adapter.NotesSpinnerAdapter;
import com.jalreto.elearning.model.QuestionAndAnswer;
import com.jalreto.elearning.model.VideoCategory;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.Onclick;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionAnswerListFragment extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>, Onclick {
	private PullToRefreshListView mPullRefreshListView;//对话信息
	private MyQuestionAnswerListAdapter adapter;
	/**
	 * Backing data for the adapter; every new adapter built in onStart gets this same instance, so
	 * the loaders change it in place instead of reassigning it.
	 */
	private List<QuestionAndAnswer> list = new ArrayList<QuestionAndAnswer>();
	private LinearLayout ll_back;
	private Spinner spinner;
	private TextView tv_title;
	/**
	 * Read from the fragment arguments in onCreateView; type decides whether id is sent as
	 * lessonId (when it is "course") or as tid.
	 */
	private String name,type,id;
	private List<VideoCategory> videoList = new ArrayList<VideoCategory>();
	private NotesSpinnerAdapter spinnerAdapter;
	/**
	 * Left true by onStart; while it is true, a spinner selection triggers a category reload in
	 * getFindData.
	 */
	private boolean flag = true;
	/**
	 * currentPage is the next page to request: it is reset to 1 before a first-page load and
	 * incremented after each successful getFindData; pageCount is the total the server reports.
	 */
	private int currentPage = 1,pageCount;
	private ElearningRequest mElearningRequest;
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.my_question_answer_list_fragment, container, false);
		mPullRefreshListView=(PullToRefreshListView) view.findViewById(R.id.que_ans_list);
		ll_back=(LinearLayout) view.findViewById(R.id.head_back);
        spinner=(Spinner)view.findViewById(R.id.head_spinner);
        tv_title=(TextView) view.findViewById(R.id.head_title);
        // The arguments must carry courseName, type and id; type is later compared with equals, so
        // it has to be present.
        name=getArguments().getString("courseName");
        tv_title.setText(name);
        tv_title.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        type=getArguments().getString("type");
        id=getArguments().getString("id");
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		mPullRefreshListView.setOnItemClickListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
		return view;
	}
 
	@Override
	public void onStart() {
		super.onStart();

		// A fresh adapter over the same list is built on every start, including the restarts
		// triggered by the broadcast receiver.
		adapter=new MyQuestionAnswerListAdapter(mContext,list, this);
		mPullRefreshListView.setAdapter(adapter);
		flag = true;
		getData();
	}
	@Override
	public void onPause() {
		super.onPause();
		mContext.unregisterReceiver(myReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so it reacts only while the
		// fragment is resumed; keep the two calls paired, since unregistering a receiver that is
		// not registered throws IllegalArgumentException. The host activity must be a MainActivity
		// for the cast that follows.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elearning.com");
		mContext.registerReceiver(myReceiver, filter);

		((MainActivity)mContext).isEndAppFalse();
	}
	/**
	 * Loads page 1 of questions for the fragment's id with no category filter, replaces the list
	 * with them, and rebuilds the category spinner from the response's menuList.
	 */
	private void getData(){
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("pageNum", 1);
		if (type.equals("course")) {
			reParam.put("lessonId", id);
		} else {
			reParam.put("tid", id);
		}
		reParam.put("type", type);
		// The RequestParam is appended to the address in its string form, so the parameters travel
		// in the URL while the JSON body stays empty.
		mElearningRequest = new ElearningRequest(mContext, "http://e.edu.example//frontUserCenter/getQuetitle.html"+reParam, param, true, new ElearningRequest.Listener() {
			
			@Override
			public void onSucceed(JSONObject data) {
				try {
					JSONArray obj = data.getJSONArray("data");
					list.clear();
					List<QuestionAndAnswer> quelist = JSON.parseArray(obj.toString(),QuestionAndAnswer.class);
					list.addAll(quelist);
					adapter.notifyDataSetChanged();
					
					// If menuList is missing, the JSONException is thrown after the list has
					// already been replaced, and the spinner keeps its old adapter.
					JSONArray menuArray=data.getJSONArray("menuList");
					videoList=JSON.parseArray(menuArray.toString(), VideoCategory.class);
					
					spinnerAdapter=new NotesSpinnerAdapter(mContext, videoList);
					
					// Once the spinner reports a selection (it reports the first item after a
					// non-empty adapter is set), flag being true makes it call getFindData for
					// that category, which replaces the list again.
					spinner.setAdapter(spinnerAdapter);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							//重置返回的页数
							currentPage = 1;
							if (!flag) {
								flag = false;
							} else {
								// The selected VideoCategory's id becomes the filter, and page 1
								// is requested with isCleanList true so it replaces the list.
								getFindData(currentPage,videoList.get(position).getId(),true);
							}
							spinnerAdapter.click(position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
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
		});
		mElearningRequest.execute();
	}
	
	/**
	 * Fetches one page for category sid and appends it, or replaces the list when isCleanList is
	 * true; for courses sid is sent as videoId next to the lesson id, and otherwise it takes the
	 * place of the fragment id as tid.
	 */
	private void getFindData(int pages,String sid,final boolean isCleanList) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("pageNum", pages);
		if (type.equals("course")) {
			reParam.put("lessonId", id);
			reParam.put("videoId", sid);
		} else {
			reParam.put("tid", sid);
		}
		reParam.put("type", type);
		mElearningRequest = new ElearningRequest(mContext, "http://e.edu.example//frontUserCenter/getQuetitle.html"+reParam, param, true, new ElearningRequest.Listener() {
			@Override
			public void onSucceed(JSONObject data) {
				try {
					JSONArray obj = data.getJSONArray("data");
					List<QuestionAndAnswer> quelist = JSON.parseArray(obj.toString(),QuestionAndAnswer.class);
					pageCount = data.getInt("pageCount");
					mPullRefreshListView.onRefreshComplete();
					// Pull-up stays enabled only while more pages remain. Example: with pageCount
					// 3, the load at currentPage 1 sets BOTH and currentPage becomes 2; the load
					// at currentPage 3 sets PULL_FROM_START. A pageCount of 0 also disables
					// pull-up.
					mPullRefreshListView.setMode((pageCount==currentPage || pageCount==0) ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
					if (isCleanList) {
						list.clear();
					}
					list.addAll(quelist);
					adapter.notifyDataSetChanged();
					// The page counter advances only on success, so after a failed load the next
					// pull asks for the same page again.
					currentPage++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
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
				// Ends the refreshing state so the list does not stay stuck in it after a failure.
				mPullRefreshListView.onRefreshComplete();
				return false;
			}
			
			@Override
			public void onDrawble(Bitmap bd) {
				
			}
			
			@Override
			public boolean onCanceled() {
				return false;
			}
		});
		mElearningRequest.execute();
	}
	
	//广播
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.elearning.com")) {
				// Reruns the whole start sequence: a new adapter, flag set back to true and a
				// getData reload.
				onStart();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Adapter positions include the pull-to-refresh header row, so position 1 maps to list
		// index 0.
		bundle.putString("qid", list.get(position-1).getId());
		bundle.putString("msg", list.get(position-1).getMsg());
		MyQuestionAnswerInfoFragment mqaif = new MyQuestionAnswerInfoFragment();
		mqaif.setArguments(bundle);
		// Replacing the right-hand container and adding the change to the back stack lets a
		// back-stack pop return to this list.
		getFragmentManager().beginTransaction().replace(R.id.right_framelayout, mqaif).addToBackStack(null).commit();
	}

	@Override
	public void onClickButton(int position) {
		System.out.println("position------------>"+position);
		Bundle bundle = new Bundle();
		bundle.putString("qid", list.get(position).getId());
		bundle.putString("msg", list.get(position).getMsg());
		MyQuestionAnswerInfoFragment mqaif = new MyQuestionAnswerInfoFragment();
		mqaif.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(R.id.right_framelayout, mqaif).addToBackStack(null).commit();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		// With no selection yet (-1), as before the menu has loaded, this falls back to the
		// unfiltered getData; otherwise page 1 of the selected category is reloaded and replaces
		// the list.
		if (spinner.getSelectedItemPosition() == -1) {
			getData();
		} else {
			String id = ((VideoCategory) spinnerAdapter.getItem(spinner.getSelectedItemPosition())).getId();
			getFindData(currentPage, id, true);
		}
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		System.out.println("currentPage...:"+currentPage+"pageCount...:"+pageCount);
		// currentPage already points at the next unloaded page, so this loads it while it is at
		// most pageCount. Example: with pageCount 3, pulls after pages 1 and 2 load pages 2 and 3,
		// then currentPage is 4 and nothing more loads.
		if (currentPage <= pageCount) {
			// Needs spinnerAdapter and a selected item, both of which are set up by getData's
			// successful response.
			String id = ((VideoCategory) spinnerAdapter.getItem(spinner.getSelectedItemPosition())).getId();
			getFindData(currentPage, id, false);
		}
	}
}
