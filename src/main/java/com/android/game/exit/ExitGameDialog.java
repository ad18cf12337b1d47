/*
 * Shows a confirm-or-cancel exit dialog when the native-extension runtime calls this function, and
 * ends the app's own process if the user confirms. The dialog is built on the UI thread from
 * resources looked up by name in the host package. The host app must therefore supply a Dialog
 * style, a custom_dialog_layout layout, and dialog_confirm and dialog_cancel ids.
 */
package com.android.game.exit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ExitGameDialog implements FREFunction {

	/**
	 * Holds the context of the latest call; the posted Runnable reads it when it runs, so a later
	 * call replaces it.
	 */
	private FREContext mFREContext;
	public static final String NAME = "ExitGameDialog";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			mFREContext = context;
			Log.w("exit_game_ane_debug", "尝试调用退出游戏的窗口");
			// The surrounding try covers only the posting; anything thrown inside run() happens
			// later on the UI thread and is not caught here.
			mFREContext.getActivity().runOnUiThread(new Runnable() {
				
				@SuppressLint("ResourceType")
				@Override
				public void run() {
					// Names are resolved at runtime against the host app's package, not against
					// compiled R ids.
					int dialog_id = mFREContext.getActivity().getResources().getIdentifier("Dialog", "style", mFREContext.getActivity().getPackageName());
					int custom_dialog_layout = mFREContext.getActivity().getResources().getIdentifier("custom_dialog_layout", "layout", mFREContext.getActivity().getPackageName());
					int dialog_confirm = mFREContext.getActivity().getResources().getIdentifier("dialog_confirm", "id", mFREContext.getActivity().getPackageName());
					int dialog_cancel = mFREContext.getActivity().getResources().getIdentifier("dialog_cancel", "id", mFREContext.getActivity().getPackageName());
					AlertDialog.Builder dialog_builder = new AlertDialog.Builder(mFREContext.getActivity(), dialog_id);
					View layout_view = LayoutInflater.from(mFREContext.getActivity()).inflate(custom_dialog_layout, null);
					TextView btn_sure = (TextView) layout_view.findViewById(dialog_confirm);
					TextView btn_cancel = (TextView) layout_view.findViewById(dialog_cancel);
					dialog_builder.setView(layout_view);
					// 默认返回键和窗口外部点击可以关闭Dialog
					dialog_builder.setCancelable(true);
					final AlertDialog dialog = dialog_builder.create();
					dialog.show();
					btn_sure.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					btn_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			});
		} catch (Exception e) {
			if (null != e.getMessage()) {
				Log.w("exit_game_ane_debug", e.getMessage());
			}
			e.printStackTrace();
		}
		// Always returns null, so the caller gets no result value.
		return null;
	}

}
