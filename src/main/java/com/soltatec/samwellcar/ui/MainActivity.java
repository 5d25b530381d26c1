/*
 * Runs a landscape home screen that shows a row of shortcut buttons and grids of installed apps,
 * and keeps a service-side USB accessory connection going. onCreate loads every launcher activity
 * into mdeviceapps, copies it into mapps, and points both grids at that one mapps list. It then
 * fills the CarModeData singleton's item list with preset buttons plus the app buttons recorded in
 * the private file SHP_INFO, keeping the add button as the last item. Picking an app in the full
 * grid inserts a button and appends a record to the file, and confirming a delete rewrites the
 * file. Binding to ScreenCapService supplies mScreenCapManager, and every USB call and saveLog
 * goes through it only while it is non-null.
 */
package com.soltatec.samwellcar.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltatec.AOA.USBAccessoryManager;
import com.soltatec.samwellcar.R;
import com.soltatec.samwellcar.services.ScreenCapService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 说明：汽车模式MainLanucher应用
 */
public class MainActivity extends Activity {
	/** static const */
	public static final String SOLTATEC_TYPE_NAME_NAVI = "导航";
	/**
	 * Labels used as dataName of the preset buttons that onCreate builds.
	 */
	public static final String SOLTATEC_TYPE_NAME_VIDEO = "影视";
	public static final String SOLTATEC_TYPE_NAME_MUSIC = "音乐";	
	public static final String SOLTATEC_TYPE_NAME_RADIO = "电台";	
	public static final String SOLTATEC_TYPE_NAME_SET = "设置";	
	public static final String SOLTATEC_TYPE_NAME_PHONE = "电话";	
	public static final String SOLTATEC_TYPE_NAME_ADD = "添加";
	/**
	 * Stored as strPkg of the preset buttons in place of a real package name.
	 */
	public static final String SOLTATEC_FILE_TYPE_NAVI = "com.example.soltatec.navi";
	public static final String SOLTATEC_FILE_TYPE_VIDEO = "com.example.soltatec.video";
	public static final String SOLTATEC_FILE_TYPE_MUSIC = "com.example.soltatec.music";
	public static final String SOLTATEC_FILE_TYPE_RADIO = "com.example.soltatec.radio";
	public static final String SOLTATEC_FILE_TYPE_SET = "com.example.soltatec.set";
	public static final String SOLTATEC_FILE_TYPE_PHONE = "com.example.soltatec.phone";
	public static final String SOLTATEC_FILE_TYPE_ADD = "com.example.soltatec.add";
	public static final String SOLTATEC_FILE_TYPE_LABEL = "com.example.soltatec.label";
	public static final String SOLTATEC_FILE_TYPE_NAME = "com.example.soltatec.name";
    /**
     * Number of items built on first run, the add button included. deleteAppList treats data
     * position p as saved record p-(MAIN_BTN_COUNT-1), so the first app button at position 5 is
     * record 0.
     */
    public static final int MAIN_BTN_COUNT = 6;   
	/**
	 * Loop indices in onCreate that pick each preset's drawables and label. Presets fill positions
	 * 0 to 4, and the add button starts at 5.
	 */
	public static final int SOLTATEC_TYPE_POSITION_NAVI = 0;
	public static final int SOLTATEC_TYPE_POSITION_VIDEO = 1;
	public static final int SOLTATEC_TYPE_POSITION_MUSIC = 2;
	public static final int SOLTATEC_TYPE_POSITION_RADIO = 3;
	public static final int SOLTATEC_TYPE_POSITION_SET = 4;
	public static final int SOLTATEC_TYPE_POSITION_PHONE = 4;
	public static final int SOLTATEC_TYPE_POSITION_ADD = 5;
	/**
	 * Select the package list loadApps filters by. showAppGrid has display branches only for
	 * DEFAULT and NAVI.
	 */
	public static final int APP_FILTER_DEFAULT = 0;
	public static final int APP_FILTER_NAVI = 1;
	public static final int APP_FILTER_VIDEO = 2;
	public static final int APP_FILTER_MUSIC = 3;
	public static final int APP_FILTER_RADIO = 4;	
	/**
	 * Each saved record is SHP_ID+id+SHP_PKG+package+SHP_SIGN, e.g.
	 * "shared_id=5shared_pkg=com.a\r\n". SHP_ID and SHP_PKG also serve as the keys of each
	 * listappinfo map.
	 */
	public static final String SHP_INFO = "shared_info";
	public static final String SHP_ID = "shared_id=";
	public static final String SHP_PKG = "shared_pkg=";
	public static final String SHP_SIGN = "\r\n";
	/**
	 * Broadcast action that mMyReceiver turns into a new accessory connection through the service.
	 */
	public static final String ACTION_CONNECT_AOA = "com.soltatec.samwellcar.startaoa";	
	/**-----------------------------------------------*/
    /**views */
	private DeleteAck indelack;
	private GridView mgdapp;
	private GridView mgdtypeapp;
	private RelativeLayout rl_click_bg;	
    /**manager objs derivied*/
	private CarModeData carmodedata;
	private CarModeSwitcher switcher;
	/**
	 * Shared by both grid adapters and the click listener. loadApps clears and refills this same
	 * object, so positions in either grid index into it.
	 */
	private List<ResolveInfo> mapps = new ArrayList<ResolveInfo>();
	/**
	 * All launcher activities on the device, sorted by display label, and the source every
	 * loadApps call copies from.
	 */
	private List<ResolveInfo> mdeviceapps;
    int mRotation;
    
    /**USB AOA*/
	public void testForStatrAOA(boolean bStart)
	{
	    // true asks the service to start a new accessory connection, and false stops screen
	    // capture. Both do nothing until the service has connected.
	    if (true == bStart)
	    {
	        if (null != mScreenCapManager)
	        {
	            mScreenCapManager.startNewAOAConnected();
	        }    
	    }
	    else
	    {
	        if (null != mScreenCapManager)
	        {
	            mScreenCapManager.stopScreenCap();	        
	        }
	    }    
	}


    /**共有def*/    	
	static USBAccessoryManager mAccessoryManager;
    public Intent mintentHdmi = null;

    /**screen recoder manager*/
    private ScreenCapService.ScreenCapManager mScreenCapManager = null;
    /**
     * Set as soon as binding is attempted, so onDestroy unbinds even if bindService returned
     * false.
     */
    private boolean mbBindScreenCap = false;
	public ServiceConnection mserviceconScreenCap = new ServiceConnection()
	{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) 
        {
            Log.w(TAG, "onServiceConnected() ++");
            // The binder is cast to the service's manager type. A different binder type would
            // throw ClassCastException here.
            mScreenCapManager = (ScreenCapService.ScreenCapManager)service;
              
            //根据AOA连接状态弹出提示
            ScreenCapService.AOAConnectStatus aoaStatus = mScreenCapManager.getAOAConnectStatus();
            Log.w(TAG, "AOA satus" + aoaStatus.toString());
            // DISCONNECTED asks the user to replug the cable, and CONNECTING asks them to wait.
            // Any other status shows no toast.
            if (ScreenCapService.AOAConnectStatus.ENUM_AOA_DISCONNECTED == aoaStatus)
            {
           		// Runs after mScreenCapManager is assigned, so this log line does reach the
           		// service.
           		saveLog("MainActivity create new AOA connected");
 				Toast.makeText(getApplicationContext(), "请重新插拔数据线", Toast.LENGTH_SHORT).show();
            }
            else if (ScreenCapService.AOAConnectStatus.ENUM_AOA_CONNECTING == aoaStatus)
            {
           		Toast.makeText(getApplicationContext(), "请等待连接USB配件", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) 
        {
            mScreenCapManager = null;
        }
		
	};
	
    /**-------------*/
    private ApplicationInfo appInfo = null;
    
    private PackageManager mpm;
    private String TAG = this.getClass().getSimpleName();

    //应用列表点击响应
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			int pvid = parent.getId();
			// Both adapters display mapps, so the clicked position maps straight into it.
			ResolveInfo info = mapps.get(position);
			
			if( pvid == mgdapp.getId() )
			{				
				startOrAddApp(info, true, false);				
			}
			else if( pvid == mgdtypeapp.getId() )
			{
				startOrAddApp(info, false, true);
			}				
			showAppGrid(APP_FILTER_DEFAULT, false);			
		}		
	};
	
	/**
	 * mapplist keeps the caller's list itself, not a copy, so refills of mapps show up on the next
	 * redraw. The resource argument is ignored and R.layout.apps_list is always inflated. to[0]
	 * must be the icon view id and to[1] the label view id.
	 */
	public class AppsAdapter extends BaseAdapter
	{
		public List<ResolveInfo> mapplist = null;
		public int[] valueViewId;
		private LayoutInflater mInflater;

		public AppsAdapter(Context context, List<ResolveInfo> applist, int resource,
				int[] to) {
			mapplist = applist;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			valueViewId = new int[to.length];
			System.arraycopy(to, 0, valueViewId, 0, to.length);
		}

		@Override
		public int getCount() {
			return mapplist.size();
		}

		@Override
		public Object getItem(int position) {
			return mapplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds whichever row getView bound last. It is only meaningful inside getView.
		 */
		public ViewHolder holder;

		public class ViewHolder {
	        ImageView image;
	        TextView tv;
	    }
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) 
		{
			// A recycled row reuses the holder stored in its tag. A new row is inflated and its
			// holder stored, so findViewById runs once per row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.apps_list, null);
				holder = new ViewHolder();
				holder.image = convertView.findViewById(valueViewId[0]);
				holder.tv = convertView.findViewById(valueViewId[1]);
				convertView.setTag(holder);
			}
			
			ResolveInfo info = mapplist.get(position);			
			// A null entry leaves a recycled row showing the previous app's icon and label.
			if( info != null )
			{
				holder.image.setImageDrawable(info.activityInfo.loadIcon(mpm));

				String strlable = info.activityInfo.loadLabel(mpm).toString();
				holder.tv.setText(strlable);
			}
			
			return convertView;
		}
		
	}		
	
	private List<HashMap<String, Object>> listappinfo = null;
   
    /**
     * Registered in onCreate and unregistered in onDestroy. Action strings are compared exactly.
     */
    private BroadcastReceiver mMyReceiver = new BroadcastReceiver() 
    {
         @Override
		 public void onReceive(Context context, Intent intent) 
         {
        	String strAction = intent.getAction();

/**USB适配*/
			     
			if( strAction.equals("android.hardware.usb.action.USB_STATE"))
			{
			    // Only a disconnect (connected extra false or missing) shows a toast, and a
			    // connect event is just logged.
			    boolean bIsConnected = intent.getBooleanExtra("connected", false);
			    Log.w(TAG, "onReceive() usb state:" + (bIsConnected ? 1 : 0));
			    if (false == bIsConnected)
			    {
			        Toast.makeText(getApplicationContext(), "USB数据线断开", Toast.LENGTH_SHORT).show(); 
			    }
			} 
			else if( strAction.equals("com.soltatec.samwellcar.services") )
			{
				intent.getStringExtra("toast");
			} else if( strAction.equals(ACTION_CONNECT_AOA))
			{
                // Ignored until the service is bound.
                if (null != mScreenCapManager)
                {
                    mScreenCapManager.startNewAOAConnected();
                }
			}
/**USB适配*/
			
		 }
    };	
    /**-----------------------*/

/**USB适配*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    saveLog("onCreate() +++");

	    Log.i(TAG, "onCreate() +++");
	        
		// Set before super.onCreate so the theme applies before any view is created.
		setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        listappinfo = new ArrayList<HashMap<String, Object>>();

        // mpm must be set before loadDeviceApps, and loadDeviceApps must run before loadApps,
        // which reads mdeviceapps.
        mpm = getPackageManager();
		loadDeviceApps();
		loadApps(APP_FILTER_DEFAULT);
		
		mgdapp = findViewById(R.id.gridView_applist);
		// Both grids receive adapters over the same mapps list.
		mgdapp.setAdapter(new AppsAdapter(
				getApplicationContext(), 
				mapps, 
				R.layout.apps_list,
				new int[]{ R.id.applist_image, R.id.applist_label }));
		mgdapp.setOnItemClickListener(listener);
		
		mgdtypeapp = findViewById(R.id.gridView_apptypelist);
		mgdtypeapp.setAdapter(new AppsAdapter(
				getApplicationContext(),
				mapps,
				R.layout.apps_list,
				new int[]{ R.id.applist_image, R.id.applist_label }));
		mgdtypeapp.setOnItemClickListener(listener);
		
		
		LinearLayout ln = findViewById(R.id.linearlayout_hotseat);
		Drawable bgSelected = getResources().getDrawable(R.drawable.main_page_c);
		Drawable bgNormal = getResources().getDrawable(R.drawable.main_page_n);
		
		// The singleton keeps its item list across activity instances. setActivity and
		// SetLinearLayout attach this instance and are undone in onDestroy.
		carmodedata = CarModeData.getSingleton();	
		carmodedata.setActivity(this);
		carmodedata.SetLinearLayout(ln, bgSelected, bgNormal);
		
		switcher = findViewById(R.id.viewSwitcher);
		switcher.setData();
		
		// Buttons are built only when the singleton's list is empty. Items left from an earlier
		// instance are reused, and the file is then not read again. A missing list gives -1, so
		// nothing is built.
		if( sizeDataItems() == 0 )
		{
			//memset mdt data
			String strpkg = "";
			String strname = "";
			Drawable dr1 = null;
			Drawable dr2 = null;
			
			// Six passes: positions 0 to 4 build the preset buttons and position 5 the add button,
			// which stays last.
			for(int i=0; i<MAIN_BTN_COUNT; i++)
			{
				CarModeData.DataItem item = new CarModeData.DataItem();
				
				switch(i)
				{
				case SOLTATEC_TYPE_POSITION_NAVI:
					dr1 = getResources().getDrawable(R.drawable.main_navi_n);
					dr2 = getResources().getDrawable(R.drawable.main_navi_p);
					strpkg = SOLTATEC_FILE_TYPE_NAVI;
					strname = SOLTATEC_TYPE_NAME_NAVI;
					break;
				case SOLTATEC_TYPE_POSITION_VIDEO:
					dr1 = getResources().getDrawable(R.drawable.main_video_n);
					dr2 = getResources().getDrawable(R.drawable.main_video_p);
					strpkg = SOLTATEC_FILE_TYPE_VIDEO;
					strname = SOLTATEC_TYPE_NAME_VIDEO;
					break;
				case SOLTATEC_TYPE_POSITION_MUSIC:
					dr1 = getResources().getDrawable(R.drawable.main_music_n);
					dr2 = getResources().getDrawable(R.drawable.main_music_p);
					strpkg = SOLTATEC_FILE_TYPE_MUSIC;
					strname = SOLTATEC_TYPE_NAME_MUSIC;
					break;
				case SOLTATEC_TYPE_POSITION_RADIO:
					dr1 = getResources().getDrawable(R.drawable.main_radio_n);
					dr2 = getResources().getDrawable(R.drawable.main_radio_p);
					strpkg = SOLTATEC_FILE_TYPE_RADIO;
					strname = SOLTATEC_TYPE_NAME_RADIO;
					break;
				case SOLTATEC_TYPE_POSITION_SET:
					dr1 = getResources().getDrawable(R.drawable.main_set_n);
					dr2 = getResources().getDrawable(R.drawable.main_set_p);
					strpkg = SOLTATEC_FILE_TYPE_SET;
					strname = SOLTATEC_TYPE_NAME_SET;
					break;
				case SOLTATEC_TYPE_POSITION_ADD:
					dr1 = getResources().getDrawable(R.drawable.main_add_n);
					dr2 = getResources().getDrawable(R.drawable.main_add_p);
					strpkg = SOLTATEC_FILE_TYPE_ADD;
					strname = SOLTATEC_TYPE_NAME_ADD;
					break;
				default:break;
				}

				// Both images are scaled to the square main_btn_area size. For presets the second
				// image is the pressed look, with no delete badge.
				Bitmap b1 = drawableToBitmap(dr1);
				Bitmap b2 = drawableToBitmap(dr2);
				
				item.dataName = strname;
				item.bmpNormal = b1;
				item.bmpDelete = b2;
				item.strPkg = strpkg;
				item.strCls = SOLTATEC_FILE_TYPE_NAME;
				// Marks buttons that are not installed apps.
				item.bPreset = true;
				addDataItem(item);
			}

            /**read app list info local*/
            if( readAppList() && listappinfo != null )
            {
            	int isize = listappinfo.size();
            	removeDataItem(sizeDataItems() - 1);

            	for (int i = 0; i < isize; i++)
            	{
            		String strid = (String) listappinfo.get(i).get(SHP_ID);
            		// Throws NumberFormatException on non-numeric id text. The parsed id is only
            		// logged.
            		int id = Integer.parseInt(strid);
            		String sphpkg = (String) listappinfo.get(i).get(SHP_PKG);
            		Log.e(TAG, "i=" + i + " " + id + " " + sphpkg);

            		// Looks only in mapps, which holds the unfiltered list at this point. Packages
            		// not found are skipped.
            		ResolveInfo ri = isInDeviceApps(sphpkg);
            		if( ri != null )
            		{            			
            			// badd false appends the button without writing a record, so restoring
            			// does not duplicate the file's contents.
            			startOrAddApp(ri, false, false);
            		}
				}
            	
            	//load add button
                CarModeData.DataItem itemadd = new CarModeData.DataItem();
                
                Drawable dradd1 = getResources().getDrawable(R.drawable.main_add_n);
                Drawable dradd2 = getResources().getDrawable(R.drawable.main_add_p);
                Bitmap b1 = drawableToBitmap(dradd1);
                Bitmap b2 = drawableToBitmap(dradd2);
                
                itemadd.dataName = SOLTATEC_TYPE_NAME_ADD;
                itemadd.bmpNormal = b1;
                itemadd.bmpDelete = b2;
                itemadd.strPkg = SOLTATEC_FILE_TYPE_ADD;
                itemadd.strCls = SOLTATEC_FILE_TYPE_NAME;
                itemadd.bPreset = true;
                addDataItem(itemadd);
            }
            /**read app list info local end*/	

			
		}
		
		indelack = findViewById(R.id.delete_ack);
		// Handed this activity so the delete prompt can call back into it.
		indelack.init(this);		
		
		rl_click_bg = findViewById(R.id.RelativeLayout_click_bg);
		// Tapping the background behind the type grid closes every grid.
		rl_click_bg.setOnClickListener(new View.OnClickListener() {            

            @Override
            public void onClick(View v) {
            	showAppGrid(APP_FILTER_DEFAULT, false);
            }
        });
        
/**USB适配*/		
        if(mScreenCapManager == null)
        {
            Intent intentService = new Intent();
            intentService.setClass(this, ScreenCapService.class);
            intentService.putExtra("bNeedStartAOA", false);
            
            Intent intentActivity = getIntent();
            if (null != intentActivity)
            {
                String strAction = intentActivity.getAction();
                if (null != strAction && true == strAction.equals("com.soltatec.samwellcar.action.mainactivity.startwithservice"))
                {
                    intentService.putExtra("bNeedStartAOA", true);
                }
            }
            
            startService(intentService);
            mbBindScreenCap = true;
            // A failed bind is only logged, so mScreenCapManager stays null and every USB call and
            // saveLog does nothing.
            if (!bindService(intentService, mserviceconScreenCap, BIND_AUTO_CREATE))
            {
                Log.w(getClass().getSimpleName(), "onStart() bind screencap service error!");
            }
        }
        
/**USB适配*/  
		// Register for broadcasts
		IntentFilter filter = new IntentFilter(); 
		// Must match the actions mMyReceiver compares against.
		filter.addAction("com.soltatec.samwellcar.services");
		filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction(ACTION_CONNECT_AOA);
		
		registerReceiver(mMyReceiver, filter);
		
        Log.i(TAG, "onCreate() ----");
        saveLog("onCreate() ---");

	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{		
		getMenuInflater().inflate(R.menu.launcher, menu);
		return true;
	}
	

	@Override
	public void onDestroy() {
		
/**USB适配*/        
	if(mbBindScreenCap)
	{
	    // Cleared here because an explicit unbind does not trigger onServiceDisconnected.
	    mScreenCapManager = null;
	    unbindService(mserviceconScreenCap);
	}
/**USB适配*/ 
	    if (mMyReceiver != null)
	    {
            unregisterReceiver(mMyReceiver);
	    }
	    // Detaches this activity and its views from the singleton, which keeps its item list for
	    // the next instance.
	    carmodedata.setActivity(null);
	    carmodedata.SetLinearLayout(null, null, null);

		saveLog("onDestroy() ");
        super.onDestroy();
    }

    
    /**mainactivity on back pressed method*/
    
    public void onMainexit() 
    {
    	// Goes straight to the base back handling, skipping this class's checks for open grids and
    	// the delete prompt.
    	super.onBackPressed();
    }
    
    /**------------------------------------------*/
      
	private void saveLog(String strInfo) 
	{
		// Log lines go to the service only while bound, and are dropped otherwise.
		if (mScreenCapManager != null)
		{
			mScreenCapManager.printLog(strInfo);
		}
	}

	/**
	 * MODE_APPEND adds to the file and MODE_PRIVATE replaces it. Every exception is caught and
	 * printed inside, so no IOException ever reaches callers and their catch blocks do not run.
	 */
	public void save(String fileName, String writestr, int imode) throws IOException{
		try{
			FileOutputStream fout = openFileOutput(fileName, imode);

			byte[] bytes = writestr.getBytes();

			fout.write(bytes);
			fout.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns "" when the file is missing or reading fails. Otherwise it reads available() bytes
	 * in one call and decodes them as UTF-8.
	 */
	public String read(String fileName) throws IOException{
		String res="";
		try
        {
	        FileInputStream fin = openFileInput(fileName);
	        int length = fin.available();
            byte [] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8"); 
            fin.close();     
        }
        catch(FileNotFoundException e)
        {
            Log.e(TAG,"read file not found.");
        }
		catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Reads from the "myOption" preferences and returns "" for an absent key.
	 */
	public String getShared( String strGetPara )
	{
        //创建一个SharedPreferences对象  
        SharedPreferences sharedPreferences = getSharedPreferences("myOption",  
                Context.MODE_PRIVATE);  
          
        return sharedPreferences.getString(strGetPara, "");
	}
    
	/**
	 * commit writes to storage synchronously before returning.
	 */
	public void setShared(String strKey, String strValue)
	{  
        //实例化SharedPreferences对象  
        SharedPreferences sharedPreferences = getSharedPreferences("myOption",  
                Context.MODE_PRIVATE);  
          
        //实例化SharedPreferences.Editor对象  
        SharedPreferences.Editor editor = sharedPreferences.edit();  
          
        //用putString的方法保存数据  
        editor.putString(strKey, strValue);  
          
        //提交当前数据  
        editor.commit();

    } 	    
    
	@Override
	protected void onStart() 
	{
        super.onStart();
	}

    @Override
    protected void onStop() 
    {
        super.onStop();        
    }

    @Override
    protected void onPause() 
    {
        super.onPause();    
    }

    @Override
    protected void onResume() 
    {
    	saveLog("onResume()");

    	super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    
    @Override
    public void onBackPressed() 
    {
    	// Back first closes an open grid, then the delete prompt, and only then runs the default
    	// back handling.
    	if( mgdapp.getVisibility() == View.VISIBLE ||
    		mgdtypeapp.getVisibility() == View.VISIBLE )
    	{
    		showAppGrid(APP_FILTER_DEFAULT, false);
    		return ;
    	}
    	
    	if(indelack.getVisibility() == View.VISIBLE)
    	{
    		showDeleteAck(false, false, 0);
    		return ;
    	}
    	
    	super.onBackPressed();
    }
    
   
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }  
    
    
    /* ****************************************************************************************************
     *   用户数据设置
     *****************************************************************************************************/
    
    public void setUsersParams(String strUserParam, String strValue) 
    {    	
    }
    /* ****************************************************************************************************
     *   手机侧应用适配资源管理
     *****************************************************************************************************/    
    
	public void loadDeviceApps()
	{
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mdeviceapps = mpm.queryIntentActivities(mainIntent, 0);
		Collections.sort(mdeviceapps, new ResolveInfo.DisplayNameComparator(mpm));
	}
	
	/**
	 * Refills mapps in place. DEFAULT copies every device app, and a named filter keeps only apps
	 * whose package exactly matches an entry of that AppTypeFilter array.
	 */
	public void loadApps(int ifilter)
	{
		String[] strfilter = null;
		
		mapps.clear();
		
		if( ifilter == APP_FILTER_DEFAULT )
		{
			for (int i = 0; i < mdeviceapps.size(); i++)
			{
				mapps.add(mdeviceapps.get(i));
			}
			return ;
		}
		
		if( ifilter == APP_FILTER_NAVI )
		{
			strfilter = AppTypeFilter.mapfilter;
		}
		else if( ifilter == APP_FILTER_VIDEO )
		{
			strfilter = AppTypeFilter.videofilter;
		}
		else if( ifilter == APP_FILTER_MUSIC )
		{
			strfilter = AppTypeFilter.musicfilter;
		}
		else if( ifilter == APP_FILTER_RADIO )
		{
			strfilter = AppTypeFilter.radiofilter;
		}		
		
		for (int i = 0; i < mdeviceapps.size(); i++)
		{
			ResolveInfo ri = mdeviceapps.get(i);
						
			if( ri != null && isHaveAppPkg(ri.activityInfo.packageName, strfilter) )
			{
				mapps.add( ri );
			}
		}
	}
	
	/**
	 * Linear exact-match search. Prefixes and case variants do not match.
	 */
	private boolean isHaveAppPkg(String strpkg, String[] strfilter)
	{
		for(int i=0; i<strfilter.length; i++ )
		{
			if( strpkg.equals(strfilter[i]) )
			{
				return true;
			}
		}
		
		return false;
	}
	
    /**
     * Searches the current mapps list, not mdeviceapps, and returns the first activity whose
     * application package matches, or null.
     */
    private ResolveInfo isInDeviceApps(String strpkg)
	{
		ResolveInfo ri = null;
		String pkg = "";
		
		for (int i = 0; i < mapps.size(); i++)
		{
			ri = mapps.get(i);						
			pkg = mapps.get(i).activityInfo.applicationInfo.packageName;

			if( strpkg.equals(pkg))
			{
				return ri;
			}
		}			
		
		return null;
	}
	

	/**
	 * On show, an empty mapps gives a toast and changes nothing. DEFAULT shows the full grid and
	 * hides the switcher, and NAVI shows the animated type grid over the click background with the
	 * switcher still visible. Other types with bshow true do nothing. Hiding restores the switcher
	 * and hides both grids and the background.
	 */
	public void showAppGrid(int itype, boolean bshow)
	{		
		if( bshow )
		{
			if( mapps.size() == 0 )
			{
				Toast.makeText(getApplicationContext(), "无应用程序", Toast.LENGTH_SHORT).show(); 
				
				return ;
			}
		}		

		if( bshow == true )
		{
			if( itype == APP_FILTER_DEFAULT )
			{
				//All Apps
				mgdapp.setVisibility(View.VISIBLE);
				// A new adapter on every show makes the grid rebuild from mapps' current contents.
				mgdapp.setAdapter(new AppsAdapter(
						getApplicationContext(), 
						mapps, 
						R.layout.apps_list,
						new int[]{ R.id.applist_image, R.id.applist_label }));
				mgdapp.setOnItemClickListener(listener);
				
				mgdtypeapp.setVisibility(View.INVISIBLE);

				switcher.setVisibility(View.INVISIBLE);
			}
			else if( itype == APP_FILTER_NAVI )
			{
				//Map App				
				mgdapp.setVisibility(View.INVISIBLE);
				
				mgdtypeapp.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.filetype_view_enter);
				mgdtypeapp.setAnimation(anim);
								
				mgdtypeapp.setAdapter(new AppsAdapter(
						getApplicationContext(), 
						mapps, 
						R.layout.apps_list,
						new int[]{ R.id.applist_image, R.id.applist_label }));
				mgdtypeapp.setOnItemClickListener(listener);
				
				showClickBg(View.VISIBLE);
			}
		}
		else
		{
			switcher.setVisibility(View.VISIBLE);
			
			mgdapp.setVisibility(View.INVISIBLE);
			mgdtypeapp.setVisibility(View.INVISIBLE);
			showClickBg(View.INVISIBLE);
		}
		
	}
			
    /**------------------------------------------*/
	//call the image draw 
	public Bitmap drawableToBitmap(Drawable drawable) 
	{  
	    // The intrinsic size is always replaced by the main_btn_area dimension in both directions,
	    // so a 48x48 icon with a 120px area becomes a stretched 120x120 bitmap. Non-opaque
	    // drawables get ARGB_8888 to keep alpha, and opaque ones RGB_565.
	    int w = drawable.getIntrinsicWidth();  
	    int h = drawable.getIntrinsicHeight();
	    
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? 
	    		Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;  
	    int iwidth = getUISize(R.dimen.main_btn_area);
	    int iheight = getUISize(R.dimen.main_btn_area);
	    if( w != iwidth ) w = iwidth;
	    if( h != iheight ) h = iheight;
	    Bitmap bitmap = Bitmap.createBitmap(w, h, config);	    
	    Canvas canvas = new Canvas(bitmap);  
	    drawable.setBounds(0, 0, w, h);
	    drawable.draw(canvas);
	    return bitmap;
	}    
    
	public void showDeleteAck(boolean bshow, boolean bremove, int position)
	{		
		// The selection is passed on every call, whether the prompt is shown or hidden.
		indelack.setSelect(position);
		
		if( bshow )
		{
			indelack.setVisibility(View.VISIBLE);
		}
		else
		{
			indelack.setVisibility(View.INVISIBLE);
			
			if( bremove )
			{
				// The saved list is updated before RemoveAPK, so deleteAppList still sees the item
				// count from before the removal.
				int isel = carmodedata.getCurSelectedPosition(position);
				deleteAppList(isel);
				carmodedata.RemoveAPK(position);
				
				switcher.setData();
			}
			
			// Every hide, confirmed or cancelled, turns off the switcher's delete status.
			switcher.setDeleteStatus(false);
		}
	}
	
    public int getUISize(int iResId)
    {
    	// getDimension returns pixels, and the cast truncates fractions, e.g. 120.7 becomes 120.
    	return (int)getResources().getDimension(iResId);
    }
    
    public void showClickBg(int ishow)
    {
    	rl_click_bg.setVisibility(ishow);
    }
    
    /**
     * iid is the data-list position the new button occupies. The record is appended both to
     * listappinfo and to the file.
     */
    public void saveAppList(int iid, String strpkg)
    {
    	HashMap<String, Object> map = new HashMap<String, Object>();

        map.put(SHP_ID, String.valueOf(iid));
        map.put(SHP_PKG, strpkg);
        
        if( listappinfo != null )
        {
        	listappinfo.add(map);
        }

        try 
        {
			save(SHP_INFO, 
					SHP_ID + iid + SHP_PKG + strpkg + SHP_SIGN, 
					MODE_APPEND);
		} 
        catch (IOException e) 
	    {
			e.printStackTrace();
		}
    }

    public boolean readAppList()
    {
    	Log.e(TAG, "readAppList++");
    	String strinfo = "";

        try 
        {
			strinfo = read(SHP_INFO);
			// An empty or missing file counts as no saved list, so onCreate keeps the preset add
			// button as is.
			if( strinfo.isEmpty() ) return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}

		while (true)
		{
			// Each pass parses the first remaining record. For "shared_id=5shared_pkg=com.a\r\n",
			// indexid is 0 and indexpkg is 11, so the id is "5" and the package runs from 22 up to
			// the CRLF.
			int indexid = strinfo.indexOf(SHP_ID);
			int indexpkg = strinfo.indexOf(SHP_PKG);
			int indexend = strinfo.indexOf(SHP_SIGN);
			// Also stops when neither key remains, because -1 >= -1.
			if( indexid >= indexpkg ) break; 
			HashMap<String, Object> map = new HashMap<String, Object>();
			String strmap = strinfo.substring(indexid+SHP_ID.length(), indexpkg);
			if (strmap.isEmpty()) break;
			map.put(SHP_ID, strmap);
			strmap = strinfo.substring(indexpkg+SHP_PKG.length(), indexend);
			if (strmap.isEmpty()) break;
			map.put(SHP_PKG, strmap);
			listappinfo.add(map);
			// Drops the parsed record and its CRLF, so the next pass starts at the following
			// record.
			strinfo = strinfo.substring(indexend+SHP_SIGN.length());
		}

		Log.e(TAG, "readAppList--" + listappinfo.size());
		// Returns true for any non-empty file, even when no record was parsed.
		return true;
    }
    
    public void deleteAppList(int iindex)
    {
    	if( listappinfo == null ) return ;
    	
    	int ilistsize = listappinfo.size();
    	int idtsize = sizeDataItems();
    	Log.e(TAG, "ilistsize="+ilistsize+" iindex="+iindex);
    	
    	// If nothing is held in memory but there are app buttons, the list is rebuilt from the
    	// data items. With 8 items (5 presets, 2 apps and the add button) this gives ids 5 and 6
    	// with their packages.
    	if( ilistsize == 0 && (idtsize - MAIN_BTN_COUNT > 0) )
    	{
    		for (int i = 0; i < (idtsize - MAIN_BTN_COUNT); i++)
			{
        		HashMap<String, Object> map = new HashMap<String, Object>();

                map.put(SHP_ID, String.valueOf(i+MAIN_BTN_COUNT-1));
                map.put(SHP_PKG, getDataItemPkg(i+MAIN_BTN_COUNT-1));
                
                if( listappinfo != null )
                {
                	listappinfo.add(map);
                }
			}
    	}
    	
    	ilistsize = listappinfo.size();
    	Log.e(TAG, "listappinfo size=" + ilistsize);    	
    	
    	// Upper-bound checks. With two records, iindex 6 removes record 1, and iindex 7 or above
    	// returns without changes.
    	if( (ilistsize+MAIN_BTN_COUNT-1) < iindex ) return ;
    	if( (iindex-MAIN_BTN_COUNT+1) >= ilistsize ) return ;
    	
    	//remove the list
    	listappinfo.remove(iindex-MAIN_BTN_COUNT+1);
    	
    	try 
    	{
			// Truncates the file and then re-appends every remaining record. Ids at or above the
			// deleted position drop by one, e.g. records 5, 6, 7 with 6 deleted become 5, 6.
			save(SHP_INFO, "", MODE_PRIVATE);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    	
    	ilistsize = listappinfo.size();
    	Log.e(TAG, "after remove listappinfo size=" + ilistsize);
    	
    	for (int i = 0; i < ilistsize; i++)
    	{
    		String strid = (String) listappinfo.get(i).get(SHP_ID);
    		int id = Integer.parseInt(strid);
    		if( id >= iindex )
    		{
    			id--;
    		}
    		
        	try 
        	{        		
    			save(SHP_INFO, 
    					SHP_ID + String.valueOf(id) + 
    					SHP_PKG + listappinfo.get(i).get(SHP_PKG) + 
    					SHP_SIGN, MODE_APPEND);
    		} 
        	catch (IOException e) 
    	    {
    			e.printStackTrace();
    		}
		}
    	
    	Log.e(TAG, "deleteAppList--");
    }
    
    /**
     * bstartapp launches the activity's explicit component and adds no button. Otherwise a button
     * is built from the icon, and its delete image carries the app_del badge drawn at x
     * main_btn_delete_area, y 0.
     */
    public void startOrAddApp(ResolveInfo info, boolean badd, boolean bstartapp)
    {
		String pkg = info.activityInfo.packageName;
		String cls = info.activityInfo.name;
		String applicationName = info.activityInfo.loadLabel(mpm).toString();
		// Labels over six characters are cut, e.g. "Navigation" becomes "Naviga..".
		if( applicationName.length() > 6 )
		{
			applicationName = applicationName.substring(0, 6) + "..";
		}
		
		if( bstartapp )
		{
			ComponentName componet = new ComponentName(pkg, cls); 
			Intent i = new Intent(); 
			i.setComponent(componet); 
			startActivity(i);
		}
		else
		{
            Drawable d1 = info.loadIcon(mpm);
			Bitmap b1 = drawableToBitmap(d1);
			Bitmap b2 = drawableToBitmap(d1);
			Bitmap b3 = BitmapFactory.decodeResource(getResources(), R.drawable.app_del);		
			Paint paint = new Paint();
			Canvas canvas = new Canvas(b2);
			canvas.drawBitmap(b3, getUISize(R.dimen.main_btn_delete_area), 0f, paint);	
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
   
			CarModeData.DataItem item = new CarModeData.DataItem();
			item.dataName = applicationName;
			item.bmpNormal = b1;
			item.bmpDelete = b2;
			item.strPkg = pkg;
			item.strCls = cls;
			item.bPreset = false;
			
			// badd puts the new button where the add button was, saves that position, and appends
			// a new add button last. Without badd the button is simply appended, which restore
			// relies on before it re-adds the add button itself.
			if( badd )
			{			
				int isize = sizeDataItems();			
				removeDataItem(isize - 1);
				addDataItem(item);
				saveAppList(isize - 1, pkg);
				
                CarModeData.DataItem itemadd = new CarModeData.DataItem();
                
				Drawable dr1 = getResources().getDrawable(R.drawable.main_add_n);
				Drawable dr2 = getResources().getDrawable(R.drawable.main_add_p);
				b1 = drawableToBitmap(dr1);
				b2 = drawableToBitmap(dr2);
				pkg = SOLTATEC_FILE_TYPE_ADD;
				applicationName = SOLTATEC_TYPE_NAME_ADD;		
				
                itemadd.dataName = applicationName;
                itemadd.bmpNormal = b1;
                itemadd.bmpDelete = b2;
                itemadd.strPkg = pkg;
                itemadd.strCls = SOLTATEC_FILE_TYPE_NAME;
                itemadd.bPreset = true;
				addDataItem(itemadd);
			}
			else
			{
				addDataItem(item);
			}		
		}
    }
    
    /**
     * Every append makes the switcher rebuild its data. The append is skipped when the singleton
     * or its list is missing.
     */
    public void addDataItem(CarModeData.DataItem item)
    {
        if( carmodedata != null && carmodedata.m_dataItemTotalList != null)
        {
        	carmodedata.m_dataItemTotalList.add(item);
        }
        if( switcher != null ) switcher.setData();
    }
    
    /**
     * List.remove throws for an index outside 0 to size-1, including the -1 that an empty list's
     * sizeDataItems()-1 gives.
     */
    public void removeDataItem(int iindex)
    {
        if( carmodedata != null && carmodedata.m_dataItemTotalList != null)
        {
        	carmodedata.m_dataItemTotalList.remove(iindex);
        }
    }
    
    /**
     * Returns -1 when there is no list, which callers can tell apart from an empty one (0).
     */
    public int sizeDataItems()
    {
    	return carmodedata != null && carmodedata.m_dataItemTotalList != null? 
    			carmodedata.m_dataItemTotalList.size() : -1;
    }
    
    /**
     * Returns "" for an index past the end or when there is no list.
     */
    public String getDataItemPkg(int ipositiion)
    {
    	String strres = "";
    	if( carmodedata != null && carmodedata.m_dataItemTotalList != null &&
    			sizeDataItems() > ipositiion )
    	{
    		strres = carmodedata.m_dataItemTotalList.get(ipositiion).strPkg;
    	}
    	
    	return strres;
    }
    
}
