/*
 * Lists the notes of one lesson, whose id and name arrive as arguments from the notes grid, with a
 * spinner that narrows them to one resource. onStart builds the adapter and calls getData, which
 * loads page one for the whole lesson along with its course and resource lists and then rebuilds
 * the spinner. Choosing a spinner entry calls findVideo to reload notes for that resource and
 * stores its index in positionNote. Pull-down and pull-up then page through the selected resource.
 * All loaders share list, courses, currentPage and pageCount, and a com.elearning.com broadcast
 * reruns onStart while resumed.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.edu.rimiflat.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.adapter.MyNotesInfoAdapter;
import com.jalreto.elearning.adapter.NotesSpinnerAdapter;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.model.MyNotes;
import com.jalreto.elearning.model.VideoCategory;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotesInfoFragment extends Fragment implements  PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView mPullRefreshListView;
	private Context mContext;
	private ElearningRequest mElearningRequest;
	private int pageCount;
	private TextView tv_title;
	private List<MyNotes> list=new ArrayList<MyNotes>();
	private MyNotesInfoAdapter adapter;
	private String id;
	private LinearLayout ll_back;
	private String name;
	private int currentPage=1;
	private Spinner spinner;
	/**
	 * Spinner entries from the last getData response; spinner positions index into this list.
	 */
	private List<VideoCategory> videoList;
	private NotesSpinnerAdapter spinnerAdapter;
	/**
	 * Set true on every start; onItemSelected fetches resource notes only while it is true.
	 */
	private boolean flag=true;
	/**
	 * Resource ids from resourceIdList, used to turn the selected entry into positionNote.
	 */
	private List<String> idList;
	/**
	 * Static, so one value is shared by all instances and outlives this fragment; holds the
	 * selected resource's index in idList.
	 */
	public static int positionNote=0;
	/**
	 * Holds the single course from the latest getData response; handed to the adapter together
	 * with list.
	 */
	private List< Course > courses=new ArrayList<Course>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.my_notes_info_fragment, container,false);
		mPullRefreshListView=(PullToRefreshListView)view.findViewById(R.id.notes_info_listview);
		ll_back=(LinearLayout)view.findViewById(R.id.head_back);
		tv_title=(TextView)view.findViewById(R.id.head_title);
		spinner=(Spinner)view.findViewById(R.id.head_spinner);
		spinner.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		
		// Arguments must be set, as MyNotesFragment does with note_name and id, or getArguments()
		// returns null and these calls throw.
		tv_title.setText(this.getArguments().getString("note_name"));
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 getFragmentManager().popBackStack();  
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		id=this.getArguments().getString("id");
				
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// A new adapter over the same list and courses is set on every start, including restarts
		// triggered by the broadcast.
		adapter=new MyNotesInfoAdapter(mContext, list,courses);
		mPullRefreshListView.setAdapter(adapter);
		
		
		flag=true;
		getData();
		Log.e("my1", "notesinfo----start");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (null!=myReceiver) {
			// Undoes the registration made in onResume, so the receiver only runs while the
			// fragment is resumed.
			mContext.unregisterReceiver(myReceiver);
		}
		Log.e("my1", "notesinfo----pause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elearning.com");
		mContext.registerReceiver(myReceiver, intentFilter);
		((MainActivity) mContext).isEndAppFalse();
		Log.e("my1", "notesinfo----resume");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter created in onStart is asked to stop its player when the fragment is
		// destroyed.
		adapter.stopPlayer();
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction().equals("com.elearning.com"))) {
				onStart();
			}			
		}

	};
	
	/**
	 * Always asks for page one of the whole lesson by lessionId, whatever currentPage holds, and
	 * replaces list with the result.
	 */
	private void getData() {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("lessionId", id);
		reParam.put("pageNum", 1);
		mElearningRequest=new ElearningRequest(mContext,"http://elearning.example//frontUserCenter/listNote.html"+reParam, param, true, new ElearningRequest.Listener() {
			@Override
			public void onSucceed(JSONObject data) {
				try {
					JSONArray obj=data.getJSONArray("data");
					List<MyNotes> notes=com.alibaba.fastjson.JSON.parseArray(obj.toString(), MyNotes.class);
					pageCount=data.getInt("pageCount");
					JSONObject courseObj = data.getJSONObject("course");
					Course course= com.alibaba.fastjson.JSON.parseObject(courseObj.toString(),
							Course.class);
					// Cleared and refilled in place, not reassigned, because this list object was
					// passed to the adapter in onStart.
					courses.clear();
					courses.add(course);
					mPullRefreshListView.onRefreshComplete();		
					// The mode is chosen before currentPage advances: with pageCount 1 and
					// currentPage 1 only pull-down stays, and with pageCount 0 as well.
					mPullRefreshListView.setMode((pageCount == currentPage || pageCount==0)?PullToRefreshBase.Mode.PULL_FROM_START:PullToRefreshBase.Mode.BOTH);
					list.clear();
					list.addAll(notes);
					adapter.notifyDataSetChanged();
					currentPage++;
					
					videoList=new ArrayList<VideoCategory>();
					JSONArray resourceArray=data.getJSONArray("resourceList");
				    videoList=com.alibaba.fastjson.JSON.parseArray(resourceArray.toString(), VideoCategory.class);
					
				    JSONArray idArray=data.getJSONArray("resourceIdList");
				    Log.e("IDLIST：", idArray.toString());
				    idList=com.alibaba.fastjson.JSON.parseArray(idArray.toString(),String.class);
					// Each getData response installs a new spinner adapter and listener built from
					// the new resource list.
					spinnerAdapter=new NotesSpinnerAdapter(mContext,videoList);
					spinner.setAdapter(spinnerAdapter);
					
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Any selection restarts paging at page one for the chosen resource.
							currentPage = 1;
							if (!flag) {
								flag=false;
							}else{
								// The chosen resource's notes replace the list because isCleanList
								// is true.
								findVideo(videoList.get(position).getResourceId(),true);
							}
							
							// Remember the index of the selected resource within the id list
							for (int i = 0; i < idList.size(); i++) {
								if (videoList.get(position).getResourceId().equals(idList.get(i))) {
									positionNote=i;
									break;
								}
							}
							Log.e("my1", "===================pos:"+positionNote);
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

	private void getallVideo(final boolean isCleanList) {
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("lessionId", id);
		reParam.put("pageNum", currentPage);
		mElearningRequest=new ElearningRequest(mContext,"http://elearning.example//frontUserCenter/listNote.html"+reParam, param, true, new ElearningRequest.Listener() {
			@Override
			public void onSucceed(JSONObject data) {
				try {
					JSONArray obj=data.getJSONArray("data");
					List<MyNotes> notes=com.alibaba.fastjson.JSON.parseArray(obj.toString(), MyNotes.class);
					pageCount=data.getInt("pageCount");
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.setMode((currentPage==pageCount || pageCount==0)?PullToRefreshBase.Mode.PULL_FROM_START:PullToRefreshBase.Mode.BOTH);
					if (isCleanList) {
						list.clear();
					}
					list.addAll(notes);
					adapter.notifyDataSetChanged();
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
	
	/**
	 * Loads page currentPage of notes for one resource; isCleanList true replaces list, false
	 * appends. pageCount, the pull mode and currentPage are updated the same way as in getData.
	 */
	private void findVideo(String resourceId,final boolean isCleanList){
		JSONObject param = new JSONObject();
		RequestParam reParam = new RequestParam();
		reParam.put("resourceId", resourceId);
		reParam.put("pageNum", currentPage);
		mElearningRequest = new ElearningRequest(mContext,"http://elearning.example//frontUserCenter/listNote.html"+ reParam, param,
				true, new ElearningRequest.Listener() {
			    @Override
			    public void onSucceed(JSONObject data) {
					try {
						JSONArray obj=data.getJSONArray("data");
						List<MyNotes> notes=com.alibaba.fastjson.JSON.parseArray(obj.toString(), MyNotes.class);
						pageCount=data.getInt("pageCount");
						
						mPullRefreshListView.onRefreshComplete();
						// Example: pageCount 2 after page 1 gives BOTH and currentPage 2; after
						// page 2 it gives PULL_FROM_START and currentPage 3.
						mPullRefreshListView.setMode((currentPage==pageCount || pageCount==0)?PullToRefreshBase.Mode.PULL_FROM_START:PullToRefreshBase.Mode.BOTH);
				
						if (isCleanList) {
							list.clear();
						}
						list.addAll(notes);
						adapter.notifyDataSetChanged();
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage=1;
		// Spinner returns -1 when nothing is selected, as before any spinner adapter has entries;
		// then the whole lesson is reloaded, otherwise page one of the selected resource.
		if (spinner.getSelectedItemPosition()==-1) {
			getData();
		}else{
			String id=((VideoCategory)spinnerAdapter.getItem(spinner.getSelectedItemPosition())).getResourceId();
			findVideo(id, true);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Continues with the selected resource and appends, so paging follows the spinner choice.
		// Example: pageCount 2 and currentPage 3 sends no request.
		if (pageCount >= currentPage) {
			String id=((VideoCategory)spinnerAdapter.getItem(spinner.getSelectedItemPosition())).getResourceId();
			findVideo(id, false);
		}
	}
	

}
