/*
 * Covers the first-run and login path. It checks the splash screen starting the welcome pager and
 * the pager's last page leading to login, also after the activity is recreated. It then checks
 * phone-code login: the resend countdown carried over to a second login screen, a wrong code
 * refused, the login saved, and the home screen that follows. Codes are read from the test server
 * with server.getCode.
 */
package com.app.campus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.app.campus.AppTestBase;
import com.app.campus.R;
import com.app.campus.application.AppApplication;
import com.app.campus.model.LoginResult;
import com.app.campus.util.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LoginEntryTest extends AppTestBase {

	@Test
	public void firstRunShowsWelcomePagesAndTheLastLeadsToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash moves on after a delay; advancing the main looper two seconds lets its
		// delayed start fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent welcome = nextStarted(splash);
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		WelcomeActivity activity = start(WelcomeActivity.class, welcome);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpWelcome);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps to the fifth and last page without animation, then idles so the page is in place
		// before its button is clicked.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.tvGo).performClick();

		assertEquals(LoginEntryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Going to login finishes both the welcome screen and the splash that started it, and
		// clears the first-run flag.
		assertTrue(splash.isFinishing());
		assertFalse(PrefUtil.getFirstStatus(activity));
	}

	@Test
	public void theLastWelcomePageStillLeadsToLoginAfterARotation() {
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.vpWelcome)).setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate rebuilds the activity as a rotation would; the new instance must still act as
		// if on the last page.
		c.recreate();
		WelcomeActivity activity = c.get();
		activity.findViewById(R.id.tvGo).performClick();
		assertEquals(LoginEntryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongCodeIsRefusedAndTheRightCodeLogsInAndSavesTheLogin() {
		LoginEntryActivity activity = start(LoginEntryActivity.class, null);
		((EditText) activity.findViewById(R.id.etPhoneNo)).setText("13800000001");
		activity.findViewById(R.id.btnGetCode).performClick();
		// The code request answers asynchronously; the wait needs both an issued code and the
		// application's countdown running.
		waitFor(() -> server.getCode("13800000001") != null && AppApplication.getInstance().getTime().isCounting());
		assertTrue(text(activity.getWindow().getDecorView(), R.id.btnGetCode).endsWith("秒后重发"));
		// While counting, the button shows the seconds until resend and cannot be clicked.
		assertFalse(activity.findViewById(R.id.btnGetCode).isClickable());

		// the login screen opened again takes over the countdown
		LoginEntryActivity again = start(LoginEntryActivity.class, null);
		// The countdown lives on the application, so a second login screen shows it too after one
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(again.getWindow().getDecorView(), R.id.btnGetCode).endsWith("秒后重发"));
		// Sixty more seconds run the countdown out and leave the resend label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新发送", text(again.getWindow().getDecorView(), R.id.btnGetCode));

		((EditText) activity.findViewById(R.id.etValidateCode)).setText("0");
		activity.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertFalse(PrefUtil.getLoginResult(activity).isNotEmpty());

		((EditText) activity.findViewById(R.id.etValidateCode)).setText(server.getCode("13800000001"));
		activity.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> activity.isFinishing());

		LoginResult saved = PrefUtil.getLoginResult(activity);
		assertEquals("1", saved.getUserId());
		assertEquals(saved.getToken(), AppApplication.getInstance().getLoginResult().getToken());
		assertEquals("13800000001", PrefUtil.getMobileNo(activity));
		Intent home = nextStarted(activity);
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());

		// 首页: 资讯 tab 的标题是用户的学校
		IndexActivity index = start(IndexActivity.class, home);
		((FragmentTabHost) index.findViewById(R.id.tabhostMain)).getTabWidget().getChildTabViewAt(3).performClick();
		assertEquals("北京大学", text(index.getWindow().getDecorView(), R.id.tvIndexHeaderTitle));
	}

	@Test
	public void emptyPhoneOrCodeIsRefused() {
		LoginEntryActivity activity = start(LoginEntryActivity.class, null);
		// Empty fields are checked phone first, then code; the toast is read at once because no
		// request is made.
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入手机号", lastToast());
		((EditText) activity.findViewById(R.id.etPhoneNo)).setText("13800000001");
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入验证码", lastToast());
	}
}
