/*
 * A full-screen activity with a menu and two modes that static flags select for the accelerometer
 * listener. In charge mode (click == 1), each strong enough shake raises the batterie value and
 * turns a needle. In game mode (game == 1), the listener tracks the largest axis acceleration and
 * a record kept in preferences, and shows both in G. A battery broadcast receiver seeds batterie
 * once after each onStart. The camera stays open so the torch can be toggled, and a banner ad is
 * loaded into the lin_pub container.
 */
package com.rentano.shakeenergy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

public class SplashScreen extends Activity {

	ImageView aiguille_2;
	ImageView aiguille;
	ImageView jauge;
	ImageView hasard; 

	SensorManager manager;
	Sensor accelerometre;
	Typeface tff;
	Typeface tff_bold ;
	Button bouton; 
	Button bouton_quitter;
	Button torche;
	Button btn_ren;
	Button btn_game;
	Button btn_quit;
	TextView txt; 
	TextView resultat_1; 
	TextView resultat_2; 
	TextView batt;
	TextView titre; 
	LinearLayout lin_pub;
	AdView adView;
	private Camera cam;
	Parameters p;

	/**
	 * max_acc holds the latest largest absolute axis reading in m/s², and record holds the highest
	 * one seen, loaded from and saved to preferences; being static, both survive a new instance of
	 * this activity in the same process.
	 */
	static float max_acc = 0;
	static float record = 0;

	public static int latitude;
	public static int longitude;

	float j;

	public Vibrator vibrator;
	public Vibrator vibrator2;
	/**
	 * click and game choose which branch of the sensor listener runs; click is tested first, so
	 * with both set to 1 only charging would happen.
	 */
	public static int click= 0;
	public static int game = 0;

	/**
	 * recharge tells the quit button whether to leave charge mode or end the process.
	 */
	boolean on_torche;
	boolean on_manette;
	boolean recharge;

	/**
	 * batterie is a percentage that grows in steps of 0.05 while below 100; start is set to 1 in
	 * onStart and cleared once the battery receiver has copied a level.
	 */
	public static double batterie = 0;
	public int start =0;

	

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onCreate(Bundle savedInstanceState) {
		on_torche = false;
		on_manette = false;
		recharge = false;
		
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws
		// when the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mise_a_jour);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);  

		registerReceiver(this.mBatInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// When no record is saved yet it starts at -1, so the first game-mode reading, which is at
		// least 0, becomes the record.
		record = sharedPref.getFloat("record",-1);

		tff = Typeface.createFromAsset(getAssets(), "fonts/CaviarDreams.ttf");
		tff_bold = Typeface.createFromAsset(getAssets(), "fonts/CaviarDreams_Bold.ttf");

		bouton = (Button)findViewById(R.id.button2);
		bouton.setTypeface(tff);
		lin_pub = (LinearLayout)findViewById(R.id.lin_pub);
		titre = (TextView)findViewById(R.id.textView2);
		titre.setTypeface(tff_bold);

		/*
		 * On instancie le sensor manager et l'accéléromètre
		 */
 
		manager =(SensorManager)getSystemService(Context.SENSOR_SERVICE);
		
		txt = (TextView)findViewById(R.id.textView);		
		
		batt =(TextView)findViewById(R.id.textView5);
		batt.setTypeface(tff); 
		batt.setVisibility(View.INVISIBLE);
		
		btn_ren = (Button)findViewById(R.id.button3);
		btn_ren.setTypeface(tff);
		btn_ren.setVisibility(View.INVISIBLE);
		
		btn_quit = (Button)findViewById(R.id.button4);
		btn_quit.setTypeface(tff);
		btn_quit.setVisibility(View.INVISIBLE);
		
		bouton_quitter =(Button)findViewById(R.id.btn_quitter);
		bouton_quitter.setTypeface(tff);
		
		torche =(Button)findViewById(R.id.button);
		torche.setTypeface(tff);
		
		btn_game =(Button)findViewById(R.id.btn_game);
		btn_game.setTypeface(tff);
		
		jauge =(ImageView)findViewById(R.id.imageView8);
		aiguille =(ImageView)findViewById(R.id.imageView2);
		aiguille_2 =(ImageView)findViewById(R.id.imageView9);
			
		resultat_1 =(TextView)findViewById(R.id.textView3);
		resultat_2 =(TextView)findViewById(R.id.textView4);
		resultat_1.setTypeface(tff);
		resultat_1.setVisibility(View.INVISIBLE);
		resultat_2.setTypeface(tff);
		resultat_2.setVisibility(View.INVISIBLE);

		// The first accelerometer found is used; without one accelerometre stays null and onResume
		// skips registration.
		if (manager.getSensorList(Sensor.TYPE_ACCELEROMETER).size()>0){
			accelerometre = manager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		}
		
		adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); 
			adView.setAdSize(AdSize.BANNER);

		lin_pub.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		   // The camera is opened once and its parameters are kept in p; the torch button changes
		   // p and writes it back, and onDestroy releases the camera.
		   cam = Camera.open();   
	       p = cam.getParameters();
	       cam.setParameters(p); 
	       cam.startPreview();
	
		// One 500 ms fade-out is shared by the charge and game buttons; each click installs a new
		// listener on it, replacing the one set before.
		final Animation animation = new AlphaAnimation(1, 0);
	    animation.setDuration(500);
	    animation.setInterpolator(new LinearInterpolator());
	    animation.setRepeatCount(0);
		
	    bouton.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				recharge = true;
				bouton.startAnimation(animation);
				titre.startAnimation(animation);
				animation.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) { 
						torche.setVisibility(View.INVISIBLE);
						btn_game.setVisibility(View.INVISIBLE);

					}

					public void onAnimationRepeat(Animation animation) {


					}

					public void onAnimationEnd(Animation arg0) {

						bouton.setVisibility(View.INVISIBLE);
						// After the fade the gauge appears and click = 1 lets shakes charge; the
						// needle angle is batterie*180/100, so 40 % turns it 72 degrees.
						jauge.setBackground(getResources().getDrawable(R.drawable.jauge));
						aiguille_2.setBackground(getResources().getDrawable(R.drawable.aiguille_2));
						jauge.setVisibility(View.VISIBLE);
						aiguille_2.setVisibility(View.VISIBLE);
						click = 1;							

						// The remainder is computed on the double, so batterie 40 shows "60.0%".
						batt.setText("Poucentage de batterie à recharger : " + (100 - batterie) + "%");
						batt.setVisibility(View.VISIBLE);
						aiguille_2.setRotation((float)(batterie*180)/100);
					}
				});
			}
	
		});

		bouton_quitter.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) { 
				// Outside charge mode the process is ended; inside it the button only returns to
				// the menu and sets click to 0 so shakes stop charging.
				if(!recharge){
					android.os.Process.killProcess(android.os.Process.myPid());    
					System.exit(1);  
				}
				else if(recharge){	
					recharge = false;
					btn_game.setVisibility(View.VISIBLE);
					bouton.setVisibility(View.VISIBLE);
					torche.setVisibility(View.VISIBLE);
					jauge.setVisibility(View.INVISIBLE);
					aiguille_2.setVisibility(View.INVISIBLE);
					batt.setVisibility(View.INVISIBLE);
					click = 0;


				}

			}
		});		
		torche.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				// Each tap flips on_torche and writes the matching flash mode into the shared
				// parameters.
				on_torche = !on_torche;
				if(on_torche){
				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				Toast.makeText(getApplicationContext(), "Lampe torche allumée", Toast.LENGTH_SHORT).show();
				cam.setParameters(p);
				}
				else{
					p.setFlashMode(Parameters.FLASH_MODE_OFF);
					Toast.makeText(getApplicationContext(), "Lampe torche éteinte", Toast.LENGTH_SHORT).show();
					cam.setParameters(p);
					}
				}
		});
		
		btn_game.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				on_manette = !on_manette; 
				bouton.startAnimation(animation);
				torche.startAnimation(animation);
				bouton_quitter.startAnimation(animation);


				animation.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) { 
						DecimalFormat df = new DecimalFormat("0.##");
						bouton_quitter.setVisibility(View.INVISIBLE);
						bouton.setVisibility(View.INVISIBLE);
						torche.setVisibility(View.INVISIBLE);
						btn_game.setVisibility(View.INVISIBLE);
						// Readings are turned from m/s² into G by dividing by 9.80665 and shown
						// with at most two decimals, so 19.6133 shows as "2".
						resultat_1.setText("Record : " + df.format(record/9.80665) + " G");
						resultat_2.setText("Actuel : " + df.format(max_acc/9.80665) + " G");



					}

					public void onAnimationRepeat(Animation animation) {


					}

					public void onAnimationEnd(Animation animation) {

						jauge.setBackground(getResources().getDrawable(R.drawable.jauge_game));						
						jauge.setVisibility(View.VISIBLE);
						
						aiguille_2.setBackground(getResources().getDrawable(R.drawable.aiguille_2));
						aiguille_2.setVisibility(View.VISIBLE);
						
						aiguille.setBackground(getResources().getDrawable(R.drawable.aiguille_3));
						aiguille.setVisibility(View.VISIBLE);
						aiguille.setRotation(record);
						
						
						btn_ren.setVisibility(View.VISIBLE);
						btn_quit.setVisibility(View.VISIBLE);
						
						// Both needles map 0 to 49.05 m/s² onto 0 to 180 degrees, so a reading of
						// 24.525 turns a needle 90 degrees.
						aiguille_2.setRotation((float)(max_acc*180/49.05));	
						aiguille.setRotation((float)(record*180/49.05));
						resultat_1.setVisibility(View.VISIBLE);
						resultat_2.setVisibility(View.VISIBLE);
						// game is set only when the fade ends, so tracking starts then.
						game = 1;
					}
				});


			}
		});
		
		btn_ren.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// Only the value in memory is reset; preferences keep the old record until the
				// next reading above 0 replaces it.
				record = 0;
				
				aiguille.setRotation(record);
				
			}
		});
		
		
		btn_quit.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View arg0) {
				
				// Returns to the menu and clears game; max_acc and record keep their values for
				// the next session.
				jauge.setVisibility(View.INVISIBLE);
				aiguille.setVisibility(View.INVISIBLE);
				aiguille_2.setVisibility(View.INVISIBLE);
				
				btn_quit.setVisibility(View.INVISIBLE);
				btn_ren.setVisibility(View.INVISIBLE);
				
				bouton.setVisibility(View.VISIBLE);
				bouton_quitter.setVisibility(View.VISIBLE);
				btn_game.setVisibility(View.VISIBLE);
				torche.setVisibility(View.VISIBLE);
				
				resultat_1.setVisibility(View.INVISIBLE);
				resultat_2.setVisibility(View.INVISIBLE);
				
				game = 0;
				
			}
		});

	}

	/*
	 * Une fois qu'une activité a été mise en pause, elle peut soit se terminer(en appelant la méthode finish() ou alors quitter automatiquement par le système.)
	 * On veut que le sensorListener soit détruit dans le cas ou l'utilisateur quitte en d'autres applications et bien sûr si l'activité est détruite
	 * Une fois que l'activité est en pause, on arrète le sensorListener sinon l'accéléromètre serait toujours utilisé et la bactérie vidée
	 */
	public void onResume() {
		super.onResume();

		// The same check as in onCreate, so no registration is attempted with a null sensor.
		if (manager.getSensorList(Sensor.TYPE_ACCELEROMETER).size()>0){
			manager.registerListener(this.mySensorListener, accelerometre,SensorManager.SENSOR_DELAY_GAME);
		}
	} 

	@Override
	protected void onPause() {
		super.onPause();
		manager.unregisterListener(mySensorListener);
	}
 
	
	SensorEventListener mySensorListener= new SensorEventListener() {
		public void onAccuracyChanged(Sensor arg0, int arg1) {
			
		}
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void onSensorChanged(SensorEvent event) {
			// Charge mode is checked before game mode.
			if(click == 1){
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				float mSensorX = event.values[0];
				float mSensorY = event.values[1];
				float mSensorZ = event.values[2];

				// A step counts when X or Y is above 20 or Z above 200 m/s²; values are not made
				// absolute, so only the positive direction of each axis counts.
				if ((mSensorX>20  || mSensorY>20 || mSensorZ >200)  ) {

					if(batterie<100){
						
						// Going from 40 to 100 takes about 1200 qualifying events; the text drops
						// the fraction, so 40.95 shows as 40.
						batterie = batterie + 0.05;
						txt.setText(" " + (int)batterie + "%");
						vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  
						vibrator.vibrate(30);
						
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());				
						SharedPreferences.Editor editor = sharedPref.edit();
						
						// "nbr" counts charge steps across runs; a missing key gives -1, so the
						// first stored count is 0.
						int nbr_a = sharedPref.getInt("nbr", -1);
						nbr_a++;
			
						editor.putInt("nbr", nbr_a);
						editor.commit();
						
						
						aiguille_2.setRotation((float)(batterie*180)/100);
					}
					else{
						// Once batterie reaches 100, the next qualifying shake vibrates for 500
						// ms, restores the menu and leaves charge mode.
						vibrator2 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  
						vibrator2.vibrate(500);
						Toast.makeText(getApplicationContext(), "Batterie complètement chargée !", Toast.LENGTH_LONG).show();
						bouton.setVisibility(View.VISIBLE);
						click = 0;
						bouton_quitter.setVisibility(View.VISIBLE);
						torche.setVisibility(View.VISIBLE);
						btn_game.setVisibility(View.VISIBLE);
						jauge.setVisibility(View.INVISIBLE);
						aiguille_2.setVisibility(View.INVISIBLE);
						batt.setVisibility(View.INVISIBLE);
						recharge = false;
						click = 0;
					}
				}	 
			}

		}	
			else if(game == 1){
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
					float mSensorX = event.values[0];
					float mSensorY = event.values[1];
					float mSensorZ = event.values[2];
					// The largest absolute component is used, so the sign and the axis do not
					// matter; a device at rest reads about one G from gravity.
					max_acc = Math.max(Math.max(Math.abs(mSensorX), Math.abs(mSensorY)), Math.abs(mSensorZ));
					// A new record is saved at once with commit, which writes synchronously on the
					// UI thread before the display updates.
					if(max_acc>record){
						
					    
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());				
						SharedPreferences.Editor editor = sharedPref.edit();
						
						record = max_acc;
						editor.putFloat("record", record);
						editor.commit();
						vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  
						vibrator.vibrate(30);
					}
					DecimalFormat df = new DecimalFormat("0.##");
					resultat_1.setText("Record : " + df.format(record/9.80665) + " G");
					resultat_2.setText("Actuel : " + df.format(max_acc/9.80665) + " G");
					aiguille_2.setRotation((float)(max_acc*180/49.05));
					aiguille.setRotation((float)(record*180/49.05));
				}
			}

		}
	};

	public BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			// The raw level extra is taken as the percentage, with 0 if the extra is absent.
			int level = intent.getIntExtra("level", 0);

			// Only the first broadcast after onStart is copied, so batterie is reset to the device
			// level each time the activity becomes visible, replacing any charge progress.
			if(start ==1){

				batterie = level;

				start = 0;
			}

		}

	};
	public void onStart(){
		super.onStart();
		// Arms the battery receiver to take the next level it receives.
		start = 1;
	}
	
	/**
	 * Back does nothing; leaving goes through the quit buttons.
	 */
	public void onBackPressed(){ }

	public void onStop(){
		super.onStop();
	}

	public void onDestroy(){
		super.onDestroy();
		// Frees the camera opened in onCreate, then unregisters the receiver registered there.
		cam.release();
		unregisterReceiver(mBatInfoReceiver);
	}
	
}
