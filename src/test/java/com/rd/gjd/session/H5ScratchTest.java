package com.rd.gjd.session;

import com.rd.gjd.AppTestBase;
import com.rd.gjd.R;
import com.rd.gjd.act.MainAct;
import org.junit.Test;

@org.robolectric.annotation.Config(shadows = {com.rd.gjd.shadows.TabShadows.Host.class, com.rd.gjd.shadows.TabShadows.Spec.class, com.rd.gjd.shadows.TabShadows.Tabs.class, com.rd.gjd.shadows.TabShadows.Group.class, com.rd.gjd.shadows.TabShadows.Manager.class})
public class H5ScratchTest extends AppTestBase {
	@Test
	public void t() {
		loginVerified();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		MainAct m = start(MainAct.class);
		System.out.println("tab " + m.getTabHost().getCurrentTabTag() + " " + m.getLocalActivityManager().getCurrentActivity());
		click(m, R.id.main_account);
		settle();
		System.out.println("tab " + m.getTabHost().getCurrentTabTag() + " " + m.getLocalActivityManager().getCurrentActivity() + " " + m.getLocalActivityManager().getActivity("THREE"));
	}
}
