/*
 * Makes activities inside TabActivity screens really run under Robolectric by replacing
 * LocalActivityManager with a manager that drives each tab through an ActivityController. The
 * manager keeps one group-wide state, set by the dispatch* calls that ActivityGroup passes on, and
 * one state per tab record. startActivity pauses the previous tab, creates or reuses the tab with
 * that id, and raises it to the group's state. dispatchStop and dispatchDestroy act on every
 * record. dispatchCreate must come before any startActivity.
 */
package com.rd.gjd.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test-only shadows that let TabActivity screens (MainAct, LogTabAct, DuemoneyTabAct) run their tabs under
 * Robolectric. Robolectric's own TabHost/TabActivity shadows only record the tabs and never start the tabs'
 * activities; these run the platform's TabHost, TabActivity and ActivityGroup code, and the LocalActivityManager
 * below starts each tab's activity with Robolectric's ActivityController (parent set, so getParent() works)
 * and hands its window to the TabHost. AppTestBase turns them on.
 */
public final class TabShadows {
	private TabShadows() {
	}

	/** The platform's TabHost. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/** The platform's TabHost.TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** The platform's TabActivity (its TabHost is the layout's @android:id/tabhost). */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	/** The platform's ActivityGroup (it passes its lifecycle on to the LocalActivityManager). */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/** The activities inside an ActivityGroup, each run by an ActivityController; one is resumed at a time. */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		/**
		 * The values are ordered so that move() can compare them; STARTED is the
		 * paused-but-started state and CREATED the stopped one.
		 */
		private static final int INITIALIZING = 0, CREATED = 1, STARTED = 2, RESUMED = 3;
		private Activity parent;
		/**
		 * The group's own state; new and current tabs are brought up to it, never past it.
		 */
		private int state = INITIALIZING;
		/**
		 * Insertion order, so dispatchStop and dispatchDestroy visit the tabs in the order they
		 * were first launched.
		 */
		private final Map<String, Record> records = new LinkedHashMap<>();
		private Record current;

		private static class Record {
			final String id;
			final Intent intent;
			final ActivityController<? extends Activity> controller;
			/**
			 * A record begins CREATED because launch() runs create() before building it; started
			 * records whether onStart ever ran, which decides between restart() and a first
			 * start().
			 */
			int state = CREATED;
			boolean started;

			Record(String id, Intent intent, ActivityController<? extends Activity> controller) {
				this.id = id;
				this.intent = intent;
				this.controller = controller;
			}
		}

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			// Only the parent is kept; singleMode has no effect here.
			this.parent = parent;
		}

		/** Like the platform: a record with another intent, or a CLEAR_TOP intent, is destroyed and started anew. */
		@Implementation
		protected Window startActivity(String id, Intent intent) {
			if (state == INITIALIZING)
				throw new IllegalStateException("Activities can't be added until the containing group has been created.");
			Record r = records.get(id);
			// The tab being left is paused, but never raised: with the group RESUMED it drops to
			// STARTED, and with the group only CREATED, min() gives CREATED and it is stopped.
			if (current != null && current != r)
				move(current, Math.min(state, STARTED));
			// filterEquals ignores extras, so the same tab id with the same component but other
			// extras keeps its running activity.
			if (r != null && (!r.intent.filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
				destroy(r);
				r = null;
			}
			if (r == null) {
				r = launch(id, intent);
				records.put(id, r);
			}
			current = r;
			// A tab added while the group is still only CREATED stays created; dispatchResume
			// later raises it.
			move(r, state);
			return r.controller.get().getWindow();
		}

		private Record launch(String id, Intent intent) {
			Class<? extends Activity> cls;
			try {
				// The class is loaded through the parent's class loader, the one the app's
				// activities come from.
				cls = Class.forName(intent.getComponent().getClassName(), true, parent.getClass().getClassLoader())
						.asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			// mParent and mEmbeddedID are the platform fields behind getParent() and the
			// activity's embedded id, set before create() so onCreate already sees them.
			ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
			ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
			// Robolectric's getParent() reads the shadow's parent
			Shadows.shadowOf(c.get()).setParent(parent);
			c.create();
			return new Record(id, intent, c);
		}

		/** Moves a record to CREATED (stopped), STARTED (paused) or RESUMED. */
		private static void move(Record r, int to) {
			// The steps are sequential ifs, so one call can cross several states: CREATED to
			// RESUMED runs the first two blocks, RESUMED to CREATED the last two. postCreate runs
			// only on the very first start.
			if (r.state == CREATED && to >= STARTED) {
				if (r.started)
					r.controller.restart();
				else
					r.controller.start().postCreate(null);
				r.started = true;
				r.state = STARTED;
			}
			if (r.state == STARTED && to == RESUMED) {
				r.controller.resume();
				r.state = RESUMED;
			}
			if (r.state == RESUMED && to < RESUMED) {
				r.controller.pause();
				r.state = STARTED;
			}
			if (r.state == STARTED && to == CREATED) {
				r.controller.stop();
				r.state = CREATED;
			}
		}

		private void destroy(Record r) {
			// Paused and stopped first, so destroy always follows the platform's lifecycle order.
			move(r, CREATED);
			r.controller.destroy();
			records.remove(r.id);
			if (current == r)
				current = null;
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			Record r = records.get(id);
			if (r == null)
				return null;
			destroy(r);
			// The window is still reachable from the controller after the record is dropped.
			return r.controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.controller.get();
		}

		@Implementation
		protected String getCurrentId() {
			return current == null ? null : current.id;
		}

		@Implementation
		protected Activity getActivity(String id) {
			Record r = records.get(id);
			return r == null ? null : r.controller.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
			// From here on startActivity accepts tabs; the saved bundle is not used.
			this.state = CREATED;
		}

		@Implementation
		protected Bundle saveInstanceState() {
			// Nothing is saved or retained, so the tabs do not survive a recreation of the group.
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			// The group state is set first so tabs started later in this state are raised to it as
			// well.
			state = RESUMED;
			if (current != null)
				move(current, RESUMED);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			state = STARTED;
			if (current != null)
				move(current, STARTED);
		}

		@Implementation
		protected void dispatchStop() {
			state = CREATED;
			// Every record is stopped, not only the current one, since tabs left earlier may still
			// be paused.
			for (Record r : records.values())
				move(r, CREATED);
		}

		@Implementation
		protected java.util.HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
			return null;
		}

		@Implementation
		protected void removeAllActivities() {
			dispatchDestroy(true);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Iterates over a copy because destroy() removes records from the map.
			for (Record r : new ArrayList<>(records.values()))
				destroy(r);
		}
	}
}
