/*
 * Shows the splash layout full screen, then a background thread waits about half a second, starts
 * the activity registered for the custom action string and finishes this one, whether or not the
 * wait was interrupted.
 */
package com.rentano.shakeenergy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		Thread timer = new Thread(){
			public void run(){
				try{
					int logoTimer = 0;
					// Five sleeps of 100 ms take logoTimer from 0 to 500, so the loop ends after
					// about 500 ms.
					while (logoTimer < 500){
						sleep(100);
						logoTimer = logoTimer +100;
					}
					startActivity(new Intent("com.tutorial.CLEARSCREEN"));
				} catch (InterruptedException e){
					e.printStackTrace();
				}
				finally {
					finish();
				}
			}
		};
		timer.start();
	}
}
