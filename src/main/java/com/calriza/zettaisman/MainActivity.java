/*
 * An Android activity that shows the main layout and inflates an options menu, and can open the
 * splash-ad activity for a result. The quit item is reported as handled with no further action,
 * and every other item goes to the default handling.
 */
package com.calriza.zettaisman;

import air.com.inline.android.Kaineko.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velvolor.android.GDTSplashActivity;

public class MainActivity extends Activity
{
	private static final int SPLASH_REQ_CODE_GDT = 7658901;
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
	  return item.getItemId() == R.id.quit ? true : super.onOptionsItemSelected(item);
	}
	
	//TODO 添加返回值 触发回调
	public void createGDTSplash()
	{
		System.out.println("进入creatGDTSplash方法");
		Intent intent= new Intent();
		intent.setClass(this, GDTSplashActivity.class);
		// GDTSplashActivity ends by setting result code 2 and a "result" extra of "splashFinish",
		// which comes back under this request code.
		startActivityForResult(intent, SPLASH_REQ_CODE_GDT);
    }
	


}
