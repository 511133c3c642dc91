/*
 * Shows the user's notes as a paged grid loaded from the server, where pulling down reloads page
 * one and pulling up appends the next page. onStart builds a new adapter over the shared list and
 * requests page one. A broadcast with action com.elearning.com reruns onStart while the fragment
 * is resumed. getData's callback fills list, records pageCount and advances currentPage, and the
 * pull handlers read these to choose the next request. Tapping a cell opens MyNotesInfoFragment
 * for that note.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyNotesAdapter;
import com.jalreto.elearning.model.MyNotes;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotesFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView>{
	private PullToRefreshGridView mPullRefreshGridView;
	private Context mContext;
	private ElearningRequest mElearningRequest;
	/**
	 * Next page to request; set back to 1 before each full reload and advanced only after a page
	 * that returned rows.
	 */
	private int currentPage=1;
	/**
	 * Total pages reported by the last non-empty response; pull-up requests a page only while
	 * currentPage does not exceed it.
	 */
	private int pageCount;
	private MyNotesAdapter adapter;
	/**
	 * Backing rows shared with the adapter; only getData's callback changes them, and it notifies
	 * the adapter each time.
	 */
	private List<MyNotes> list=new ArrayList<MyNotes>();
	private ImageView iv_no;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.my_notes_fragment, container,false);
		mPullRefreshGridView=(PullToRefreshGridView)view.findViewById(R.id.notes_gridview);
		iv_no=(ImageView)view.findViewById(R.id.notes_no);
		mPullRefreshGridView.setOnItemClickListener(this);
		mPullRefreshGridView.setOnRefreshListener(this);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// A new adapter over the same list is set on every start, so rows already in list stay on
		// screen until the reload clears them.
		adapter=new MyNotesAdapter(mContext, list);
		mPullRefreshGridView.setAdapter(adapter);
		currentPage=1;
		getData(currentPage, true);
		Log.e("my1", "notes----start");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Undoes the registration made in onResume, so the receiver only runs while the fragment
		// is resumed.
		mContext.unregisterReceiver(myReceiver);
		Log.e("my1", "notes----pause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elearning.com");
		mContext.registerReceiver(myReceiver, intentFilter);
		((MainActivity) mContext).endAppliction();
		Log.e("my1", "notes----resume");
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction().equals("com.elearning.com"))) {
				// Calls onStart directly, which resets to page one and reloads with the list
				// cleared.
				onStart();
			}			
		}

	};
	
	/**
	 * Requests one page of notes; isCleanData true replaces list (full reload), false appends
	 * (next page).
	 */
	private void getData(int pageNumber,final boolean isCleanData){
		JSONObject param=new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("pageNum", pageNumber);
		Log.e("my", this.currentPage+"--------------------------");
		mElearningRequest=new ElearningRequest(mContext,"http://elearning.example//frontUserCenter/getMyNote.html"+reParam, param, true, new ElearningRequest.Listener() {
			@Override
			public void onSucceed(JSONObject data) {
				try {
					if (data.getJSONArray("data").length()!=0&&data.getJSONArray("data")!=null) {
						iv_no.setVisibility(View.GONE);
						mPullRefreshGridView.setVisibility(View.VISIBLE);
						JSONArray obj=data.getJSONArray("data");
						List<MyNotes> datalist=com.alibaba.fastjson.JSON.parseArray(obj.toString(), MyNotes.class);
						// With pageCount 3: page 1 sets BOTH and leaves currentPage 2, page 2 sets
						// BOTH and leaves 3, page 3 matches and sets PULL_FROM_START, leaving
						// currentPage 4.
						pageCount=data.getInt("pageCount");
						// Pull-up loading stays enabled only while more pages remain
						mPullRefreshGridView.setMode((currentPage==pageCount || pageCount==0)?PullToRefreshBase.Mode.PULL_FROM_START:PullToRefreshBase.Mode.BOTH);
						mPullRefreshGridView.onRefreshComplete();
						
						if (isCleanData) {
							list.clear();
						}
						list.addAll(datalist);
						adapter.notifyDataSetChanged();
						// Advanced only here, so an empty or failed request leaves the same page
						// number to retry.
						currentPage++;
					}else{
						// An empty reload drops the old rows and shows the image under the emptied grid,
						// which stays visible so it can be pulled again; an empty later page keeps the rows.
						if (isCleanData) {
							list.clear();
							adapter.notifyDataSetChanged();
							iv_no.setBackgroundResource(R.drawable.no_notes);
							iv_no.setVisibility(View.VISIBLE);
						}
						mPullRefreshGridView.setVisibility(View.VISIBLE);
						mPullRefreshGridView.onRefreshComplete();
					}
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
				// Ends the refresh animation so the grid can be pulled again; list and currentPage
				// stay as they were.
				mPullRefreshGridView.onRefreshComplete();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle=new Bundle();
		// position indexes list directly because the adapter was built over that same list.
		bundle.putString("id", list.get(position).getId());
		bundle.putString("note_name", list.get(position).getName());
		MyNotesInfoFragment myNotesInfo=new MyNotesInfoFragment();
		myNotesInfo.setArguments(bundle);
		// Replacing the right-hand container and adding to the back stack lets a back pop return
		// here, and the returning onStart reloads page one.
		getFragmentManager().beginTransaction().replace(R.id.right_framelayout, myNotesInfo).addToBackStack(null).commit();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		currentPage=1;
		getData(currentPage, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Example: pageCount 3 and currentPage 4 after the last page, so nothing more is
		// requested.
		if (currentPage<=pageCount) {
			getData(currentPage, false);
		}
	}
}
