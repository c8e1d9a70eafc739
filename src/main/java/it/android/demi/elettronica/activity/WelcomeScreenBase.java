package it.android.demi.elettronica.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Welcome and terms screen. Subclasses supply the texts, URLs, icon, buy behaviour and analytics;
 * acceptance is kept in the default shared preferences under "aea".
 */
public abstract class WelcomeScreenBase extends LocalizedActivity
{
	private TextView eulaText;
	private TextView privacyText;
	private ImageView eulaArrow;
	private ImageView privacyArrow;
	private boolean accepted = false;
	private SharedPreferences prefs;

	protected abstract String getAppTitle();

	protected abstract String getAppName();

	protected abstract String getEulaUrl();

	protected abstract String getPrivacyUrl();

	protected abstract String getDeveloperInfo();

	protected abstract String getChangelogText();

	protected abstract String getBuyButtonText();

	protected abstract boolean showsBuyButton();

	protected abstract boolean isBuyButtonEnabled();

	protected abstract void onBuyClicked();

	protected abstract Drawable getIconDrawable();

	protected abstract void trackEvent( String category, String action, String label, int value );

	/**
	 * Tapping either the title label or the arrow toggles the EULA text. The arrow image reflects
	 * the current state.
	 */
	private final View.OnClickListener eulaToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View view )
		{
			trackEvent( "WelcomeScreen", "Click", "eula", 0 );
			if( eulaText.getVisibility() == View.VISIBLE )
			{
				eulaText.setVisibility( View.GONE );
				eulaArrow.setImageResource( it.android.demi.elettronica.pro.R.drawable.ic_update );
			}
			else
			{
				// The scroll is posted to the main thread's queue instead of running inline, so it
				// runs after this visibility change is handled. It moves the scroll view down by
				// 120 pixels.
				eulaText.setVisibility( View.VISIBLE );
				eulaArrow.setImageResource( it.android.demi.elettronica.pro.R.drawable.ic_notification );
				( new Handler() ).post( new Runnable()
				{
					@Override
					public void run()
					{
						( (ScrollView)findViewById( it.android.demi.elettronica.pro.R.id.scrollViewEula ) ).scrollBy( 0, 120 );
					}
				} );
			}
		}
	};

	private final View.OnClickListener privacyToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View view )
		{
			trackEvent( "WelcomeScreen", "Click", "privacy", 0 );
			if( privacyText.getVisibility() == View.VISIBLE )
			{
				privacyText.setVisibility( View.GONE );
				privacyArrow.setImageResource( it.android.demi.elettronica.pro.R.drawable.ic_update );
			}
			else
			{
				privacyText.setVisibility( View.VISIBLE );
				privacyArrow.setImageResource( it.android.demi.elettronica.pro.R.drawable.ic_notification );
				( new Handler() ).post( new Runnable()
				{
					@Override
					public void run()
					{
						( (ScrollView)findViewById( it.android.demi.elettronica.pro.R.id.scrollViewEula ) ).scrollBy( 0, 120 );
					}
				} );
			}
		}
	};

	private void showChangelog()
	{
		new AlertDialog.Builder( this )
				.setTitle( it.android.demi.elettronica.pro.R.string.welcome_changelog_title )
				.setMessage( getChangelogText() )
				.setPositiveButton( it.android.demi.elettronica.pro.R.string.welcome_ok, null )
				.show();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( it.android.demi.elettronica.pro.R.layout.dialog );

		prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
		// Read once here. It decides which views are shown, whether the accept hint is appended,
		// and whether Back is swallowed. It is not refreshed when OK stores true, because that
		// path finishes the activity.
		accepted = prefs.getBoolean( "aea", false );

		( (TextView)findViewById( it.android.demi.elettronica.pro.R.id.labelEulaTitle ) ).setOnClickListener( eulaToggleListener );
		eulaText = (TextView)findViewById( it.android.demi.elettronica.pro.R.id.textViewEula );
		eulaText.setVisibility( View.GONE );
		eulaText.setMovementMethod( LinkMovementMethod.getInstance() );
		// Each text starts hidden and is filled asynchronously. The task tries the URL first and
		// falls back to the bundled raw resource, then renders the result as HTML into the view
		// whose id it is given.
		new LoadTextTask( this, getEulaUrl(), it.android.demi.elettronica.pro.R.raw.eula, it.android.demi.elettronica.pro.R.id.textViewEula ).execute();
		eulaArrow = (ImageView)findViewById( it.android.demi.elettronica.pro.R.id.imageEula );
		eulaArrow.setOnClickListener( eulaToggleListener );

		( (TextView)findViewById( it.android.demi.elettronica.pro.R.id.labelPrivacyTitle ) ).setOnClickListener( privacyToggleListener );
		privacyText = (TextView)findViewById( it.android.demi.elettronica.pro.R.id.textViewPrivacy );
		privacyText.setVisibility( View.GONE );
		privacyText.setMovementMethod( LinkMovementMethod.getInstance() );
		new LoadTextTask( this, getPrivacyUrl(), it.android.demi.elettronica.pro.R.raw.privacy, it.android.demi.elettronica.pro.R.id.textViewPrivacy ).execute();
		privacyArrow = (ImageView)findViewById( it.android.demi.elettronica.pro.R.id.imagePrivacy );
		privacyArrow.setOnClickListener( privacyToggleListener );

		( (ImageView)findViewById( it.android.demi.elettronica.pro.R.id.image ) ).setImageDrawable( getIconDrawable() );
		( (TextView)findViewById( it.android.demi.elettronica.pro.R.id.labelTitle ) ).setText( getAppTitle() );
		( (TextView)findViewById( it.android.demi.elettronica.pro.R.id.labelIntro ) ).setText( getString( it.android.demi.elettronica.pro.R.string.welcome_intro, getAppName() ) );
		( (TextView)findViewById( it.android.demi.elettronica.pro.R.id.labelRights ) ).setText( String.format( getString( it.android.demi.elettronica.pro.R.string.welcome_rights ), getString( it.android.demi.elettronica.pro.R.string.welcome_copyright ) ) + "\n" + getString( it.android.demi.elettronica.pro.R.string.welcome_developer ) + getDeveloperInfo() + ( !accepted ? getString( it.android.demi.elettronica.pro.R.string.welcome_accept_hint ) : "" ) );

		if( accepted )
		{
			// Already accepted: the acceptance prompt and its images are hidden, and the rights
			// list stays visible.
			findViewById( it.android.demi.elettronica.pro.R.id.WelcomeScreen ).setVisibility( View.GONE );
			findViewById( it.android.demi.elettronica.pro.R.id.textAreYouSure ).setVisibility( View.GONE );
			findViewById( it.android.demi.elettronica.pro.R.id.bottleGuyImage ).setVisibility( View.GONE );
		}
		else
		{
			findViewById( it.android.demi.elettronica.pro.R.id.listOfYourRights ).setVisibility( View.GONE );
			// Together with the Back handling, this keeps an unaccepted screen from being
			// dismissed by a tap outside the window.
			setFinishOnTouchOutside( false );
		}

		( (Button)findViewById( it.android.demi.elettronica.pro.R.id.button2 ) ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				finish();
			}
		} );
		( (Button)findViewById( it.android.demi.elettronica.pro.R.id.button1 ) ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				showChangelog();
				trackEvent( "WelcomeScreen", "Click", "chagelog", 0 );
			}
		} );
		Button btnBuyPro = (Button)findViewById( it.android.demi.elettronica.pro.R.id.button3 );
		if( showsBuyButton() )
		{
			btnBuyPro.setText( getBuyButtonText() );
			btnBuyPro.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					WelcomeScreenBase.this.onBuyClicked();
				}
			} );
		}
		else
		{
			btnBuyPro.setVisibility( View.GONE );
		}

		( (Button)findViewById( it.android.demi.elettronica.pro.R.id.buttonOk ) ).setOnClickListener( new View.OnClickListener()
		{
			// Acceptance stores "aea" and the ad preference in one edit. apply() updates the
			// in-memory preferences at once and writes to disk later.
			@Override
			public void onClick( View v )
			{
				// Personalized Ads
				prefs.edit().putBoolean( "aea", true ).putBoolean( "Personalized_Ads", true ).apply();

				WelcomeScreenBase.this.trackEvent( "WelcomeScreen", "Click", "eula_accept", 0 );
				WelcomeScreenBase.this.finish();
			}
		} );

		View buttonNoPersAds = ( (Button)findViewById( it.android.demi.elettronica.pro.R.id.buttonOkNoPersAds ) );
		buttonNoPersAds.setVisibility( View.GONE );
		buttonNoPersAds.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// No Personalized Ads
				prefs.edit().putBoolean( "aea", true ).putBoolean( "Personalized_Ads", false ).apply();
				WelcomeScreenBase.this.trackEvent( "WelcomeScreen", "Click", "eula_accept_no_pers_ads", 0 );
				WelcomeScreenBase.this.finish();
			}
		} );

		View buttonBuy = ( (Button)findViewById( it.android.demi.elettronica.pro.R.id.buttonBuy ) );
		if( !isBuyButtonEnabled() )
			buttonBuy.setVisibility( View.GONE );
		// This path stores "aea" as false and does not finish. Control passes to onBuyClicked with
		// the terms still unaccepted.
		buttonBuy.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// No Personalized Ads
				prefs.edit().putBoolean( "aea", false ).putBoolean( "Personalized_Ads", false ).apply();
				WelcomeScreenBase.this.trackEvent( "WelcomeScreen", "Click", "eula_accept_buy", 0 );
				onBuyClicked();
			}
		} );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// While terms are unaccepted, Back is consumed. The user must then leave through a button:
		// OK stores acceptance, button2 finishes without storing it.
		if( !accepted && ( keyCode == KeyEvent.KEYCODE_BACK ) )
		{
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	/**
	 * Holds the activity only weakly, so a slow download does not keep a finished activity alive.
	 * Every later use checks for null.
	 */
	private static class LoadTextTask extends AsyncTask<Void, Void, String>
	{
		private final WeakReference<Activity> activityRef;
		private final String sourceUrl;
		private final int targetViewId;
		private final int rawResId;

		LoadTextTask( Activity activity, String sourceUrl, int rawResId, int targetViewId )
		{
			this.activityRef = new WeakReference<Activity>( activity );
			this.sourceUrl = sourceUrl;
			this.rawResId = rawResId;
			this.targetViewId = targetViewId;
		}

		@Override
		protected String doInBackground( Void... params )
		{
		    OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url( sourceUrl ).build();

            // Try-with-resources closes the response. A non-2xx status, a null body or an
            // IOException all fall through to the raw resource.
            try ( Response response = client.newCall( request ).execute() )
            {
                ResponseBody body = response.body();
				if ( response.isSuccessful() && ( body != null ) )
					return body.string();
            }
			catch ( IOException e ) {
            	// fall back to the bundled raw resource
            }

			// Checked before touching resources, so a cancelled task does no local read.
			if ( isCancelled() )
				return "";

			Activity activity = activityRef.get();
			// An empty string goes back if the activity is gone. showText then returns early for
			// the same reason.
			if( activity == null )
				return "";

			InputStream inputStream = activity.getResources().openRawResource( rawResId );

			// Lines are rejoined with '\n', so the result always ends with a newline. For example,
			// "a\nb" becomes "a\nb\n". Html.fromHtml folds these into spaces anyway.
			try ( BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) ) )
			{
				StringBuilder builder = new StringBuilder();
				String line;
				while( ( line = reader.readLine() ) != null )
				{
					builder.append( line ).append( '\n' );
				}
				return builder.toString();
			}
			catch ( IOException e )
			{
				// This marker text is what the view shows if the bundled resource cannot be read.
				return "-error-";
			}
		}

		@Override
		protected void onPostExecute( String result )
		{
			showText( result );
		}

		/**
		 * Runs on the main thread from onPostExecute. Cancellation and the activity reference are
		 * checked again because either may have changed since doInBackground.
		 */
		protected void showText( String result )
		{
			if( isCancelled() )
				return;

			Activity activity = activityRef.get();
			if( activity == null )
				return;

			( (TextView)activity.findViewById( targetViewId ) ).setText( Html.fromHtml( result ) );
		}
	}
}
