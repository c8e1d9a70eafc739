/*
 * Shows a tabbed screen of app information: setupTabs fills a TabFragmentAdapter with tagged
 * fragments (home info, an optional Pro feature list, changes, credits) and binds it to a
 * ViewPager and a SlidingTabLayout. onCreate must call setupTabs before anything reads tabAdapter
 * or pager, because getScreenName, the page listener and the "get_pro" intent handling all use
 * them. Each fragment builds its own view and wires buttons that log an analytics event and then
 * open a store page, a web page or the licenses screen. The Pro tab fills its list from
 * ListProvider through a CursorLoader, after one fixed favorites entry.
 */
package it.android.demi.elettronica.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import it.android.demi.elettronica.adapter.TabFragmentAdapter;
import it.android.demi.elettronica.lib.AppConstants;
import it.android.demi.elettronica.provider.ListProvider;
import it.android.demi.elettronica.utils.Analytics;
import it.android.demi.elettronica.utils.FeatureFlags;
import it.android.demi.elettronica.utils.IntentUtil;
import it.android.demi.elettronica.utils.NotificationPermission;
import it.android.demi.elettronica.widget.SlidingTabLayout;

/**
 * The activity which displays various informations about the app.
 */
public class InfoScreen extends LocalizedActivity implements Analytics.ScreenNamed, ViewPager.OnPageChangeListener
{
	/**
	 * Created in setupTabs; getScreenName reads the tag of the current page from it, so it is null
	 * until setupTabs has run.
	 */
	private TabFragmentAdapter tabAdapter;
	/**
	 * Bound to tabAdapter in setupTabs; its current item picks the tag that getScreenName reports.
	 */
	private ViewPager pager;


	/**
	 * The {@link Fragment} with the standard home informations, including the contextual buttons
	 * (buy, rate, support and social).
	 */
	public static class InfoTabFragment extends Fragment
	{
		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container,
		                Bundle savedInstanceState )
		{
			// Inflated with attachToRoot false because the fragment machinery adds the returned
			// view to the container itself.
			View view = inflater.inflate( it.android.demi.elettronica.pro.R.layout.info_tab_home, container, false );

			// Icon
			Drawable icon = ResourcesCompat.getDrawableForDensity( getResources(), it.android.demi.elettronica.pro.R.mipmap.ic_launcher, 640, null );
			( (ImageView)view.findViewById( it.android.demi.elettronica.pro.R.id.image ) ).setImageDrawable( icon );

			// Version name
			( (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.version ) ).setText(
					getString( it.android.demi.elettronica.pro.R.string.version, IntentUtil.getVersionName( getActivity() ) ) );

			// Website
			( (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.websiteText ) ).setText( getString( it
					.android.demi.elettronica.pro.R.string.website, "https://appsite.example" ) );

			// Buy button
			TextView proText = (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.proText );
			Button buyButton = (Button)view.findViewById( it.android.demi.elettronica.pro.R.id.buy );
			// Three modes: a ".pro" package that is licensed, a ".pro" package that is not (demo),
			// and the standard package.
			if( getActivity().getPackageName().endsWith( ".pro" ) )
			{
				// Licensed Pro hides both the buy button and the aboutPro text, since there is
				// nothing left to buy.
				if( MainActivity.proLicensed )
				{
					proText.setText( it.android.demi.elettronica.pro.R.string.pro_mode );
					proText.setTextColor( ContextCompat.getColor( getActivity(), it.android.demi.elettronica.pro.R.color.colorOk ) );
					buyButton.setVisibility( View.INVISIBLE );
					( (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.aboutPro ) ).setVisibility( View.GONE );
				}
				else
				{
					// Demo mode still hides the buy button, so a Pro package never shows it in
					// either case.
					proText.setText( it.android.demi.elettronica.pro.R.string.pro_demo_mode );
					proText.setTextColor( ContextCompat.getColor( getActivity(), it.android.demi.elettronica.pro.R.color.colorWarn ) );
					buyButton.setVisibility( View.INVISIBLE );
				}
			}
			else
			{
				// Only the standard package gets a working buy button, which sends the user to the
				// Pro listing.
				proText.setText( it.android.demi.elettronica.pro.R.string.standard_mode );
				proText.setTextColor( ContextCompat.getColor( getActivity(), it.android.demi.elettronica.pro.R.color.colorBackground ) );
				buyButton.setText( it.android.demi.elettronica.pro.R.string.buy_pro );
				buyButton.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						Analytics.logEventWithString( getActivity(), "buy_click",
								"source", "InfoScreen" );
						IntentUtil.openStoreWithReferrer( getActivity(),
								"it.android.demi.elettronica.pro",
								"Electrodoc", "InfoScreen" );
					}
				} );
				// When the standard store is not allowed, the button and its explanation are
				// hidden but keep the click listener set above.
				if ( !FeatureFlags.getInstance().allowsStandardStore() )
				{
					buyButton.setVisibility( View.INVISIBLE );
					( (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.aboutPro ) ).setVisibility( View.GONE );
				}
			}

			// Rate button
			Button btnRate = (Button)view.findViewById( it.android.demi.elettronica.pro.R.id.rate );
			// The package suffix decides which listing is rated, so each edition sends users to
			// its own store page.
			btnRate.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Analytics.logEventWithString( getActivity(), "rate_click",
							"source", "InfoScreen" );
					if ( getActivity().getPackageName().endsWith( ".pro" ) )
						IntentUtil.openStoreWithReferrer( getActivity(), "it.android.demi.elettronica.pro",
								"Electrodoc", "InfoScreen" );
					else
						IntentUtil.openStoreWithReferrer( getActivity(), "it.android.demi.elettronica",
								"Electrodoc", "InfoScreen" );
				}
			} );

			// Support button
			Button btnSupport = (Button)view.findViewById( it.android.demi.elettronica.pro.R.id.support );
			btnSupport.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Analytics.logEventWithString( getActivity(), "support_click",
							"source", "InfoScreen" );
					IntentUtil.openUrl( getActivity(), "https://appsite.example/contact" );
				}
			} );

			// Social

			int elevation = IntentUtil.dpToPx(getActivity(), 2 );

			// Each social view gets the same 2dp elevation converted to pixels, then a listener
			// that logs a distinct event name before opening its page.
			View socialFacebook = ( view.findViewById( it.android.demi.elettronica.pro.R.id.socialFacebook ) );
			ViewCompat.setElevation( socialFacebook, elevation );
			socialFacebook.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Analytics.logEventWithString( getActivity(), "social_click_facebook",
							"source", "InfoScreen" );
					IntentUtil.openUrl( getActivity(), "https://appsite.example/facebook" );
				}
			} );
			View socialTwitter = ( view.findViewById( it.android.demi.elettronica.pro.R.id.socialTwitter ) );
			ViewCompat.setElevation( socialTwitter, elevation );
			socialTwitter.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Analytics.logEventWithString( getActivity(), "social_click_twitter",
							"source", "InfoScreen" );
					IntentUtil.openUrl( getActivity(), "https://appsite.example/twitter" );
				}
			} );
			View socialWebSite = ( view.findViewById( it.android.demi.elettronica.pro.R.id.socialWebSite ) );
			ViewCompat.setElevation( socialWebSite, elevation );
			socialWebSite.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Analytics.logEventWithString( getActivity(), "website_click",
							"source", "InfoScreen" );
					IntentUtil.openUrl( getActivity(), "https://appsite.example" );
				}
			} );
			View socialYouTube = ( view.findViewById( it.android.demi.elettronica.pro.R.id.socialYouTube ) );
			ViewCompat.setElevation( socialYouTube, elevation );
			socialYouTube.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Analytics.logEventWithString( getActivity(), "social_click_youtube",
							"source", "InfoScreen" );
					IntentUtil.openUrl( getActivity(), "https://appsite.example/youtube" );
				}
			} );

			return view;
		}
	}

	/**
	 * Scroll progress is not tracked; only a completed page change matters for analytics.
	 */
	@Override public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) { }

	/**
	 * Reports the screen again on every page change, so the analytics name follows the tab the
	 * user lands on.
	 */
	@Override public void onPageSelected( int position )
	{
		Analytics.setCurrentScreen( this, getScreenName() );
	}

	@Override public void onPageScrollStateChanged( int state ) { }

	/**
	 * The {@link Fragment} listing the Pro features, with a buy button.
	 */
	public static class ProTabFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
	{
		/**
		 * Set in onCreateView and used by loadFeatures to append rows, so it must exist before the
		 * loader delivers its cursor.
		 */
		LinearLayout featureList;

		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container,
		                Bundle savedInstanceState )
		{
			View view = inflater.inflate( it.android.demi.elettronica.pro.R.layout.info_tab_pro, container, false );

			Drawable newIcon;

			featureList = (LinearLayout) view.findViewById( it.android.demi.elettronica.pro.R.id.featureList );
			// Attached to featureList, so the returned view is featureList itself
			LinearLayout featureItem = (LinearLayout) getLayoutInflater()
					.inflate( it.android.demi.elettronica.pro.R.layout.info_tab_pro_item, featureList );

			// wrap then mutate gives a drawable whose black tint does not spread to other users of
			// the same resource.
			newIcon = DrawableCompat.wrap( getResources().getDrawable( it.android.demi.elettronica.pro.R.drawable.ic_favorite_24dp ) );
			DrawableCompat.setTint( newIcon.mutate(), Color.rgb( 0, 0, 0 ) ); // Black

			( (ImageView)featureItem.findViewById( it.android.demi.elettronica.pro.R.id.image ) ).setImageDrawable( newIcon );
			( (TextView)featureItem.findViewById( it.android.demi.elettronica.pro.R.id.pro_item_text ) ).setText( it.android.demi.elettronica.pro.R.string.pro_favorites );
			( (Button)view.findViewById( it.android.demi.elettronica.pro.R.id.buyIcon ) ).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							Analytics.logEventWithString( getActivity(), "buy_click",
									"source", "InfoScreen_ProTab" );
							IntentUtil.openStoreWithReferrer( getActivity(),
									"it.android.demi.elettronica.pro",
									"Electrodoc", "InfoScreen%252FPro" );
						}
					} );
			// Loader id 0 is the only loader here; the data arrives later in onLoadFinished, which
			// appends rows below the favorites entry.
			getLoaderManager().initLoader( 0, null, this );

			return view;
		}

		@Override
		public Loader<Cursor> onCreateLoader( int id, Bundle args )
		{
			/*
			 * The columns to retrieve.
			 */
			final String[] PROJECTION =
					{
							"_id",
							"nome",
							"img"
					};

			// The selection uses bitwise tests on tipo: a row needs bit 2 set and bit 1 clear, so
			// tipo 6 passes (6 & 2 = 2, 6 & 1 = 0) while tipo 3 fails.
			String selection = "tipo & "+
					String.valueOf( 2 )+" AND NOT tipo & " +
					String.valueOf( 1 );

			// Also hide type 512 items when the stored "ai" time is before the release timestamp
			long ai_date = 0;
			// Without an attached activity ai_date stays 0, which is then compared with the
			// release timestamp like any stored value.
			android.content.Context context = getActivity();
			// A missing "ai" preference defaults to the current time, so a fresh install compares
			// now against the release timestamp.
			if (context != null) ai_date = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() )
					.getLong( "ai", System.currentTimeMillis() );
			// When this holds, rows with bit 512 are also excluded; for example tipo 514 passed
			// the first test but is dropped here.
			if ( ai_date < AppConstants.releaseTimestamp )
				selection += " AND NOT tipo & " +
						String.valueOf( 512 );

			// Starts the query, sorted by name
			return new CursorLoader(
					getActivity(),
					ListProvider.listUri,
					PROJECTION,
					selection,
					null,
					"nome" );
		}

		@Override
		public void onLoadFinished( Loader<Cursor> loader, Cursor cursor )
		{
			// Delegates to loadFeatures.
			loadFeatures( loader, cursor );
		}

		/**
		 * Adds one item per cursor row to featureList in the "nome" order of the query; a null
		 * cursor adds nothing.
		 */
		public void loadFeatures( Loader<Cursor> loader, Cursor cursor )
		{
			if ( cursor != null )
			{
				while (cursor.moveToNext())
				{
					// Inflated unattached, then added explicitly at the end of the loop, so this
					// call returns the item itself and not featureList.
					LinearLayout featureItem = (LinearLayout) getLayoutInflater()
							.inflate( it.android.demi.elettronica.pro.R.layout.info_tab_pro_item, featureList, false );

					ImageView iconView = featureItem.findViewById( it.android.demi.elettronica.pro.R.id.image );
					TextView textView = featureItem.findViewById( it.android.demi.elettronica.pro.R.id.pro_item_text );

					// The img and nome columns hold resource ids read as ints, so the icon and
					// text are looked up from app resources.
					iconView.setImageResource( cursor.getInt( cursor.getColumnIndex( "img" ) ) );
					textView.setText( cursor.getInt( cursor.getColumnIndex( "nome" ) ) );

					featureList.addView(featureItem);
				}
			}
		}

		/**
		 * The inflated rows do not reference the cursor, so nothing has to be released here.
		 */
		@Override
		public void onLoaderReset( Loader<Cursor> loader )
		{
		}
	}

	/**
	 * The {@link Fragment} with a short description of the app changes.
	 */
	public static class ChangesTabFragment extends Fragment
	{
		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container,
		                Bundle savedInstanceState )
		{
			// The changes text is the changelog string followed by the introduction string, which
			// takes the site address as a format argument.
			View view = inflater.inflate( it.android.demi.elettronica.pro.R.layout.info_tab_changes, container, false );

			( (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.changesText ) ).setText( getString( it.android.demi.elettronica.pro.R.string.credits_changes ) + getString( it.android.demi.elettronica.pro.R.string.introduction, "https://appsite.example" ) );

			return view;
		}
	}

	/**
	 * The {@link Fragment} with the credits for translations and icons.
	 */
	public static class CreditsTabFragment extends Fragment
	{
		@Override
		public View onCreateView( LayoutInflater inflater, ViewGroup container,
		                Bundle savedInstanceState )
		{
			View view = inflater.inflate( it.android.demi.elettronica.pro.R.layout.info_tab_credits, container, false );

			( (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.iconsText ) ).setMovementMethod( LinkMovementMethod.getInstance() );
			( (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.iconsText2 ) ).setMovementMethod( LinkMovementMethod.getInstance() );

			// Html.fromHtml turns the contributors text plus an appended anchor into a Spanned;
			// LinkMovementMethod below makes that link clickable.
			TextView translatorsText = (TextView)view.findViewById( it.android.demi.elettronica.pro.R.id.translatorsText );
			translatorsText.setText( Html.fromHtml( getString( it.android.demi.elettronica.pro.R.string.contibutors )+"<br><a href=https://appsite.example/translators>" +
					getString( it.android.demi.elettronica.pro.R.string.contibutors_add ) + "</a><br>" ) );
			translatorsText.setMovementMethod( LinkMovementMethod.getInstance() );

			Button  btnTranslate = (Button) view.findViewById( it.android.demi.elettronica.pro.R.id.translatorsButton );
			btnTranslate.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Analytics.logEventWithString( getActivity(), "translate_click",
							"source", "InfoScreen" );
					IntentUtil.openUrl( getActivity(), "https://appsite.example/translate" );
				}
			});

			// Opens the Play Services open-source licenses list after logging the click.
			Button  btnLibrary = (Button) view.findViewById( it.android.demi.elettronica.pro.R.id.librariesButton );
			btnLibrary.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Analytics.logEventWithString( getActivity(), "credit_click",
							"source", "InfoScreen" );
					startActivity( new Intent( getActivity(), OssLicensesMenuActivity.class ) );
				}
			});

			return view;
		}
	}

	@Override
	public String getScreenName()
	{
		// Produces names like "InfoScreen/PRO", using the tag of the page the pager currently
		// shows.
		return this.getClass().getSimpleName() + "/" + tabAdapter.getTagAt( pager.getCurrentItem() );
	}

	/**
	 * Tag order is INFO, optional PRO, CHANGES, CREDITS; the tags are what indexOfTag and
	 * getScreenName look up.
	 */
	protected void setupTabs()
	{
		tabAdapter = new TabFragmentAdapter( getSupportFragmentManager() );

		// In right-to-left layouts the tab list is reversed so that the first tab appears on the
		// right.
		boolean isRtL = getResources().getConfiguration().getLayoutDirection() ==
				View.LAYOUT_DIRECTION_RTL;

		// The home tab is always added, so the adapter never ends up empty.
		tabAdapter.addTab( "INFO", getString( it.android.demi.elettronica.pro.R.string.tab_home ), new InfoTabFragment() );

		// Pro tab only when flag bit 2 is clear and the standard store is allowed
		if ( ( ( FeatureFlags.getInstance().getFlags() & 2 )
				== 0 ) &&
				FeatureFlags.getInstance().allowsStandardStore() )
			tabAdapter.addTab( "PRO",     getString( it.android.demi.elettronica.pro.R.string.tab_pro ),     new ProTabFragment() );

		// Whether PRO was skipped or not, CHANGES and CREDITS follow in this order.
		tabAdapter.addTab( "CHANGES", getString( it.android.demi.elettronica.pro.R.string.tab_changes ), new ChangesTabFragment() );
		tabAdapter.addTab( "CREDITS", getString( it.android.demi.elettronica.pro.R.string.tab_credits ), new CreditsTabFragment() );

		if ( isRtL )
			tabAdapter.reverse();

		// Init ViewPager
		pager = (ViewPager)findViewById( it.android.demi.elettronica.pro.R.id.main_view_pager );
		// After reversal the home tab is the last page, so the pager is moved there to open on it.
		pager.setAdapter( tabAdapter );
		if ( isRtL )
			pager.setCurrentItem( tabAdapter.getCount() - 1 );

		// Init Tabs
		SlidingTabLayout tabs = (SlidingTabLayout) findViewById( it.android.demi.elettronica.pro.R.id.main_sliding_tabs );
		tabs.setCustomTabView( it.android.demi.elettronica.pro.R.layout.tab_view, android.R.id.text1 );
		tabs.setSelectedIndicatorColors( ContextCompat.getColor( this, it.android.demi.elettronica.pro.R.color.colorCaptionDark ) );
		tabs.setViewPager( pager );
		// Registering the activity makes onPageSelected update the analytics screen name.
		tabs.setOnPageChangeListener( this );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// Layout, toolbar and tabs are set up in this order because setupTabs looks up views from
		// the content view set just below.
		super.onCreate( savedInstanceState );

		// Set layout
		setContentView( it.android.demi.elettronica.pro.R.layout.tabbed_content );

		// Retrieve Toolbar
		Toolbar tb = (Toolbar) findViewById( it.android.demi.elettronica.pro.R.id.toolbar );
		// Installs the toolbar as the action bar, so getSupportActionBar below returns it and the
		// up arrow can be enabled.
		setSupportActionBar( tb ); // Set this to be our app bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Must come before the intent check, which needs tabAdapter and pager.
		setupTabs();

		// Open the Pro tab when the intent asks for it
		String action = getIntent().getStringExtra( getPackageName() + ".tab" );
		// The extra key is the package name plus ".tab"; only the value "get_pro" is acted on.
		if ( ( action != null ) && action.equals( "get_pro" ) )
		{
			final int index = tabAdapter.indexOfTag( "PRO" );
			// indexOfTag returns -1 when the PRO tab was not added, and then the pager stays on
			// its starting page.
			if ( index != -1 )
				pager.setCurrentItem( index );
		}

		// Asks for the notification permission on every creation of this screen, passing no extra
		// argument.
		NotificationPermission.requestPermission( this, null );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Only the up arrow is handled: it logs and closes the screen; every other item returns
		// false so it can be handled elsewhere.
		switch ( item.getItemId() )
		{
			case android.R.id.home:
				Analytics.logEventWithString( this, "home_click",
						"source", "InfoScreen" );
				finish();
				return true;
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		// Screen name is set on every resume, so the current tab is reported when the user comes
		// back to it.
		super.onResume();

		// Analytics
		Analytics.setCurrentScreen( this, getScreenName() );
	}

	@Override
	protected void onStart()
	{
		// Logs the screen each time the activity becomes visible.
		super.onStart();

		// Analytics
		Analytics.logCurrentScreen( this );
	}

	@Override
	protected void onStop()
	{
		// Paired with the logging in onStart.
		super.onStop();

		// Analytics
		Analytics.activityStopped( this );
	}
}
