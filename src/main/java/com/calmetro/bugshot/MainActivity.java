/*
 * Runs a full-screen drawing screen on which the user draws on a Doodle view, types text onto it,
 * sets a background picture from the album or camera, and taps to drop audio buttons that record
 * or play clips. Each AudioButton in the container and its Audio entry in mAudios share one
 * generated view id, and that id is how the two are linked. Sharing saves the canvas as a PNG and
 * uploads every clip by PUT. Only after all clips succeed does it POST the picture with a JSON
 * list of overlays. All these requests carry the same JOB_ID, and the returned URL is then sent
 * through a share intent.
 */
package com.calmetro.bugshot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calmetro.bugshot.Doodle.ActionType;
import com.calmetro.bugshot.ui.DrawEdxtView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every toolbar button through one onClick switch, and takes results from the camera,
 * album, recorder and share screens in onActivityResult.
 */
public class MainActivity extends Activity implements OnClickListener{
	
	/**
	 * The drawing surface; strokes, undo, color, text and background all go through it.
	 */
	private Doodle mDoodle;
	/**
	 * Request codes that tell onActivityResult which started activity is returning.
	 */
	private final int CAMERA_REQUEST = 1;
	private final int ALBUM_REQUEST = 2;
	private final int AUDIO_REQUEST = 3;
	private final int SHARE_REQUEST = 4;
	/**
	 * Each dialog is built on first use and reused after that.
	 */
	private AlertDialog mShapeDialog, mColorDialog,mPictureDialog;
	/**
	 * Set once in onCreate, so every camera capture in one instance of this screen writes to the
	 * same file.
	 */
	private String imgPath;
	/**
	 * While true, touches on the activity place audio buttons instead of drawing; it is cleared
	 * 300 ms after a button is added, or when a shape is chosen.
	 */
	private boolean isAudio = false;
	private View loading, menuView;
	private DrawEdxtView et;
	private FrameLayout container;
	/**
	 * Raw screen position where the finger went down on the menu button, used on release to tell a
	 * tap from a drag.
	 */
	private int lastX, lastY;
	
	/**
	 * Screen size in pixels, read once in onCreate; it places the menu button and is sent with the
	 * picture upload.
	 */
	private int HEIGHT = 0, WIDTH = 0;
	/**
	 * Groups every request of one share on the server; a new value only comes when the activity is
	 * recreated after sharing.
	 */
	private String JOB_ID = "";
	/**
	 * Clip uploads use PUT and the picture uses POST, both to this one endpoint.
	 */
	private final String postUrl = new URL().getURL("posts");

	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so these calls come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		// Must be set before the first dip2px call, which multiplies by it; at 0 every conversion
		// gives 0. At density 2.0, dip2px(5) = (int)(10 + 0.5) = 10.
		scale = dm.density;
		JOB_ID = Long.toString(Calendar.getInstance().getTimeInMillis());
		mDoodle = (Doodle) findViewById(R.id.doodle_surfaceview);
		mDoodle.setSize(dip2px(5));
		menuView = findViewById(R.id.bottom_layout);
		et = (DrawEdxtView) findViewById(R.id.et);
		container = (FrameLayout) findViewById(R.id.container);
		loading = findViewById(R.id.loading);
		// Closing the text overlay hands the typed string to mDoodle.write at et's x, and at its y
		// plus editY, with a size of 20 dp in pixels (density 3 gives 60).
		findViewById(R.id.ed_container).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				findViewById(R.id.ed_container).setVisibility(View.GONE);
				mDoodle.write(et.getText().toString(), et.x, et.y +et.editY , 
						Math.round(20 * scale));
				// 清空
				et.setText("");
			}
		});
		findViewById(R.id.color_picker).setOnClickListener(this);//颜色
		findViewById(R.id.undo).setOnClickListener(this);//撤销
		findViewById(R.id.shape_picker).setOnClickListener(this);//画笔等
		findViewById(R.id.picture_picker).setOnClickListener(this);//图片
		findViewById(R.id.audio).setOnClickListener(this);
		findViewById(R.id.text).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.list).setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.menu_btn);
		// Drags the menu button by adding each move's raw delta to its margins. On release, a
		// total movement under 20 px from the down point counts as a tap and toggles the bottom
		// menu. For example, down at (100,500) and up at (108,509) gives 8 + 9 = 17, which is a
		// tap; up at (100,520) gives 20, so the button only moves.
		btn.setOnTouchListener(new View.OnTouchListener() {
			int prevX, prevY;
			public boolean onTouch(View v, MotionEvent event) {
				FrameLayout.LayoutParams par = (LayoutParams) v.getLayoutParams();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					prevX = (int) event.getRawX();
					prevY = (int) event.getRawY();
					lastX = prevX;
					lastY = prevY;// 将上次移动的月的坐标传给全局的
					v.setLayoutParams(par);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					par.topMargin += (int) event.getRawY() - prevY;
					prevY = (int) event.getRawY();
					par.leftMargin += (int) event.getRawX() - prevX;
					prevX = (int) event.getRawX();
					v.setLayoutParams(par);
					break;
				}
				case MotionEvent.ACTION_UP: {
					par.topMargin += (int) event.getRawY() - prevY;// 重新绑定，也就是鼠标移动距离y；
					par.leftMargin += (int) event.getRawX() - prevX;
					v.setLayoutParams(par);
					if (Math.abs(event.getRawX() - lastX)
							+ Math.abs(event.getRawY() - lastY) < 20) {// 判断是否为点击
						if(menuView.getVisibility() == View.GONE){
							menuView.setVisibility(View.VISIBLE);
						}else{
							menuView.setVisibility(View.GONE);
						}
						
					}

					break;
				}
				// Other actions, such as cancel, are returned unconsumed.
				default:
					return false;
				}
				return true;
			}

		});

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
		// 4 dp from the left and 90 dp above the bottom of the screen; at density 2 with a height
		// of 1920 px the top margin is 1920 - 180 = 1740.
		params.setMargins(dip2px(4), HEIGHT - dip2px(90), 0, 0);
		btn.setLayoutParams(params);
		imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ "/doodle/" + System.currentTimeMillis() + ".png";
		
		// Has to run before any upload, since each request reads getDeviceUuid for its "did"
		// header.
		DeviceUuidFactory.initialize(getApplicationContext());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isAudio){
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				addAudioBtn(event.getX(),event.getY());
			}
			return true;
		}else{
			ImageButton ub = (ImageButton) findViewById(R.id.undo);
			ub.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
			return mDoodle.onTouchEvent(event);
		}
		
	}
	/**
	 * The number of clips counted when share is pressed. Because it is static, it is shared by
	 * every instance of this class.
	 */
	static int AUDIO_COUNT = 0;
	/**
	 * Set back to 0 at each share, so a count from an earlier share cannot start the picture
	 * upload too soon.
	 */
	int uploadAudioCount = 0;
	/**
	 * Sends each recorded clip with its index in recording order, numbered from 0.
	 * uploadAudioCount counts the clips the server accepted in this share. The picture is uploaded
	 * only when that count reaches AUDIO_COUNT, so any clip that fails stops the whole job.
	 */
	public void uploadAudio(){
		for(int i=0;i < AUDIO_COUNT;i++){
			Audio a = mAudios.get(i);
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("did", DeviceUuidFactory.getDeviceUuid().toString());
			RequestParams params = new RequestParams();
			// The path stored for this clip when the recorder returned it.
			File file = new File(a.getUri());
			try {  
				 params.put("source", file);
				 params.put("job_id", JOB_ID);
				 params.put("page", 0);
				 // index  开始时为0 按录音顺序
				 params.put("index", i);
		    } catch (Exception e) {  
		        System.out.println("文件不存在----------");  
		        uploadFailed();
		        return;
		    }
			// Responses can arrive in any order. Each success adds to the one shared counter, so
			// the picture upload starts exactly when the last clip is accepted.
			client.put(postUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if(statusCode == 200){
						try {
							// A 200 response can still report failure through a nonzero "error"
							// field.
							if(response.getInt("error") != 0){
								uploadFailed();
							}else{
								uploadAudioCount++;
								if(uploadAudioCount == AUDIO_COUNT){//全部上传完成
									uploadPicture();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					uploadFailed();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// A failure with a plain-text body is passed on to the JSON variant, so both
					// kinds end in one uploadFailed call.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		}
	}
	
	/**
	 * Builds one JSON entry for each overlay. Type 0 is a text item at its drawn position. Type 1
	 * is an audio button at its x and y position in the container, where a drag leaves it.
	 */
	public void uploadPicture(){
		JSONArray jsonArray = new JSONArray();//存放数据对象数组
		// A null list just means no text entries are added.
		List<MyText> t = mDoodle.getAllText();
		if(t!=null){
			for(MyText a : t){
				JSONObject o = new JSONObject();
				try{
					o.put("type", 0);
					o.put("x", a.getX());
					o.put("y", a.getY());
					o.put("data", a.getText());
					jsonArray.put(o);
				}catch(JSONException e){
					loading.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		}
		// Only AudioButton children are described; the container's other children are skipped.
		for(int i=0; i<container.getChildCount(); i++){
			if(container.getChildAt(i) instanceof AudioButton){
				AudioButton ab = (AudioButton) container.getChildAt(i);
				JSONObject o = new JSONObject();
				try {
					// The label holds the recorded length, such as "12s", which becomes "12". A
					// label without a trailing "s" gives "0".
					String duration = ab.getText();
					if(duration.endsWith("s")){
						duration = duration.substring(0,duration.length()-1);
					}else{
						duration = "0";
					}
					o.put("type", 1);
					// The view position is cut down to whole pixels.
					o.put("x", (int) ab.getX());
					o.put("y", (int) ab.getY());
					o.put("data", duration);
					jsonArray.put(o);
				} catch (JSONException e) {
					loading.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("did", DeviceUuidFactory.getDeviceUuid().toString());
		RequestParams params = new RequestParams();
		// The PNG that the share click wrote just before this.
		File file = new File(path);
		try {  
			 params.put("source", file);
			 params.put("job_id", JOB_ID);
			 params.put("page", 0);
			 // Every job is sent as a single page, number 0 of a total of 1.
			 params.put("total", 1);
			 params.put("width", WIDTH);
			 params.put("height", HEIGHT);
			 params.put("data", jsonArray.toString());
	    } catch (Exception e) {  
	        System.out.println("文件不存在----------");  
	        loading.setVisibility(View.GONE);
	    }
		// If the server accepts the picture, the URL under data.url goes out in an ACTION_SEND
		// intent. It is started for result with SHARE_REQUEST, so its return reaches
		// onActivityResult.
		client.post(postUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(statusCode == 200){
					try {
						JSONObject jo;
						if(response.getInt("error") != 0){
							uploadFailed();
						}else{
							jo = response.getJSONObject("data");
							Intent shareIntent = new  Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_TEXT, jo.getString("url"));
							shareIntent.setType("text/plain");
							Intent.createChooser(shareIntent, getString(R.string.upload_success));
							startActivityForResult(shareIntent, SHARE_REQUEST);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loading.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				uploadFailed();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}

	/**
	 * An upload failed: the loading overlay goes away and "Upload failed" is shown.
	 */
	private void uploadFailed(){
		// Each clip request that fails calls this on its own, so several failures show several
		// toasts.
		loading.setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(), R.string.failed, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text:
			findViewById(R.id.ed_container).setVisibility(View.VISIBLE);
			// Focus is set up here; the keyboard request further down depends on it.
			et.setFocusable(true);    
			et.setFocusableInTouchMode(true);    
			et.requestFocusFromTouch();
			et.requestFocus();
			// The keyboard is shown 300ms later, after the text box has become visible and taken
			// focus.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(et.getVisibility()==View.VISIBLE){
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.
				                INPUT_METHOD_SERVICE);
						imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
					}
				}
			}, 300);
			break;
		case R.id.undo:
			// When back() returns 0 the undo button is tinted with the "unable" color; the next
			// canvas touch tints it black again.
			if(mDoodle.back()==0){
				ImageButton backButton = (ImageButton) findViewById(R.id.undo);
				backButton.setColorFilter(getResources().getColor(R.color.unable), PorterDuff.Mode.SRC_IN);
			}
			break;

		case R.id.color_picker:
			showColorDialog();
			break;
		case R.id.shape_picker:
			showShapeDialog();
			break;
		case R.id.picture_picker:
			showPictureDialog();
			break;
		case R.id.audio:
			// The next touch on the canvas places an audio button; see onTouchEvent.
			isAudio = true;
			Toast.makeText(getApplicationContext(), R.string.audio_tips, Toast.LENGTH_LONG).show();
			break;
		case R.id.list:
			Intent intent = new Intent(this,ListActivity.class);
			startActivity(intent);
			break;
		case R.id.share:
			loading.setVisibility(View.VISIBLE);
			// Each share gets a new file named after the current time, so earlier PNGs are not
			// overwritten.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/doodle/" + System.currentTimeMillis() + ".png";
			if(!new File(path).exists()){
				new File(path).getParentFile().mkdir();
			}
			savePicByPNG(mDoodle.getBitmap(),path);
			// The list is still null if no audio button was ever added, which gives 0 and uploads
			// the picture at once.
			AUDIO_COUNT = mAudios!=null?mAudios.size():0;
			uploadAudioCount = 0;
			if(AUDIO_COUNT > 0){
				uploadAudio();
			}else{
				uploadPicture();
			}
			break;
		}
	}
	
	private void showShapeDialog() {
		// Built once with item 0, the brush, preselected. The 0-based index plus one selects the
		// case, so "rectangle" at index 2 becomes case 3, Rect. Picking a shape also leaves audio
		// mode.
		if(mShapeDialog == null){
		mShapeDialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.choose_shape)
				.setSingleChoiceItems(
						new String[] { getString(R.string.brush), 
								getString(R.string.line), 
								getString(R.string.rectangle),
								getString(R.string.circle), 
								getString(R.string.arrow) }, 
								0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								isAudio = false;
								ImageButton imgb = (ImageButton) findViewById(R.id.shape_picker);
								switch (which + 1) {
								case 1:// 自由手绘
									mDoodle.setType(ActionType.Path);
									imgb.setImageResource(R.drawable.brush);
									break;
								case 2:// 直线
									imgb.setImageResource(R.drawable.line);
									mDoodle.setType(ActionType.Line);
									break;
								case 3:// 空心矩形
									imgb.setImageResource(R.drawable.rect);
									mDoodle.setType(ActionType.Rect);
									break;
								case 4:// 空心圆
									imgb.setImageResource(R.drawable.circle);
									mDoodle.setType(ActionType.Circle);
									break;
								case 5:// 箭头
									imgb.setImageResource(R.drawable.arrow);
									mDoodle.setType(ActionType.Arrow);
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}).create();
		}

		mShapeDialog.show();
	}
	
	@SuppressLint("NewApi") 
	private void addAudioBtn(float x,float y){
		final AudioButton imageBtn = new AudioButton(this, null);
		// This id links the view to its Audio entry through findViewById and getAudio.
		final int btnId = ViewIdGenerator.generateViewId();
		imageBtn.setId(btnId);
		imageBtn.setColor(mDoodle.getColor());
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = (int)x - 60;
		lp1.topMargin = (int)y - 60;
		
		// On down, the press time, the finger's offset inside the button (stored in editX and
		// editY) and the button's screen origin are recorded. Moves keep the finger at that
		// offset. Returning false for down and move lets the button's own touch handling see them
		// too.
		imageBtn.setOnTouchListener(new OnTouchListener(){
			public float x=0,y=0;
			public long downTime = 0;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					downTime = Calendar.getInstance().getTimeInMillis();
					editX = event.getX();
					editY = event.getY();
					x = event.getRawX() - editX;
					y = event.getRawY() - editY;
					return false;
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					imageBtn.setX(event.getRawX() - editX);
					imageBtn.setY(event.getRawY() - editY);
					return false;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					// This compares the button's origin at release with its origin at press. With
					// (240,340) at press and (250,345) at release, 10 + 5 = 15 is under 20, so it
					// counts as a tap. A tap held over 300 ms asks to delete the clip; a shorter
					// one plays or records it.
					if(Math.abs(event.getRawX() - event.getX() - x)+ Math.abs(event.getRawY()- event.getY() - y) < 20){
						
						if((Calendar.getInstance().getTimeInMillis() - downTime) > 300){
							Dialog alertDialog = new AlertDialog.Builder(MainActivity.this).
									setTitle(R.string.tips).
									setMessage(R.string.sure_delete).
									setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											delAudio(btnId);
										}
									}).// 设置一个"取消"按钮
									setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										}
									}).
									create(); // 创建

									alertDialog.show(); // 显示对话框
						}else{
							playOrRecord(btnId);
						}
							
					}else{
						// After a drag, the raw release point is stored on the clip's entry.
						Audio audio = getAudio(btnId);
						if(audio != null){
							audio.setX((int)event.getRawX());
							audio.setY((int)event.getRawY());
						}
					}
				}
				return true;
			}
		});
		// The view goes in at child index 3, so the container must already hold at least three
		// children.
		container.addView(imageBtn,3,lp1);
		// Audio mode ends 300 ms after a button is placed, so one tap adds one button; any further
		// down events inside that window each add another.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isAudio = false;
			}
		}, 300);
		// This is the only place the list is created, so it stays null until the first audio
		// button.
		if(mAudios == null){
			mAudios = new ArrayList<Audio>();
		}
		mAudios.add(new Audio(btnId));
		// Called right away; for an entry with no recorded path this opens the recorder.
		playOrRecord(btnId);
	}
	
	/**
	 * Finger offset inside the audio button being touched, shared by the listeners of all audio
	 * buttons.
	 */
	public float editX=0,editY=0;
	private List<Audio> mAudios ;
	/**
	 * Searches mAudios by view id and returns null when no entry matches; the list must already
	 * exist.
	 */
	private Audio getAudio(int btnId){
		for(int t=0; t<mAudios.size(); t++){
			if(mAudios.get(t).getId() == btnId){
				return mAudios.get(t); 
			}
		}
		return null;
	}
	/**
	 * An entry with an empty path starts RecorderActivity with the button id, and its result comes
	 * back as AUDIO_REQUEST. If the clip is playing, it is stopped and its color restored.
	 * Otherwise it is tinted red and played, and on completion its player is released and the pen
	 * color returns.
	 */
	private void playOrRecord(int btnId){
		Audio a = getAudio(btnId);
		if(a != null){
			if(a.uri.equals("")){
				Intent intent = new Intent(this,RecorderActivity.class);
				intent.putExtra("id", btnId);
				startActivityForResult(intent, AUDIO_REQUEST);
			}else{
				if(a.isPlay){
					mediaPlayer.stop();
					mediaPlayer.release();
					((AudioButton) findViewById(btnId)).setColor(mDoodle.getColor());
					a.isPlay = false;
				}else{
					// One clip plays at a time, so a clip still playing is stopped first.
					for(Audio p : mAudios){
						if(p.isPlay){
							// The recursive call takes the isPlay branch for that clip, which
							// stops the shared player.
							playOrRecord(p.getId());
						}
					}
					final AudioButton ab = (AudioButton) findViewById(btnId);
					ab.setColor(Color.RED);
					try {
						// Also stores the new player in the mediaPlayer field.
						mediaPlayer = createLocalMp3(a.uri);
						a.isPlay = true;
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								ab.setColor(mDoodle.getColor());
								mp.release();
								a.isPlay = false;
							}
						});
					} catch (IOException e) {
						a.isPlay = false;
						e.printStackTrace();
						
					}
					try {
						// prepare() is synchronous, so the main thread waits until the file is
						// ready.
						mediaPlayer.prepare();
						mediaPlayer.start();
						
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * One player shared by whichever clip is playing; a new one is created for each playback.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Only sets the data source; the caller must still prepare and start the player.
	 */
	public MediaPlayer createLocalMp3(String path) throws IOException{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(path);
		return mediaPlayer;
	}
	
	/**
	 * Removing both the view and the entry means the clip is left out of the next share's count
	 * and overlay list.
	 */
	private void delAudio(int btnId){
		for(int i=0; i<container.getChildCount(); i++){
			View ib = container.getChildAt(i);
			if(ib.getId() == btnId){
				container.removeViewAt(i);
			}
		}
		Audio a = getAudio(btnId);
		if(a!=null){
			mAudios.remove(a);
		}
	}
	
	private void showPictureDialog() {
		if(mPictureDialog == null){
		// Item 0 opens the album and item 1 the camera.
		mPictureDialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.choose_picture)
				.setItems(
						new String[] { getString(R.string.album), getString(R.string.camera) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									getAlbumPicture();
									break;
								case 1:
									getCameraPicture();
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}).create();
		}
		mPictureDialog.show();
	}

	private void showColorDialog() {
		if(mColorDialog == null){
		// Maps the chosen index to a hex color. The color button is then tinted with
		// mDoodle.getColor(), so it shows the pen color now in use.
		mColorDialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.choose_color)
				.setSingleChoiceItems(
						new String[] { getString(R.string.black), 
								getString(R.string.red), 
								getString(R.string.green),
								getString(R.string.blue), 
								getString(R.string.white) }, 
								0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mDoodle.setColor("#000000");
									break;
								case 1:
									mDoodle.setColor("#ff0000");
									break;
								case 2:
									mDoodle.setColor("#00ff00");
									break;
								case 3:
									mDoodle.setColor("#0000ff");
									break;
								case 4:
									mDoodle.setColor("#ffffff");
									break;
								default:
									break;
								}
								ImageButton colorBtn = (ImageButton) findViewById(R.id.color_picker);
								colorBtn.setColorFilter(mDoodle.getColor());
								dialog.dismiss();
							}
						}).create();
		}

		mColorDialog.show();
	}

	/**
	 * Display density, set in onCreate.
	 */
	private float scale = 0;// 缩放比例

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel: 90 dp at density 2.75 gives 247.5 +
	 * 0.5, which becomes 248.
	 */
	private int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	// 拍照获取图片
	private void getCameraPicture() {
		// The camera is told to write the full image to imgPath; the folder is created first if it
		// is missing.
		File vFile = new File(imgPath);
		if(!new File(imgPath).exists()){
			new File(imgPath).getParentFile().mkdir();
		}
		Uri uri = Uri.fromFile(vFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	// 从相册获取图片
	private void getAlbumPicture() {
		// Picks from images on internal storage; the chosen Uri comes back under ALBUM_REQUEST.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, ALBUM_REQUEST);
	}
	
	/**
	 * Path of the PNG from the latest share, written by the share click and read by uploadPicture.
	 */
	private String path = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Handler handler = new Handler();
		switch (requestCode) {
		// Reads the image back from imgPath, where the camera was told to write it.
		case CAMERA_REQUEST:
			Uri uri = Uri.fromFile(new File(imgPath));
			try {
				Bitmap picture = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				final Bitmap resizeBmp = resizeBitmap(picture);
				// The scaled picture is set as the background 300 ms later, from a Handler post on
				// the main thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDoodle.setBackground(resizeBmp);
					}
				}, 300);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case ALBUM_REQUEST:
			if (resultCode == RESULT_OK) {
				Uri uri2 = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					InputStream in = cr.openInputStream(uri2);
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					final Bitmap resizeBmp = resizeBitmap(bmp);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mDoodle.setBackground(resizeBmp);
						}
					}, 300);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, R.string.rechoose_picture, Toast.LENGTH_SHORT).show();
			}
			break;
		case AUDIO_REQUEST:
			loading.setVisibility(View.GONE);
			if (resultCode == RESULT_OK) {
				String uri1 = data.getStringExtra("uri");
				// A missing id reads as 0, and that skips the entry update. The pre-API-17
				// generator below starts at 1 and never hands out 0.
				int id = data.getIntExtra("id", 0);
				int duration = data.getIntExtra("duration",0);
				if(id != 0){
					Audio audio = getAudio(id);
					if(audio != null){
						audio.setUri(uri1);
						audio.setDuration(duration);
					}
				}
				AudioButton btn = (AudioButton) findViewById(id);
				// Writes the "<seconds>s" label that uploadPicture reads back; a 7-second clip
				// shows "7s" and is uploaded as "7".
				btn.setText(duration+"s");
			}
			break;
			
			case SHARE_REQUEST:
				// RESULT_CANCELED is what a plain send usually returns. The screen is restarted
				// with a new job ID and a blank canvas.
				if(resultCode == RESULT_CANCELED){
					Toast.makeText(getApplicationContext(), R.string.job_done, Toast.LENGTH_LONG).show();
					finish();
					startActivity(getIntent());
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Scales the image evenly so it fits inside the screen, with its aspect ratio kept. On a
	 * 1080x1920 screen (ratio 0.5625), a 3000x4000 image (ratio 0.75) takes the width branch: f =
	 * 1080 / 3000 = 0.36, giving 1080x1440.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap) {
		int originWidth = bitmap.getWidth();
		int originHeight = bitmap.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float r = (float) width / height;
		float ri = (float) originWidth / originHeight;
		float f;
		
		if (r > ri) {
			f = (float) height / (float) originHeight;
		} else {
			f = (float) width / (float) originWidth;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(f, f);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	@Override
	public void onBackPressed() {
		// Each back press calls mDoodle.back(); the activity closes only when that returns 0.
		if(mDoodle.back()==0){
			super.onBackPressed();
		}
	}
	
	/**
	 * Before API 17 it keeps its own atomic counter; the compare-and-set loop retries until no
	 * other caller has taken the same value, so no two callers get the same id.
	 */
	public static class ViewIdGenerator {
		  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

		  @SuppressLint("NewApi") 
		  public static int generateViewId() {
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
		      for (;;) {
		        final int result = sNextGeneratedId.get();
		        // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
		        int newValue = result + 1;
		        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
		        if (sNextGeneratedId.compareAndSet(result, newValue)) {
		          return result;
		        }
		      }
		    } else {
		      return View.generateViewId();
		    }
		  }
	}
	
	/**
	 * PNG is lossless, so Bitmap.compress ignores the quality value of 90. Errors are printed and
	 * swallowed, so the share goes on whether or not the file was written.
	 */
	public static void savePicByPNG(Bitmap b,String filePath) {
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			if (fos != null) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos); 
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause calls are made as a pair here and in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
