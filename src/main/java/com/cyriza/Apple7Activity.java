/*
 * Shows a bundled HTML page in a WebView, with Exit and Rate buttons, a banner ad, an interstitial
 * ad and an image button that fetches a remote text file and opens its content as a URI. onCreate
 * wires every view and listener and starts the first ad requests. When the interstitial finishes
 * loading, displayInterstitial arms a touch listener on the WebView, so the ad appears on the next
 * touch. Closing the ad schedules a reload on the shared Handler 150 seconds later, and onDestroy
 * cancels any reload still pending.
 */
package com.cyriza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Apple7Activity  extends Activity
{
	/**
	 * Created in onCreate and then used by the Exit button, the ad listener, the delayed reload
	 * runnable and the WebView touch listener.
	 */
	private InterstitialAd interstitial;

	WebView webView;
	
	Button btnExit;
	Button btnRate;
	
	private AdView adView;
	    private static final String TAG = Apple7Activity.class.getSimpleName();
	    private static final String MY_AD_UNIT_ID1 = "ca-app-pub-0000000000000000/0000000001";
	    private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	    private static final String PATH_TO_SERVER = "https://files.example/1and/uri1.txt";
	    
	    @Override
	    public void onBackPressed() { 
			// Back first walks back through the WebView history. The exit dialog appears only when
			// there is nothing left to go back to.
			if (webView.canGoBack())
				{
				webView.goBack();
				}
			else
			   {
				new AlertDialog.Builder(this)
		          .setIcon(android.R.drawable.ic_dialog_alert)
		          .setTitle("Exit")
		          .setMessage("Do you want to close this app?")
		          .setPositiveButton("Да", new DialogInterface.OnClickListener() {
		              @Override
					public void onClick(DialogInterface dialog, int which) {
		                 finish();    
		              }

		          })
		          .setNegativeButton("Нет", null)
		          .show();

			   }
	}
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.help);  
   		
   		btnExit = findViewById(R.id.button1);
   		btnRate = findViewById(R.id.button2);
    		
   				rec=findViewById(R.id.imageButton1); 
   				// Picasso fetches the image off the main thread and scales it to 430 by 138 pixels
   				// before putting it into the button.
   				Picasso.get().load("https://files.example/1and/rec1.png").resize(430, 138).into(rec);
   						 
   		      	View.OnClickListener onRecClick = new View.OnClickListener(){
			  	        @Override
			  	        public void onClick(View v) {
			  	   		// An AsyncTask instance can run only once, so each click builds a fresh
			  	   		// task.
			  	   		new DownloadFilesTask().execute();

			  			}
			  	       };
			  	   rec.setOnClickListener(onRecClick);

                
        
	    View.OnClickListener oclBtnEx = new View.OnClickListener() {
	    	 public void onClick(View v) {   	 
	    		 // Starts a new request, but the ad is shown only if one is already loaded. The
	    		 // confirmation dialog opens either way.
	    		 interstitial.loadAd( new AdRequest.Builder().build());
	               if (interstitial.isLoaded()) {                
	            	   interstitial.show();
	               }
	        	new AlertDialog.Builder(v.getContext ())
	              .setIcon(android.R.drawable.ic_dialog_alert)
	              .setTitle("Exit")
	              .setMessage("Do you want to close this app?")
	              .setPositiveButton("Да", new DialogInterface.OnClickListener() {
	                  @Override
					public void onClick(DialogInterface dialog, int which) {
	                     finish();    
	                  }
	              })
	              .setNegativeButton("Нет", null)
	              .show();
	       
	    	 
	    	 }
	    };
	    
	    btnExit.setOnClickListener(oclBtnEx);
	    
        
	    View.OnClickListener oclBtnRt = new View.OnClickListener() {
	    	 public void onClick(View v) {
	    		 
	    	  	Uri address = Uri.parse("market://details?id=com.cyriza");
	    		Intent openlinkIntent = new Intent(Intent.ACTION_VIEW, address);

	    		// If no app can handle the market: URI, the ActivityNotFoundException is caught
	    		// and a toast is shown instead of crashing.
	    		try{startActivity(openlinkIntent);
	    		  }
	    		  catch(ActivityNotFoundException e){
	    		    Toast.makeText(Apple7Activity.this, "У вас не установлен Play маркет", Toast.LENGTH_SHORT).show();
	    		  }		  	    		 

	    		   	 }
	    };
	    
	    btnRate.setOnClickListener(oclBtnRt);
		
	    webView=findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/a.html");	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// Loading the URL in the same view and returning false keeps link navigation inside this
		// WebView rather than handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;}});

   		// This local variable shadows the adView field. The banner is loaded with the same
   		// AdRequest object the interstitial used.
   		AdView adView = findViewById(R.id.adView);
		
		interstitial=new InterstitialAd(this);
		interstitial.setAdUnitId(MY_AD_UNIT_ID);
		AdRequest adRequest=new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		adView.loadAd(adRequest);

    			interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The ad is not shown here. This only installs the touch listener, so the
                        // interstitial appears on the user's next touch of the WebView.
                        displayInterstitial();
                    }
                                       
                    @Override
                    public void onAdClosed() {
                        // 150000 ms is 150 seconds. Posting through the shared handler lets
                        // onDestroy cancel the reload.
                        handler.postDelayed
                            (new Runnable() {
                                @Override
                                public void run()
                                {// повторная загрузка интерстишела через 150 сек после закрытия
                                	interstitial.loadAd( new AdRequest.Builder().build());
                                }
                            }, 150000);
                    }
                });    				                	
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so a reload cannot run after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
                            	
	    	/**
	    	 * Lines are joined with no separator, so lines "ab" and "cd" give "abcd". If an
	    	 * IOException occurs, the text read so far is returned, which may be the empty string.
	    	 */
	    	private String downloadRemoteTextFileContent() {
				// получение интента-интернет path ссылки на файл из файла с сайта PATH_TO_SERVER
				String responseFileText = ""; 
				URL url = null;

				try {
				url = new URL(PATH_TO_SERVER);
				} catch (MalformedURLException e) {
				e.printStackTrace();
				}
				try {
					URLConnection ucon = url.openConnection();
					// try-with-resources closes the reader even when readLine throws.
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(ucon.getInputStream()))) {
					String line = null;
					while ((line = reader.readLine()) != null) {
					responseFileText += line;}
					}}
					catch (IOException e) {e.printStackTrace();}
				return responseFileText;	
				}
	    	 
		    ImageButton rec;
			private Handler handler = new Handler();  
		 
		    /**
		     * The URL parameters are ignored. The task is started with execute() and no arguments,
		     * and always reads PATH_TO_SERVER.
		     */
		    private class DownloadFilesTask extends AsyncTask<URL, Void, String> {
			        @Override
			        protected String doInBackground(URL... params) {  
			         return downloadRemoteTextFileContent();}
			          
			        @Override
					protected void onPostExecute(String result) {
			         // An empty download opens nothing. Otherwise the whole text is parsed as one
			         // URI. If no app can view it, the exception is only printed.
			         if (!TextUtils.isEmpty(result)) {
			        	Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
			            try{startActivity(intent2);}
			            catch(ActivityNotFoundException e){e.printStackTrace();}}
			        }
				}
		    
	 		 private TextView fileContent;
	    	 
	   /**
	    * Each call replaces the WebView's touch listener. Returning false leaves the touch to the
	    * WebView, so scrolling and clicks still work while the ad is shown.
	    */
	   public void displayInterstitial() {
		  webView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        // On finger-up the WebView takes focus if it lacks it, so page inputs can receive
		        // keyboard focus.
		        if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
	                v.requestFocus();
	                	}
		        if (interstitial.isLoaded()) 
		              {
		        		  interstitial.show();
		                }
		          return false;
		        }
		    });
	   }
	
}
