package net.ixrimex.dailynichirenwisdom;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a splash screen with the title font, then opens MainActivity after a fixed delay.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private Timer t;

    /** Called when the activity is first created. */    
    @Override
    protected void onCreate(Bundle savedInstanceState)     
    {        
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);        
        getWindow().setWindowAnimations(0);
        setContentView(R.layout.splash_screen);        

        // Set font
        ((TextView) findViewById(R.id.title)).setTypeface(
        		Typeface.createFromAsset(getAssets(), "fonts/MomsDiner.ttf"));
        
        // Wait for 1250ms and show a new screen
        TimerTask task = new TimerTask() {            
            @Override
            public void run() 
            {                
                // Runs on the Timer's background thread; it only starts the next activity and
                // finishes this one, so the splash is not left on the back stack.
                Intent intent = new Intent().setClass(SplashScreenActivity.this, MainActivity.class);                
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent); 
                finish();
            }        
        }; 
        t = new Timer();        
        // The delay is 1250 ms; the Timer is cancelled in onDestroy if the splash is left earlier.
        t.schedule(task, 1250);            
    }    

    @Override
    protected void onDestroy()
    {
        t.cancel();
        super.onDestroy();
    }
    
}
