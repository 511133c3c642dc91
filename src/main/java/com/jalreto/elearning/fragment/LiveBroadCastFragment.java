/*
 * Shows the details of one live broadcast and, while it is on air, lets a tap on its picture ask
 * the server whether the user may watch it. The broadcast and its picture path come back from the
 * arguments in onCreate and fill the views in onCreateView, where setTypeText compares the start,
 * end and server times and sets isLive. A tap on the picture while isLive is true calls
 * isAuthorize. Its success opens LivePlayActivity, and its failure shows the server's message or a
 * purchase dialog. The host activity must be a MainActivity, since onResume and onDestroy cast
 * mContext to it.
 */
package com.jalreto.elearning.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.edu.rimiflat.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalreto.elearning.LivePlayActivity;
import com.jalreto.elearning.MainActivity;
import com.jalreto.elearning.dialog.BuyCourseDialog;
import com.jalreto.elearning.model.BroadCast;
import com.jalreto.elearning.model.Course;
import com.jalreto.elearning.net.ElearningRequest;
import com.jalreto.elearning.util.RequestParam;
import com.jalreto.elearning.util.SharedPreferenceUtil;
import com.jalreto.elearning.util.Tank;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveBroadCastFragment extends Fragment {
	public BroadCast course;
	private ImageView  image;
	private LinearLayout ll_back,ll_live;
	private TextView  tv_title,typeTextView,infoTextView,nameTextView,descTextView;
	private Context mContext;
	private SharedPreferenceUtil mSp = SharedPreferenceUtil.getInstance();
	private ElearningRequest mElearningRequest;
	private boolean isLive;
	private String imgUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSp.init(getActivity());
		mContext = getActivity();
		// When the three-argument constructor was used, this replaces course with a new object
		// parsed from the JSON argument rather than keeping the one passed in.
		course = JSON.parseObject(getArguments().getString("course"), BroadCast.class);
		imgUrl = getArguments().getString("img");
	}
	public LiveBroadCastFragment() {
	}
	/**
	 * cour must be non-null because onCreateView reads it without a check. cour and img go into the
	 * arguments, so a fragment the system re-creates with the no-argument constructor gets them back
	 * in onCreate.
	 */
	public LiveBroadCastFragment(Context c,BroadCast cour,String img) {
		mContext=c;
		course=cour;
		imgUrl= img;
		Bundle args = new Bundle();
		args.putString("course", JSON.toJSONString(cour));
		args.putString("img", img);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_broadcast_fragment, container, false);
		image = (ImageView)view.findViewById(R.id.image);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		// Integer division makes the picture two fifths of the screen height, dropping the
		// remainder before doubling: a 1920-pixel screen gives 1920 / 5 * 2 = 768, and so does a
		// 1921-pixel one.
		image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height / 5 * 2));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		typeTextView = (TextView) view.findViewById(R.id.type);
		infoTextView= (TextView)view.findViewById(R.id.info);
		nameTextView= (TextView)view.findViewById(R.id.live_name);
		descTextView= (TextView)view.findViewById(R.id.desc);
		tv_title= (TextView)view.findViewById(R.id.head_title);
		ll_back=(LinearLayout)view.findViewById(R.id.head_back);
		ll_live=(LinearLayout)view.findViewById(R.id.live_ll);
		
		tv_title.setText("直播详情");
		tv_title.setVisibility(View.VISIBLE);
		// The image path from the arguments is appended to the fixed host, and the universal image
		// loader fetches and shows the picture asynchronously.
		ImageLoader.getInstance().displayImage("http://elearning.example//"+imgUrl, image);
		infoTextView.setText(course.getDesc());
		nameTextView.setText(course.getName());
		// isLive is decided only here, so the picture's click handler below uses the state the
		// broadcast had when the view was built.
		isLive = setTypeText();
		ll_live.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going back pops this fragment off the back stack, to which LivePageFragment adds
				// it.
				getFragmentManager().popBackStack();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on a broadcast that has not started or has already ended do nothing.
				if(isLive){
					isAuthorize(course.getId());
				}
			}
		});
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).isEndAppFalse();
	}
	
	/**
	 * Colours parts of the fixed texts from the layout blue and returns whether the broadcast is
	 * on air. The span offsets are character ranges in the type and desc texts, with one range per
	 * state. Times use the pattern yyyy-MM-dd HH:mm:ss and are compared in milliseconds against
	 * the server's time, not the device clock.
	 */
	private boolean setTypeText(){
		boolean live=false;
		SpannableStringBuilder builder2 = new SpannableStringBuilder(descTextView.getText().toString());  
	    ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(Color.BLUE);  
	    builder2.setSpan(blueSpan2, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    descTextView.setText(builder2);
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SpannableStringBuilder builder=new SpannableStringBuilder(typeTextView.getText().toString());
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE); 
		try {
			Date start = df.parse(course.getStartTime());
			Date end = df.parse(course.getEndTime());
			Date serverTime = df.parse(course.getServerTime());
			// Example: start 10:00 and server time 09:50 give a positive difference, so the
			// broadcast has not begun and the first range is marked.
			if(start.getTime()-serverTime.getTime()>0){
				builder.setSpan(blueSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				typeTextView.setText(builder);
			}
			else if(serverTime.getTime()-end.getTime()>=-5L){
				builder.setSpan(blueSpan,10,15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				typeTextView.setText(builder);
			}
			else{
				builder.setSpan(blueSpan, 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				typeTextView.setText(builder);
				live=true;
			}
		} catch (Exception e) {
			
		}
		// A parse failure, including a missing time string, lands in the catch with live still
		// false and no range marked in the type text.
		return live;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity)mContext).endAppliction();
	}
	
	
	/**
     * 是否授权
     * 
     * @Title: isAuthorize
     */
    public void isAuthorize(String identifier) {
    	System.out.println("str 的值是："+identifier);
        JSONObject param = new JSONObject();
        RequestParam reParam = new RequestParam();
        // The identifier is the broadcast id, and the string form of RequestParam is appended to
        // the page address; the JSON body stays empty.
        reParam.put("identifier", identifier);
		mElearningRequest = new ElearningRequest(mContext, "http://elearning.example//frontLiveBroadcast/broadcast.html" + reParam, param, true,
                new ElearningRequest.Listener() {
                    @Override
                    public void onSucceed(JSONObject data) {
                    	System.out.println("授权后的data数据："+data);
                    	Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The player receives the course id, resource id, name, id and stream url
						// of the course field; the response data is only printed.
						bundle.putString("courseId",course.getCid());
						bundle.putString("resourceId", course.getResourseId());
						bundle.putString("name", course.getName());
						bundle.putString("id",course.getId());
						String url=course.getUrl();
						Tank.Debug("url="+url);
						bundle.putString("url",url);
						intent.putExtras(bundle);
						intent.setClass(getActivity(), LivePlayActivity.class);
						startActivity(intent);
                    }

                    @Override
                    public void onDrawble(Bitmap bd) {
                    }

                    @Override
                    public boolean onFailed(JSONObject errorData) {
                        try {
                            // A response without status throws JSONException, which is only
                            // printed. Status 201 shows the server's error text, and 301 carries a
                            // course object that is offered in the purchase dialog. Any other
                            // status is ignored.
                            int errorResult = errorData.getInt("status");
                            if(errorResult==201){
                            	Toast.makeText(mContext, errorData.getString("error"), Toast.LENGTH_LONG).show();
                            }else if (errorResult==301) {
                        		// 权限验证
                                JSONObject obj = errorData.getJSONObject("course");
    							// This local Course hides the broadcast field named course inside
    							// this branch.
    							Course course = JSON.parseObject(obj.toString(),
    									Course.class);
    							BuyCourseDialog dialog = new BuyCourseDialog(mContext, course,"fist","live");
    							dialog.show();
							}
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                    @Override
                    public boolean onLicenseExpired() {
                        return false;
                    }

                    @Override
                    public boolean onNoNetworkException() {
                        return false;
                    }

                    @Override
                    public boolean onCanceled() {
                        return false;
                    }
                });
        mElearningRequest.execute();
    }
	
	
}
