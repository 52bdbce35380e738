package com.example.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ServerCase {

	@Test
	public void launcherOpensLoginWhenVersionIsCurrent() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(LogoActivity.class.getName(), entry.activityInfo.name);
		LogoActivity logo = start(LogoActivity.class, launch);
		assertNotNull(shadowOf(logo).getContentView());
		next(logo, LoginActivity.class);
	}
}
