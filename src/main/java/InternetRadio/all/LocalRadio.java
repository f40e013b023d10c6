/*
 * Screen with a back button, a locate button and a list. It starts a location request as soon as
 * it is created and again each time the locate button is tapped. The Location object built in
 * InitView reports to handlerUse. When handlerUse gets message 800 with a non-negative arg1, it
 * stops locating and passes the LocationItem singleton to UpData. Both buttons share one touch
 * listener that swaps their pressed and unpressed backgrounds, and onDestroy stops locating and
 * drops pending handler messages.
 */
package InternetRadio.all;

import InternetRadio.all.bean.LocationItem;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import java.util.Vector;

public class LocalRadio extends BaseSecondFragmentActivity implements View.OnClickListener
{
	private ImageButton BackButton;
	private ImageButton LocalButton;
	private ListView listview;
	private TextView title;
	/**
	 * Created in InitView with handlerUse as its callback target; every use is null-checked.
	 */
	private Location location = null;
	private Vector<RadioItemBean> TVData = new Vector<RadioItemBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_radio);
		// InitView must run first, since InitData needs location and Listener needs the buttons
		// and the list.
		InitView();
		InitData();
		Listener();
	
	}
	private void InitView()
	{
		BackButton  = (ImageButton)findViewById(R.id.BtnBack);
		LocalButton = (ImageButton)findViewById(R.id.localtion);
		listview    = (ListView)findViewById(R.id.listview);
		title       = (TextView)findViewById(R.id.title);
		title.setText(getString(R.string.Tap_local_radio));
		
		// handlerUse is a field initializer, so it already exists when onCreate reaches this line.
		location = new Location(this, handlerUse);
	}
	private void InitData()
	{
		if(location != null)
		{
			location.startLocation();
		}
	}
	private void UpData(LocationItem item)
	{
	}
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{

		default:
			break;
		}
	}

	protected void onDestroy() 
	{
		if(location != null)
		{
			location.stopLocation();
		}
		// A null token removes every queued callback and message, so handleMessage does not run
		// after the activity is destroyed.
		handlerUse.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void onResume() 
	{
		super.onResume();
	}

	/**
	 * 监听
	 */
	private void Listener()
	{
        // One listener serves both buttons and chooses by view id, so each button shows the
        // pressed background on ACTION_DOWN and the unpressed one on ACTION_UP.
        View.OnTouchListener listener = new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (v.getId())
                {
                case R.id.BtnBack:
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
                    }
                    break;
                }
                case R.id.localtion:
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        CommUtils.setViewBackgroundResource(v, R.drawable.comm_pressed);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        CommUtils.setViewBackgroundResource(v, R.drawable.comm_unpressed);
                    }
                    break;
                }
                default:
                    break;
                }
                // Returning false leaves the touch unconsumed, so the click listeners set below
                // still fire.
                return false;
            }

        };
        
		BackButton.setOnTouchListener(listener);
		BackButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				ActivityUtils.finishActivity(LocalRadio.this);
			}
		});
		
        LocalButton.setOnTouchListener(listener);
        LocalButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				// Calls InitData again, which restarts location on the existing Location object.
				InitData();
			}
		});
        listview.setOnTouchListener(this);
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on that thread.
	 */
	Handler handlerUse = new Handler()
	{
		public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // location result
                case 800:
                {
                	
                	// Only a non-negative arg1 stops location and reads the result; a negative
                	// value leaves location running and the handler keeps waiting.
                	if(msg.arg1 >= 0)
                	{
                		if(location != null)
                		{
                			location.stopLocation();
                		}
                		// The result is read from the LocationItem singleton, not from the
                		// message.
                		LocationItem item = LocationItem.getInstance();
                		UpData(item);
                	}
                    break;
                }
                default:
                    break;
            }
            
            super.handleMessage(msg);
        }
	};
}
