package it.soltefen.senzacolonne.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.soltefen.senzacolonne.R;
import it.soltefen.senzacolonne.ui.Home;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Static, so every instance shares one context, inflater and menu. The adapter reads these
	 * directly, and onCreate refreshes them each time.
	 */
	private static Context ctx;
	private static LayoutInflater mInflater;
	static private ArrayList<HashMap<String, String>> menu;

	/**
	 * Static, so the selection survives a new fragment instance in the same process, not only a
	 * saved-state restore.
	 */
	static private int mCurrentSelectedPosition = 0;

	/**
	 * Helps keeping track if the drawer's state changed
	 */
	private boolean mFromSavedInstanceState;

	/**
	 * Per the design guidelines, you should show the drawer on launch until the
	 * user manually expands it. This shared preference tracks this.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	private boolean mUserLearnedDrawer;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The drawer is always treated as already learned by the user.
		mUserLearnedDrawer = true;

		if (savedInstanceState != null) {
			// Marks this instance as recreated. setUp reads the flag so it does not force the
			// drawer open again.
			mFromSavedInstanceState = true;

			System.out.println(mFromSavedInstanceState ? "TRUE" : "FALSE");
			if (mFromSavedInstanceState) {
				mCurrentSelectedPosition = savedInstanceState
						.getInt(STATE_SELECTED_POSITION);
			}
		}

		ctx = getActivity();
		mInflater = getActivity().getLayoutInflater();

		// Must run before onCreateView, because the adapter and selectItem index into menu.
		setupMenu();
	}

	/**
	 * Builds the drawer entries; list order is the position passed to the callback. Keys: "img" is
	 * a drawable id as a decimal string, parsed back in getView; "url" is the feed address; "txt"
	 * is the label. Entries with no feed carry an empty url, which reaches the callback as "".
	 */
	private void setupMenu() {
		menu = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> temp;

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_home));
		temp.put("url", "http://news-site.example/component/k2/itemlist.feed?moduleID=132");
		temp.put("txt", "Home");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_politica));
		temp.put("url", "http://news-site.example/politica.feed?type=rss");
		temp.put("txt", "Politica");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_citta));
		temp.put("url", "http://news-site.example/citta.feed?type=rss");
		temp.put("txt", "Città");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_cronaca));
		temp.put("url", "http://news-site.example/cronaca.feed?type=rss");
		temp.put("txt", "Cronaca");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_tureporter));
		temp.put("url", "");
		temp.put("txt", "Tu Reporter");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_storialocale));
		temp.put("url", "http://news-site.example/storia-locale.feed?type=rss");
		temp.put("txt", "Storia locale");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_cultura));
		temp.put("url", "http://news-site.example/cultura.feed?type=rss");
		temp.put("txt", "Cultura");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_sport));
		temp.put("url", "http://news-site.example/sport.feed?type=rss");
		temp.put("txt", "Sport");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_spettacolo));
		temp.put("url", "http://news-site.example/spettacolo.feed?type=rss");
		temp.put("txt", "Spettacolo");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_movida));
		temp.put("url", "http://news-site.example/movida.feed?type=rss");
		temp.put("txt", "Movida");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_contatti));
		temp.put("url", "");
		temp.put("txt", "Contatti");
		menu.add(temp);

		temp = new HashMap<String, String>();
		temp.put("img", String.valueOf(R.drawable.drawer_licenze));
		temp.put("url", "");
		temp.put("txt", "Licenze");
		menu.add(temp);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of
		// actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.drawer_lista, container,
				false);
		mDrawerListView = (ListView) rootView.findViewById(R.id.listView1);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);
			}
		});
		mDrawerListView.setAdapter(new ElencoListViewAdapter());
		// Selecting during view creation makes the activity load the content for the default or
		// remembered position. mDrawerLayout may still be null here, so selectItem skips closing.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
		selectItem(mCurrentSelectedPosition);
		return rootView;
	}

	public boolean isDrawerOpen() {
		// Returns false until setUp has supplied the layout and container view.
		return (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView));
	}

	private void setupActionBar() {
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 *
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The activity must call this after its layout holding fragmentId is inflated; otherwise
		// the container view is null.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		setupActionBar();

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(
				getActivity(), /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.ic_drawer0, /* nav drawer image to replace 'Up' caret */
				R.string.navigation_drawer_open, /* "open drawer" description for accessibility */
				R.string.navigation_drawer_close /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The drawer can finish animating after the fragment is detached, when
				// getActivity() would be null.
				if (!isAdded()) {
					return;
				}

				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				if (!mUserLearnedDrawer) {
					// The user manually opened the drawer; store this flag to
					// prevent auto-showing
					// the navigation drawer automatically in the future.
					mUserLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
				}
				
				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		// If the user hasn't 'learned' about the drawer, open it to introduce
		// them to the drawer,
		// per the navigation drawer design guidelines.
		if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}

		// Defer code dependent on restoration of previous instance state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		// Registers the toggle so it gets slide and open/close events to animate the icon and run
		// the overrides above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Records the position, then updates the highlight, closes the drawer and notifies the
	 * activity, in that order. The adapter step can fail before the view exists; the catch
	 * swallows that. A position of -1 sends an empty url. Any other position must be below the
	 * menu size.
	 */
	public void selectItem(int position) {
		mCurrentSelectedPosition = position;
		try {
			((ElencoListViewAdapter) mDrawerListView.getAdapter()).selectItem(position);
			mDrawerListView.invalidateViews();
		} catch (Exception e) {}
		
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}


		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		// Null before onAttach and after onDetach.
		if (mCallbacks != null) {
			if(position>-1) {
				mCallbacks.onNavigationDrawerItemSelected(position, menu.get(position).get("url") );
			} else {
				mCallbacks.onNavigationDrawerItemSelected(position, "" );
			}
				
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface the host activity must implement.
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// If the drawer is open, show the global app actions in the action bar. See also
		// showGlobalContextActionBar, which controls the top-left area of the action bar.
		if (mDrawerLayout != null && isDrawerOpen()) {
			inflater.inflate(R.menu.global, menu);
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the toggle consume the home/drawer icon tap before any other handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		if (item.getItemId() == R.id.action_tureporter) {
			Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Per the navigation drawer design guidelines, updates the action bar to
	 * show the global app 'context', rather than just what's in the current
	 * screen.
	 */
	private void showGlobalContextActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	private ActionBar getActionBar() {
		// Reads the action bar from a static field on Home. That field must be set before the
		// drawer opens, or showGlobalContextActionBar fails.
		return Home.ab;
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position, String url);
	}
	
	/**
	 * Static, so it reads the outer static menu, ctx and mInflater, not instance state. Its own
	 * highlight index starts at 0. The fragment's selectItem keeps it in step.
	 */
	private static class ElencoListViewAdapter extends BaseAdapter {

		private int selectedItemPosition;

		public ElencoListViewAdapter() {
			this.selectedItemPosition = 0;
		}

		public void selectItem(int position) {
			this.selectedItemPosition = position;
		}

		@Override
		public int getCount() {
			return menu.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return menu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HashMap<String, String> entry = getItem(position);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.drawer_row, null);

				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtSection);
				holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgSection);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The selected row gets a solid color. Row 4 ("Tu Reporter") uses its own selector,
			// and every other row the default one.
			if (position == selectedItemPosition)
				convertView.setBackgroundColor(ctx.getResources().getColor(R.color.drawer_checked));
			else if (position == 4)
				convertView.setBackgroundResource(R.drawable.drawer_selector2);
			else
				convertView.setBackgroundResource(R.drawable.drawer_selector1);

			holder.txtTitle.setText(entry.get("txt"));
			// Parses back the resource id stored as a string in setupMenu.
			holder.imgThumb.setImageResource(Integer.valueOf(entry.get("img")));

			return convertView;
		}

		static class ViewHolder {
			private TextView txtTitle;
			private ImageView imgThumb;
		}
	}
}
