/*
 * Drives a resend button from an Android CountDownTimer. Each tick marks the countdown as running,
 * makes the button unclickable and shows the seconds left. Finishing clears the flag, makes the
 * button clickable again and sets the resend label.
 */
package com.app.campus.util;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

public class TimeCountDown extends CountDownTimer {
	
    private Button button;		//need to count down the time in it
    private boolean counting;	//if true, means the button is counting-down

    /**
     * @param millisInFuture 倒计时时间的长度（单位毫秒）
     * @param countDownInterval 间隔时间的长度（单位毫秒）
     */
    public TimeCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    	counting = true;
    	if(button != null)
    	{
    		button.setClickable(false);
    		// Integer division truncates the remainder, so 59500 ms shows 59.
    		button.setText(millisUntilFinished/1000 +"秒后重发");
    		
    	}
    }

    @Override
    public void onFinish() {
    	counting = false;
    	if(button != null)
    	{
    		button.setClickable(true);
    		button.setText("重新发送");
    	}
    }

	public TextView getButton() {
		return button;
	}

	/**
	 * Set this before starting the timer so ticks can update the label. With no button, ticks only
	 * change the counting flag.
	 */
	public void setButton(Button button) {
		this.button = button;
	}

	public boolean isCounting() {
		return counting;
	}

	public void setCounting(boolean counting) {
		this.counting = counting;
	}
}
