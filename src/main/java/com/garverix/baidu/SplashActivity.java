/*
 * Shows a splash layout for two seconds and then runs SplashStarter. If tracking is already ready,
 * it skips the splash, opens MainActivity straight away and finishes.
 */
package com.garverix.baidu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

public class SplashActivity extends Activity
{
  private Handler handler = null;
  private Bitmap splashBitmap = null;
  private Runnable startRunnable = new SplashStarter(this);
  private LinearLayout splashLayout;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (App.getInstance().isTrackReady())
    {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
    else
    {
      setContentView(R.layout.splash);
      this.splashLayout = (LinearLayout)findViewById(R.id.ll_splash);
      this.handler = new Handler();
      this.handler.postDelayed(this.startRunnable, 2000);
    }
  }
  
  protected void onDestroy()
  {
    // handler is set only on the splash path, so this cleanup runs only when the layout was shown.
    // Removing the callback stops the delayed start if the activity is destroyed within the two
    // seconds.
    if (this.handler != null)
    {
      this.handler.removeCallbacks(this.startRunnable);
      this.handler = null;
      
      BitmapDrawable drawable = (BitmapDrawable)this.splashLayout.getBackground();
      this.splashLayout.setBackgroundResource(0);
      drawable.setCallback(null);
      if (this.splashBitmap != null) {
        this.splashBitmap.recycle();
      }
    }
    super.onDestroy();
  }
}
