package com.valmefen.app.stay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valmefen.app.stay.R;

/**
 * 커스텀 프로그래스 Dialog
 *
 */
public class CustomProgressDialog extends Dialog
{
	/**
	 * 생성자
	 * @param context 컨텍스트
	 */
	public CustomProgressDialog(Context context)
	{
		// All of the window's appearance comes from the customProgressDialog style.
		super(context, R.style.customProgressDialog);
	}
	
	/**
	 * 프로그래스 다이얼로그 보여주기
	 * 
	 * @param context 컨텍스트
	 * @param title 타이틀
	 * @param message 메시지
	 * @return CustomProgressDialog
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message)
	{
		// Defaults: not indeterminate, not cancelable, no cancel listener.
		return show(context, title, message, false);
	}
	
	/**
	 * 프로그래스 다이얼로그 보여주기
	 * 
	 * @param context 컨텍스트
	 * @param title 타이틀
	 * @param message 메시지
	 * @param indeterminate 확정형
	 * @return CustomProgressDialog
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate)
	{
		return show(context, title, message, indeterminate, false, null);
	}
	
	/**
	 * 프로그래스 다이얼로그 보여주기
	 * 
	 * @param context 컨텍스트
	 * @param title 타이틀
	 * @param message 메시지
	 * @param indeterminate 확정형
	 * @param cancelable 취소여부
	 * @return CustomProgressDialog
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable)
	{
		return show(context, title, message, indeterminate, cancelable, null);
	}
	
	/**
	 * 프로그래스 다이얼로그 보여주기
	 * 
	 * @param context 컨텍스트
	 * @param title 타이틀
	 * @param message 메시지
	 * @param indeterminate 확정형
	 * @param cancelable 취소여부
	 * @param cancelListener 취소리스너
	 * @return CustomProgressDialog
	 */
	public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setTitle(title);
		// The content is a bare ProgressBar at its intrinsic size. The title is set on the window.
		dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(cancelable);
        // Even when cancelable, outside taps never close it. Only the back key can, and that calls
        // cancelListener, which may be null.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        // Already showing on return, so the caller owns dismissing the returned dialog.
        dialog.show();
		
		return dialog;
	}
}
