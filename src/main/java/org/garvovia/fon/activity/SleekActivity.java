/*
 * Base class for the app's screens. Subclasses supply a layout id through getID, and onCreate
 * inflates that layout, fixes the orientation, creates an ErrorLogger and stores the application
 * context and the latest created activity in static fields. Those statics let displayToast and
 * getContext work from code that holds no activity reference. The navigation helpers start
 * explicit intents, with or without one serializable extra. logException shows the message, logs
 * the throwable, then shows its stack trace as a second toast.
 */
package org.garvovia.fon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.garvovia.fon.canvas.ProfileDialog;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.LayoutUtils;

public abstract class SleekActivity extends AppCompatActivity
{

	protected   static  Context     context;
	private     static  Activity    lastActivity;
	
	protected   ErrorLogger         errorLogger;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getID must already return a valid layout resource here, because the base onCreate reads
        // it before a subclass's own onCreate code runs.
        setContentView(getID());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        
        // Set up the ErrorLogger
        errorLogger = new ErrorLogger(this);
        // Static, so it holds the application context rather than this activity; it stays null
        // until the first subclass instance is created.
        context = this.getApplicationContext();
        lastActivity = this;
    }

    @Override
	protected void onStart()
    {
		super.onStart();
    }

	public abstract int getID();
	
	public static void displayToast(final String s)
	{
	    // lastActivity is set only in onCreate, so toasts requested before any subclass instance is
	    // created are silently skipped; afterwards lastActivity refers to the most recently created
	    // activity.
	    if(lastActivity != null)
	    {
    		lastActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(lastActivity, s, Toast.LENGTH_SHORT).show();
                }
            });
	    }
	}
    
    public static Context getContext()
    {
    	return context;
    }
    
    public void showProfile(final Profile profile)
    {
    	runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			showProfileView(profile);		
    		}
    	});
    }
    
    private void showProfileView(Profile profile)
    {
    	ProfileDialog.showProfile(this, profile);
    }
    
    public void logException(Throwable t, String message)
    {
        LayoutUtils.showToastText(this, message + " " + t.getMessage());
        ErrorLogger.log(t);
        
        // Captures the stack trace into a fixed-size buffer
        OutputStream outputStream = new OutputStream()
        {
            // Keeps at most 100000 bytes of the trace. Later bytes are counted but dropped, so a
            // 120000-byte trace leaves count at 120000 while toString returns only the first
            // 100000 bytes.
            byte[] buf = new byte[100000];
            int count = 0;
            
            @Override
            public String toString()
            {
                return new String(buf, 0, Math.min(count, buf.length));
            }
                
            @Override
            public void write(int oneByte) {
                if(count < buf.length)
                    buf[count] = (byte) oneByte;
                count++;
            }
        };
        
        t.printStackTrace(new PrintStream(outputStream));
        LayoutUtils.showToastText(this, outputStream.toString());
    }
    
 protected void nextActivity(Class<?> next, String uid)
 {
	 // Puts the uid under the USERID_KEY string, so the target activity must read the extra with
	 // that same key.
	 nextActivity(next, AppLinks.IntentKey.USERID_KEY.toString(), uid);
 }
    
    protected void nextActivity(Class<?> next, String infoField, Serializable s)
    {

        Intent i = new Intent(getApplicationContext(), next);
        i.putExtra(infoField, s);
        startActivity(i);
        
  
    }
    
    public void nextActivity(Class<?> next)
    {
        Intent i = new Intent(getApplicationContext(), next);
        startActivity(i);
    }
    
    public void displayMessage(String s)
    {
        LayoutUtils.showToastText(this, s);
    }
}
